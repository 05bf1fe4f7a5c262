/*
 * Renders a home-screen weather widget from a forecast cached as JSON in the default shared
 * preferences. While any widget instance exists, it also keeps a repeating one-minute broadcast to
 * WidgetClockReceiver running. onUpdate parses the cached forecast once, then for each widget id
 * picks an hourly entry from today's list (falling back to the days list) and a next-day entry,
 * fills the instance fields with their strings and icon ids, and reads the first stored message as
 * an alert. It then hands everything to the static updateWidget, which draws each label as a
 * bitmap through WeatherUtils and pushes one RemoteViews per id. onEnabled and onDisabled pair the
 * alarm with a preference flag marking that a widget is on the home screen.
 */
package pl.zenteno.android.pogoda3;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.zenteno.android.pogoda3.receivers.WidgetClockReceiver;

import unnamed.CityNames;
import unnamed.WeatherAlert;
import unnamed.WeatherInfo;
import unnamed.WeatherUtils;
import unnamed.CityWeather;

public class WeatherWidgetProvider extends AppWidgetProvider {

	/**
	 * Both are recreated at the start of each widget id in onUpdate. nextDay begins as a copy of
	 * now and is shifted forward one day only while a single entry is tested.
	 */
	private Calendar now;
	private Calendar nextDay;

	/**
	 * Display values filled by onUpdate. When no forecast is cached or no entry matches, they keep
	 * whatever they last held (empty on a fresh instance) and are still passed to updateWidget.
	 */
	private String dateText = "";
	private String dayTemp = "";
	private String nightTemp = "";
	private String extraText = "";

	private String tomorrowTemp = "";
	private String nightDescription = "";
	private String dayDescription = "";
	private String windSpeed = "";
	private String cityName = "";

	private CityWeather forecast;
	private WeatherInfo dayForecast;
	private SharedPreferences prefs;

	private String alertMessage = null;
	/**
	 * -1 means no icon was picked; it reaches setImageViewResource unchanged if no entry matched.
	 */
	private int dayIconRes = -1;
	private int tomorrowIconRes = -1;

	/**
	 * Read from prefs with default 1. It is used as an index into CityNames.SKIN_COLOR_IDS and
	 * passed to the WeatherUtils bitmap calls.
	 */
	private int skinId = 0;

	/**
	 * Builds a fresh widget_main RemoteViews for one id and draws every text as a bitmap, so the
	 * named font file, dimension and skin apply instead of plain TextView styling. Both
	 * temperatures share one dual-label bitmap and are tinted with CityNames.SKIN_COLOR_IDS[skin],
	 * as is tomorrowTemp; the other labels are white. skin must therefore be a valid index into
	 * that array.
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String dateString, String dayTemp, String nightTemp, int iconResId, String nightDescString, String dayDescString,
			String windSpeed, String extraText, String tomorrowTemp, int tomorrowIconResId, String cityName, int skin, String alert) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_main);

		Bitmap citybitmap = WeatherUtils.createCityBitmap(context, cityName, context.getResources().getColor(android.R.color.white), context.getResources().getDimension(R.dimen.tekst_wysoki), "Roboto-Bold.ttf", skin);

		remoteViews.setImageViewBitmap(R.id.iv_city_name, citybitmap);

		Bitmap datebitmap = WeatherUtils.createFontBitmap(context, dateString, context.getResources().getColor(android.R.color.white), context.getResources().getDimension(R.dimen.tekst_sredni), "Roboto-Light.ttf", skin, false);
		remoteViews.setImageViewBitmap(R.id.iv_date, datebitmap);

		Bitmap tempbitmap = WeatherUtils.createDualLabelBitmap(context, dayTemp, nightTemp, context.getResources().getColor(CityNames.SKIN_COLOR_IDS[skin]), context.getResources().getDimension(R.dimen.heading_text),
				context.getResources().getDimension(R.dimen.text_heading_small), "Roboto-Medium_0.ttf");

		remoteViews.setImageViewBitmap(R.id.tv_temp, tempbitmap);
		remoteViews.setImageViewResource(R.id.iv_icon, iconResId);

		Bitmap dayWindSpeedBitmap = WeatherUtils.createFontBitmap(context, context.getString(R.string.label_wind), context.getResources().getColor(android.R.color.white), context.getResources().getDimension(R.dimen.text_medium),
				"Roboto-Medium_0.ttf", skin, false);

		remoteViews.setImageViewBitmap(R.id.tv_day_wind_label_widget, dayWindSpeedBitmap);

		Bitmap windbitmap = WeatherUtils.createWrappedTextBitmap(context, windSpeed, context.getResources().getColor(android.R.color.white), context.getResources().getDimension(R.dimen.tekst_sredni_maly), "Roboto-Light.ttf", skin);
		remoteViews.setImageViewBitmap(R.id.tv_wind_speed_widget, windbitmap);

		Bitmap bmp = WeatherUtils.createFontBitmap(context, context.getString(R.string.label_cloudiness), context.getResources().getColor(android.R.color.white), context.getResources().getDimension(R.dimen.tekst_normalny),
				"Roboto-Medium_0.ttf", skin, false);
		remoteViews.setImageViewBitmap(R.id.tv_day_cloudiness_label_widget, bmp);

		bmp = WeatherUtils.createFontBitmap(context, nightDescString, context.getResources().getColor(android.R.color.white), context.getResources().getDimension(R.dimen.heading_text_big2), "Roboto-Light.ttf", skin,
				false);
		remoteViews.setImageViewBitmap(R.id.tv_description_night_widget, bmp);

		bmp = WeatherUtils.createFontBitmap(context, context.getString(R.string.label_night), context.getResources().getColor(android.R.color.white), context.getResources().getDimension(R.dimen.text_medium_big),
				"Roboto-Medium_0.ttf", skin, false);
		remoteViews.setImageViewBitmap(R.id.tv_day_label_widget, bmp);

		Bitmap daybitmap = WeatherUtils.createFontBitmap(context, dayDescString, context.getResources().getColor(android.R.color.white), context.getResources().getDimension(R.dimen.text_medium_bigger), "Roboto-Light.ttf",
				skin, false);
		remoteViews.setImageViewBitmap(R.id.tv_description_day_widget, daybitmap);

		bmp = WeatherUtils.createFontBitmap(context, context.getString(R.string.label_tomorrow), context.getResources().getColor(android.R.color.white), context.getResources().getDimension(R.dimen.text_medium_big2),
				"Roboto-Medium_0.ttf", skin, false);
		remoteViews.setImageViewBitmap(R.id.tv_next_day_label, bmp);

		bmp = WeatherUtils.createFontBitmap(context, tomorrowTemp, context.getResources().getColor(CityNames.SKIN_COLOR_IDS[skin]), context.getResources().getDimension(R.dimen.text_medium_tekst2), "Roboto-Light.ttf", skin, false);
		remoteViews.setImageViewBitmap(R.id.tv_next_day_temp, bmp);
		remoteViews.setImageViewResource(R.id.iv_next_day_icon, tomorrowIconResId);
		
		// Without an alert the clock is shown instead
		bmp = (alert == null) ? WeatherUtils.createTextBitmap(context, WeatherUtils.formatTime(Calendar.getInstance().getTime()),  context.getResources().getDimension(R.dimen.tekst_małe_bardzo), "Roboto-Bold.ttf") : WeatherUtils.createFontBitmap(context, alert,
				context.getResources().getColor(android.R.color.white), context.getResources().getDimension(R.dimen.tekst_małe_bardzo), "Roboto-Bold.ttf", skin, true);
		// The clock text is the time at the moment of drawing, so it only changes when
		// updateWidget runs again.
		remoteViews.setImageViewBitmap(R.id.tv_clock_last_update_label_widget, bmp);

		Intent widgetIntent = new Intent(context, MainActivity.class);
		// Tapping anywhere on the root layout opens MainActivity. Request code 0 and flags 0 give
		// every widget id the same PendingIntent.
		remoteViews.setOnClickPendingIntent(R.id.rl_widget_main, PendingIntent.getActivity(context, 0, widgetIntent, 0));

		// This replaces the whole view state of this id, which is why every view is set on each
		// call.
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

	}

	/**
	 * Always cancels first, so a repeated enable never stacks two alarms; the PendingIntent
	 * matches on the receiver component and request code 0. With setAlarm false, only the cancel
	 * happens.
	 */
	private void setAlarm(Context context, boolean setAlarm) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent pulseReceiverIntent = new Intent(context, WidgetClockReceiver.class);
		PendingIntent pulseReceiverPendingIntent = PendingIntent.getBroadcast(context, 0, pulseReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pulseReceiverPendingIntent);

		if (setAlarm) {
			// Aligns to the start of the current minute. Example: at 10:23:41.500 the trigger
			// 10:23:00.000 is already past, so it fires at once, then about every 60 000 ms
			// (10:24, 10:25 and so on). RTC alarms do not wake a sleeping device.
			Calendar alarmTime = Calendar.getInstance();
			alarmTime.set(Calendar.SECOND, 0);
			alarmTime.set(Calendar.MILLISECOND, 0);
			alarmManager.setRepeating(AlarmManager.RTC, alarmTime.getTimeInMillis(), 1000 * 60, pulseReceiverPendingIntent);

			// Logs the second trigger time, one minute after the aligned start.
			WeatherUtils.logDebug("WeatherWidgetProvider->", "setAlarm - " + new Date(alarmTime.getTimeInMillis() + 60 * 1000).toLocaleString());
		}
	}
	
	@Override
	public void onDisabled(Context context) {
		setAlarm(context, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().remove("prefs_is_widget_add_to_homescreen").commit();
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Set the alarm here.
		setAlarm(context, true);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("prefs_is_widget_add_to_homescreen", true).commit();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		skinId = prefs.getInt("prefs_skin_id", 1);
		// The forecast is parsed once per broadcast and shared by all ids. On a JSON error,
		// forecast becomes null and every forecast-based field is left as it was.
		String jsonFormattedString = prefs.getString("prefs_weather_forecast_json", null);
		if (jsonFormattedString != null) {
			try {
				forecast = new CityWeather(new JSONObject(jsonFormattedString));
			} catch (JSONException e) {
				WeatherUtils.logMessage("e", "WeatherWidgetProvider->", "onCreate jsonError: " + e.toString());
				forecast = null;
			}
		}

		WeatherUtils.logDebug("WeatherWidgetProvider->", "onUpdate");
		for (int appWidgetId : appWidgetIds) {
			// Fresh calendars per id are needed because the loop below shifts nextDay and the
			// tomorrow lookup adds a day to now.
			now = Calendar.getInstance();
			nextDay = (Calendar) now.clone();

			if (forecast != null) {
				
				// The stored city name takes priority over the forecast's own city. Either way it
				// is upper-cased and a trailing space is appended before drawing.
				cityName = prefs.getString("prefs_actual_city", null);
				if(cityName == null){
					cityName = forecast.getCity();
				}
				cityName = cityName.toUpperCase() + " ";

				dateText = forecast.getDate();

				// Takes the first today entry that is not yet past. Its identifier's dotted date
				// must equal today's, and the current hour must be at or before the entry's hour.
				// Example: at 14:30, an entry at hour 12 fails (14 <= 12 is false) and one at 15
				// is taken, ending the loop. An hour that fails to parse becomes -1 and the entry
				// is skipped.
				List<WeatherInfo> todayList = forecast.getToday();
				boolean hasForecast = false;
				String nowWithDots = WeatherUtils.formatDateDot(now.getTime());

				WeatherUtils.logDebug("WeatherWidgetProvider->", "onUpdate nowWithDots=" + nowWithDots);

				for (int i = 0; i < todayList.size(); i++) {
					dayForecast = todayList.get(i);
					String[] dayHourComposite = dayForecast.getTime().split(":");
					String dateStringWithDots = dayForecast.getIdentifier();
					// The dotted date is everything after the first space of the identifier,
					// trimmed.
					String dateAndDay = dateStringWithDots.substring(dateStringWithDots.indexOf(" ")).trim();
					int hour = -1;

					try {
						hour = Integer.valueOf(dayHourComposite[0]);
					} catch (Exception e) {
						WeatherUtils.logMessage("e", "WeatherWidgetProvider->", "day convert to int error: " + e.toString());
						hour = -1;
					}

					if (nowWithDots.equals(dateAndDay)) {
						if (hour != -1) {
							// The <= means an entry for the current hour still counts: at 15:10,
							// an entry at hour 15 is chosen.
							if (now.get(Calendar.HOUR_OF_DAY) <= hour) {

								// The entry fills the fields as follows: temperature goes to
								// dayTemp, feels-like to nightTemp, pressure to windSpeed,
								// humidity to dayDescription and wind speed to nightDescription.
								// The cloudiness value selects the icon.
								dayTemp = dayForecast.getTemperature();
								nightTemp = dayForecast.getFeelsLike();
								windSpeed = dayForecast.getPressure();

								WeatherUtils.logDebug("WeatherWidgetProvider->", "image description: " + dayForecast.getCloudiness());
								dayDescription = dayForecast.getHumidity();
								nightDescription = dayForecast.getWindSpeed();
								dayIconRes = WeatherUtils.getWeatherIcon(dayForecast.getCloudiness(),0);

								hasForecast = true;
								break;
							}
						}
					} else {
						// A date other than today is tested against tomorrow's dotted date.
						// nextDay keeps now's hour of day, so the hour test is the same as above.
						// On failure, the day is subtracted again so nextDay equals now before the
						// next entry.
						nextDay.add(Calendar.DAY_OF_YEAR, 1);
						if (dateAndDay.equals(WeatherUtils.formatDateDot(nextDay.getTime())) && hour != -1 && nextDay.get(Calendar.HOUR_OF_DAY) <= hour) {

							dayTemp = dayForecast.getTemperature();
							nightTemp = dayForecast.getFeelsLike();
							windSpeed = dayForecast.getPressure();

							WeatherUtils.logDebug("WeatherWidgetProvider->", "image description: " + dayForecast.getCloudiness());
							dayDescription = dayForecast.getHumidity();
							nightDescription = dayForecast.getWindSpeed();
							dayIconRes = WeatherUtils.getWeatherIcon(dayForecast.getCloudiness(),0);

							hasForecast = true;
							break;

						} else {
							nextDay.add(Calendar.DAY_OF_YEAR, -1);
						}
					}
				}

				// Used only when today's list gave nothing. It takes the first days entry whose
				// hour is at or after the current hour, without any date check, and replaces
				// dateText with today's date in slash form.
				List<WeatherInfo> daysList = forecast.getDays();
				int hour;
				if (!hasForecast)
					for (int i = 0; i < daysList.size(); i++) {
						dayForecast = daysList.get(i);
						String[] dayHourComposite = dayForecast.getTime().split(":");
						hour = -1;
						try {
							hour = Integer.valueOf(dayHourComposite[0]);
						} catch (Exception e) {
							WeatherUtils.logMessage("e", "WeatherWidgetProvider->", "day convert to int error: " + e.toString());
							hour = -1;
						}

						if (hour != -1) {
							if (now.get(Calendar.HOUR_OF_DAY) <= hour) {

								dayTemp = dayForecast.getTemperature();
								nightTemp = dayForecast.getFeelsLike();
								windSpeed = dayForecast.getPressure();

								WeatherUtils.logDebug("WeatherWidgetProvider->", "image description: " + dayForecast.getCloudiness());
								dayDescription = dayForecast.getHumidity();
								nightDescription = dayForecast.getWindSpeed();
								dayIconRes = WeatherUtils.getWeatherIcon(dayForecast.getCloudiness(),0);

								dateText = WeatherUtils.formatDateSlash(now.getTime());
								break;
							}
						}

					}

				// now moves one day ahead for the tomorrow lookup only; the next widget id
				// recreates it.
				now.add(Calendar.DAY_OF_YEAR, 1);
				// jutro
				for (int i = 0; i < forecast.getDays().size(); i++) {
					dayForecast = forecast.getDays().get(i);
					if (dayForecast != null) {

						WeatherUtils.logDebug("WeatherWidgetProvider->", "na jutro pogoda = " + dayForecast.toString());
						try {

							String[] identifier = dayForecast.getIdentifier().split(" ");
							WeatherUtils.logDebug("WeatherWidgetProvider->", "split = " + identifier[1] + " aktualna data = " + WeatherUtils.formatDateDot(now.getTime()));

							if (identifier[1].equals(WeatherUtils.formatDateDot(now.getTime())))
							{

								tomorrowTemp = dayForecast.getTemperature();
								tomorrowIconRes = WeatherUtils.getWeatherIcon(dayForecast.getCloudiness(),0);
								break;
							}
						} catch (Exception e) {
							WeatherUtils.logMessage("e", "WeatherWidgetProvider->", "split date error: " + e.toString());
							tomorrowTemp = "";
							tomorrowIconRes = R.drawable.partly_cloudy_day_32;
						}

					}
				}
			}

			// Only the first stored message is considered. Its "alert" text is shown unless the
			// message's alert date equals the stored last-shown value. An empty array, a missing
			// key or bad JSON leaves alertMessage null, so the clock is drawn instead.
			String jsonMessages = prefs.getString("prefs_messages_json", null);
			// Cleared before each read, so an alert from a previous pass never survives a missing
			// message list.
			alertMessage = null;
			if (jsonMessages != null) {
				JSONArray messages;
				try {
					messages = new JSONArray(jsonMessages);
					if (messages.length() != 0) {

						JSONObject messageItem = messages.getJSONObject(0);
						alertMessage = messageItem.getString("alert");
						WeatherAlert messgae = new WeatherAlert(messageItem);
						String lastShown = prefs.getString("prefs_messages_last_shown", "");
						if (messgae.getDataAlert().equals(lastShown))
							alertMessage = null;
					}
				} catch (JSONException e) {
					WeatherUtils.logDebug("WeatherWidgetProvider->", "onUpdate jsonError: " + e.toString());
					alertMessage = null;
				}
			}

			updateWidget(context, appWidgetManager, appWidgetId, dateText, dayTemp, nightTemp, dayIconRes, nightDescription, dayDescription, windSpeed, extraText, tomorrowTemp, tomorrowIconRes, cityName, skinId,
					alertMessage);
		}

	}
}
