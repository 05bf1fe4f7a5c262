package unnamed;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.zenteno.android.smartpush.SmartNotificationActionActivity;

/**
 * Builds and posts one notification for a ClickResponse. The constructor starts a background task,
 * so creating an instance is enough to trigger the work.
 */
public class SmartNotifier {
    private Context context;
    private ClickResponse response;
    private int campaignId;
    private int browserType;
    private int actionIcon;
    // Added to each request code, so the PendingIntents of one notification never share a code
    private static int requestCount;

    public SmartNotifier(Context context, ClickResponse response) {
        SmartLog.info("SmartNotification->", "SmartNotification");
        this.context = context;
        this.response = response;
        campaignId = 0;
        browserType = 0;
        // Both big-picture buttons use this one icon. The action "value" strings go into the
        // button intents, not into the icon.
        actionIcon = android.R.drawable.ic_media_play;
        // The fields above must be set before execute(), because the task reads them. Downloads in
        // showNotification never run on the calling thread.
        new NotificationTask().execute();
    }

    /**
     * Returns null on any failure, so callers treat null as "no image". An empty URL throws from
     * the URL constructor and also ends here.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            bitmap = null;
            SmartLog.error("SmartNotification->", "getBitmapFromUrl error: " + e.toString());
        }
        return bitmap;
    }

    /**
     * The created instance is not kept. The task started by its constructor does all the work.
     */
    public static void show(Context context, ClickResponse response) {
        new SmartNotifier(context, response);
    }

    /**
     * Runs on the background thread because the builders download images. Nothing is posted if the
     * manager is missing, if messageType is 4–7 below API 16, or if no notification was built.
     */
    private void showNotification(Context context, ClickResponse response) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            SmartLog.error("SmartNotification->", "makeNotification notificationManager == null, return");
            return;
        }

        // On API 26+ every builder below targets "news_channel_id", so the channel must exist
        // before they run.
        this.createChannel(notificationManager);

        SmartLog.info("SmartNotification->", "makeNotification pushResponse: " + response.toString());
        String bodyTitle = response.getTitle() == null ? "" : response.getTitle();
        String bodyText = response.getText() == null ? "" : response.getText();
        this.browserType = response.getBrowserType() == null ? 0 : response.getBrowserType();
        int clickType = response.getClickType() == null ? 0 : response.getClickType();
        int messageType = response.getMessageType() == null ? 0 : response.getMessageType();
        // Mapping: messageType 0 gives 0, which no case below handles, so nothing is shown. 4 and
        // 5 give 2 (big text), 6 and 7 give 3 (big picture), and anything else gives 1 (plain).
        int specialType;
        switch (messageType) {
            case 0:
                specialType = 0;
                break;
            case 4:
            case 5:
                specialType = 2;
                break;
            case 6:
            case 7:
                specialType = 3;
                break;
            default:
                specialType = 1;
                break;
        }
        // Set before any pending intent is built, because both intent builders read
        // this.campaignId. It is also the notify id, so a later push with the same campaign
        // replaces the shown one.
        this.campaignId = response.getCampaignId() == null ? 0 : response.getCampaignId();
        // This resource becomes the small icon. A downloaded bitmap only ever becomes the large
        // icon.
        int smallIconResource = android.R.drawable.star_on;
        String largeIconURL = response.getLargeIconUrl() == null ? "" : response.getLargeIconUrl();
        SmartLog.info("SmartNotification->", "makeNotification specialType=" + specialType);
        Notification notification = null;
        switch (specialType) {
            case 1:
                notification = createSimpleNotification(
                        bodyTitle,
                        bodyText,
                        createResponsePendingIntent(
                                clickType,
                                response
                        ),
                        smallIconResource,
                        largeIconURL
                );
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    int builderVersionOld = Build.VERSION.SDK_INT;
                    SmartLog.info("SmartNotification->", "BIG_TEXT android 4.1+ : " + builderVersionOld);
                    notification = createBigTextStyleNotification(
                            bodyTitle,
                            bodyText,
                            bodyText,
                            createResponsePendingIntent(
                                    clickType,
                                    response
                            ),
                            smallIconResource,
                            largeIconURL
                    );
                } else {
                    return;
                }
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    int builderVersionOld = Build.VERSION.SDK_INT;
                    SmartLog.info("SmartNotification->", "BIG_PICTURE android 4.1+ : " + builderVersionOld);
                    // For big-picture messages the text field doubles as the picture URL. It is
                    // still passed as the content text too.
                    String bigPictureURL = (response.getText() == null ? "" : response.getText());
                    String action1Text = (response.getAction1Text() == null ? "" : response.getAction1Text());
                    String action1Value = (response.getAction1Value() == null ? "" : response.getAction1Value());
                    // -1 marks a missing action. createClickPendingIntent returns null for it, and
                    // createBigPictureNotification adds no button.
                    int action1Type = (response.getAction1Type() == null ? -1 : response.getAction1Type());
                    String action2Text = (response.getAction2Text() == null ? "" : response.getAction2Text());
                    String action2Value = (response.getAction2Value() == null ? "" : response.getAction2Value());
                    int action2Type = (response.getAction2Type() == null ? -1 : response.getAction2Type());
                    notification = createBigPictureNotification(
                            bodyTitle,
                            bodyText,
                            bigPictureURL,
                            action1Text,
                            action1Type,
                            action2Text,
                            action2Type,
                            createResponsePendingIntent(
                                    clickType,
                                    response
                            ),
                            createClickPendingIntent(
                                    action1Type,
                                    action1Value,
                                    "B1"
                            ),
                            createClickPendingIntent(
                                    action2Type,
                                    action2Value,
                                    "B2"
                            ),
                            smallIconResource,
                            largeIconURL
                    );
                    // Used only for logging. The builders here never set tickerText.
                    String tickerText = "jest null";
                    if (notification != null) {
                        tickerText = "nie jest null; notification text= null";
                        try {
                            tickerText = "nie jest null; notification text= " + notification.tickerText;
                        } catch (Exception e) {
                        }
                    }
                    SmartLog.info("SmartNotification->", "makeNotification Big Text " + tickerText);
                } else {
                    return;
                }
                break;
        }
        // Null when specialType is 0 or the big picture failed to download; nothing is posted
        // then.
        if (notification != null) {
            // Applied to the finished Notification after build(). The LED is green, 1000 ms on and
            // 14000 ms off. On API 26+ the channel's own light and vibration settings take
            // precedence.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_ALL;
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 1000;
            notification.ledOffMS = 14000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            try {
                // A failed notify is logged and swallowed, and the task ends quietly.
                notificationManager.notify(this.campaignId, notification);
            } catch (Exception e) {
                SmartLog.error("SmartNotification->", "nofify error: " + e.toString());
            }
        }
    }

    /**
     * Plain notification: title, text, tap intent, and a large icon only if its download succeeds.
     */
    @SuppressLint("NewApi")
    private Notification createSimpleNotification(String bodyTitle, String bodyText, PendingIntent clickPendingIntent, int smallIconResource, String largeIconURL) {
        Notification.Builder builder = null;
        int builderVersionOld = Build.VERSION.SDK_INT;
        SmartLog.info("SmartNotification->", "android >= 3.0 : " + builderVersionOld);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this.context, "news_channel_id");
        } else {
            builder = new Notification.Builder(this.context);
        }
        builder
                .setContentTitle(bodyTitle)
                .setContentTitle(bodyTitle)
                .setContentText(bodyText)
                .setSmallIcon(smallIconResource)
                .setAutoCancel(true);
        builder.setContentIntent(clickPendingIntent);
        // A synchronous download that blocks the background thread until it finishes or fails.
        Bitmap bigIconBitmap = this.downloadBitmap(largeIconURL);
        if (bigIconBitmap != null) {
            builder.setLargeIcon(bigIconBitmap);
        }
        return builder.build();
    }

    /**
     * bodyTextBig is shown when expanded; the caller passes the same string as bodyText.
     */
    @SuppressLint("NewApi")
    private Notification createBigTextStyleNotification(String bodyTitle, String bodyText, String bodyTextBig, PendingIntent clickPendingIntent, int smallIconResource, String largeIconURL) {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this.context, "news_channel_id");
        } else {
            builder = new Notification.Builder(this.context);
        }

        builder
                .setContentTitle(bodyTitle)
                .setContentTitle(bodyTitle)
                .setContentText(bodyText)
                .setSmallIcon(smallIconResource)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH);
        Bitmap bigIconBitmap = this.downloadBitmap(largeIconURL);
        if (bigIconBitmap != null) {
            builder.setLargeIcon(bigIconBitmap);
        }
        builder.setContentIntent(clickPendingIntent);
        return new Notification.BigTextStyle(builder).bigText(bodyTextBig).build();
    }

    /**
     * Returns null when the big picture can't be downloaded, which drops the whole notification.
     * The large icon is optional.
     */
    @SuppressLint("NewApi")
    private Notification createBigPictureNotification(
            String bodyTitle,
            String bodyText,
            String bigPictureURL,
            String action1Text,
            int action1Type,
            String action2Text,
            int action2Type,
            PendingIntent clickPendingIntent,
            PendingIntent action1PendingIntent,
            PendingIntent action2PendingIntent,
            int smallIconResource,
            String largeIconURL) {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this.context, "news_channel_id");
        } else {
            builder = new Notification.Builder(this.context);
        }

        builder
                .setContentTitle(bodyTitle)
                .setContentTitle(bodyTitle)
                .setContentText(bodyText)
                .setSmallIcon(smallIconResource)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH);

        // A button is added only when its type was given and an intent could be built. A type-2
        // value without exactly one "#%#" yields no intent.
        if (action1Type != -1 && action1PendingIntent != null) {
            builder.addAction(this.actionIcon, action1Text, action1PendingIntent);
        }
        if (action2Type != -1 && action2PendingIntent != null) {
            builder.addAction(this.actionIcon, action2Text, action2PendingIntent);
        }
        builder.setContentIntent(clickPendingIntent);
        Bitmap bigIconBitmap = this.downloadBitmap(largeIconURL);
        SmartLog.info("SmartNotification->", "getBigPictureNotification bigIconBitmap: " + (bigIconBitmap == null ? " jest null" : "nie jest null"));

        if (bigIconBitmap != null) {
            builder.setLargeIcon(bigIconBitmap);
        }
        Bitmap bitmap = this.downloadBitmap(bigPictureURL);
        SmartLog.info("SmartNotification->", "getBigPictureNotification bigPictureBitmap: " + (bitmap == null ? " jest null" : "nie jest null"));

        return bitmap != null ? new Notification.BigPictureStyle(builder).bigPicture(bitmap).build() : null;
    }

    /**
     * Intent for one big-picture button, tagged "B1" or "B2" in the big_picture_button extra.
     * Returns null for a type outside 0–3 or a malformed SMS value.
     */
    private PendingIntent createClickPendingIntent(int clickType, String clickValue, String bigPictureButton) {
        Bundle bundle = null;
        Intent intent = new Intent(this.context, SmartNotificationActionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (clickType) {
            case 0:
                intent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_WEB");
                bundle = new Bundle();
                bundle.putString("notification_web_url", clickValue);
                bundle.putInt("campaign_id", this.campaignId);
                bundle.putString("big_picture_button", bigPictureButton);
                intent.putExtras(bundle);
                break;
            case 1:
                intent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_MARKET");
                bundle = new Bundle();
                bundle.putString("notification_market_name", clickValue);
                bundle.putInt("campaign_id", this.campaignId);
                bundle.putString("big_picture_button", bigPictureButton);
                intent.putExtras(bundle);
                break;
            case 2:
                // value is "<number>#%#<body>"; anything else gives no intent
                String[] smsToArray = clickValue.split("#%#");
                // "48123#%#Hi" gives smsto:48123 with body "Hi". "1#%#a#%#b" splits into three
                // parts and gives null. So does "123#%#", because split drops trailing empty
                // strings.
                if (smsToArray.length == 2) {
                    String smsTo = "smsto:" + smsToArray[0];
                    String smsBody = smsToArray[1];
                    intent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_SMS");
                    bundle = new Bundle();
                    bundle.putString("notification_smsto", smsTo);
                    bundle.putString("sms_body", smsBody);
                    bundle.putInt("campaign_id", this.campaignId);
                    bundle.putString("big_picture_button", bigPictureButton);
                    intent.putExtras(bundle);
                }
                break;
            case 3:
                String callUri = "tel:";
                callUri = callUri + clickValue;
                intent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_CLICK2CALL");
                bundle = new Bundle();
                bundle.putString("notification_call_number", callUri);
                bundle.putInt("campaign_id", this.campaignId);
                bundle.putString("big_picture_button", bigPictureButton);
                intent.putExtras(bundle);
                break;
        }
        if (bundle == null) {
            return null;
        }
        // The request code is the last four digits of the current millis plus a running count.
        // PendingIntents with equal intents (extras ignored) and equal codes are one entry, and
        // FLAG_UPDATE_CURRENT overwrites its extras. 200 is kept if parsing throws.
        String currentMillis = String.valueOf(System.currentTimeMillis());
        int requestCode = 200;
        try {
            requestCode = Integer.valueOf(currentMillis.substring(currentMillis.length() - 4)) + requestCount++;
        } catch (Exception e) {
        }
        return PendingIntent.getActivity(this.context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Intent for tapping the notification body. Missing values become "" instead of cancelling the
     * intent; only a click type outside 0–3 returns null. The web case reads this.browserType,
     * which showNotification sets before calling here.
     */
    private PendingIntent createResponsePendingIntent(int clickType, ClickResponse response) {
        Bundle bundle = null;
        Intent intent = new Intent(this.context, SmartNotificationActionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (clickType) {
            case 0: {
                String clickValue = response.getWebUrl() != null ? response.getWebUrl() : "";
                intent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_WEB");
                bundle = new Bundle();
                bundle.putString("notification_web_url", clickValue);
                bundle.putInt("campaign_id", this.campaignId);
                bundle.putInt("browser_type", this.browserType);
                intent.putExtras(bundle);
                break;
            }
            case 1: {
                String clickValue = response.getMarketName() != null ? response.getMarketName() : "";
                intent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_MARKET");
                bundle = new Bundle();
                bundle.putString("notification_market_name", clickValue);
                bundle.putInt("campaign_id", this.campaignId);
                intent.putExtras(bundle);
                break;
            }
            case 2: {
                String prefix = "smsto:";
                prefix = prefix + (response.getSmsNumber() != null
                        ? response.getSmsNumber()
                        : "");
                String smsBody = response.getSmsBody() != null
                        ? response.getSmsBody()
                        : "";
                intent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_SMS");
                bundle = new Bundle();
                bundle.putString("notification_smsto", prefix);
                bundle.putString("sms_body", smsBody);
                bundle.putInt("campaign_id", this.campaignId);
                intent.putExtras(bundle);
                break;
            }
            case 3: {
                String prefix = "tel:";
                prefix = prefix + (response.getCallNumber() != null
                        ? response.getCallNumber()
                        : "");
                intent.setAction("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_CLICK2CALL");
                bundle = new Bundle();
                bundle.putString("notification_call_number", prefix);
                bundle.putInt("campaign_id", this.campaignId);
                intent.putExtras(bundle);
                break;
            }
        }
        if (bundle == null) {
            return null;
        }
        // Same request-code scheme as createClickPendingIntent.
        String currentMillis = String.valueOf(System.currentTimeMillis());
        int requestCode = 200;
        try {
            requestCode = Integer.valueOf(currentMillis.substring(currentMillis.length() - 4)) + requestCount++;
        } catch (Exception e) {
        }
        return PendingIntent.getActivity(this.context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Keeps showNotification and its blocking downloads off the main thread, where network access
     * throws NetworkOnMainThreadException.
     */
    class NotificationTask extends AsyncTask<Void, Void, Void> {
        private NotificationTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            showNotification(context, response);
            return null;
        }
    }

    /**
     * Does nothing below API 26. An existing channel is reused as is, so changing the name,
     * importance or settings below has no effect where the channel already exists.
     */
    public void createChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String name = "News";
        String id = "news_channel_id";
        String logMessage = "";

        // Check if it exists
        NotificationChannel mChannel = notificationManager.getNotificationChannel(id);
        if (mChannel == null) {
            // Not present
            mChannel = new NotificationChannel(
                    id,
                    name,
                    NotificationManager.IMPORTANCE_HIGH
            );
            // Lights, badge and vibration are off on this channel. On API 26+ these settings
            // override the LED and defaults set on each notification.
            mChannel.enableLights(false);
            mChannel.setShowBadge(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
            logMessage = "createChannel: " + id;
        } else {
            logMessage = "createChannel: Existing channel reused";
        }
        SmartLog.info("SmartNotification->", logMessage);
    }

}
