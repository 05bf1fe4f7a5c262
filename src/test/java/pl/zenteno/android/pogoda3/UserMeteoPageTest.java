/*
 * Exercises the users' weather page at pager index 5 against the stub server, with a last known
 * location of 54.3523, 18.6466. After some tab switching and a pause and resume, a click with an
 * empty temperature must only show the inval_temperature toast. A padded temperature and a chosen
 * condition are then posted, and the stored reply and its list row are checked. The test ends by
 * posting again and leaving the page before the reply arrives.
 */
package pl.zenteno.android.pogoda3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SdkTestSupport.await;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubservers.StubServer;

/** The users' weather page - posting an own report at the location fix and the list of reports. */
@RunWith(RobolectricTestRunner.class)
public class UserMeteoPageTest {

    @Test
    public void refusesAnEmptyTemperaturePostsAReportAndListsIt() throws Exception {
        StubServer.ensureStarted();
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(54.3523);
        fix.setLongitude(18.6466);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        ViewPager pager = main.findViewById(R.id.forecastPagerId);
        pager.setCurrentItem(5);
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.tvUsersMessagesLabel).performClick();
        // A pause and resume with the messages tab open, before the tabs are switched by clicks.
        app.pause().resume();
        main.findViewById(R.id.tvUsersWeatherLabel).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlUsersWeather).getVisibility());
        main.findViewById(R.id.tvUsersMessagesLabel).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llUsersWeatherMessages).getVisibility());
        main.findViewById(R.id.tvUsersWeatherAddButton).performClick();
        // With the temperature field empty, the click stops at the inval_temperature toast and
        // nothing is posted.
        assertEquals(main.getString(R.string.inval_temperature), ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.usersMessageTemperature)).setText(" -3 ");
        ((Spinner) main.findViewById(R.id.usersMessageAura)).setSelection(3);
        // The field holds -3 padded with spaces, yet the stored temp is -3, so the spaces do not
        // reach the stored report.
        main.findViewById(R.id.tvUsersWeatherAddButton).performClick();
        // The reply is stored in the background, so the test polls until the stored JSON contains
        // the latitude.
        await("report stored", () -> main.getPrefs().getString("prefs_users_weather_json", "[]").contains("54.3523"));
        JSONObject report = new JSONArray(main.getPrefs().getString("prefs_users_weather_json", null)).getJSONObject(0);
        assertEquals("54.3523", report.getString("lat"));
        assertEquals("-3", report.getString("temp"));
        assertEquals("18.6466", report.getString("lon"));

        // The alternate tab label also shows the reports layout, rlUsersWeather.
        main.findViewById(R.id.tvUsersWeatherTabAlt).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlUsersWeather).getVisibility());
        ListView list = main.findViewById(R.id.lvUserForecastList);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 shows the temperature with a degree sign, and the view named for wind shows the
        // condition chosen at spinner position 3.
        assertEquals("-3°", ((TextView) row.findViewById(R.id.tvUserForecastItemTemperature)).getText().toString());
        assertEquals("Deszcz", ((TextView) row.findViewById(R.id.tvUserForecastItemWind)).getText().toString());

        // a report still being sent when the page is left
        main.findViewById(R.id.tvUsersMessagesLabel).performClick();
        ((EditText) main.findViewById(R.id.usersMessageTemperature)).setText("2");
        // Posting 2 and moving to page 0 straight away leaves the reply to arrive at a page no
        // longer shown; awaitLateReply lets it land.
        main.findViewById(R.id.tvUsersWeatherAddButton).performClick();
        pager.setCurrentItem(0, false);
        MainScreenTest.awaitLateReply();
    }
}
