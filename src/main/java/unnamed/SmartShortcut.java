package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.zenteno.android.smartpush.SmartNotificationActionActivity;

/**
 * Asks the launcher, through a broadcast, to add a home-screen shortcut for a ClickResponse. The
 * constructor starts a background task that does the work.
 */
public class SmartShortcut {
    private static final String logTag = SmartLog.tagFor("SmartShortcut");
    private Context context;
    private ClickResponse response;

    public SmartShortcut(Context context, ClickResponse response) {
        SmartLog.info(logTag, "constructor");
        this.context = context;
        this.response = response;
        new ShortcutTask().execute();
    }

    /**
     * Returns null when the download or decode fails. An empty URL throws MalformedURLException,
     * which is an IOException, so it is caught here and the icon extra becomes null.
     */
    private static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            SmartLog.error(logTag, "getBitmapFromURL exception: " + e.toString());
        }
        return bitmap;
    }

    public static void create(Context context, ClickResponse response) {
        new SmartShortcut(context, response);
    }

    /**
     * A shortcut type outside 0–3 leaves the inner intent without an action or extras, but the
     * broadcast is still sent.
     */
    private void createShortcut(Context context, ClickResponse response) {
        int defaultBrowser = 0;
        String installShortcutAction = "com.android.launcher.action.INSTALL_SHORTCUT";
        String webValue = "";
        String marketValue = "";
        String smstoValue = "";
        String smsBody = "";
        String callValue = "";
        int shortcutType = response.getShortcutType() == null ? 0 : response.getShortcutType();
        int campaignId = response.getCampaignId() == null ? 0 : response.getCampaignId();
        defaultBrowser = response.getBrowserType() == null ? 0 : response.getBrowserType();
        Intent intent = new Intent(context, SmartNotificationActionActivity.class);

        // A missing shortcut type counts as 0, so it becomes a web shortcut, with an empty URL if
        // none is given.
        switch (shortcutType) {
            case 0: // Strona WWW
                webValue = response.getShortcutWebUrl() == null ? "" : response.getShortcutWebUrl();
                SmartLog.info(logTag, " web shortcut url = " + webValue);
                intent.setAction("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_WEB");
                Bundle bundle0 = new Bundle();
                bundle0.putString("shortcut_web_url", webValue);
                bundle0.putInt("campaign_id", campaignId);
                bundle0.putInt("browser_type", defaultBrowser);
                intent.putExtras(bundle0);
                break;

            case 1: // RynekApplikacji
                marketValue = response.getShortcutMarketName() == null ? "" : response.getShortcutMarketName();
                intent.setAction("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_MARKET");
                Bundle bundle1 = new Bundle();
                bundle1.putString("shortcut_market_name", marketValue);
                bundle1.putInt("campaign_id", campaignId);
                intent.putExtras(bundle1);
                break;

            case 2: // SMS
                smstoValue = "smsto:";
                smstoValue += response.getShortcutSmsNumber() == null ? "" : response.getShortcutSmsNumber();
                smsBody = response.getShortcutSmsBody() == null ? "" : response.getShortcutSmsBody();
                intent.setAction("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_SMS");
                Bundle bundle2 = new Bundle();
                bundle2.putString("shortcut_smsto", smstoValue);
                bundle2.putString("sms_body", smsBody);
                bundle2.putInt("campaign_id", campaignId);
                intent.putExtras(bundle2);
                break;

            case 3: // Połączenie
                callValue = "tel:";
                callValue += response.getShortcutCallNumber() == null ? "" : response.getShortcutCallNumber();
                intent.setAction("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_CLICK2CALL");
                Bundle bundle3 = new Bundle();
                bundle3.putString("shortcut_call_number", callValue);
                bundle3.putInt("campaign_id", campaignId);
                intent.putExtras(bundle3);
                break;
        }
        // Added after the switch, so every shortcut type gets these flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String shortcutName = response.getShortcutName() == null ? "" : response.getShortcutName();
        String shortcutIconUrl = response.getShortcutIconUrl() == null ? "" : response.getShortcutIconUrl();
        Bitmap iconBitmap = downloadBitmap(shortcutIconUrl);
        Intent shortcutIntent = new Intent();
        // These are the string values of the legacy Intent.EXTRA_SHORTCUT_INTENT, NAME and ICON
        // keys. The launcher reads them from the install broadcast.
        shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", shortcutName);
        shortcutIntent.putExtra("android.intent.extra.shortcut.ICON", iconBitmap);
        shortcutIntent.setAction(installShortcutAction);
        context.sendBroadcast(shortcutIntent);
    }

    /**
     * Keeps createShortcut, with its blocking icon download, off the main thread.
     */
    class ShortcutTask extends AsyncTask<Void, Void, Void> {
        private ShortcutTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            createShortcut(context, response);
            return null;
        }
    }
}
