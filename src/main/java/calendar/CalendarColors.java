/*
 * Groups int constants named for calendar color values in one abstract holder. Because they are
 * static final ints set from literals, they are compile-time constants that javac copies into each
 * class that uses them, so changing a value means recompiling those classes too.
 */
package calendar;

public abstract class CalendarColors {
    static public final int calendar_active_month_bg = 0x7f060036;
    static public final int calendar_bg = 0x7f060037;
    static public final int calendar_divider = 0x7f060038;
    static public final int calendar_highlighted_day_bg = 0x7f060039;
    static public final int calendar_inactive_month_bg = 0x7f06003a;
    static public final int calendar_selected_day_bg = 0x7f06003b;
    static public final int calendar_selected_range_bg = 0x7f06003c;
    static public final int calendar_text_active = 0x7f06003d;
    static public final int calendar_text_highlighted = 0x7f06003e;
    static public final int calendar_text_inactive = 0x7f06003f;
    static public final int calendar_text_selected = 0x7f060040;
    static public final int calendar_text_selector = 0x7f060041;
    static public final int calendar_text_unselectable = 0x7f060042;
}
