/*
 * Drives BeaconApplication's AltBeacon callbacks by hand against the stub beacon server, then
 * checks notifications, preferences, scan periods and the requests the server received. setUp
 * reports BLE support, rebuilds the injector and injects the app, and clears state the library
 * keeps across tests. tearDown removes the distance calculator and the stubs.data override.
 * Request counts are taken before a step and awaited after it, because earlier requests stay in
 * the server's log.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SdkTestSupport.await;
import static unnamed.SdkTestSupport.receivedWith;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zenteno.android.mobeacon.BeaconNotificationActivity;
import stubservers.StubServer;

/** Beacon monitoring in the Application, fed as AltBeacon feeds it, against the beacon server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BeaconApplicationTest {
    /**
     * The UUID of the region connect() waits to see ranged.
     */
    private static final String UUID = "2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6";
    private static final String P = "pl.zenteno.android.mobeacon.";
    private BeaconApplication app;
    private BeaconManager manager;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        app = (BeaconApplication) RuntimeEnvironment.getApplication();
        // Reports Bluetooth LE so the app's beacon code runs under Robolectric.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SdkTestSupport.resetInjector();
        InjectorHolder.getInjector(app).inject(app);
        manager = BeaconManager.getInstanceForApplication(app);
        for (Region stale : new ArrayList<>(manager.getRangedRegions())) {
            manager.stopRangingBeaconsInRegion(stale); // the library's singleton outlives each test's Application
        }
        // Distance is -rssi / 10, so rssi -50 gives 5.0 m and -90 gives 9.0 m. The beacon with the
        // weaker signal is therefore the farther one.
        Beacon.setDistanceCalculator((txPower, rssi) -> -rssi / 10.0); // the library's scanner sets one
        prefs = app.getSharedPreferences(P + "APP_PREFERENCES", 0);
        notifications = app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        Beacon.setDistanceCalculator(null);
        System.clearProperty("stubs.data");
    }

    @Test
    public void rangesTheServersRegionsReportsThemAndShowsTheClosestBeaconsMessage() throws Exception {
        Region region = connect();
        // The 1100 ms scan period comes from the server's settings, stored during connect().
        assertEquals(1100L, prefs.getLong(P + "SCAN_PERIOD", 0));

        app.didEnterRegion(region);
        // Entering is reported with did_enter_region 1, and the server's answer becomes
        // notification 11.
        Notification welcome = awaitNotification(11); // the server's answer to did_enter_region 1
        assertEquals("Witamy w strefie", welcome.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(P + "ACTION_NOTIFICATION_SMS", target(welcome.contentIntent).getAction());
        // Exit is reported with did_enter_region "0". The count taken here lets the await see a
        // new report.
        int left = receivedWith("beacon", "did_enter_region", "0").size();
        app.didExitRegion(region);
        await("exit report", () -> receivedWith("beacon", "did_enter_region", "0").size() > left);

        int weekendSent = receivedWith("beacon", "minor", "1").size();
        // Minor 2 is at 9 m and minor 1 at 5 m. The closer minor 1 is reported, and its campaign
        // becomes notification 12.
        app.didRangeBeaconsInRegion(Arrays.asList(beacon(2, -90), beacon(1, -50)), region);
        Notification weekend = awaitNotification(12); // campaign of major 1, minor 1
        assertEquals("Prognoza na weekend", weekend.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("android.app.Notification$BigTextStyle", weekend.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent web = target(weekend.contentIntent);
        assertEquals(BeaconNotificationActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/pogoda/weekend", web.getStringExtra("notification_web_url"));
        // The shown beacon is stored as the last found one, which is what the next ranging is
        // compared with.
        await("last beacon stored", () -> prefs.contains(P + "LAST_FOUND_BEACON"));

        // Repeating minor 1 at once sends nothing. The next line's minor 2 is different, gives
        // notification 13, and leaves minor 1's count one above its earlier value.
        app.didRangeBeaconsInRegion(Arrays.asList(beacon(1, -50)), region); // same beacon, too soon
        app.didRangeBeaconsInRegion(Arrays.asList(beacon(2, -50)), region);
        Notification picture = awaitNotification(13);
        assertEquals(weekendSent + 1, receivedWith("beacon", "minor", "1").size());
        assertEquals("android.app.Notification$BigPictureStyle", picture.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(2, picture.actions.length);
        assertEquals("Pobierz", picture.actions[0].title.toString());
        assertEquals(P + "ACTION_NOTIFICATION_MARKET", target(picture.actions[0].actionIntent).getAction());
        assertEquals("tel:987654321", target(picture.actions[1].actionIntent).getStringExtra("notification_call_number"));

        int pictureSent = receivedWith("beacon", "minor", "2").size();
        // Backdates the last-found time by 11 minutes, so that seeing the same beacon again counts
        // as a later sighting and is sent.
        prefs.edit().putString(P + "LAST_FOUND_BEACON_TIME",
                DateTime.now().minusMinutes(11).toString(DateFormats.formatter)).commit();
        app.didRangeBeaconsInRegion(Arrays.asList(beacon(2, -50)), region); // same beacon, 10 minutes on
        await("same beacon sent again", () -> receivedWith("beacon", "minor", "2").size() > pictureSent);
    }

    @Test
    public void scanningSlowsAfterTheServersPeriodWithoutBeaconsAndSpeedsUpOnTheNext() throws Exception {
        // Copies the stub data with no_beacons_found_period set to 1 and points stubs.data at the
        // copy. The 5 ms sleep lets that period pass.
        Path data = Files.createTempDirectory("beacons"); // a server that slows scanning after 1 ms without beacons
        Files.write(data.resolve("beacons.json"), new String(Files.readAllBytes(Paths.get("stubs/server/data/beacons.json")),
                StandardCharsets.UTF_8).replaceAll("\"no_beacons_found_period\": *\\d+", "\"no_beacons_found_period\": 1")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.data", data.toString());
        Region region = connect();
        Thread.sleep(5);

        // An empty result after the period raises the between-scan period from 5000 to 60000 ms
        // and sets was_scan_period_enlarged.
        app.didRangeBeaconsInRegion(new ArrayList<>(), region);
        assertEquals(60000L, manager.getForegroundBetweenScanPeriod());
        assertTrue(prefs.getBoolean(P + "was_scan_period_enlarged", false));

        int unknownSent = receivedWith("beacon", "minor", "9").size();
        // Any beacon, even the unlisted minor 9, restores 5000 ms and clears the flag, and is
        // still reported.
        app.didRangeBeaconsInRegion(Arrays.asList(beacon(9, -50)), region);
        assertEquals(5000L, manager.getForegroundBetweenScanPeriod());
        assertFalse(prefs.getBoolean(P + "was_scan_period_enlarged", true));
        await("unknown beacon reported", () -> receivedWith("beacon", "minor", "9").size() > unknownSent);
    }

    /** The library's callback once bound: the app fetches the settings and UUIDs and ranges their region. */
    private Region connect() throws Exception {
        app.onBeaconServiceConnect();
        // Waits for the server's 5000 ms between-scan period and a ranged region on UUID. The id
        // is upper-cased before comparing, since Identifier text may be lower case.
        await("server region ranged", () -> manager.getForegroundBetweenScanPeriod() == 5000L
                && manager.getRangedRegions().stream().anyMatch(r -> r.getId1() != null && UUID.equals(r.getId1().toString().toUpperCase())));
        // setUp stopped any stale regions, so the first ranged region is the one the server
        // supplied.
        return manager.getRangedRegions().iterator().next();
    }

    private static Beacon beacon(int minor, int rssi) {
        // Every test beacon has major "1" and txPower -59; only minor and rssi vary.
        return new Beacon.Builder().setId1(UUID).setId2("1").setId3(String.valueOf(minor)).setRssi(rssi).setTxPower(-59).build();
    }

    private Notification awaitNotification(int id) throws InterruptedException {
        await("notification " + id, () -> shadowOf(notifications).getNotification(id) != null);
        return shadowOf(notifications).getNotification(id);
    }

    private static Intent target(android.app.PendingIntent intent) {
        // The intent wrapped by a notification's pending intent, which is what a tap would send.
        return shadowOf(intent).getSavedIntent();
    }
}
