/*
 * Holds one weather alert with its timestamp, text, distance and coordinates, built from values or
 * from a JSON object of strings, and splits the timestamp into a date part and a short time part
 * for display.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherAlert {

    private String data = null;
    private String alert = null;
    private String distance = null;
    private float lat;
    private float lon;


    public WeatherAlert() {
        this.data = null;
        this.alert = null;
        this.distance = null;
        this.lat = 0.0f;
        this.lon = 0.0f;
    }

    public WeatherAlert(String data, String alert, String distance, float lat, float lon) {
        this.data = data;
        this.alert = alert;
        this.distance = distance;
        this.lat = lat;
        this.lon = lon;

    }

    /**
     * A missing key resets every field, including those already read, so a failed parse leaves
     * empty strings and 0,0 rather than a partial alert; a non-numeric lat or lon zeroes only the
     * coordinates.
     */
    public WeatherAlert(JSONObject json) {
        try {
            this.data = json.getString("data");
            this.alert = json.getString("alert");
            this.distance = json.getString("distance");
            try {
                this.lat = Float.valueOf(json.getString("lat"));
                this.lon = Float.valueOf(json.getString("lon"));
            } catch (NumberFormatException e) {
                this.lon = 0.0f;
                this.lat = 0.0f;
            }

        } catch (JSONException e) {
            data = "";
            alert = "";
            distance = "";
            this.lat = 0.0f;
            this.lon = 0.0f;
        }
    }

    /**
     * Joins the timestamp and text with ';'; after the no-argument constructor both are null, so
     * this yields "null;null".
     */
    public String getDataAlert() {
        return data + ";" + alert;
    }

    /**
     * Needs exactly one space in data: "D 14:30:00" returns "14:30", while no space or more than
     * one gives "". A time part shorter than five characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public String getTime() {
        if (data != null) {
            String[] dateTime = data.split(" ");
            if (dateTime.length == 2) {
                return dateTime[1].substring(0, 5);
            }
        }
        return "";
    }

    public String getDate() {
        if (data != null) {
            String[] dateTime = data.split(" ");
            if (dateTime.length == 2) {
                return dateTime[0];
            }
        }
        return "";
    }

    public String getAlert() {
        return alert;
    }

    public String getDistance() {
        return distance;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }

    @Override
    public String toString() {
        return data + " " + alert + " " + distance + " " + lat + " , " + lon;
    }

}
