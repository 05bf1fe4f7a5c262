/*
 * Builds a lookup from city key to WeatherInfo, reading one string per key in CityNames.KEYS. If
 * any key is missing, the whole map becomes null, so getWeatherMap returns null and toString
 * reports size 0.
 */
package unnamed;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherMap {

    private HashMap<String, WeatherInfo> weatherMap;
    /**
     * Holds the key being read; after a failed parse it is the key that was missing.
     */
    private String currentKey;

    public WeatherMap(JSONObject obj) {
        try {
            this.weatherMap = new HashMap<>();
            for (int i = 0; i < CityNames.KEYS.length; i++) {
                currentKey = CityNames.KEYS[i];
                weatherMap.put(currentKey, new WeatherInfo(obj.getString(currentKey)));
            }

        } catch (JSONException e) {
            weatherMap = null;
        }
    }

    public HashMap<String, WeatherInfo> getWeatherMap(){
        return weatherMap;
    }

    @Override
    public String toString() {
        return "weatherHashMap size: " + (weatherMap != null ? weatherMap.size() : 0);
    }
}
