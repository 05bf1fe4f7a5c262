/*
 * Holds one forecast entry read from a JSON object of string values: the timestamp, temperature,
 * message under the key komunikat, distance and coordinates, with the display time taken from the
 * timestamp by WeatherUtils.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class UserForecast {

    private static String log = "UsersForecast->";
    private String data;
    private String time;
    private String temp;
    private String message;
    private String distance;
    private float lat;
    private float lon;


    public UserForecast() {
    }

    /**
     * A missing key stops parsing where it fails: fields read before it keep their values, later
     * strings stay null and the coordinates stay 0.
     */
    public UserForecast(JSONObject json) {
        try {
            this.data = json.getString("data");
            this.time = WeatherUtils.extractTimeHHmm(data);
            this.temp = json.getString("temp");
            this.message = json.getString("komunikat");
            this.distance = json.getString("distance");

            // If lat parses and lon does not, lat is reset as well, so both coordinates end up 0.
            try {
                this.lat = Float.valueOf(json.getString("lat"));
                this.lon = Float.valueOf(json.getString("lon"));
            } catch (NumberFormatException e) {
                this.lon = 0.0f;
                this.lat = 0.0f;
            }
        } catch (JSONException e) {
        }
    }

    public String getTime() {
        return time;
    }

    public String getTemp() {
        return temp;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return data + " " + temp + " " + message + " " + distance + " " + lat + " " + lon;
    }

}
