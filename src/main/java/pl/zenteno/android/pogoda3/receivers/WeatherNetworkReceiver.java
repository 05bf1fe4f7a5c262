/*
 * When connectivity is available, starts the actualization alarm almost at once if the last
 * successful update is at least one interval old. The alarm then keeps repeating at that interval.
 */
package pl.zenteno.android.pogoda3.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import pl.zenteno.android.smartpush.SmartPush;

import unnamed.WeatherUtils;

/**
 * Receiver for network change update time measurements.
 */

public class WeatherNetworkReceiver extends BroadcastReceiver {

	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	private long intervalMillis;
	private long lastUpdateMillis;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (WeatherUtils.isNetworkAvailable(context)) {
			new SmartPush(context, "1");
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			
			/*
			 * Handle automatic actualization run.
			 */
			
			intervalMillis = prefs.getLong("prefs_auto_actualization_time", 0);
			lastUpdateMillis = prefs.getLong("prefs_auto_actualization_last_successful_update", 0);
			
			// A zero interval disables this, and a last update of 0 (never) always passes.
			// Example: with a 30 min interval and the last update 45 min ago, 45 ≥ 30, so the
			// alarm is set.
			if (intervalMillis != 0 && 
					(Calendar.getInstance().getTimeInMillis() - lastUpdateMillis) >= intervalMillis) {
				alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				
				Intent alarmIntentService = new Intent(context, ActualizationReceiver.class);

				// Uses the same target and request code as the boot schedule, so this alarm
				// replaces that one rather than adding a second.
				alarmIntent = PendingIntent.getBroadcast(context, 0,
						alarmIntentService, PendingIntent.FLAG_UPDATE_CURRENT);

				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 100, intervalMillis, alarmIntent);
			}
		}
	}
}
