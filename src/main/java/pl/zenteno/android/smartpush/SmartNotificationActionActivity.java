package pl.zenteno.android.smartpush;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import unnamed.InjectorHolder;
import unnamed.PushSettings;
import unnamed.SmartLog;

/**
 * Target of the smart-push notifications, their buttons and the shortcuts (see SmartNotifier and
 * SmartShortcut): opens what the action names, reports the click and finishes.
 */
public class SmartNotificationActionActivity extends Activity {
    private static final String TAG = SmartLog.tagFor("SmartNotificationAction");
    private static final String ACTION_PREFIX = "pl.zenteno.android.mobiempush.ACTION_";

    public PushSettings pushSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectorHolder.getInjector(this).inject(this);
        handle(getIntent());
        finish();
    }

    /**
     * Actions are ACTION_NOTIFICATION_x or ACTION_SHORTCUT_x; their extras start with
     * "notification_" or "shortcut_" in the same way.
     */
    private void handle(Intent received) {
        String action = received.getAction();
        if (action == null || !action.startsWith(ACTION_PREFIX)) {
            return;
        }
        boolean shortcut = action.startsWith(ACTION_PREFIX + "SHORTCUT_");
        String kind = action.substring(action.lastIndexOf('_') + 1);
        String keyPrefix = shortcut ? "shortcut_" : "notification_";
        Bundle extras = received.getExtras() == null ? new Bundle() : received.getExtras();

        Intent target;
        int clickType;
        switch (kind) {
            case "WEB":
                target = new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString(keyPrefix + "web_url", "")));
                clickType = 0;
                break;
            case "MARKET":
                target = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + extras.getString(keyPrefix + "market_name", "")));
                clickType = 1;
                break;
            case "SMS":
                target = new Intent(Intent.ACTION_SENDTO, Uri.parse(extras.getString(keyPrefix + "smsto", "smsto:")));
                target.putExtra("sms_body", extras.getString("sms_body", ""));
                clickType = 2;
                break;
            case "CLICK2CALL":
                target = new Intent(Intent.ACTION_DIAL, Uri.parse(extras.getString(keyPrefix + "call_number", "tel:")));
                clickType = 3;
                break;
            default:
                return;
        }

        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(target);
        } catch (ActivityNotFoundException e) {
            SmartLog.error(TAG, "no activity for " + target);
        }

        String source = shortcut ? "shortcut" : extras.getString("big_picture_button", "notification");
        pushSettings.reportClick(extras.getInt("campaign_id", 0), clickType, source);
    }
}
