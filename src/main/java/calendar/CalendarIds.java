/*
 * Holds three int id constants, which are compiled into callers as literals.
 */
package calendar;

public abstract class CalendarIds {
    static public final int calendar_grid = 0x7f0900a6;
    static public final int day_view_adapter_class = 0x7f0900d7;
    static public final int title = 0x7f090299;
}
