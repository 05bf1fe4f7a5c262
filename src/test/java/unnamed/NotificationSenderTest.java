/*
 * Builds PushMessage objects from short JSON snippets and hands them to
 * NotificationSender.sendNotification. It then reads what Robolectric's NotificationManager shadow
 * recorded under the campaign id. Each post uses a new campaign id, since that is the notification
 * id it is looked up by. Tap actions are read from the intent saved behind the content or action
 * PendingIntent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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

/** The beacon notification's rules: category to style, type to tap action, and which buttons a big picture gets. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSenderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void categoryPicksTheStyleAndZeroOrAMissingPictureShowsNothing() {
        // Category '0' and an empty category both post nothing.
        assertNull(post(1, "notification_category:'0'"));
        assertNull(post(2, "notification_category:''"));
        // Category 3 posts with no style template, and 5 uses BigTextStyle for the message.
        assertNull(post(3, "notification_category:'3'").extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("android.app.Notification$BigTextStyle",
                post(4, "notification_category:'5', notification_message:'Burze'").extras.getString(Notification.EXTRA_TEMPLATE));
        // Category 7 takes the message as a picture address. When that gives no picture, nothing
        // is posted.
        assertNull(post(5, "notification_category:'7', notification_message:'http://127.0.0.1:1/none.png'"));
    }

    @Test
    public void typePicksTheTapAction() {
        // Type 1 opens the market with the package name as an extra.
        Intent market = tap(post(6, "notification_category:'1', notification_type:'1', notification_market_name:'pl.app'"));
        assertEquals("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_MARKET", market.getAction());
        assertEquals("pl.app", market.getStringExtra("notification_market_name"));
        // Type 2 prefixes the number with smsto: and passes the body under sms_body.
        Intent sms = tap(post(7, "notification_category:'1', notification_type:'2', notification_sms_number:'48', notification_sms_body:'Hi'"));
        assertEquals("smsto:48", sms.getStringExtra("notification_smsto"));
        assertEquals("Hi", sms.getStringExtra("sms_body"));
        // Type 3 prefixes the number with tel:.
        Intent call = tap(post(8, "notification_category:'1', notification_type:'3', notification_call_number:'600'"));
        assertEquals("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_CLICK2CALL", call.getAction());
        assertEquals("tel:600", call.getStringExtra("notification_call_number"));
        // With no type but a web URL, the tap carries the URL and browser_type as an int parsed
        // from its string.
        Intent web = tap(post(9, "notification_category:'1', notification_web_url:'https://example.org', browser_type:'2'"));
        assertEquals("https://example.org", web.getStringExtra("notification_web_url"));
        assertEquals(2, web.getIntExtra("browser_type", 0));
        // An unknown type still posts the notification, but with no tap action.
        assertNull(post(10, "notification_category:'1', notification_type:'8'").contentIntent);
    }

    @Test
    public void aBigPictureButtonNeedsAKnownActionAndAWellFormedSmsParameter() {
        // The picture is fetched from the local stub server, so it must be running before the
        // post.
        StubServer.ensureStarted();
        // Button 1 is SMS with a parameter holding no body after #%#, so it is dropped. Button 2
        // has no action type and yields a web action.
        Notification picture = post(11, "notification_category:'6', notification_message:'http://127.0.0.1:18089/images/cc6633.png',"
                + " notification_big_picture_button1_label:'SMS', notification_big_picture_button1_action_type:'2',"
                + " notification_big_picture_button1_param:'48#%#', notification_big_picture_button2_label:'WWW',"
                + " notification_big_picture_button2_param:'https://example.org'");
        assertEquals(1, picture.actions.length);
        Intent web = shadowOf(picture.actions[0].actionIntent).getSavedIntent();
        assertEquals("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_WEB", web.getAction());
        // The only action is still tagged B2, keeping the button's position rather than its index
        // among actions.
        assertEquals("B2", web.getStringExtra("big_picture_button"));
        assertEquals("https://example.org", web.getStringExtra("notification_web_url"));
    }

    private Notification post(int campaign, String fields) {
        NotificationSender.sendNotification(context,
                new Gson().fromJson("{campaign_id:'" + campaign + "', request_hash:'h', " + fields + "}", PushMessage.class));
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(campaign);
    }

    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
