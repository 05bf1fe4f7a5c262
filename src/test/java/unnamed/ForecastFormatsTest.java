/*
 * Feeds hand-built strings and JSONObjects to the forecast model constructors and checks the
 * values their getters return. WeatherInfo splits on #!# and places its fields by how many pieces
 * arrive. CityWeather splits its today string on %@% and needs every day key. WeatherAlert and
 * UserForecast take date and hour from a space-separated timestamp. Missing or unparseable fields
 * fall back to empty, null or zero rather than failing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The server's forecast strings and JSON as WeatherInfo, CityWeather, WeatherAlert and UserForecast read them. */
public class ForecastFormatsTest {

    /**
     * Seven pieces, in the order the getters below read them.
     */
    private static final String VALUES = "14:00#!#18#!#(17)#!#16 km/h#!#58%#!#1011 hPa#!#dzien_burza";

    @Test
    public void weatherInfoLayoutFollowsThePieceCount() {
        // Eight pieces: an identifier plus VALUES. The temperature gains a degree sign, feels-like
        // loses its brackets, and with no source pieces getSourceA is empty.
        WeatherInfo hour = new WeatherInfo("wtorek 17.12.2026#!#" + VALUES);
        assertEquals("wtorek 17.12.2026", hour.getIdentifier());
        assertEquals("14:00", hour.getTime());
        assertEquals("18°", hour.getTemperature());
        assertEquals("17°", hour.getFeelsLike());
        assertEquals("1011 hPa", hour.getPressure());
        assertEquals("dzien_burza", hour.getCloudiness());
        assertEquals("", hour.getSourceA());

        // Ten pieces: identifier, VALUES and two source strings.
        WeatherInfo day = new WeatherInfo("środa 18.12.2026#!#" + VALUES + "#!#ICM 19°#!#GFS 18°");
        assertEquals("środa 18.12.2026", day.getIdentifier());
        assertEquals("dzien_burza", day.getCloudiness());
        assertEquals("GFS 18°", day.getSourceB());

        // Nine pieces: with no identifier, getIdentifier reads empty while time and sources are
        // still found.
        WeatherInfo unnamed = new WeatherInfo(VALUES + "#!#ICM 19°#!#GFS 18°");
        assertEquals("", unnamed.getIdentifier());
        assertEquals("14:00", unnamed.getTime());
        assertEquals("ICM 19°", unnamed.getSourceA());

        // Three pieces fit no layout. The identifier stays null, text fields read empty and
        // getIconId gives -1.
        WeatherInfo tooShort = new WeatherInfo("14:00#!#18#!#(17)");
        assertNull(tooShort.getIdentifier());
        assertEquals("", tooShort.getTime());
        assertEquals("", tooShort.getTemperature());
        assertEquals(-1, tooShort.getIconId());
    }

    @Test
    public void cityWeatherSplitsTodayAndKeepsTheDaysInOrder() throws Exception {
        // The today string holds two hours joined by %@%. Only the second one's time differs,
        // which is how the order is checked.
        JSONObject json = new JSONObject().put("city", "Kraków").put("province", "Kraków").put("date", "17/12/2026")
                .put("sunrise", "05:45").put("sunset", "19:30")
                .put("today", "x 17.12.2026#!#" + VALUES + "%@%x 17.12.2026#!#" + VALUES.replace("14:00", "17:00"));
        // The keys day_2 to day_8 give the seven days, and getDays keeps them in key order.
        for (int i = 2; i <= 8; i++) {
            json.put("day_" + i, "day" + i + "#!#" + VALUES + "#!#a#!#b");
        }
        CityWeather forecast = new CityWeather(json);
        assertEquals(2, forecast.getToday().size());
        assertEquals("17:00", forecast.getToday().get(1).getTime());
        assertEquals(7, forecast.getDays().size());
        assertEquals("day2", forecast.getDays().get(0).getIdentifier());
        assertEquals("day8", forecast.getDays().get(6).getIdentifier());

        json.remove("day_8");
        // With day_8 gone the constructor throws JSONException instead of returning fewer days.
        assertThrows(JSONException.class, () -> new CityWeather(json));
    }

    @Test
    public void alertSplitsItsTimestampAndSurvivesBadFields() throws Exception {
        JSONObject json = new JSONObject().put("data", "2026-12-17 14:35:10").put("alert", "Burza")
                .put("distance", "1.2 km").put("lat", "52.25").put("lon", "21.0");
        WeatherAlert alert = new WeatherAlert(json);
        // The timestamp is split on its space: the date part is kept whole and the time is cut to
        // hours and minutes.
        assertEquals("14:35", alert.getTime());
        assertEquals("2026-12-17", alert.getDate());
        assertEquals(52.25f, alert.getLat(), 0f);
        // getDataAlert joins the raw timestamp and the alert text with a semicolon.
        assertEquals("2026-12-17 14:35:10;Burza", alert.getDataAlert());

        // An unparseable lon also leaves the valid lat at 0, while the alert text is still read.
        WeatherAlert badPosition = new WeatherAlert(new JSONObject(json.toString()).put("lon", "?"));
        assertEquals("Burza", badPosition.getAlert());
        assertEquals(0f, badPosition.getLat(), 0f);

        // A timestamp with no time part gives empty time and empty date.
        WeatherAlert noTime = new WeatherAlert(new JSONObject(json.toString()).put("data", "2026-12-17"));
        assertEquals("", noTime.getTime());
        assertEquals("", noTime.getDate());

        // Removing only distance empties the alert text and zeroes lon as well.
        json.remove("distance");
        WeatherAlert missing = new WeatherAlert(json);
        assertEquals("", missing.getAlert());
        assertEquals(0f, missing.getLon(), 0f);
    }

    @Test
    public void userForecastTakesTheHourAndTheMessage() throws Exception {
        JSONObject json = new JSONObject().put("data", "2026-12-17 08:05:00").put("temp", "12")
                .put("komunikat", "Deszcz").put("distance", "0.4 km").put("lat", "50.06").put("lon", "19.94");
        UserForecast report = new UserForecast(json);
        assertEquals("08:05", report.getTime());
        assertEquals("12", report.getTemp());
        assertEquals("Deszcz", report.getMessage());

        // Without komunikat the message is null rather than empty, while time and temp are still
        // read.
        json.remove("komunikat");
        UserForecast partial = new UserForecast(json);
        assertEquals("08:05", partial.getTime());
        assertEquals("12", partial.getTemp());
        assertNull(partial.getMessage());
    }
}
