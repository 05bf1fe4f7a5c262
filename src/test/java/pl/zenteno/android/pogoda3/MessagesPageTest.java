/*
 * Exercises the alerts page at pager index 4 against the stub server, with a last known location
 * of 50.0614, 19.9372. The test switches tabs and posts an alert. It waits until the reply is
 * stored under prefs_messages_json, then checks the list row and opens the alert's map through the
 * page's SupportMapFragment. It ends by sending a second alert and leaving the page before the
 * reply arrives.
 */
package pl.zenteno.android.pogoda3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SdkTestSupport.await;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubservers.StubServer;
import unnamed.MessagesFragment;

/** The alerts page - the list, adding an alert at the location fix, and the alert on the map. */
@RunWith(RobolectricTestRunner.class)
public class MessagesPageTest {

    @Test
    public void addsAnAlertAtTheLocationListsItAndShowsItsMarkerOnTheMap() throws Exception {
        StubServer.ensureStarted();
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(50.0614);
        fix.setLongitude(19.9372);
        // Stored as the last known location before the activity is built, so it is already
        // available when the page starts.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        ViewPager pager = main.findViewById(R.id.forecastPagerId);
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.tvMessagesTabAdd).performClick();
        // A pause and resume with the add tab open, before the tabs are switched by clicks.
        app.pause().resume();
        main.findViewById(R.id.tvMessagesTabList).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMessagesListLayout).getVisibility());
        main.findViewById(R.id.tvMessagesTabAdd).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMessagesAddLayout).getVisibility());
        ((Spinner) main.findViewById(R.id.sMessagesAura)).setSelection(2);
        // Spinner position 2 yields the alert text Silny wiatr in the stored JSON and in the list
        // row.
        main.findViewById(R.id.tvMessagesAddButton).performClick();
        // The reply is stored in the background, so the test polls until the stored JSON contains
        // the latitude; the default [] keeps contains from being called on null.
        await("alert stored", () -> main.getPrefs().getString("prefs_messages_json", "[]").contains("50.0614"));
        JSONObject alert = new JSONArray(main.getPrefs().getString("prefs_messages_json", null)).getJSONObject(0);
        // Both coordinates are stored as the same digits as the location's values.
        assertEquals("50.0614", alert.getString("lat"));
        assertEquals("Silny wiatr", alert.getString("alert"));
        assertEquals("19.9372", alert.getString("lon"));

        main.findViewById(R.id.tvMessagesTabList).performClick();
        ListView list = main.findViewById(R.id.lvMessagesList);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Silny wiatr", ((TextView) row.findViewById(R.id.tvMessagesAura)).getText().toString());
        row.findViewById(R.id.tvMessagesShowMap).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlMessagesMapLayout).getVisibility());

        // A one-element array lets the lambda hand the map out; the checks below need getMapAsync
        // to call back before it returns, or map[0] is still null.
        GoogleMap[] map = new GoogleMap[1];
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof MessagesFragment) {
                ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.messagesMapFragment))
                        .getMapAsync(ready -> map[0] = ready);
            }
        }
        // Exactly one marker, at the alert's latitude, with the camera aimed at its longitude,
        // both within 1e-4.
        assertEquals(1, map[0].markers.size());
        assertEquals(50.0614, map[0].markers.get(0).position.latitude, 1e-4);
        assertEquals(19.9372, map[0].cameraTarget.longitude, 1e-4);
        assertTrue(map[0].markers.get(0).icon != null);

        // an alert still being sent when the page is left
        main.findViewById(R.id.tvMessagesTabAdd).performClick();
        // A second alert is posted and the pager moves to page 0 at once; awaitLateReply then runs
        // the looper for two seconds so the reply lands on a page no longer shown.
        main.findViewById(R.id.tvMessagesAddButton).performClick();
        pager.setCurrentItem(0, false);
        MainScreenTest.awaitLateReply();
    }
}
