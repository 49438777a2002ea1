/*
 * Holds int constants named for tsquare calendar attributes, split between styling entries (day,
 * divider, header, title) and day-state entries (current month, highlighted, range first, middle
 * and last, selectable, today). Compile-time constants like these are copied into the classes that
 * use them, so those classes need recompiling after a value changes.
 */
package calendar;

public abstract class TsquareAttrs {
    static public final int tsquare_dayBackground = 0x7f04053d;
    static public final int tsquare_dayTextColor = 0x7f04053e;
    static public final int tsquare_displayHeader = 0x7f04053f;
    static public final int tsquare_dividerColor = 0x7f040540;
    static public final int tsquare_headerTextColor = 0x7f040541;
    static public final int tsquare_state_current_month = 0x7f040542;
    static public final int tsquare_state_highlighted = 0x7f040543;
    static public final int tsquare_state_range_first = 0x7f040544;
    static public final int tsquare_state_range_last = 0x7f040545;
    static public final int tsquare_state_range_middle = 0x7f040546;
    static public final int tsquare_state_selectable = 0x7f040547;
    static public final int tsquare_state_today = 0x7f040548;
    static public final int tsquare_titleTextColor = 0x7f040549;
}
