/*
 * Shows one smart-push notification and one shortcut, then replays each tap through tap(), which
 * starts SmartNotificationActionActivity and returns the intent it opened. setUp starts the stub
 * server, resets the injector and creates SmartPush, then reads the device id stored in
 * preferences. Clicks recorded under push-click are filtered by that id and compared as sorted
 * "type campaign source" strings.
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
import android.content.Intent;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubservers.StubServer;
import unnamed.ClickResponse;
import unnamed.SdkTestSupport;
import unnamed.SmartNotifier;
import unnamed.SmartShortcut;

/** Tapping a smart-push notification, its buttons or its shortcut opens the action and reports the click. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "unnamed")
public class SmartNotificationActionActivityTest {
    private Application app;
    /**
     * Picks this device's clicks out of everything the stub server has received.
     */
    private String device;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.resetInjector();
        new SmartPush(app, "pogoda-test");
        device = app.getSharedPreferences("pl.zenteno.android.mobeacon.APP_PREFERENCES", 0)
                .getString("pl.zenteno.android.smartpush.DEVICE_ID", null);
    }

    @Test
    public void tapsOpenTheSmsCallAndWebActionsAndReportTheirSource() throws Exception {
        // With unnamed instrumented, its clock is this one, which stands still: all intents are made in one millisecond
        SystemClock.setCurrentTimeMillis(12345);
        // notification_type 2, with an SMS number and body, makes the content tap an SMS. Button
        // 1's param holds number and body split by "#%#", so "4900#%#INNE" gives smsto:4900 with
        // body INNE. Button 2 has type 3 and dials its param.
        SmartNotifier.show(app, push("{campaign_id: 51, notification_title: 'Radar', notification_category: 6,"
                + " notification_text: 'http://127.0.0.1:18089/images/cc6633.png', notification_type: 2,"
                + " notification_sms_number: '4800', notification_sms_body: 'POGODA',"
                + " notification_big_picture_button1_label: 'Napisz', notification_big_picture_button1_action_type: 2,"
                + " notification_big_picture_button1_param: '4900#%#INNE',"
                + " notification_big_picture_button2_label: 'Zadzwoń', notification_big_picture_button2_action_type: 3,"
                + " notification_big_picture_button2_param: '600100200'}"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification is posted asynchronously, so this polls until id 51 appears.
        await("notification", () -> shadowOf(notifications).getNotification(51) != null);
        Notification radar = shadowOf(notifications).getNotification(51);

        // The content tap opens an SENDTO intent for smsto:4800, with the body in the sms_body
        // extra.
        Intent sms = tap(shadowOf(radar.contentIntent).getSavedIntent());
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:4800", sms.getDataString());
        assertEquals("POGODA", sms.getStringExtra("sms_body"));
        Intent otherSms = tap(shadowOf(radar.actions[0].actionIntent).getSavedIntent());
        assertEquals("smsto:4900", otherSms.getDataString());
        assertEquals("INNE", otherSms.getStringExtra("sms_body"));
        Intent call = tap(shadowOf(radar.actions[1].actionIntent).getSavedIntent());
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:600100200", call.getDataString());

        // A type 0 shortcut opens its web URL. It is installed by broadcast, and that broadcast's
        // EXTRA_SHORTCUT_INTENT is what gets tapped.
        SmartShortcut.create(app, push("{campaign_id: 52, shortcut_name: 'Radar', shortcut_type: 0, shortcut_web_url: 'https://example.org/radar'}"));
        await("shortcut", () -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent web = tap(shadowOf(app).getBroadcastIntents().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/radar", web.getDataString());

        // Four taps produce four clicks. click_type follows the tapped target's type: 2 for the
        // content and button 1, 3 for button 2, and 0 for shortcut 52. Sorting as strings puts the
        // shortcut first.
        await("clicks reported", () -> receivedWith("push-click", "device_id", device).size() == 4);
        assertEquals("[0 52 shortcut, 2 51 B1, 2 51 notification, 3 51 B2]", clicks());
    }

    private static ClickResponse push(String json) {
        // Gson's fromJson(String) reads leniently, so the unquoted keys and single-quoted values
        // above parse.
        return new Gson().fromJson(json, ClickResponse.class);
    }

    /** Starts SmartNotificationActionActivity with the tapped intent; returns what it opened. */
    private static Intent tap(Intent intent) {
        // Every tapped intent must target the action activity. That activity finishes right away,
        // and the action it launched is its next started activity.
        assertEquals(SmartNotificationActionActivity.class.getName(), intent.getComponent().getClassName());
        SmartNotificationActionActivity activity = Robolectric.buildActivity(SmartNotificationActionActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** This device's reported clicks as "type campaign source", sorted. */
    private String clicks() {
        java.util.List<String> found = new java.util.ArrayList<>();
        for (JsonElement each : receivedWith("push-click", "device_id", device)) {
            com.google.gson.JsonObject click = each.getAsJsonObject();
            found.add(click.get("click_type").getAsString() + " " + click.get("campaign_id").getAsString() + " " + click.get("source").getAsString());
        }
        // Sorted so the order in which the server received the clicks does not matter.
        java.util.Collections.sort(found);
        return found.toString();
    }
}
