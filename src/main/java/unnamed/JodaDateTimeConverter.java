package unnamed;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Accepts "yyyy-MM-dd" or "yyyy-MM-dd, HH:mm" on input, but always writes the date-only form.
 */
public class JodaDateTimeConverter implements JsonDeserializer, JsonSerializer<DateTime> {
    public static final String logTag = SmartLog.tagFor("JodaDateTimeConverter");
    private static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd");
    private static final DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd, HH:mm");

    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        String str = null;
        try {
            // Printing with the date-only pattern drops the time of day. The second pattern is
            // used only if printing throws.
            str = dateFormat.print(src);
        } catch (Exception e) {
            str = dateTimeFormat.print(src);
        }
        return new JsonPrimitive(str);
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parse(json, typeOfT, context);
    }

    public DateTime parse(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        DateTime dateTime = null;
        // Exactly ten characters is the date-only length and gives midnight in the default zone.
        // Longer strings try date-only first, then "yyyy-MM-dd, HH:mm". If both fail, the second
        // exception propagates.
        if (json.getAsString() != null && json.getAsString().length() == 10) {
            LocalDate localDate = LocalDate.parse(json.getAsString(), dateFormat);
            dateTime = localDate.toDateTimeAtStartOfDay();
        } else {
            try {
                dateTime = dateFormat.parseDateTime(json.getAsString());
            } catch (Exception e) {
                dateTime = dateTimeFormat.parseDateTime(json.getAsString());
            }
        }

        return dateTime;
    }
}
