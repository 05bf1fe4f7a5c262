package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * Reads a click on a notification, one of its buttons or a shortcut from the intent that
 * NotificationSender, SmartNotifier or SmartShortcut built: the action ends in WEB, MARKET, SMS or
 * CLICK2CALL, and the values are in the extras keyPrefix + "web_url" and so on.
 */
public class NotificationClick {
    // click types as the servers are sent them: 0 web, 1 market, 2 SMS, 3 call
    private static final List<String> KINDS = Arrays.asList("WEB", "MARKET", "SMS", "CLICK2CALL");

    /**
     * The click type that the action's last part names, or -1 for none.
     */
    public static int clickType(String action) {
        return action == null ? -1 : KINDS.indexOf(action.substring(action.lastIndexOf('_') + 1));
    }

    /**
     * The intent that opens what a click of that type names, in a new task.
     */
    public static Intent target(int clickType, Bundle extras, String keyPrefix) {
        Intent target;
        switch (clickType) {
            case 0:
                target = new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString(keyPrefix + "web_url", "")));
                break;
            case 1:
                target = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + extras.getString(keyPrefix + "market_name", "")));
                break;
            case 2:
                target = new Intent(Intent.ACTION_SENDTO, Uri.parse(extras.getString(keyPrefix + "smsto", "smsto:")));
                target.putExtra("sms_body", extras.getString("sms_body", ""));
                break;
            default:
                target = new Intent(Intent.ACTION_DIAL, Uri.parse(extras.getString(keyPrefix + "call_number", "tel:")));
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return target;
    }
}
