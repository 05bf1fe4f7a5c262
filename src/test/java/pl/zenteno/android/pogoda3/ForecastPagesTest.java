/*
 * Drives MainActivity against the stub weather server and checks what three forecast pages show.
 * startWithForecast stores a skin and city, builds the activity, asks it for Kraków's forecast and
 * waits until the JSON is stored before idling the main looper. page moves the pager and finds the
 * attached fragment of the wanted type, and row, text and icon read views from one list row. The
 * map test instead waits for map JSON that the activity fetches without any call from the test. It
 * then rewrites that stored JSON and pauses and resumes the activity so the page reads it again.
 */
package pl.zenteno.android.pogoda3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.util.ReflectionHelpers;

import pl.zenteno.android.pogoda3.views.MapWeatherView;
import stubservers.StubServer;
import unnamed.ForecastListFragment;
import unnamed.LongTermFragment;
import unnamed.PolandMapFragment;

/** The current forecast, long-term forecast and weather map pages, fed by the weather server. */
@RunWith(RobolectricTestRunner.class)
public class ForecastPagesTest {

    /**
     * Kept as a field so the map test can pause and resume the same activity; each test overwrites
     * it.
     */
    private ActivityController<MainActivity> controller;

    /** Starts the main screen in the given skin and lets it fetch Kraków's forecast. */
    private MainActivity startWithForecast(int skin) throws Exception {
        StubServer.ensureStarted();
        // Written with commit before the activity is built, so the skin and city are already
        // stored when setup runs the lifecycle.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("prefs_skin_id", skin).putString("prefs_actual_city", "Kraków").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.fetchWeatherForecast("Kraków", "Kraków");
        // The fetch stores its result from a background task, so the test polls the preference
        // with a bound; idling afterwards runs whatever that task posted back to the main thread.
        MainScreenTest.awaitStored(main.getPrefs(), "prefs_weather_forecast_json");
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Selects the index and idles the looper so the pager attaches that page, then returns the
     * first fragment that is an instance of type; if there is none, the test fails with an
     * AssertionError instead of getting null.
     */
    private static <T extends Fragment> T page(MainActivity main, int index, Class<T> type) {
        ((ViewPager) main.findViewById(R.id.forecastPagerId)).setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static View row(View page, int listId, int position) {
        ListView list = page.findViewById(listId);
        // Asks the adapter for a fresh row with a null convertView, so the check does not depend
        // on the ListView having laid out any children.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // Returns the resource id that Robolectric's shadow recorded for the drawable, so rows are
        // compared with drawable ids rather than pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void currentForecastListsTodaysHoursInTheSkinColours() throws Exception {
        // Skin 2 is chosen so that the accent_2 and page_2 colours can be checked at the end.
        MainActivity main = startWithForecast(2);
        View page = page(main, 0, ForecastListFragment.class).getView();
        // Eight rows are expected in the current-forecast list.
        assertEquals(8, ((ListView) page.findViewById(R.id.fragment_short_term_list)).getAdapter().getCount());
        View night = row(page, R.id.fragment_short_term_list, 0);
        assertEquals("02:00", text(night, R.id.view_forecast_item_name));
        assertEquals("9°", text(night, R.id.view_forecast_item_temp));
        assertEquals("7°", text(night, R.id.view_forecast_item_feels_like));
        assertEquals("Wiatr: 6 km/h", text(night, R.id.view_forecast_item_wind));
        assertEquals(R.drawable.noc_bezchmurnie, icon(night, R.id.view_forecast_item_icon));
        // The row named day still carries a night icon; row 2 is the first with a day icon, and
        // each of rows 0 to 2 has a different cloud level.
        View day = row(page, R.id.fragment_short_term_list, 1);
        assertEquals(R.drawable.noc_male_zachmurzenie, icon(day, R.id.view_forecast_item_icon));
        assertEquals(R.drawable.dzien_male_zachmurzenie, icon(row(page, R.id.fragment_short_term_list, 2), R.id.view_forecast_item_icon));
        // The temperature text colour and the row background both come from the active skin, so
        // with skin 2 they must equal accent_2 and page_2.
        assertEquals(main.getColor(R.color.accent_2), ((TextView) day.findViewById(R.id.view_forecast_item_temp)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.page_2), ((ColorDrawable) day.findViewById(R.id.view_forecast_item).getBackground()).getColor());
    }

    @Test
    public void longTermForecastShowsOneRowADay() throws Exception {
        // Skin 1 here, so the temperature colour is compared with accent_1.
        MainActivity main = startWithForecast(1);
        View page = page(main, 1, LongTermFragment.class).getView();
        // Seven rows; the last one, index 6, must be dated seven days after the day the test runs,
        // shown as the Polish weekday name and dd.MM.yyyy.
        assertEquals(7, ((ListView) page.findViewById(R.id.longTermForecastList)).getAdapter().getCount());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 7);
        View last = row(page, R.id.longTermForecastList, 6);
        assertEquals(new SimpleDateFormat("EEEE dd.MM.yyyy", new Locale("pl", "PL")).format(day.getTime()),
                text(last, R.id.tvForecastRowIdentifier));
        assertEquals("20°", text(last, R.id.tvForecastRowTemperature));
        assertEquals("12°", text(last, R.id.tvForecastRowFeelsLike));
        // Each row shows two sources, each with its own prefix and temperature, beside the main
        // temperature and feels-like value.
        assertEquals("ICM 20°", text(last, R.id.tvForecastRowSourceA));
        assertEquals("GFS 19°", text(last, R.id.tvForecastRowSourceB));
        assertEquals("Wilgotność: 68%", text(last, R.id.tvForecastRowHumidity));
        assertEquals(R.drawable.burza, icon(last, R.id.tvForecastRowIcon));
        assertEquals(main.getColor(R.color.accent_1), ((TextView) last.findViewById(R.id.tvForecastRowTemperature)).getCurrentTextColor());
    }

    @Test
    public void weatherMapIsFetchedThenDrawnWithItsDateLabel() throws Exception {
        // No city is stored and no fetch is called, yet the map JSON appears, so setup itself
        // starts the map fetch.
        StubServer.ensureStarted();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        SharedPreferences prefs = main.getPrefs();
        MainScreenTest.awaitStored(prefs, "prefs_map_weather_forecast_json");
        PolandMapFragment map = page(main, 2, PolandMapFragment.class);
        TextView date = map.getView().findViewById(R.id.tvMapDate);
        assertEquals(main.getString(R.string.weather_map_date_today), date.getText().toString());
        // With the stored data unchanged, a pause and resume must leave the today label as it was.
        controller.pause().resume();
        assertEquals(main.getString(R.string.weather_map_date_today), date.getText().toString());

        MapWeatherView view = map.getView().findViewById(R.id.mapViewWeather);
        // Drawing on a 720 by 720 bitmap runs the view's draw code; the labels are then read from
        // the canvas the view keeps in its canvas field.
        view.draw(new Canvas(Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888)));
        Canvas drawn = ReflectionHelpers.getField(view, "canvas");
        // Eight labels, each a three-letter code and a temperature, expected in this drawing
        // order.
        String[] labels = {"SZC 15°", "GDA 14°", "BIA 13°", "POZ 17°", "WAW 16°", "WRO 19°", "KRA 18°", "LUB 17°"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], shadowOf(drawn).getDrawnTextEvent(i).text);
        }
        // Robolectric's visualised bitmap text records how the map bitmap was made, so finding
        // burza shows that drawable went into it.
        assertTrue(ShadowBitmap.visualize(ReflectionHelpers.getField(view, "mapBitmap")).contains("burza"));

        JSONObject json = new JSONObject(prefs.getString("prefs_map_weather_forecast_json", null));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 1);
        // The rewritten SZC entry is a token, a space and a date, followed by the stub's fields
        // from the first #!# on; for example, with tomorrow at 01.02.2020 it becomes x
        // 01.02.2020#!#15#!#...
        String tomorrow = new SimpleDateFormat("dd.MM.yyyy").format(day.getTime());
        String szc = json.getString("SZC");
        // json.put changes json in place, but szc still holds the stub's own entry, so each
        // rewrite keeps the original fields after the date. Pause and resume then make the page
        // read the stored JSON again.
        prefs.edit().putString("prefs_map_weather_forecast_json",
                json.put("SZC", "x " + tomorrow + szc.substring(szc.indexOf("#!#"))).toString()).commit();
        controller.pause().resume();
        assertEquals(main.getString(R.string.weather_map_date_tomorrow), date.getText().toString());
        prefs.edit().putString("prefs_map_weather_forecast_json",
                json.put("SZC", "x 01.02.2020" + szc.substring(szc.indexOf("#!#"))).toString()).commit();
        controller.pause().resume();
        // For a date that is neither today nor tomorrow, here 01.02.2020, the label is the literal
        // text followed by that date.
        assertEquals("Prognoza na dzień 01.02.2020", date.getText().toString());
        // This edit starts from the current SZC value, the 01.02.2020 one, and changes only the
        // field between separators from 15 to 5, so the first label becomes SZC 5°.
        prefs.edit().putString("prefs_map_weather_forecast_json",
                json.put("SZC", json.getString("SZC").replace("#!#15#!#", "#!#5#!#")).toString()).commit();
        controller.pause().resume();
        view.draw(new Canvas(Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888)));
        Canvas redrawn = ReflectionHelpers.getField(view, "canvas");
        // The canvas read after the redraw must hold exactly one text event per city, eight in
        // all.
        assertEquals(labels.length, shadowOf(redrawn).getTextHistoryCount());
        assertEquals("SZC 5°", shadowOf(redrawn).getDrawnTextEvent(0).text);
    }
}
