/*
 * Drives the settings page at pager index 6 of MainActivity, with Kraków stored as city and
 * province. It checks the refresh toast when no network is active, the interval spinner's stored
 * values and the AlarmManager schedule, and a skin change that recolours the screen and broadcasts
 * a widget update. It also checks the about dialog and a manual refresh that stores both
 * forecasts, returns the pager to page 0 and leaves the menu in the new skin. Steps share one
 * activity and preferences, so their order matters.
 */
package pl.zenteno.android.pogoda3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.zenteno.android.pogoda3.receivers.ActualizationReceiver;
import stubservers.StubServer;
import unnamed.WeatherSettingsFragment;

/** The settings page - refresh now, auto-refresh interval, skins and the about dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Advances the looper clock by 100 ms, so work posted with a short delay runs too, not
        // only work that is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int color(View view) {
        // The cast requires a plain ColorDrawable background; any other background throws.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void refreshIntervalSkinAndAbout() throws Exception {
        StubServer.ensureStarted();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("prefs_actual_city", "Kraków").putString("prefs_actual_province", "Kraków").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.forecastPagerId)).setCurrentItem(6);
        idle();
        View page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the view of the last WeatherSettingsFragment found; if none is attached, page
            // stays null and the clicks below fail.
            page = f instanceof WeatherSettingsFragment ? f.getView() : page;
        }

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Network info is removed only around this click and restored straight after, so the later
        // refresh has a network again.
        shadowOf(cm).setActiveNetworkInfo(null);
        page.findViewById(R.id.fragment_settings_main_actualize).performClick();
        assertEquals(main.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        Spinner interval = page.findViewById(R.id.fragment_settings_main_actualization_spinner);
        // Position 2 maps to 3600000 ms, one hour; both the interval and the spinner position are
        // stored.
        interval.setSelection(2);
        idle();
        assertEquals(3600000L, prefs.getLong("prefs_auto_actualization_time", 0));
        assertEquals(2, prefs.getInt("prefs_auto_actualization_spinner_position", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(3600000L, alarm.getIntervalMs());
        // The first trigger must be more than 3500000 ms from now, about one interval ahead,
        // rather than immediate.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 3500000L);
        assertEquals(ActualizationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Clearing earlier broadcasts makes the last intent sent the one caused by the skin click.
        shadowOf(app).clearBroadcastIntents();
        page.findViewById(R.id.fragment_settings_second_tab).performClick();
        page.findViewById(R.id.fragment_settings_second_panel_skin_three).performClick();
        // The third skin button stores skin id 2 and recolours the header and main layout at once.
        assertEquals(2, prefs.getInt("prefs_skin_id", 1));
        assertEquals(main.getColor(R.color.header_2), color(main.findViewById(R.id.headerLayout)));
        assertEquals(main.getColor(R.color.page_2), color(main.findViewById(R.id.mainLayout)));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked: a widget update addressed to WeatherWidgetProvider.
        Intent widget = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget.getAction());
        assertEquals(WeatherWidgetProvider.class.getName(), widget.getComponent().getClassName());

        page.findViewById(R.id.fragment_settings_second_panel_about_text).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(main.getString(R.string.about_body), shadowOf(about).getMessage().toString());

        // Position 0 cancels the repeating alarm and stores an interval of 0.
        interval.setSelection(0);
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0L, prefs.getLong("prefs_auto_actualization_time", -1));

        // Nothing is stored yet, so the refresh below is what stores the forecast.
        assertNull(prefs.getString("prefs_weather_forecast_json", null));
        page.findViewById(R.id.fragment_settings_main_actualize).performClick();
        // A manual refresh stores both the forecast and the map forecast, so each is awaited in
        // turn.
        MainScreenTest.awaitStored(prefs, "prefs_weather_forecast_json");
        MainScreenTest.awaitStored(prefs, "prefs_map_weather_forecast_json");
        idle();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.forecastPagerId)).getCurrentItem());
        main.findViewById(R.id.menu_icon_id).performClick();
        ViewGroup menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.llActionPopupItemContainer);
        // The first menu row gets header_2, so the menu opened after the skin change uses the new
        // skin.
        assertEquals(main.getColor(R.color.header_2), color(menu.getChildAt(0)));
    }
}
