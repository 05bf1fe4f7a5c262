/*
 * Turns a push response into a system notification. sendNotificationAsync runs sendNotification on
 * an AsyncTask because building the notification downloads images over HTTP with blocking calls.
 * sendNotification parses the message's type, category and campaign id, builds the main tap intent
 * from the type, and picks a simple, big text or big picture layout from the category. For big
 * picture it adds up to two button intents, then posts the result with the campaign id as
 * notification id. Every PendingIntent targets BeaconNotificationActivity with an action and
 * extras saying what to open, and all instances share the static requestCount that varies the
 * request codes.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.zenteno.android.mobeacon.BeaconNotificationActivity;
import pl.zenteno.android.pogoda3.R;

public class NotificationSender {
    /**
     * NotificationTask reads both fields on its background thread; the constructor sets them once.
     */
    private Context context;
    private PushMessage pushData;
    // Added to each request code, so the PendingIntents of one notification never share a code
    private static int requestCount;

    public NotificationSender(Context context, PushMessage pushData) {
        this.context = context;
        this.pushData = pushData;
    }

    // Maps a notification category to its display type: 1 simple, 2 big text, 3 big picture
    private static int mapNotificationType(int notificationType) {
        switch (notificationType) {
            // Category 0, and any category text parseIntSafe cannot read, maps to 0, which
            // sendNotification has no case for, so no notification is built. For example, "5"
            // gives 2, "6" gives 3, and "2" or "9" gives 1.
            case 0: {
                return 0;
            }
            case 4:
            case 5: {
                return 2;
            }
            case 6:
            case 7: {
                return 3;
            }
            default:
                return 1;
        }
    }

    /**
     * Shows title and message1, opens intent on tap and cancels itself once tapped. The image at
     * bigImageUrl is downloaded as the large icon and left out when loading fails. With bigText
     * set, message2 fills the expanded text. The method blocks on the download, so it must run off
     * the main thread.
     */
    private static Notification buildSimpleNotification(Context context, String title, String message1, String message2,
                                                        PendingIntent intent, int icon, String bigImageUrl, boolean bigText) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(icon)
                .setContentText(message1).setContentTitle(title).setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(intent);

        Bitmap image = loadBitmap(bigImageUrl);
        if (image != null) {
            builder.setLargeIcon(image);
        }

        if (bigText) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message2));
        }

        return builder.build();
    }

    /**
     * Works like the simple layout, with the image at smallImageUrl as large icon plus up to two
     * action buttons. Returns null when the big image cannot be loaded, so a failed download
     * yields no notification rather than a plainer one.
     */
    private static Notification buildBigPictureNotification(Context context, String title, String message1,
                                                            String bigImageUrl,
                                                            String buttonText1, int intentAction1, String buttonText2, int intentAction2,
                                                            PendingIntent mainIntent, PendingIntent intent1, PendingIntent intent2,
                                                            int icon, String smallImageUrl) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(icon)
                .setContentText(message1).setContentTitle(title).setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(mainIntent);

        Bitmap miniImage = loadBitmap(smallImageUrl);
        if (miniImage != null) {
            builder.setLargeIcon(miniImage);
        }

        // A button needs both an action other than -1 and an intent. createTypedIntent returns
        // null for actions outside 0 to 3, so such a button is left out. Both buttons use the same
        // icon.
        if (intentAction1 != -1 && intent1 != null) {
            builder.addAction(R.drawable.ic_mobeacon_play, buttonText1, intent1);
        }

        if (intentAction2 != -1 && intent2 != null) {
            builder.addAction(R.drawable.ic_mobeacon_play, buttonText2, intent2);
        }

        // The big image is downloaded after the icon, so this method makes two blocking downloads.
        Bitmap image = loadBitmap(bigImageUrl);
        if (image != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
            return builder.build();
        } else {
            return null;
        }

    }

    // Builds the intent for a big picture button; returns null for an unknown action
    private static PendingIntent createTypedIntent(Context context, String requestHash, int campaignId,
                                                   int action, String param, String bigPictureCookie) {

        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as a notification. CLEAR_TOP delivers to an existing BeaconNotificationActivity in the
        // task by closing the activities above it.
        Intent intent = new Intent(context, BeaconNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle intentBundle = null;
        switch (action) {
            case 0: {
                // Each case sets an action naming the target and fills a bundle with the action's
                // parameter, the campaign id, the request hash and the button cookie ("B1" or
                // "B2"), so the activity can tell which button was pressed.
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_WEB");
                intentBundle = new Bundle();
                intentBundle.putString("notification_web_url", param);
                intentBundle.putString("request_hash", requestHash);
                intentBundle.putInt("campaign_id", campaignId);
                intentBundle.putString("big_picture_button", bigPictureCookie);

                intent.putExtras(intentBundle);
                break;
            }
            case 1: {
                String marketName = param;
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_MARKET");

                intentBundle = new Bundle();
                intentBundle.putString("notification_market_name", marketName);
                intentBundle.putInt("campaign_id", campaignId);
                intentBundle.putString("request_hash", requestHash);
                intentBundle.putString("big_picture_button", bigPictureCookie);

                intent.putExtras(intentBundle);
                break;
            }
            case 2: {
                // The parameter holds the number and the message body
                String[] numberAndBody = param.split("#%#");
                // split drops trailing empty parts, so "123#%#Hi" gives number "smsto:123" and
                // body "Hi". "123#%#", "123" or "1#%#2#%#3" leave the bundle null, and the method
                // returns null.
                if (numberAndBody.length == 2) {
                    String number = "smsto:" + numberAndBody[0];
                    String smsBody = numberAndBody[1];
                    intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_SMS");

                    intentBundle = new Bundle();
                    intentBundle.putString("notification_smsto", number);
                    intentBundle.putString("sms_body", smsBody);
                    intentBundle.putInt("campaign_id", campaignId);
                    intentBundle.putString("request_hash", requestHash);
                    intentBundle.putString("big_picture_button", bigPictureCookie);

                    intent.putExtras(intentBundle);
                }
                break;
            }
            case 3: {
                String phoneNumber = "tel:" + param;
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_CLICK2CALL");

                intentBundle = new Bundle();
                intentBundle.putString("notification_call_number", phoneNumber);
                intentBundle.putInt("campaign_id", campaignId);
                intentBundle.putString("request_hash", requestHash);
                intentBundle.putString("big_picture_button", bigPictureCookie);

                intent.putExtras(intentBundle);
                break;
            }
            default:
                break;
        }

        // A null bundle means the action was unknown or the SMS parameter did not split into two
        // parts.
        if (intentBundle == null) {
            return null;
        }

        // The last four digits of the current time plus a running count serve as request code.
        // PendingIntents with the same code and the same intent action are one instance, and
        // FLAG_UPDATE_CURRENT replaces its extras, so the body and each button need their own code.
        String cur = String.valueOf(System.currentTimeMillis());
        // Example: a time ending in 4821 with requestCount 0 gives code 4821 and raises the count
        // to 1; a second call in the same millisecond gives 4822. Codes range from 0 to 9999 plus
        // the count. If parsing fails, the code stays 200 and the count is not raised, because the
        // increment is never evaluated.
        int requestCode = 200;
        try {
            requestCode = Integer.valueOf(cur.substring(cur.length() - 4)) + requestCount++;
        } catch (Exception ignored) {
        }

        // FLAG_UPDATE_CURRENT lets a reused code carry this call's extras instead of stale ones.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * clickType comes from notification_type and picks the main click action. Other values
     * return null, so the notification has no content intent. Only the web action carries
     * browser_type.
     */
    private static PendingIntent createIntentFromData(String requestHash, int campaignId,
                                                      int browserType, Context context, int clickType, PushMessage pushData) {

        Intent intent = new Intent(context, BeaconNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle intentBundle = null;
        switch (clickType) {
            case 0: {
                // Web taps read webUrl and also pass browserType, which getBrowserType defaults to
                // 1.
                String url = pushData.getWebUrl();
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_WEB");
                intentBundle = new Bundle();
                intentBundle.putString("notification_web_url", url);
                intentBundle.putInt("campaign_id", campaignId);
                intentBundle.putString("request_hash", requestHash);
                intentBundle.putInt("browser_type", browserType);

                intent.putExtras(intentBundle);
                break;
            }
            case 1: {
                String marketName = pushData.getMarketName();
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_MARKET");
                intentBundle = new Bundle();

                intentBundle.putString("notification_market_name", marketName);
                intentBundle.putInt("campaign_id", campaignId);
                intentBundle.putString("request_hash", requestHash);
                intent.putExtras(intentBundle);
                break;
            }
            case 2: {
                // Unlike a button, which packs number and body into one parameter, the main SMS
                // action reads them from separate fields. A missing number still yields "smsto:"
                // because the getter never returns null.
                String number = "smsto:" + pushData.getSmsNumber();
                String smsBody = pushData.getSmsBody();
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_SMS");
                intentBundle = new Bundle();
                intentBundle.putString("notification_smsto", number);
                intentBundle.putString("sms_body", smsBody);
                intentBundle.putInt("campaign_id", campaignId);
                intentBundle.putString("request_hash", requestHash);
                intent.putExtras(intentBundle);
                break;
            }
            case 3: {
                String phoneNumber = "tel:" + pushData.getCallNumber();
                intent.setAction("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_CLICK2CALL");
                intentBundle = new Bundle();
                intentBundle.putString("notification_call_number", phoneNumber);
                intentBundle.putInt("campaign_id", campaignId);
                intentBundle.putString("request_hash", requestHash);
                intent.putExtras(intentBundle);
                break;
            }
            default:
                break;
        }

        // A null result leaves the notification without a content intent.
        if (intentBundle == null) {
            return null;
        }

        // The same scheme as the button intents, so the main intent never shares a button's code.
        String cur = String.valueOf(System.currentTimeMillis());
        int requestCode = 200;
        try {
            requestCode = Integer.valueOf(cur.substring(cur.length() - 4)) + requestCount++;
        } catch (Exception ignored) {
        }

        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Returns null on any failure: a missing or malformed URL, a network error, or bytes
     * BitmapFactory cannot decode. Callers treat null as no image. The call blocks until the
     * download ends.
     */
    private static Bitmap loadBitmap(String url) {
        try {
            URL urlObject = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream input = urlConnection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            urlConnection.disconnect();

            return bitmap;
        } catch (Exception e) {
            Logger.logDebug("NotificationSender ->", "getBitmapFromUrl error: " + e.toString());
            return null;
        }
    }


    public static void sendNotification(Context context, PushMessage pushData) {
        Logger.logDebug("NotificationSender ->", "createAndSendNotification:");
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int mIcon = R.drawable.not_mobeacon;

        String title = pushData.getTitle();
        String message = pushData.getMessage();
        int browserType = pushData.getBrowserType();

        // type picks the tap action (0 web, 1 market, 2 SMS, 3 call) and category picks the
        // layout. Text that cannot be parsed becomes 0, which for type means a web tap.
        int clickType = parseIntSafe(pushData.getType());
        int pushType = mapNotificationType(parseIntSafe(pushData.getCategory()));

        // The campaign id is also the notification id, so a later message of the same campaign
        // replaces the one shown, and all messages whose campaign id cannot be parsed share id 0.
        int campaignId = parseIntSafe(pushData.getCampaignId());
        String smallImageUrl = pushData.getIconUrl();

        // The main intent is built before the button intents, so it takes the lower requestCount
        // values of this call.
        PendingIntent mainIntent = createIntentFromData(pushData.getRequestHash(), campaignId, browserType, context, clickType, pushData);

        Notification notification = null;

        switch (pushType) {
            case 1: {
                Logger.logDebug("NotificationSender ->", "SPECIAL_TYPE_SIMPLE");
                notification = buildSimpleNotification(context, title, message, message, mainIntent, mIcon, smallImageUrl, false);
                break;
            }
            case 2: {
                Logger.logDebug("NotificationSender ->", "SPECIAL_TYPE_BIG_TEXT");
                notification = buildSimpleNotification(context, title, message, message, mainIntent, mIcon, smallImageUrl, true);
                break;
            }
            case 3: {
                Logger.logDebug("NotificationSender ->", "SPECIAL_TYPE_BIG_PICTURE");
                // For big picture, the message text serves as the image URL and is also shown as
                // the content text.
                String bigImageUrl = pushData.getMessage();

                String buttonText1 = pushData.getBigPictureButton1Label();
                String param1 = pushData.getButton1Param();
                int action1 = parseIntSafe(pushData.getButton1ActionType());

                String buttonText2 = pushData.getButton2Label();
                String param2 = pushData.getButton2Param();
                int action2 = parseIntSafe(pushData.getButton2ActionType());

                // Button 1 takes its label from the big picture label field and button 2 from the
                // plain label field. Their cookies "B1" and "B2" go into the intents' extras.
                PendingIntent pendingIntent1 = createTypedIntent(context, pushData.getRequestHash(), campaignId, action1, param1, "B1");
                PendingIntent pendingIntent2 = createTypedIntent(context, pushData.getRequestHash(), campaignId, action2, param2, "B2");


                notification = buildBigPictureNotification(context, title, message, bigImageUrl,
                        buttonText1, action1, buttonText2, action2, mainIntent,
                        pendingIntent1, pendingIntent2, mIcon, smallImageUrl);
                break;
            }
            default:
                break;
        }

        // Only a built notification gets these settings. DEFAULT_ALL adds the default sound,
        // vibration and lights, and the LED blinks green for one second on and fourteen off.
        if (notification != null) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_ALL;

            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 1000;
            notification.ledOffMS = 14000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }

        try {
            Logger.logDebug("NotificationSender ->", "notify campaignId: " + campaignId);
            // Any exception from notify is logged instead of escaping the background task.
            mNotificationManager.notify(campaignId, notification);
        } catch (Exception e) {
            Logger.logDebug("NotificationSender ->", "notify error: " + e.toString());
        }
    }

    /**
     * Trims before parsing, so " 6 " gives 6; null, "" or non-numeric text gives 0.
     */
    private static int parseIntSafe(String num) {
        try {
            return Integer.parseInt(num.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns at once; the notification is built and posted later on an AsyncTask worker thread.
     */
    public void sendNotificationAsync() {
        new NotificationTask().execute();
    }

    /**
     * As an inner class, the task reads the outer instance's context and pushData.
     */
    class NotificationTask extends AsyncTask<Void, Void, Void> {
        private NotificationTask() {}

        @Override
        protected Void doInBackground(Void... params) {
            sendNotification(context, pushData);
            return null;
        }
    }
}
