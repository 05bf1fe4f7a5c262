/*
 * Runs the favourites page of MainActivity against the stub server. The tests show the page,
 * search, tap a result and wait until the stored forecast names the chosen place. They then
 * compare the favourites JSON kept in the preferences, the list rows and the toasts. The helpers
 * share the activity and its preferences set up in start(), and each search goes through
 * searchAndPick, which opens the search panel only when it is not already shown.
 */
package pl.zenteno.android.pogoda3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SdkTestSupport.await;

import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubservers.StubServer;
import unnamed.City;

/** The favourites page (search, pick, delete) and the favourites kept in the stored JSON. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesPageTest {

    private MainActivity main;
    private SharedPreferences prefs;

    @Before
    public void start() {
        StubServer.ensureStarted();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = main.getPrefs();
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    /**
     * Returns "city, province" from the stored forecast; missing members give empty text, so an
     * empty forecast yields ", ".
     */
    private String forecastPlace() {
        try {
            JSONObject forecast = new JSONObject(prefs.getString("prefs_weather_forecast_json", "{}"));
            return forecast.optString("city") + ", " + forecast.optString("province");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String favourites() {
        return prefs.getString("prefs_favorite_cities_json", null);
    }

    /** Lets the pager's page scroll run its course, as the screen's frames do. */
    private void settle(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void showFavourites() {
        ViewPager pager = view(R.id.forecastPagerId);
        settle(pager);
        // Page 3 of the pager is the favourites page.
        pager.setCurrentItem(3);
        settle(pager);
    }

    /**
     * Matches on both city and province, since one city name can appear in several gminas; the row
     * view is built by the adapter to pass to performItemClick.
     */
    private void tap(String city, String gmina) {
        ListView list = view(R.id.favoritesListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            City each = (City) list.getAdapter().getItem(i);
            if (each.getCity().equals(city) && each.getProvince().equals(gmina)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        fail(city + ", " + gmina + " is not listed");
    }

    /** Types the query on the search panel, taps the result and waits for its forecast. */
    private void searchAndPick(String query, String city, String gmina) throws InterruptedException {
        showFavourites();
        if (view(R.id.favoritesSearchPanel).getVisibility() != View.VISIBLE) {
            view(R.id.favoriteTabSearch).performClick();
        }
        ((EditText) view(R.id.searchBarInput)).setText(query);
        view(R.id.mainSearchBar).performClick();
        // The panel hiding marks the search results as listed, so the tap below can find the row.
        await("search panel hidden", () -> view(R.id.favoritesSearchPanel).getVisibility() == View.GONE);
        tap(city, gmina);
        await("forecast of the chosen place", () -> (city + ", " + gmina).equals(forecastPlace()));
    }

    /**
     * The delete icon is clicked on a row view freshly built by the adapter; the dialog button
     * then confirms or cancels.
     */
    private void deleteFavourite(int row, int button) {
        ListView list = view(R.id.favoritesListView);
        list.getAdapter().getView(row, null, list).findViewById(R.id.ivItemFavoriteCityDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void searchPickAndDeleteFavouritesAndNoNetworkToasts() throws Exception {
        ((EditText) view(R.id.searchBarInput)).setText(" K ");
        view(R.id.mainSearchBar).performClick();
        assertEquals(main.getString(R.string.favorite_search_min_2_chars), ShadowToast.getTextOfLatestToast());

        searchAndPick("warsz", "Warszawa", "Warszawa");
        await("users' weather stored", () -> prefs.contains("prefs_users_weather_json"));
        assertTrue(prefs.contains("prefs_map_weather_forecast_json") && prefs.contains("prefs_messages_json"));
        // The forecast title shows the city in upper case.
        assertEquals("WARSZAWA", ((TextView) view(R.id.forecast_city_id)).getText().toString());
        searchAndPick("Krak", "Kraków", "Kraków");
        assertEquals("Kraków", prefs.getString("prefs_actual_city", null));

        showFavourites();
        tap("Kraków", "Kraków");
        // Tapping the place already shown only gives a toast naming it.
        assertEquals(main.getString(R.string.favorite_same_city, "Kraków"), ShadowToast.getTextOfLatestToast());
        tap("Warszawa", "Warszawa");
        await("forecast of Warszawa", () -> "Warszawa, Warszawa".equals(forecastPlace()));
        assertEquals("WARSZAWA", ((TextView) view(R.id.forecast_city_id)).getText().toString());

        showFavourites();
        // Row 1 is Kraków, the second place added; confirming leaves only Warszawa.
        deleteFavourite(1, R.id.dlgDeleteConfirm);
        assertEquals(1, ((ListView) view(R.id.favoritesListView)).getAdapter().getCount());
        // Favourites are stored as a JSON array of strings, each string being one City's own JSON,
        // hence the escaped quotes.
        assertEquals("[\"" + new City("Warszawa", "Warszawa").toJson().replace("\"", "\\\"") + "\"]", favourites());

        // With no active network, opening the search tab gives the no-network toast.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        view(R.id.favoriteTabSearch).performClick();
        assertEquals(main.getString(R.string.toast_no_gps_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlaceIsStoredOnceByItsGminaAndACancelledDeleteKeepsIt() throws Exception {
        searchAndPick("Nowa", "Nowa Wieś", "Przodkowo");
        searchAndPick("Nowa", "Nowa Wieś", "Kęty");
        searchAndPick("Nowa", "Nowa Wieś", "Przodkowo");
        JSONArray stored = new JSONArray(favourites());
        // The third pick repeats the first place, so two entries remain, in the order they were
        // first added.
        assertEquals(2, stored.length());
        assertEquals("Przodkowo", new City(stored.getString(0)).getProvince());
        assertEquals("Kęty", new City(stored.getString(1)).getProvince());

        showFavourites();
        deleteFavourite(0, R.id.dlgDeleteCancel);
        // A cancelled delete leaves the stored text exactly as it was.
        assertEquals(stored.toString(), favourites());
        deleteFavourite(0, R.id.dlgDeleteConfirm);
        assertEquals("Kęty", new City(new JSONArray(favourites()).getString(0)).getProvince());

        searchAndPick("Biel", "Bielany", "Kęty");
        // Bielany shares its gmina with Kęty but is a different city, so it is added as a second
        // entry.
        assertEquals(2, new JSONArray(favourites()).length());
    }

    @Test
    public void leavingThePageBeforeTheSearchAnswersKeepsTheAppRunning() throws Exception {
        ((EditText) view(R.id.searchBarInput)).setText("Krak");
        view(R.id.mainSearchBar).performClick();
        ((ViewPager) view(R.id.forecastPagerId)).setCurrentItem(0, false);
        MainScreenTest.awaitLateReply();
    }
}
