/*
 * Shows the forecast list for the current city, built from a JSON string cached in the activity's
 * preferences. onCreateView only inflates the layout and finds the list. Each onResume re-reads
 * the skin index and the cached JSON, parses it into a CityWeather and gives the list a new
 * ForecastAdapter. The adapter inflates one row per day, cycles row backgrounds through three skin
 * arrays and colours the main texts with the skin's accent colour. onDestroy drops the adapter,
 * the list and the parsed data.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.zenteno.android.pogoda3.MainActivity;
import pl.zenteno.android.pogoda3.R;

/**
 * Lista prognozy długoterminowej
 */

public class LongTermFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroy; onResume calls setAdapter on it directly, so
     * the view must exist by then.
     */
    private ListView listView;
    /**
     * Not reset when the cache key is missing, so an earlier parsed forecast survives and is shown
     * again on the next resume.
     */
    private CityWeather forecast;

    /**
     * Index into the SkinResources arrays. The adapter reads this field each time it builds a row,
     * so rows drawn after a resume use the newest skin.
     */
    private int skinId;

    private String forecastJson;

    public LongTermFragment() {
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
        View view = inflater.inflate(R.layout.long_term, null);
        listView = (ListView) view.findViewById(R.id.longTermForecastList);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every reference this fragment holds to views and data once it is destroyed.
        forecastJson = null;
        if (listView != null) {
            // Detaching the adapter also releases the adapter's day list along with the list view.
            listView.setAdapter(null);
            listView = null;
        }
        forecast = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        skinId = ((MainActivity)getActivity()).getSkinId();
        // Null means nothing is cached yet; parsing is then skipped and forecast keeps its
        // previous value.
        forecastJson = mainActivity().getPrefs().getString("prefs_weather_forecast_json", null);
        if (forecastJson != null) {
            try {
                forecast = new CityWeather(new JSONObject(forecastJson));
            } catch (JSONException e) {
                WeatherUtils.logMessage("e", "LongTermFragment->", "onResume jsonError: " + e.toString());
                // With bad JSON no new adapter is set, so the list keeps whatever adapter it
                // already had.
                forecast = null;
            }
        }
        if (forecast != null) {
            // A fresh adapter on every resume picks up both new cached data and a changed skin.
            listView.setAdapter(new ForecastAdapter(forecast));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * An inner class, not static, because it reads the fragment's skinId and calls getResources,
     * getString and mainActivity; it must only draw rows while the fragment is attached.
     */
    class ForecastAdapter extends BaseAdapter {
        private List<WeatherInfo> items;

        ForecastAdapter(CityWeather forecast) {
            items = forecast.getDays();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position; the adapter has no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            WeatherInfo day = items.get(position);
            // A new row is inflated on every call and convertView is not reused, so no state
            // carries over between rows.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forecast_row, null);
            LinearLayout forecastLayout = (LinearLayout)view.findViewById(R.id.liForecastRow);
            forecastLayout.setBackgroundResource(SkinResources.firstRowBackgrounds[skinId]);
            // Backgrounds repeat every three rows; for example position 4 gives 4 % 3 = 1 and uses
            // the second background, while position 6 gives 0 and uses the first.
            switch (position % 3) {
                case 0:
                    forecastLayout.setBackgroundResource(SkinResources.firstRowBackgrounds[skinId]);
                    break;
                case 1:
                    forecastLayout.setBackgroundResource(SkinResources.secondRowBackgrounds[skinId]);
                    break;
                case 2:
                    forecastLayout.setBackgroundResource(SkinResources.thirdRowBackgrounds[skinId]);
                    break;
            }
            ImageView weatherIcon = (ImageView)view.findViewById(R.id.tvForecastRowIcon);
            TextView identifier = (TextView)view.findViewById(R.id.tvForecastRowIdentifier);
            TextView pressure = (TextView)view.findViewById(R.id.tvForecastRowPressure);
            TextView wind = (TextView)view.findViewById(R.id.tvForecastRowWind);
            TextView humidity = (TextView)view.findViewById(R.id.tvForecastRowHumidity);
            TextView sourceA = (TextView)view.findViewById(R.id.tvForecastRowSourceA);
            TextView sourceB = (TextView)view.findViewById(R.id.tvForecastRowSourceB);
            TextView temperature = (TextView)view.findViewById(R.id.tvForecastRowTemperature);
            View temperatureBottom = view.findViewById(R.id.tvForecastRowTemperatureView);
            TextView feelsLike = (TextView)view.findViewById(R.id.tvForecastRowFeelsLike);

            identifier.setTypeface(mainActivity().getLightTypeface());
            pressure.setTypeface(mainActivity().getLightTypeface());
            wind.setTypeface(mainActivity().getLightTypeface());
            humidity.setTypeface(mainActivity().getLightTypeface());
            sourceA.setTypeface(mainActivity().getLightTypeface());
            sourceB.setTypeface(mainActivity().getLightTypeface());
            temperature.setTypeface(mainActivity().getLightTypeface());
            feelsLike.setTypeface(mainActivity().getLightTypeface());

            // For a null day the row keeps its background and typefaces but shows the layout's
            // default texts and icon.
            if (day != null) {
                identifier.setText(day.getIdentifier());
                identifier.setTextColor(getResources().getColor(SkinResources.accentColors[skinId]));

                pressure.setText(day.getPressure());
                // The localized label is joined directly to the value with no separator added
                // here.
                wind.setText(getString(R.string.forecast_row_wind) + day.getWindSpeed());
                humidity.setText(getString(R.string.forecast_row_humidity) + day.getHumidity());
                sourceA.setText(day.getSourceA());
                sourceB.setText(day.getSourceB());

                temperature.setText(day.getTemperature());
                temperature.setTextColor(getResources().getColor(SkinResources.accentColors[skinId]));
                temperatureBottom.setBackgroundResource(SkinResources.accentColors[skinId]);

                feelsLike.setText(day.getFeelsLike());
                feelsLike.setTextColor(getResources().getColor(SkinResources.accentColors[skinId]));
                // -1 marks an icon not yet chosen. It is derived from the cloudiness with a second
                // argument of 0 and stored on the day, so later calls for the same day reuse it.
                if (day.getIconId() == -1) {
                    day.setIconId(WeatherUtils.getWeatherIcon(day.getCloudiness(), 0));
                }
                weatherIcon.setImageResource(day.getIconId());
            }

            return view;
        }
    }
}
