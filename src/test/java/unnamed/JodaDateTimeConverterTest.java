/*
 * Round-trips DateTime values through the Gson from JsonModule to pin the formats its converter
 * writes and accepts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.junit.Test;

/** The Joda converter of the graph's Gson: writes the date only and reads "yyyy-MM-dd" or "yyyy-MM-dd, HH:mm". */
public class JodaDateTimeConverterTest {
    private final Gson gson = new JsonModule().provideGson();

    @Test
    public void writesTheDateAndReadsItBackAtMidnight() {
        // The 13:30 is dropped on writing, so reading back gives midnight of the same day.
        String json = gson.toJson(new DateTime(2024, 12, 16, 13, 30));
        assertEquals("\"2024-12-16\"", json);
        assertEquals(new DateTime(2024, 12, 16, 0, 0), gson.fromJson(json, DateTime.class));
    }

    @Test
    public void readsTheDateTimeForm() {
        // The comma-and-space form keeps hours and minutes.
        assertEquals(new DateTime(2024, 12, 16, 13, 30), gson.fromJson("\"2024-12-16, 13:30\"", DateTime.class));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesOtherForms() {
        // A day-first dotted form matches neither pattern and throws.
        gson.fromJson("\"16.12.2024 13:30\"", DateTime.class);
    }
}
