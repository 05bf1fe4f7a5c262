/*
 * Refreshes the stored weather data whenever its broadcast arrives and a network connection is
 * available, then asks the home-screen widget to redraw. onReceive reads the saved city and
 * province and resets the coordinates. It may start listening for a network location fix, then
 * launches up to four background tasks. These tasks share the receiver's context, preferences,
 * coordinate and listener fields. Each task fetches in the background and writes its JSON to the
 * default shared preferences in onPostExecute.
 */
package pl.zenteno.android.pogoda3.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.zenteno.android.pogoda3.WeatherWidgetProvider;

import unnamed.WeatherUtils;

/**
 * Receiver to actualize weather data and messages handled
 * periodically by user settings.
 */

public class ActualizationReceiver extends BroadcastReceiver {

	private SharedPreferences prefs;
	private Context context;
	private String city;
	private String province;
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Set in onReceive; decides both whether the message tasks run and which task sends the widget
	 * refresh.
	 */
	private boolean hasLocation = false;
	/**
	 * Kept as strings because they are passed as-is to the fetch call; "0" until a location is
	 * known.
	 */
	private String longitude;
	private String latitude;

	private void sendWidgetUpdate() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		Intent widgetUpdateIntent = new Intent(context, WeatherWidgetProvider.class);
    	widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    	widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, 
    			appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class)));

    	context.sendBroadcast(widgetUpdateIntent);
	}
	
	/**
	 * Does nothing unless coarse location permission is granted. The last known network location
	 * seeds the coordinates at once, so message tasks started right after have a position before
	 * any new fix arrives; the listener may overwrite them later.
	 */
	private void startLocationUpdates(Context context) {
		if (context.getPackageManager().checkPermission(
				android.Manifest.permission.ACCESS_COARSE_LOCATION,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			locationManager = (LocationManager) context.getSystemService(
					Context.LOCATION_SERVICE);

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_LOW);

			Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			if (loc != null) {
				longitude = String.valueOf(loc.getLongitude());
				latitude = String.valueOf(loc.getLatitude());
			}

			locationListener = new LocationHandler();

			// Zero minimum time and distance mean the first available fix is delivered;
			// updateLocation unregisters the listener after it.
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener);
		}
	}
	
	/**
	 * Takes only one fix: after storing it, the listener is removed and cleared, which also tells
	 * MessagesTask there is nothing left to unregister.
	 */
	private void updateLocation(Location loc) {

		longitude = String.valueOf(loc.getLongitude());
		latitude = String.valueOf(loc.getLatitude());

		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
	}
	
	class LocationHandler implements LocationListener {

		public LocationHandler() {
		}
		
		@Override
		public void onLocationChanged(Location location) {
			// Errors are logged rather than thrown back into the location callback.
			try {
				updateLocation(location);
			} catch (Exception e) {
				Log.e("ActualizationReceiver->",
						"onLocationChanged error: " + e.toString());
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (WeatherUtils.isNetworkAvailable(context)) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			
			city = prefs.getString("prefs_actual_city", "");
			province = prefs.getString("prefs_actual_province", "");
			
			// Stored before any task starts, because the tasks and sendWidgetUpdate read this
			// field.
			this.context = context;
			// Reset on every broadcast so coordinates from an earlier run do not carry over; with
			// no last known location and no fix yet, the requests go out with "0", "0".
			longitude = "0";
			latitude = "0";
			hasLocation = WeatherUtils.isLocationProviderEnabled(context);
			
			if (hasLocation) {
				startLocationUpdates(context);
			}
			
			new WeatherTask().execute(city, province);
			new ForecastTask().execute();
			if (hasLocation) {
				// The "1" request fills the messages JSON and the "0" request fills the users'
				// weather JSON; only the exact string "1" selects messages.
				new MessagesTask().execute("1");
				new MessagesTask().execute("0");
			}
		}
	}
	
	class MessagesTask extends AsyncTask<String, Void, Void> {
		
		JSONArray messagesJson;
		boolean isMessages = false;
		
		@Override
		protected Void doInBackground(String... params) {
			if (params[0].equals("1")) {
				isMessages = true;
			}
			// Coordinates are read here rather than at execute time, so a fix that arrived in
			// between is used.
			messagesJson = WeatherUtils.fetchLocationArray(context, latitude, longitude, params[0]);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A null result keeps the previously stored JSON, but the widget is still refreshed
			// below.
			if (messagesJson != null) {
				if (isMessages) {
					prefs.edit().putString("prefs_messages_json",
							messagesJson.toString()).commit();
				}
				
				else {
					prefs.edit().putString("prefs_users_weather_json", 
							messagesJson.toString()).commit();
				}
			}
			
			// The "0" request runs last, so no request reads a later fix: one that never came
			// stops being awaited here.
			if (!isMessages && locationListener != null) {
				locationManager.removeUpdates(locationListener);
				locationListener = null;
			}
			sendWidgetUpdate();
		}
	}
	
	class ForecastTask extends AsyncTask<Void, Void, Void> {
		
		JSONObject forecastJson;

		@Override
		protected Void doInBackground(Void... params) {

			forecastJson = WeatherUtils.fetchSettingsObject(context);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (forecastJson != null) {
				prefs.edit()
						.putString("prefs_map_weather_forecast_json",
								forecastJson.toString()).commit();
			}
		}
	}

	class WeatherTask extends AsyncTask<String, Void, Void> {

		JSONObject weatherJson;

		@Override
		protected Void doInBackground(String... params) {

			weatherJson = WeatherUtils.fetchQueryObject(context, params[0], params[1]);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (weatherJson != null) {
				prefs.edit()
						.putString("prefs_weather_forecast_json",
								weatherJson.toString()).commit();
				// Only a non-null weather result counts as a successful update;
				// WeatherNetworkReceiver compares the current time against this value.
				prefs.edit()
						.putLong("prefs_auto_actualization_last_successful_update",
								Calendar.getInstance().getTimeInMillis()).commit();
			}

			// With location on, the message tasks send the refresh instead, so this task does not
			// also ask the widget to redraw.
			if (!hasLocation) {
				sendWidgetUpdate();
			}
		}
	}
}
