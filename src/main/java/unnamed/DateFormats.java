/*
 * Holds one shared Joda-Time formatter for separator-free day-month-year-hour-minute-second
 * timestamps.
 */
package unnamed;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormats {
    public static final DateTimeFormatter formatter = DateTimeFormat.forPattern("ddMMyyyyHHmmss");
}
