/*
 * Tests MainActivity's header title, pop-up menu, page swiping and exit on back, and holds two
 * wait helpers that the other page tests call. Until a forecast is stored, the menu answers with a
 * toast and opens nothing. Once Kraków's forecast is fetched, the pager jumps to page 0, and each
 * menu item, clicked from last to first, moves the pager to that item's index and sets the title
 * from TITLES. A second test builds the pop-up menu directly and checks an item's icon after
 * updateIcons.
 */
package pl.zenteno.android.pogoda3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubservers.StubServer;
import unnamed.ActionItem;
import unnamed.ActionPopupWindow;
import unnamed.CityNames;
import unnamed.SdkTestSupport;

/** The main screen's header, its menu (refused until a forecast is stored), swiping, and back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * One title per pager index from 0 to 6, in the order of the seven menu items, so TITLES[page]
     * is the title expected after item page is clicked.
     */
    private static final int[] TITLES = {R.string.action_actual_forecast, R.string.action_long_term_forecast,
            R.string.action_map, R.string.action_favorities, R.string.action_messages,
            R.string.action_present_weather, R.string.action_settings};

    /** Runs the main looper for two seconds, so a reply reaches a page that was already left. */
    static void awaitLateReply() throws InterruptedException {
        // Forty rounds of a 50 ms sleep and an idle make 2000 ms; idling in each round runs any
        // reply that a background thread posted in the meantime.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits, with a bound, until the background task has stored the key. */
    static void awaitStored(SharedPreferences prefs, String key) throws InterruptedException {
        // The key serves as the wait's description, and a missing value, read as null, counts as
        // not yet stored.
        SdkTestSupport.await(key, () -> prefs.getString(key, null) != null);
    }

    @Test
    public void headerMenuPagesAndBack() throws Exception {
        StubServer.ensureStarted();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.forecast_title_id);
        ViewPager pager = main.findViewById(R.id.forecastPagerId);
        // With no forecast stored, the pager starts on index 3, the favourites page.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(main.getString(R.string.action_favorities), title.getText().toString());

        // Without a stored forecast the click only shows the no_forecast_text toast, and no pop-up
        // window is created.
        main.findViewById(R.id.menu_icon_id).performClick();
        assertEquals(main.getString(R.string.no_forecast_text), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        prefs.edit().putString("prefs_actual_city", "Kraków").putString("prefs_actual_province", "Kraków").commit();
        main.fetchWeatherForecast("Kraków", "Kraków");
        awaitStored(prefs, "prefs_weather_forecast_json");
        shadowOf(Looper.getMainLooper()).idle();
        // After the forecast arrives, the pager moves to index 0 and the header shows the city in
        // capitals and today's date as dd/MM/yyyy.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(main.getString(R.string.action_actual_forecast), title.getText().toString());
        assertEquals("KRAKÓW", ((TextView) main.findViewById(R.id.forecast_city_id)).getText().toString());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                ((TextView) main.findViewById(R.id.forecast_date_id)).getText().toString());

        // Going from 6 down to 0 makes every click a real page change, because the pager starts at
        // 0; clicking item 0 first would leave it in place.
        for (int page = 6; page >= 0; page--) {
            main.findViewById(R.id.menu_icon_id).performClick();
            // The latest window is fetched each round, because the previous one was dismissed by
            // its item click.
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            ViewGroup items = menu.getContentView().findViewById(R.id.llActionPopupItemContainer);
            assertEquals(7, items.getChildCount());
            items.getChildAt(page).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(menu.isShowing());
            assertEquals(page, pager.getCurrentItem());
            assertEquals(main.getString(TITLES[page]), title.getText().toString());
        }

        // A direct pager change, not only a menu click, must also update the title.
        pager.setCurrentItem(2, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.action_map), title.getText().toString());

        // The first back press only shows exit_text and keeps the activity; the second finishes
        // it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_text), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aButtonMenuWithSeparatorsIsReskinnedItemByItem() {
        // Built directly with the application context and 0; two items are enough to check the
        // reskin.
        ActionPopupWindow menu = new ActionPopupWindow(RuntimeEnvironment.getApplication(), 0);
        menu.addItem(new ActionItem(1, "Forecast", null));
        menu.addItem(new ActionItem(2, "Long term", null));
        menu.updateIcons(2);
        ViewGroup rows = ReflectionHelpers.getField(menu, "itemContainer");
        // Long term is the second item but sits at child 2, because a separator view goes between
        // items: Forecast at 0, separator at 1, Long term at 2.
        ImageView longTerm = rows.getChildAt(2).findViewById(R.id.ivPopupItem);
        // After updateIcons(2), the item's icon must be entry 2 of CityNames.LONG_TERM_ICONS, the
        // entry at the index passed in.
        assertEquals(CityNames.LONG_TERM_ICONS[2], shadowOf(longTerm.getDrawable()).getCreatedFromResId());
    }
}
