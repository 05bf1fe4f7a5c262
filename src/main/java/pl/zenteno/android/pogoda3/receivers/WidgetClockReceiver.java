/*
 * Forwards each clock tick as an APPWIDGET_UPDATE broadcast to the weather widget provider, so the
 * widget redraws once per alarm.
 */
package pl.zenteno.android.pogoda3.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import pl.zenteno.android.pogoda3.WeatherWidgetProvider;

public class WidgetClockReceiver extends BroadcastReceiver {

	private void sendWidgetUpdate(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	
    	Intent widgetUpdateIntent = new Intent(context, WeatherWidgetProvider.class);
    	widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    	// The extra carries the ids of every placed instance of the widget provider, so all of
    	// them are refreshed.
    	widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, 
    			appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class)));
    	
    	context.sendBroadcast(widgetUpdateIntent);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		sendWidgetUpdate(context);
	}
}
