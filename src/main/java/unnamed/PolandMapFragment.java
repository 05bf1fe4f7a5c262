/*
 * Shows a weather map of Poland in a custom MapWeatherView, with a label naming the forecast's
 * day. onCreateView styles the date label with the skin current at creation. onResume reads the
 * cached map JSON; when it is missing or unparsable, FetchMapTask downloads it in the background.
 * When data is present, a WeatherMap is handed to the view, and the label is chosen by comparing
 * one entry's date with today and tomorrow.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import pl.zenteno.android.pogoda3.MainActivity;
import pl.zenteno.android.pogoda3.R;
import pl.zenteno.android.pogoda3.views.MapWeatherView;

/**
 * Widok mapy Polski
 */
public class PolandMapFragment extends Fragment {
    private MapWeatherView mapView;
    /**
     * Null when nothing is cached or the cached text is not valid JSON; either way a fetch starts.
     */
    private JSONObject mapJson;
    /**
     * Rebuilt from mapJson on every resume that finds cached data.
     */
    private WeatherMap mapData;

    private int skinId;

    private TextView dateLabel;

    public PolandMapFragment() {
    }

    private MainActivity mainActivity() {
        return (MainActivity)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.poland_map, null);
        // The label is styled only here; onResume passes a re-read skin to the map view alone.
        skinId = ((MainActivity)getActivity()).getSkinId();
        mapView = (MapWeatherView)view.findViewById(R.id.mapViewWeather);
        dateLabel = (TextView)view.findViewById(R.id.tvMapDate);
        dateLabel.setTypeface(mainActivity().getLightTypeface());
        dateLabel.setTextColor(getResources().getColor(SkinResources.accentColors[skinId]));
        dateLabel.setBackgroundResource(SkinResources.mapDateBackgrounds[skinId]);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        skinId = ((MainActivity)getActivity()).getSkinId();

        String mapJsonString = mainActivity().getPrefs().getString("prefs_map_weather_forecast_json", null);
        if (mapJsonString != null) {
            try {
                mapJson = new JSONObject(mapJsonString);
            } catch (JSONException e) {
                mapJson = null;
            }
        } else {
            mapJson = null;
        }
        // The view gets the current skin before any new data is given to it.
        if (mapView != null) {
            mapView.setSkinId(skinId);
        }
        if (mapJson == null) {
            // The task stores the result in preferences and then runs this method again, which
            // finds the cache and draws the map.
            new FetchMapTask().execute();
        } else {
            mapData = new WeatherMap(mapJson);
            WeatherUtils.logDebug("PolandMapFragment->", "mapa - json: " + mapJson.toString());
            // A map lacking one of its cities holds no entries, and nothing is drawn.
            if (mapData.getWeatherMap() != null) {
                mapView.setMapWeatherPoland(mapData);
                try {
                    mapView.invalidate();
                } catch (Exception e) {
                    WeatherUtils.logMessage("e", "PolandMapFragment->", "VIEW_MAP error invalidate: " + e.toString());
                }
                // The date is taken from the entry for the first key in weatherMapKeys.
                WeatherInfo item = mapData.getWeatherMap().get(SkinResources.weatherMapKeys[0]);
                String apiDate = item.getIdentifier();
                // Drops everything up to the first space and trims the rest; for an identifier of
                // the form "<word> <date>", only the date remains. The identifier must contain a
                // space, since with none indexOf gives -1 and substring throws.
                String date = apiDate.substring(apiDate.indexOf(" ")).trim();
                Calendar cal = Calendar.getInstance();
                if (date.equals(WeatherUtils.formatDateDot(cal.getTime()))) {
                    dateLabel.setText(getString(R.string.weather_map_date_today));
                } else {
                    // Adding to DAY_OF_YEAR rolls over into the next month or year, so the
                    // tomorrow check holds at month end.
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    if (date.equals(WeatherUtils.formatDateDot(cal.getTime()))) {
                        dateLabel.setText(getString(R.string.weather_map_date_tomorrow));
                    } else {
                        // Neither today nor tomorrow: the prefix string is followed by the raw
                        // date text.
                        dateLabel.setText(getString(R.string.weather_map_date_preifx) + date);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Its result field shares a name with onPostExecute's parameter, which is why that method uses
     * this.result.
     */
    class FetchMapTask extends AsyncTask<Void, Void, Void> {
        JSONObject result;

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread and keeps a null result when nothing is returned.
            result = WeatherUtils.fetchSettingsObject(getActivity());
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With no result nothing is saved and onResume is not re-run, so the map stays empty
            // until the next resume starts another fetch.
            if (this.result != null) {
                try {
                    // Any failure while saving is ignored, leaving the cache empty so the next
                    // resume fetches again. Once saved, the map and its date are drawn from it.
                    mainActivity().getPrefs().edit().putString("prefs_map_weather_forecast_json", this.result.toString()).commit();
                    onResume();
                } catch (Exception e) {
                }
            }
        }
    }
}
