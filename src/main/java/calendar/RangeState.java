package calendar;

/**
 * Where a date sits relative to a selected range of dates.
 */
public enum RangeState {
  /** Neutral state. Not within a range. */
  NONE,
  /** Represents the beginning of a range. */
  FIRST,
  /** Represents a date inside of a range. */
  MIDDLE,
  /** Represents the end of a range. */
  LAST
}
