/*
 * Checks two behaviours of MainActivity through Robolectric shadows. The first test feeds network
 * locations through the shadow LocationManager. It shows that the activity keeps the first
 * location it gets after each resume and has no listener left after pausing. The second test
 * builds the activity twice and reads private ad fields by reflection. The first run creates no ad
 * objects, and a later run creates both.
 */
package pl.zenteno.android.pogoda3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import stubservers.StubServer;

/** The location fix kept for alerts and reports; both ads fall back to the second network. */
@RunWith(RobolectricTestRunner.class)
public class LocationAndAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each location uses the network provider that the test enables and is stamped with the
     * current time.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void firstFixAfterEachResumeIsKept() {
        StubServer.ensureStarted();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Before any location arrives, both coordinates read as the string 0.
        assertEquals("0", main.getLatitude());
        assertEquals("0", main.getLongitude());

        locations.simulateLocation(fix(50.06, 19.94));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50.06", main.getLatitude());
        assertEquals("19.94", main.getLongitude());
        // A second location while the activity is still resumed is ignored, so the latitude stays
        // at 50.06.
        locations.simulateLocation(fix(54.35, 18.65));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50.06", main.getLatitude());

        // No new location is sent, yet after resume the coordinates are 54.35 and 18.65, the last
        // ones simulated.
        controller.pause().resume();
        assertEquals("54.35", main.getLatitude());
        assertEquals("18.65", main.getLongitude());
        controller.pause().resume().pause();
        // After the final pause no update listener remains, so every pause has to remove what the
        // matching resume registered.
        assertEquals(0, locations.getLocationUpdateListeners().size());
    }

    @Test
    public void adsFallBackFromTheFirstNetworkToTheSecond() {
        StubServer.ensureStarted();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first run clears IS_FIRST_RUN; that run creates neither ad object and hides both ad
        // views.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IS_FIRST_RUN", true));
        assertNull(ReflectionHelpers.getField(first, "mobiSkyAdManager"));
        assertNull(ReflectionHelpers.getField(first, "interstitialAd"));
        assertEquals(View.GONE, first.findViewById(R.id.mobiSkyAdView).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.adView).getVisibility());

        // On the later run the mobiSkyAdManager field is set right after setup. interstitialAd is
        // only filled once the looper runs, while mobiSkyAdView stays gone.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(ReflectionHelpers.getField(second, "mobiSkyAdManager"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ReflectionHelpers.getField(second, "interstitialAd"));
        assertEquals(View.GONE, second.findViewById(R.id.mobiSkyAdView).getVisibility());
    }
}
