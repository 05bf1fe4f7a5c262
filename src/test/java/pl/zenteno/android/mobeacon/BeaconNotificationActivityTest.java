/*
 * Drives a beacon notification click from posting to report. A notification is posted while the
 * beacon server address is unreachable, then tapped; the test checks that the action opens and
 * that the failed click report is kept in the preferences. It then points the injector back at the
 * stub server and taps a big-picture notification. It checks that the kept click goes out once
 * with the new one, that the saved clicks are removed, and that each button reports its own click
 * type. Each address change is followed by resetInjector before the next notification is sent.
 */
package pl.zenteno.android.mobeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SdkTestSupport.await;
import static unnamed.SdkTestSupport.receivedWith;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubservers.StubServer;
import unnamed.NotificationSender;
import unnamed.PushMessage;
import unnamed.SdkTestSupport;

/** Tapping a beacon notification or its buttons opens the action and reports the click; failed reports wait for the next. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "unnamed")
public class BeaconNotificationActivityTest {
    /**
     * Preference key under which failed click reports wait; the test reads it to see a click kept
     * and later removed.
     */
    private static final String SAVED_CLICKS = "pl.zenteno.android.mobeacon.PREFERENCES_NOTIFICATION_SAVED_CLICKS";
    /**
     * Read once when the test object is made, before the test overwrites the property, so tearDown
     * can put the reachable address back.
     */
    private final String server = System.getProperty("mobeacon.api.url");
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(ActivityMobeacon.PREFERENCES, 0);
    }

    /**
     * Restores the address and resets the injector in the same order the test uses, so a failing
     * test does not leave the unreachable address for the next one.
     */
    @After
    public void tearDown() throws Exception {
        System.setProperty("mobeacon.api.url", server);
        SdkTestSupport.resetInjector();
    }

    @Test
    public void tapOpensTheActionAndReportsTheClickWithTheOnesThatFailedBefore() throws Exception {
        System.setProperty("mobeacon.api.url", "http://127.0.0.1:1/"); // the beacon server is out of reach
        SdkTestSupport.resetInjector();
        // Gson's fromJson(String) parses leniently, so the single quotes and unquoted names are
        // accepted; notification_type 0 is the web action checked below.
        Notification web = show("{campaign_id:'41', request_hash:'r41', notification_title:'Burze', notification_category:'1',"
                + " notification_type:'0', notification_web_url:'https://example.org/burze'}", 41);
        Intent opened = tap(web.contentIntent);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/burze", opened.getDataString());
        // Polls until the saved clicks hold the r41 request hash, which shows the failed report
        // was kept rather than lost.
        await("failed click kept", () -> prefs.getString(SAVED_CLICKS, "").contains("r41"));

        System.setProperty("mobeacon.api.url", server);
        SdkTestSupport.resetInjector();
        // With unnamed instrumented, its clock is this one, which stands still: all intents are made in one millisecond
        SystemClock.setCurrentTimeMillis(12345);
        // Button params are worked below: type 1 with a package name becomes a market details URI,
        // and type 2 with "4900#%#INNE" splits at "#%#" into the number 4900 and the body INNE.
        Notification picture = show("{campaign_id:'42', request_hash:'r42', notification_category:'6',"
                + " notification_message:'http://127.0.0.1:18089/images/cc6633.png', notification_type:'2',"
                + " notification_sms_number:'4800', notification_sms_body:'POGODA',"
                + " notification_big_picture_button1_label:'Pobierz', notification_big_picture_button1_action_type:'1',"
                + " notification_big_picture_button1_param:'pl.zenteno.android.pogoda3',"
                + " notification_big_picture_button2_label:'Napisz', notification_big_picture_button2_action_type:'2',"
                + " notification_big_picture_button2_param:'4900#%#INNE'}", 42);
        Intent sms = tap(picture.contentIntent);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:4800", sms.getDataString());
        assertEquals("POGODA", sms.getStringExtra("sms_body"));
        // The r41 click saved earlier must reach the server exactly once, sent along with the
        // report of this new tap.
        await("kept click sent with the next", () -> receivedWith("clicks", "request_hash", "r41").size() == 1);
        // A web click has click_type 0 and no big_picture_button member.
        assertEquals(0, click("r41", null).get("click_type").getAsInt());
        // Once the kept clicks are sent, the whole key is removed, not just emptied.
        await("saved clicks cleared", () -> !prefs.contains(SAVED_CLICKS));

        assertEquals("market://details?id=pl.zenteno.android.pogoda3", tap(picture.actions[0].actionIntent).getDataString());
        Intent otherSms = tap(picture.actions[1].actionIntent);
        assertEquals("smsto:4900", otherSms.getDataString());
        assertEquals("INNE", otherSms.getStringExtra("sms_body"));
        // Three r42 clicks are expected: the notification body, button B1 and button B2.
        await("button clicks", () -> receivedWith("clicks", "request_hash", "r42").size() == 3);
        // The body click takes notification_type 2, SMS, while each button reports its own action
        // type.
        assertEquals(2, click("r42", null).get("click_type").getAsInt());
        assertEquals(1, click("r42", "B1").get("click_type").getAsInt());
        assertEquals(2, click("r42", "B2").get("click_type").getAsInt());
    }

    /**
     * Waits until the notification manager holds a notification under the campaign id, which the
     * test uses as the notification id.
     */
    private Notification show(String push, int campaign) throws InterruptedException {
        new NotificationSender(app, new Gson().fromJson(push, PushMessage.class)).sendNotificationAsync();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        await("notification " + campaign, () -> shadowOf(notifications).getNotification(campaign) != null);
        return shadowOf(notifications).getNotification(campaign);
    }

    /** Starts BeaconNotificationActivity with the notification's intent; returns what it opened. */
    private static Intent tap(android.app.PendingIntent pending) {
        // The PendingIntent must target BeaconNotificationActivity; the activity handles the
        // intent during setup, must finish itself, and what it started is returned.
        Intent intent = shadowOf(pending).getSavedIntent();
        assertEquals(BeaconNotificationActivity.class.getName(), intent.getComponent().getClassName());
        BeaconNotificationActivity activity = Robolectric.buildActivity(BeaconNotificationActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A null button matches only a click with no big_picture_button member; otherwise the member's
     * string must equal the button.
     */
    private static com.google.gson.JsonObject click(String hash, String button) {
        JsonArray clicks = receivedWith("clicks", "request_hash", hash);
        for (JsonElement each : clicks) {
            JsonElement got = each.getAsJsonObject().get("big_picture_button");
            if (button == null ? got == null : got != null && button.equals(got.getAsString())) {
                return each.getAsJsonObject();
            }
        }
        // Lists every click with that hash to show what arrived instead.
        throw new AssertionError("no click " + hash + "/" + button + " in " + clicks);
    }
}
