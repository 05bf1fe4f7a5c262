/*
 * Parses one city's forecast from a JSON object whose values are all strings: the name, province,
 * date, sunrise and sunset, seven daily entries, and today's hourly entries packed into a single
 * string. Each entry string is handed to WeatherInfo for parsing. The class has no setters, and
 * its getters expose the two lists and some of the fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityWeather {
    private String city;
    private String province;
    private String date;
    private String sunrise;
    private String sunset;
    private List<WeatherInfo> days;
    private List<WeatherInfo> today;


    /**
     * All keys are read before either list is built. A missing key, or a value that is not a
     * string, throws JSONException to the caller, which then has no forecast.
     */
    public CityWeather(JSONObject json) throws JSONException {
        try {
            this.city = json.getString("city");
            this.province = json.getString("province");
            this.date = json.getString("date");
            this.sunrise = json.getString("sunrise");
            this.sunset = json.getString("sunset");

            String today = json.getString("today");
            String day2 = json.getString("day_2");
            String day3 = json.getString("day_3");
            String day4 = json.getString("day_4");
            String day5 = json.getString("day_5");
            String day6 = json.getString("day_6");
            String day7 = json.getString("day_7");
            String day8 = json.getString("day_8");

            // days holds seven entries in key order, index 0 for day_2 through index 6 for day_8;
            // today's data goes into its own list.
            days = new ArrayList<>();
            days.add(new WeatherInfo(day2));
            days.add(new WeatherInfo(day3));
            days.add(new WeatherInfo(day4));
            days.add(new WeatherInfo(day5));
            days.add(new WeatherInfo(day6));
            days.add(new WeatherInfo(day7));
            days.add(new WeatherInfo(day8));

            this.today = new ArrayList<>();
            // split takes a regex, and this separator has no special characters, so it splits
            // literally. Trailing empty pieces are dropped, so "a%@%b%@%" gives two hours, while
            // an empty string gives one empty piece and one WeatherInfo("").
            String[] hours = today.split("%@%");
            for (int i = 0; i < hours.length; i++) {
                this.today.add(new WeatherInfo(hours[i]));
            }

        } catch (JSONException e) {
            throw e;
        }

    }

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }

    public List<WeatherInfo> getDays() {
        return days;
    }

    public List<WeatherInfo> getToday() {
        return today;
    }

    @Override
    public String toString() {
        return city + " " + province + " " + date + " " + sunrise + " " + sunset;
    }
}
