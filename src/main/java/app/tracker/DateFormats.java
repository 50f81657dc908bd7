package app.tracker;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/** The date and time formats the app shows and exchanges. */
public class DateFormats {

    public static DateTimeFormatter forPattern(String pattern) {
        return DateTimeFormat.forPattern(pattern);
    }

    public static DateTimeFormatter date() {
        return DateTimeFormat.mediumDate();
    }

    public static DateTimeFormatter getTimeFormat() {
        return DateTimeFormat.shortTime();
    }

    /** Dates of the task form fields. */
    public static DateFormatter getDefaultFormatter() {
        return new DateFormatter(DateTimeFormat.mediumDate());
    }

    /** Dates with times, as in task periods. */
    public static DateFormatter getDateTimeFormatter() {
        return new DateFormatter(DateTimeFormat.shortDateTime());
    }
}
