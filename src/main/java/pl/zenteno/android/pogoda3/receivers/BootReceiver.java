/*
 * On boot, re-arms the repeating alarms the app relies on: a per-minute widget clock if the widget
 * has been added, and the periodic weather actualization if an interval is saved. Both alarms wake
 * the device and deliver broadcasts to receivers in this package.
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

import pl.zenteno.android.pogoda3.R;
import pl.zenteno.android.smartpush.SmartPush;

/**
 * Receiver for boot time auto actualization scheduling.
 */

public class BootReceiver extends BroadcastReceiver {

	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	private long actualizationTime;
	
	private void scheduleClock(Context context, boolean force) {

		/*
		 * Ensure clock isn't running twice.
		 */
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, WidgetClockReceiver.class);
		PendingIntent clockIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Cancelling the matching pending intent first removes any earlier clock alarm, so two
		// clocks never tick together; with force false the method only cancels.
		alarmManager.cancel(clockIntent);

		
		/*
		 * Set clock to tick every minute.
		 */
		
		if (force) {
			// Aligns ticks to whole minutes; the start time is already past, so the first tick
			// comes at once. Example: at 10:15:42, ticks are due at 10:15:00, then 10:16:00 and so
			// on.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 1000 * 60, clockIntent);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		new SmartPush(context, context.getString(R.string.app_lang));
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		actualizationTime = prefs.getLong("prefs_auto_actualization_time", 0);
		
		if (prefs.getBoolean("prefs_is_widget_add_to_homescreen", false)) {
			scheduleClock(context, true);
		}
		
		// Zero means automatic actualization is off. Otherwise the first run comes one interval
		// from now; for example, an interval of 3,600,000 ms first fires an hour after boot.
		if (actualizationTime != 0) {
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			Intent alarmIntentService = new Intent(context,
					ActualizationReceiver.class);

			Calendar calendar = Calendar.getInstance();

			alarmIntent = PendingIntent.getBroadcast(context, 0,
					alarmIntentService, PendingIntent.FLAG_UPDATE_CURRENT);

			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis() + actualizationTime,
					actualizationTime, alarmIntent);
		}
	}
}
