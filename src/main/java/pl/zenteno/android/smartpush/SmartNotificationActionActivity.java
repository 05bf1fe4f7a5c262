package pl.zenteno.android.smartpush;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import unnamed.InjectorHolder;
import unnamed.NotificationClick;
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
        int clickType = NotificationClick.clickType(action);
        if (clickType < 0 || !action.startsWith(ACTION_PREFIX)) {
            return;
        }
        boolean shortcut = action.startsWith(ACTION_PREFIX + "SHORTCUT_");
        String keyPrefix = shortcut ? "shortcut_" : "notification_";
        Bundle extras = received.getExtras() == null ? new Bundle() : received.getExtras();
        Intent target = NotificationClick.target(clickType, extras, keyPrefix);

        try {
            startActivity(target);
        } catch (ActivityNotFoundException e) {
            SmartLog.error(TAG, "no activity for " + target);
        }

        String source = shortcut ? "shortcut" : extras.getString("big_picture_button", "notification");
        pushSettings.reportClick(extras.getInt("campaign_id", 0), clickType, source);
    }
}
