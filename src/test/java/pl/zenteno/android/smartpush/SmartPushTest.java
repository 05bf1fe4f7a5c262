/*
 * Creating SmartPush registers the device with the stub server under app_id and platform, and
 * schedules job 18090 on SmartJobService every 15 minutes. The test then runs the job by hand,
 * which fetches the pushes. Campaign 21 becomes a big-text notification whose tap is a web action
 * on SmartNotificationActionActivity, and another push installs a launcher shortcut by broadcast.
 * Each asynchronous step is awaited by polling.
 */
package pl.zenteno.android.smartpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SdkTestSupport.await;
import static unnamed.SdkTestSupport.receivedWith;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubservers.StubServer;
import unnamed.SdkTestSupport;

/** Smart push registers the device, and the scheduled job shows the fetched pushes as a notification and a shortcut. */
@RunWith(RobolectricTestRunner.class)
public class SmartPushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.resetInjector();
    }

    @Test
    public void registersAndShowsTheFetchedPushesAsNotificationAndShortcut() throws Exception {
        new SmartPush(app, "pogoda-test");
        // The device id SmartPush stored, used to pick this device's registration out of the stub
        // server's log.
        String device = app.getSharedPreferences("pl.zenteno.android.mobeacon.APP_PREFERENCES", 0)
                .getString("pl.zenteno.android.smartpush.DEVICE_ID", null);
        // Registration is sent asynchronously; exactly one request for this device is expected.
        await("registration", () -> receivedWith("push-register", "device_id", device).size() == 1);
        JsonObject registration = receivedWith("push-register", "device_id", device).get(0).getAsJsonObject();
        assertEquals("pogoda-test", registration.get("app_id").getAsString());
        assertEquals("android", registration.get("platform").getAsString());
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(18090);
        assertEquals(SmartJobService.class.getName(), job.getService().getClassName());
        // 15 * 60 * 1000 = 900000 ms between runs.
        assertEquals(15 * 60 * 1000L, job.getIntervalMillis());

        SmartJobService service = Robolectric.buildService(SmartJobService.class).create().get();
        // Called with null parameters. true means the job goes on working after this returns, and
        // the await below polls until the service reports it finished.
        assertTrue(service.onStartJob(null));
        await("job finished", () -> shadowOf(service).getIsJobFinished());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        await("notification", () -> shadowOf(notifications).getNotification(21) != null);
        Notification storm = shadowOf(notifications).getNotification(21);
        assertEquals("Ostrzeżenie przed burzami", storm.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Jutro po południu możliwe burze z gradem.", storm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("android.app.Notification$BigTextStyle", storm.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent tap = shadowOf(storm.contentIntent).getSavedIntent();
        assertEquals(SmartNotificationActionActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_WEB", tap.getAction());
        assertEquals("https://example.org/pogoda/burze", tap.getStringExtra("notification_web_url"));

        // Other broadcasts can be recorded too, so the shortcut is found by its INSTALL_SHORTCUT
        // action.
        await("shortcut", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
        Intent shortcut = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals("Radar opadów", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) != null);
        // The intent the launcher would fire carries the web action and its URL for the action
        // activity.
        Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_WEB", open.getAction());
        assertEquals("https://example.org/pogoda/radar", open.getStringExtra("shortcut_web_url"));
    }
}
