/*
 * Shows the day's forecast entries as a list of styled rows. On each resume it reads the forecast
 * JSON stored in the activity's preferences, parses it into a CityWeather and hands its today list
 * to an inner adapter, which builds rows on demand and colours them by the skin index read in that
 * same resume. onResume depends on onCreateView having already found the list view, and onDestroy
 * drops the references the fragment holds.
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

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.zenteno.android.pogoda3.MainActivity;
import pl.zenteno.android.pogoda3.R;

public class ForecastListFragment extends Fragment {
	/**
	 * Raw JSON last read from preferences; only needed between reading and parsing in onResume.
	 */
	private String forecastJson;
    private CityWeather forecast;
    private ListView forecastList;
    /**
     * Skin index copied from the activity on each resume. getView uses it as the index into every
     * CityNames resource array, so it must be a valid index for all of them.
     */
    private int skinId;

    private MainActivity mainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters from the container are not applied to
		// the root.
		View view = inflater.inflate(R.layout.fragment_short_term, null);
        forecastList = (ListView) view.findViewById(R.id.fragment_short_term_list);
        return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Detaching the adapter and nulling the fields lets the parsed forecast and the row views
        // go once the fragment is destroyed.
        forecastJson = null;
		if (forecastList != null) {
			forecastList.setAdapter(null);
			forecastList = null;
		}
		forecast = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		skinId = ((MainActivity) getActivity()).getSkinId();
		// getting data
        forecastJson = mainActivity().getPrefs().getString("prefs_weather_forecast_json", null);
        // When no JSON is stored, forecast keeps any value parsed in an earlier resume, and the
        // list is rebuilt from that.
        if (forecastJson != null) {
            try {
                forecast = new CityWeather(new JSONObject(forecastJson));
            } catch (JSONException e) {
                // A malformed string is logged and leaves forecast null. The adapter step below is
                // then skipped, and the list keeps whatever adapter it already had.
                WeatherUtils.logMessage("e", "ShortTermFragment->", "onResume jsonError: " + e.toString());
                forecast = null;
            }
        }
		if (forecast != null) {
			// A fresh adapter is set on every resume so that both new data and a new skinId take
			// effect.
			forecastList.setAdapter(new ForecastAdapter(forecast.getToday()));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	class ForecastAdapter extends BaseAdapter {
		private List<WeatherInfo> items;
		
		ForecastAdapter(List<WeatherInfo> todayForecast) {
			String shortTime;
			Calendar calendar = Calendar.getInstance();
			int hours = calendar.get(Calendar.HOUR_OF_DAY);
            // Zero-pads the hour so the string comparison below orders times correctly. For
            // example, 7 becomes "07:00", which sorts before "12:00", whereas "7:00" would sort
            // after it.
            shortTime = (hours < 10 ? "0" : "") + hours + ":00";
            WeatherUtils.logDebug("ShortTermFragment->", "shortTermListAdapter shour: " + shortTime);
            for (int i = 0; i < todayForecast.size(); i++) {
                WeatherInfo forecast = todayForecast.get(i);
                WeatherUtils.logDebug("ShortTermFragment->", "ShortTermListAdapter forecast.getTime=" + forecast.getTime());
                // A result of zero or less means the entry's time is at or after the current hour,
                // e.g. "14:00" against "13:00". The loop stops at the first such entry and only
                // logs it.
                if (shortTime.compareTo(forecast.getTime()) <= 0) {
                    WeatherUtils.logDebug("ShortTermFragment->", "ShortTermListAdapter time: " + forecast.getTime());
                    break;
                }
            }
            // The list is kept as given, so rows appear in the list's own order.
            items = todayForecast;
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
			// The position doubles as the id because entries carry no stable identifier.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when offered; every field below is set again on each call,
			// so a reused row shows only the current entry.
			View view = convertView;
			WeatherInfo forecast = items.get(position);
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				view = inflater.inflate(R.layout.view_forecast_item, null);
			}
			
            LinearLayout viewForecastItem = (LinearLayout) view.findViewById(R.id.view_forecast_item);
			viewForecastItem.setBackgroundResource(CityNames.LIST_ITEM_BACKGROUNDS_FIRST[skinId]);
			// Cycles three backgrounds down the list. Position 4 gives 4 % 3 = 1, the second
			// background; position 6 gives 0, the first.
			switch (position%3) {
				case 0:
					viewForecastItem.setBackgroundResource(CityNames.LIST_ITEM_BACKGROUNDS_FIRST[skinId]);
					break;
				case 1:
					viewForecastItem.setBackgroundResource(CityNames.LIST_ITEM_BACKGROUNDS_SECOND[skinId]);
					break;
				case 2:
					viewForecastItem.setBackgroundResource(CityNames.LIST_ITEM_BACKGROUNDS_THIRD[skinId]);
					break;
			}
            TextView name = (TextView) view.findViewById(R.id.view_forecast_item_name);
            TextView temperature = (TextView) view.findViewById(R.id.view_forecast_item_temp);
            View line = view.findViewById(R.id.view_forecast_item_line);
            TextView feelsLike = (TextView) view.findViewById(R.id.view_forecast_item_feels_like);
            TextView pressure = (TextView) view.findViewById(R.id.view_forecast_item_pressure);
            TextView wind = (TextView) view.findViewById(R.id.view_forecast_item_wind);
            TextView humidity = (TextView) view.findViewById(R.id.view_forecast_item_humidity);
            ImageView iconView = (ImageView) view.findViewById(R.id.view_forecast_item_icon);
            name.setTypeface(mainActivity().getLightTypeface());
			temperature.setTypeface(mainActivity().getLightTypeface());
			feelsLike.setTypeface(mainActivity().getLightTypeface());
			pressure.setTypeface(mainActivity().getLightTypeface());
			wind.setTypeface(mainActivity().getLightTypeface());
			humidity.setTypeface(mainActivity().getLightTypeface());

			if (forecast != null) {
                name.setText(forecast.getTime());
				temperature.setText(forecast.getTemperature());
                temperature.setTextColor(getResources().getColor(CityNames.ACCENT_COLORS[skinId]));
				line.setBackgroundResource(CityNames.ACCENT_COLORS[skinId]);
				feelsLike.setText(forecast.getFeelsLike());
                feelsLike.setTextColor(getResources().getColor(CityNames.ACCENT_COLORS[skinId]));
				pressure.setText(forecast.getPressure());
				wind.setText(getString(R.string.weather_wind_prefix) + forecast.getWindSpeed());
				humidity.setText(getString(R.string.weather_humidity_prefix) + forecast.getHumidity());
				// -1 marks an icon not yet resolved. The computed id is stored back on the
				// WeatherInfo, so later binds of the same entry skip the lookup.
				if (forecast.getIconId() == -1) {
					forecast.setIconId(WeatherUtils.getWeatherIcon(forecast.getCloudiness(), 0));
				}
				iconView.setImageResource(forecast.getIconId());
			}
			return view;
		}
	}
}
