/*
 * Holds two shared, pre-configured Jackson mappers. mapper serves the server API and the JSON kept
 * in text columns: it uses snake_case names, omits nulls, ignores unknown properties, reads
 * unknown enum values as null and uses API date formats in UTC. dbMapper converts between model
 * objects and CursorMapper's column maps. It keeps Java property names so they match the camelCase
 * columns, reads TaskType and TaskStatus through code-based deserializers and applies
 * TaskEntryDbMixin to TaskEntry.
 */
package app.tracker;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.module.kotlin.KotlinModule;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskEntryDbMixin;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.TaskType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class JsonMapper {
    /**
     * Both mappers are built once when the class loads; Jackson mappers may be shared across
     * threads once configured, so they should not be reconfigured afterwards.
     */
    public static final ObjectMapper mapper = createApiMapper();
    public static final ObjectMapper dbMapper = createDbMapper();

    private static ObjectMapper createApiMapper() {
        final ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
                .setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES)
                .setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // DateTime values are read in UTC, and LocalDate has its own deserializer and serializer.
        final SimpleModule newModule = new SimpleModule()
                .addDeserializer(DateTime.class, new ApiDateTimeDeserializer(DateTimeZone.UTC))
                .addDeserializer(LocalDate.class, new LocalDateDeserializer())
                .addSerializer(new ApiDateTimeSerializer())
                .addSerializer(new LocalDateSerializer());

        mapper.registerModule(newModule);
        mapper.registerModule(new KotlinModule());
        return mapper;
    }

    /**
     * No naming strategy or inclusion rule is set here, so null properties are kept and reach
     * ContentValues through putNull.
     */
    private static ObjectMapper createDbMapper() {
        final ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);

        final SimpleModule newModule = new SimpleModule()
                .addDeserializer(DateTime.class, new DateTimeDeserializer(DateTimeZone.UTC))
                .addDeserializer(TaskType.class, new CodeableEnumDeserializer<>(TaskType.class))
                .addDeserializer(TaskStatus.class, new CodeableEnumDeserializer<>(TaskStatus.class))
                .addDeserializer(LocalDate.class, new LocalDateDeserializer())
                .addSerializer(new LocalDateSerializer())
                .addSerializer(new DateTimeSerializer())
                .addSerializer(new CodeableSerializer());

        mapper.registerModule(newModule);
        mapper.registerModule(new KotlinModule());
        mapper.addMixIn(TaskEntry.class, TaskEntryDbMixin.class);
        return mapper;
    }

    /**
     * Uses the API mapper, not dbMapper.
     */
    public static String toJson(Object obj) throws JsonProcessingException {
        return mapper.writeValueAsString(obj);
    }
}
