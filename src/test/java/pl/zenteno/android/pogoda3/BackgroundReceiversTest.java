/*
 * Checks the background receivers against a home-screen widget and a stub server. After a boot
 * broadcast it finds the clock and refresh alarms, fires the refresh and pumps broadcasts until
 * the fetched data is stored and the widget is drawn. It then fires the clock alarm and sends
 * network changes, first with a fresh update and then with one backdated by an interval.
 * deliverBroadcasts stands in for Android's delivery to receivers that are declared with no intent
 * filter.
 */
package pl.zenteno.android.pogoda3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

import pl.zenteno.android.pogoda3.receivers.ActualizationReceiver;
import pl.zenteno.android.pogoda3.receivers.WidgetClockReceiver;
import stubservers.StubServer;

/** Boot scheduling, the auto refresh, the network change and the minute clock. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Hands each explicit broadcast that Robolectric delivers to no receiver (one declared without an intent
     * filter, as the alarms' are) to a new instance of its receiver, as Android does. */
    private void deliverBroadcasts() throws Exception {
        // Each round delivers what the previous receivers sent, because a receiver may send
        // further broadcasts; the loop ends on a round that finds none.
        List<Intent> sent;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // The intents are copied before clearing, because clearing empties the list the loop
            // would iterate.
            sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
            shadowOf(app).clearBroadcastIntents();
            for (Intent intent : sent) {
                // Broadcasts that have a registered receiver were already handled by the looper
                // idle, so only unmatched explicit ones are created here by reflection.
                if (intent.getComponent() != null && shadowOf(app).getReceiversForIntent(intent).isEmpty()) {
                    ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor()
                            .newInstance()).onReceive(app, intent);
                }
            }
        } while (!sent.isEmpty());
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent names the receiver class, or null if
     * none does.
     */
    private ScheduledAlarm alarmFor(Class<? extends BroadcastReceiver> receiver) {
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private static Drawable image(View widget, int id) {
        return ((ImageView) widget.findViewById(id)).getDrawable();
    }

    @Test
    public void bootSchedulesTheRefreshAndClockWhichFetchAndRedrawTheWidgetAndANetworkChangeRunsAnOverdueRefresh() throws Exception {
        StubServer.ensureStarted();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Sets an auto refresh time of 3600000 ms, one hour, which must reappear below as the
        // refresh alarm's interval.
        prefs.edit().putBoolean("prefs_is_widget_add_to_homescreen", true).putLong("prefs_auto_actualization_time", 3600000)
                .putString("prefs_actual_city", "Gdańsk").putString("prefs_actual_province", "Gdańsk").commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_main));

        // Taken before the boot broadcast, so it is a lower bound for the alarm trigger times.
        long booted = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm clock = alarmFor(WidgetClockReceiver.class);
        ScheduledAlarm refresh = alarmFor(ActualizationReceiver.class);
        assertEquals(60000, clock.interval);
        assertEquals(3600000, refresh.interval);
        // The first refresh is due one interval after boot, not at boot.
        assertTrue(refresh.triggerAtTime >= booted + 3600000);

        assertNull(image(widget, R.id.iv_icon));
        refresh.operation.send();
        // Waits up to 200 rounds of 50 ms, about 10 s; the users' weather JSON is taken as the
        // sign that the refresh has finished.
        for (int i = 0; i < 200 && !prefs.contains("prefs_users_weather_json"); i++) {
            Thread.sleep(50);
            deliverBroadcasts();
        }
        assertNotNull(image(widget, R.id.iv_icon));
        assertEquals("Gdańsk", new JSONObject(prefs.getString("prefs_weather_forecast_json", "{}")).getString("city"));
        assertTrue(new JSONObject(prefs.getString("prefs_map_weather_forecast_json", "{}")).has("WAW"));
        // Building the JSONArray is the check itself: invalid stored text throws.
        new JSONArray(prefs.getString("prefs_messages_json", null));
        new JSONArray(prefs.getString("prefs_users_weather_json", null));
        // A stored time of at least the boot time shows this refresh, not an earlier one, set the
        // time.
        long refreshed = prefs.getLong("prefs_auto_actualization_last_successful_update", 0);
        assertTrue(refreshed >= booted);

        // assertNotSame below compares object identity, so it proves the clock tick replaced the
        // drawable, not that the pixels changed.
        Drawable time = image(widget, R.id.tv_clock_last_update_label_widget);
        clock.operation.send();
        deliverBroadcasts();
        assertNotSame(time, image(widget, R.id.tv_clock_last_update_label_widget));

        Intent networkChange = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(networkChange);
        shadowOf(Looper.getMainLooper()).idle();
        // With the last update only just made, a network change leaves the refresh trigger where
        // boot put it.
        assertEquals(refresh.triggerAtTime, alarmFor(ActualizationReceiver.class).triggerAtTime);
        // Backdating by one interval makes the refresh overdue; for example, a last update at
        // 10:00 becomes 9:00.
        prefs.edit().putLong("prefs_auto_actualization_last_successful_update", refreshed - 3600000).commit();
        long changed = System.currentTimeMillis();
        app.sendBroadcast(networkChange);
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm overdue = alarmFor(ActualizationReceiver.class);
        // An overdue refresh is now due within one second of the network change and keeps the
        // one-hour interval.
        assertTrue(overdue.triggerAtTime < changed + 1000);
        assertEquals(3600000, overdue.interval);
    }
}
