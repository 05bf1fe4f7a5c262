/*
 * Tests WeatherWidgetProvider under Robolectric by storing a forecast JSON in default shared
 * preferences, placing a widget, and reading back what the widget drew. The widget renders its
 * text into bitmaps, so the TextCanvas shadow records each drawText call in the bitmap's
 * description. text() then strips the size prefix from that description, and icon() reads the
 * resource a drawable was loaded from. The entry-choice tests date and time their entries relative
 * to the clock when the test instance is created, so the expected winner is the same whenever the
 * test runs.
 */
package pl.zenteno.android.pogoda3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLegacyCanvas;

import pl.zenteno.android.pogoda3.receivers.WidgetClockReceiver;

/** The home-screen widget, and its choice of forecast entry by date and hour. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherWidgetProviderTest.TextCanvas.class)
public class WeatherWidgetProviderTest {

    /** Keeps the text drawn into a bitmap in that bitmap's description, so a test can read it. */
    @Implements(value = Canvas.class, isInAndroidSdk = false)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * Each String draw is appended as "[text]", so two draws into one bitmap read back as, for
         * example, "[18°][181°]".
         */
        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            appendDescription("[" + text + "]");
        }

        /**
         * Only the start..end range of the sequence is recorded, which is the part this overload
         * draws.
         */
        @Implementation
        protected void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            appendDescription("[" + text.subSequence(start, end) + "]");
        }
    }

    /**
     * now is captured once per test instance, and hour is derived from it. Every entry date and
     * hour in a test is measured from this one instant, so they agree with each other.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Calendar now = Calendar.getInstance();
    private final int hour = now.get(Calendar.HOUR_OF_DAY);

    /** A WeatherInfo string dated days from today; the values tell the entries apart. */
    private String entry(int days, int atHour, String temp, String weather) {
        // The clone is shifted, not now itself, so later entries still count from the same day.
        Calendar day = (Calendar) now.clone();
        day.add(Calendar.DAY_OF_YEAR, days);
        // Fields are joined by "#!#": a dd.MM.yyyy date, the hour as HH:00, temp, "(temp1)", wind,
        // a percent value, pressure, and the weather key. With temp "18" these give 18, (181), 18
        // km/h, 18%, 1018 hPa and the key, which is how the first test recognises the entry on
        // screen.
        return "dzien " + new SimpleDateFormat("dd.MM.yyyy").format(day.getTime()) + "#!#" + String.format("%02d:00", atHour)
                + "#!#" + temp + "#!#(" + temp + "1)#!#" + temp + " km/h#!#" + temp + "%#!#10" + temp + " hPa#!#" + weather;
    }

    /** Stores a forecast of Kraków with these hourly entries and days 2..8, and places one widget. */
    private View widget(String[] today, String... days) throws Exception {
        // The hourly entries are joined by "%@%" into one "today" string.
        JSONObject json = new JSONObject().put("city", "Kraków").put("province", "Kraków").put("date", "01/01/2000")
                .put("sunrise", "05:45").put("sunset", "19:30").put("today", String.join("%@%", today));
        // Fills the keys day_2 to day_8 in order from days. Any key left over gets a noon entry
        // with temp "0", three or more days ahead.
        for (int i = 0; i < 7; i++) {
            json.put("day_" + (i + 2), i < days.length ? days[i] : entry(i + 3, 12, "0", "dzien_mgla"));
        }
        // commit() writes synchronously, so the forecast is in place before createWidget triggers
        // the provider's first draw.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefs_weather_forecast_json", json.toString()).commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget runs the provider's update for the new widget id, and getViewFor returns
        // the view it produced.
        return widgets.getViewFor(widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_main));
    }

    private static String text(View widget, int id) {
        // Robolectric starts a bitmap description with "Bitmap (w x h)". Removing it leaves only
        // the bracketed texts.
        return shadowOf(((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap()).getDescription()
                .replaceFirst("^Bitmap \\(\\d+ x \\d+\\)", "");
    }

    private static int icon(View widget, int id) {
        // Compared against R.drawable ids to tell which weather icon was chosen.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheForecastClockOrAlertOpensTheAppAndRunsTheClockWhilePlaced() throws Exception {
        WeatherWidgetProvider provider = new WeatherWidgetProvider();
        // Enabling schedules one repeating alarm every 60000 ms, aimed at WidgetClockReceiver.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(60000, alarms.get(0).interval);
        assertEquals(WidgetClockReceiver.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());

        // 23:00 today is never earlier than the current hour, so this entry is shown. day_2 is
        // tomorrow at noon and fills the next-day slot.
        View widget = widget(new String[] {entry(0, 23, "18", "dzien_burza")}, entry(1, 12, "21", "dzien_snieg"));
        // The city is drawn in upper case followed by a space.
        assertEquals("[KRAKÓW ]", text(widget, R.id.iv_city_name));
        assertEquals("[01/01/2000]", text(widget, R.id.iv_date));
        assertEquals("[18°][181°]", text(widget, R.id.tv_temp));
        String all = "";
        // The three texts are concatenated, so the check passes whichever of these views holds the
        // wind, humidity or pressure text.
        for (int id : new int[] {R.id.tv_wind_speed_widget, R.id.tv_description_day_widget, R.id.tv_description_night_widget}) {
            all += text(widget, id);
        }
        assertTrue(all, all.contains("[18 km/h]") && all.contains("[18%]") && all.contains("[1018 hPa]"));
        assertEquals(R.drawable.burza, icon(widget, R.id.iv_icon));
        assertEquals("[21°]", text(widget, R.id.tv_next_day_temp));
        assertEquals(R.drawable.snieg, icon(widget, R.id.iv_next_day_icon));
        // With no stored messages, the label shows a two-digit HH:mm clock.
        assertTrue(text(widget, R.id.tv_clock_last_update_label_widget).matches("\\[\\d\\d:\\d\\d]"));

        // Stores one alert message; after the next update the label ends with that alert's text.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefs_messages_json",
                "[{\"data\":\"2024-01-01 10:00:00\",\"alert\":\"Burza\",\"distance\":\"1 km\",\"lat\":\"50\",\"lon\":\"19\"}]").commit();
        int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WeatherWidgetProvider.class));
        // Redraws every placed widget id; the view fetched earlier reflects the new content.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        assertTrue(text(widget, R.id.tv_clock_last_update_label_widget).endsWith("[Burza]"));

        // Tapping the root layout starts MainActivity.
        widget.findViewById(R.id.rl_widget_main).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Disabling the provider cancels the clock alarm, leaving none scheduled.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void takesTheFirstHourlyEntryOfTodayFromTheCurrentHourOn() throws Exception {
        // Yesterday at this hour and today an hour earlier are both skipped. Today at the current
        // hour is then the first remaining entry, so "3" with burza wins over the later "4".
        View widget = widget(new String[] {entry(-1, hour, "1", "dzien_snieg"), entry(0, hour - 1, "2", "dzien_mgla"),
                entry(0, hour, "3", "dzien_burza"), entry(0, hour + 1, "4", "dzien_bezchmurnie")});
        assertEquals(R.drawable.burza, icon(widget, R.id.iv_icon));
        assertEquals("[3°][31°]", text(widget, R.id.tv_temp));
    }

    @Test
    public void takesTomorrowsEntryFromTheCurrentHourWhenTodayHasNone() throws Exception {
        // Today has only a past hour. Tomorrow is also read from the current hour on, so its hour
        // - 1 entry "2" is skipped and "3" is chosen.
        View widget = widget(new String[] {entry(0, hour - 1, "1", "dzien_snieg"), entry(1, hour - 1, "2", "dzien_mgla"),
                entry(1, hour, "3", "dzien_burza")});
        assertEquals(R.drawable.burza, icon(widget, R.id.iv_icon));
    }

    @Test
    public void fallsBackToTheDailyEntryFromTheCurrentHourLabelledTodayAndFindsTomorrowByDateOnEachWidget() throws Exception {
        // No hourly entry falls today or later, so the daily entries are used. day_2 is two days
        // ahead, while day_3 is tomorrow at the current hour and holds "3". The date is expected
        // as today, not the stored "date", and tomorrow is found by its date rather than its key.
        View first = widget(new String[] {entry(-1, hour, "1", "dzien_snieg")},
                entry(2, hour - 1, "2", "dzien_mgla"), entry(1, hour, "3", "dzien_burza"));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A second widget is created on the same forecast, and the update below covers both ids.
        View second = widgets.getViewFor(widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_main));
        int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WeatherWidgetProvider.class));
        new WeatherWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        for (View widget : new View[] {first, second}) {
            assertEquals(R.drawable.burza, icon(widget, R.id.iv_icon));
            assertEquals("[" + new SimpleDateFormat("dd/MM/yyyy").format(now.getTime()) + "]", text(widget, R.id.iv_date));
            assertEquals("[3°]", text(widget, R.id.tv_next_day_temp));
        }
    }
}
