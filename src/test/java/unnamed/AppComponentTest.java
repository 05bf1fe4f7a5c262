/*
 * After a reset, InjectorHolder returns one AppComponent for both the Application and its base
 * context. The test injects five targets from it and checks they share one SharedPreferences and
 * one Gson; that Gson writes a DateTime as its date only. It then calls both servers through the
 * injected API objects, checks their replies, and checks that OkHttp's disk cache was created
 * under okhttp_cache.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.SdkTestSupport.await;

import android.content.SharedPreferences;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zenteno.android.mobeacon.ActivityMobeacon;
import pl.zenteno.android.mobeacon.BeaconNotificationActivity;
import pl.zenteno.android.smartpush.SmartJobService;
import pl.zenteno.android.smartpush.SmartNotificationActionActivity;
import stubservers.StubServer;

/** InjectorHolder builds one AppComponent and injects each target from it. */
@RunWith(RobolectricTestRunner.class)
public class AppComponentTest {

    @Test
    public void buildsOneGraphAndInjectsEachTarget() throws Exception {
        StubServer.ensureStarted();
        BeaconApplication app = (BeaconApplication) RuntimeEnvironment.getApplication();
        SdkTestSupport.resetInjector();
        AppInjector injector = InjectorHolder.getInjector(app);
        assertTrue(injector instanceof AppComponent);
        // Looking up by the base context yields the same instance, so every target below is
        // injected from one graph.
        assertSame(injector, InjectorHolder.getInjector(app.getBaseContext()));

        injector.inject(app);
        SmartJobService job = new SmartJobService();
        injector.inject(job);
        ActivityMobeacon settings = new ActivityMobeacon();
        injector.inject(settings);
        BeaconNotificationActivity beaconTap = new BeaconNotificationActivity();
        injector.inject(beaconTap);
        SmartNotificationActionActivity pushTap = new SmartNotificationActionActivity();
        injector.inject(pushTap);
        assertNotNull(beaconTap.apiService);
        assertNotNull(pushTap.pushSettings);
        SharedPreferences prefs = app.getSharedPreferences("pl.zenteno.android.mobeacon.APP_PREFERENCES", 0);
        assertSame(prefs, app.prefs);
        assertSame(prefs, job.prefs);
        assertSame(prefs, settings.prefs);
        assertSame(app.gson, job.serializer);
        // 13:30 on that day serializes as the date alone; the time of day is dropped.
        assertEquals("\"2024-12-16\"", job.serializer.toJson(new DateTime(2024, 12, 16, 13, 30)));

        // Retrofit reaches each server through the one OkHttp client and its disk cache.
        AtomicReference<ScanSettings> scan = new AtomicReference<>();
        // On success the reply is stored in the reference; on failure it is only printed, so the
        // await below would time out.
        app.apiService.fetchUuids(scan::set, Throwable::printStackTrace);
        // fetchPushes runs after the app id is stored in the shared preferences.
        prefs.edit().putString(PushSettings.PREFERENCES_APP_ID, "pogoda-test").commit();
        AtomicReference<List<ClickResponse>> pushes = new AtomicReference<>();
        job.pushSettings.fetchPushes(pushes::set, Throwable::printStackTrace);
        // Both calls complete asynchronously; this polls until both replies are set.
        await("both servers", () -> scan.get() != null && pushes.get() != null);
        assertEquals("2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6", scan.get().getUuids().get(0));
        assertEquals(Integer.valueOf(21), pushes.get().get(0).getCampaignId());
        // The cache journal exists only once requests have gone through the cached client.
        assertTrue(new File(app.getCacheDir(), "okhttp_cache/journal").exists());
    }
}
