package calendar;

import com.squareup.timessquare.CalendarCellView;

/**
 * Implementations receive one calendar cell at a time to style.
 */
public interface DayDecorator {

  /**
   * Decorate a particular cell.
   *
   * @param cellView The CalendarCellView that needs to be decorated.
   */
  void decorate(CalendarCellView cellView);

}
