/*
 * Builds ClickResponse objects from JSON snippets and passes them to SmartNotifier.show. It then
 * waits with SdkTestSupport.await until Robolectric's NotificationManager shadow holds a
 * notification under the campaign id. It checks the style template, channel, content intent and
 * big-picture buttons. Each call uses a new campaign id, the id the notification is stored and
 * looked up by.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.SdkTestSupport.await;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubservers.StubServer;

/** The smart-push notification's rules: category to style, type to tap action, and which buttons a big picture gets. */
@RunWith(RobolectricTestRunner.class)
public class SmartNotifierTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    @Test
    public void categoryPicksTheStyleAndZeroShowsNothing() throws Exception {
        // Called through show rather than shown, because category 0 posts nothing to wait for.
        show(1, "notification_category: 0");
        Notification plain = shown(2, "notification_category: 3, notification_type: 1, notification_market_name: 'pl.app'");
        assertNull(shadowOf(notifications).getNotification(1)); // the tasks run in order
        assertNull(plain.extras.getString(Notification.EXTRA_TEMPLATE));
        // Posted on the news channel.
        assertEquals("news_channel_id", plain.getChannelId());
        Intent market = shadowOf(plain.contentIntent).getSavedIntent();
        // Type 1 gives a market action carrying the package name as an extra.
        assertEquals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_MARKET", market.getAction());
        assertEquals("pl.app", market.getStringExtra("notification_market_name"));
        // Here the body comes from notification_text, and numeric fields are unquoted.
        Notification bigText = shown(3, "notification_category: 5, notification_text: 'Burze', notification_type: 3,"
                + " notification_call_number: '600'");
        assertEquals("android.app.Notification$BigTextStyle", bigText.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("tel:600", shadowOf(bigText.contentIntent).getSavedIntent().getStringExtra("notification_call_number"));
        // Type 7 still posts, but with no tap action.
        assertNull(shown(4, "notification_category: 1, notification_type: 7").contentIntent);
    }

    @Test
    public void aBigPictureButtonNeedsAKnownActionAndAWellFormedSmsValue() throws Exception {
        StubServer.ensureStarted();
        // Category 7 gives a BigPictureStyle whose picture comes from the stub server.
        Notification picture = shown(5, "notification_category: 7, notification_text: 'http://127.0.0.1:18089/images/cc6633.png',"
                + " notification_big_picture_button1_label: 'SMS', notification_big_picture_button1_action_type: 2,"
                + " notification_big_picture_button1_param: '48#%#Hi#%#x', notification_big_picture_button2_label: 'SMS',"
                + " notification_big_picture_button2_action_type: 2, notification_big_picture_button2_param: '48#%#Hi'");
        assertEquals("android.app.Notification$BigPictureStyle", picture.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(1, picture.actions.length);
        Intent sms = shadowOf(picture.actions[0].actionIntent).getSavedIntent();
        assertEquals("smsto:48", sms.getStringExtra("notification_smsto"));
        assertEquals("Hi", sms.getStringExtra("sms_body"));
        // The only action keeps the tag B2 from its button position.
        assertEquals("B2", sms.getStringExtra("big_picture_button"));
    }

    private void show(int campaign, String fields) {
        // Every response gets a fixed title, and plain Gson accepts these relaxed snippets.
        SmartNotifier.show(context, new Gson().fromJson("{campaign_id: " + campaign + ", notification_title: 'T', " + fields + "}",
                ClickResponse.class));
    }

    private Notification shown(int campaign, String fields) throws InterruptedException {
        show(campaign, fields);
        // Fails the test, naming the campaign, if nothing appears in time.
        await("notification " + campaign, () -> shadowOf(notifications).getNotification(campaign) != null);
        return shadowOf(notifications).getNotification(campaign);
    }
}
