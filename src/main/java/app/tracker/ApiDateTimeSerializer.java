/*
 * Writes Joda DateTime values to JSON for Jackson as strings, converting each instant to UTC first
 * and printing milliseconds with no zone suffix.
 */
package app.tracker;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ApiDateTimeSerializer extends StdSerializer<DateTime> {

    // the API's date-time text, always in UTC
    static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /**
     * Built once and shared, since Joda formatters are immutable and thread-safe. Example: 14:30
     * at offset +02:00 prints as 12:30:00.000 of the same day.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormat.forPattern(PATTERN).withZone(DateTimeZone.UTC);

    public ApiDateTimeSerializer() {
        super(DateTime.class);
    }

    @Override
    public void serialize(final DateTime value, final JsonGenerator gen, final SerializerProvider provider)
            throws IOException {
        gen.writeString(FORMAT.print(value));
    }
}
