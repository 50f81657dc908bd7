package app.tracker;

import android.content.Context;
import android.text.format.DateUtils;

import org.joda.time.LocalDate;
import org.joda.time.ReadableInstant;
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimeFormatter;

/** Formats and parses dates with one joda-time format. */
public class DateFormatter {

    private final DateTimeFormatter formatter;

    public DateFormatter(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    public String format(ReadablePartial date) {
        return formatter.print(date);
    }

    public String format(ReadableInstant time) {
        return formatter.print(time);
    }

    public LocalDate parse(String text) {
        return formatter.parseLocalDate(text);
    }

    /** The time in the system's format, {@code flags} as for {@link DateUtils#formatDateTime}. */
    public static String formatDateTime(Context context, ReadableInstant time, int flags) {
        return DateUtils.formatDateTime(context, time.getMillis(), flags);
    }
}
