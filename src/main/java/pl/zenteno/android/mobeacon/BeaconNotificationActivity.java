package pl.zenteno.android.mobeacon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import org.joda.time.DateTime;

import unnamed.BeaconPrefs;
import unnamed.DateFormats;
import unnamed.InjectorHolder;
import unnamed.Logger;
import unnamed.MobeaconApi;
import unnamed.SavedClick;

/**
 * Target of the beacon notification and its buttons (see NotificationSender): opens what the
 * action names, reports the click together with the clicks not sent before, and finishes.
 */
public class BeaconNotificationActivity extends Activity {
    private static final String TAG = Logger.withPrefix("BeaconNotification");
    private static final String SAVED_CLICKS = "pl.zenteno.android.mobeacon.PREFERENCES_NOTIFICATION_SAVED_CLICKS";

    public MobeaconApi apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectorHolder.getInjector(this).inject(this);
        handle(getIntent());
        finish();
    }

    private void handle(Intent received) {
        String action = received.getAction();
        Bundle extras = received.getExtras() == null ? new Bundle() : received.getExtras();
        Intent target;
        int clickType;
        if ("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_WEB".equals(action)) {
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("notification_web_url", "")));
            clickType = 0;
        } else if ("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_MARKET".equals(action)) {
            target = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + extras.getString("notification_market_name", "")));
            clickType = 1;
        } else if ("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_SMS".equals(action)) {
            target = new Intent(Intent.ACTION_SENDTO, Uri.parse(extras.getString("notification_smsto", "smsto:")));
            target.putExtra("sms_body", extras.getString("sms_body", ""));
            clickType = 2;
        } else if ("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_CLICK2CALL".equals(action)) {
            target = new Intent(Intent.ACTION_DIAL, Uri.parse(extras.getString("notification_call_number", "tel:")));
            clickType = 3;
        } else {
            return;
        }

        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(target);
        } catch (ActivityNotFoundException e) {
            Logger.logError(TAG, "no activity for " + target);
        }

        SavedClick click = new SavedClick(extras.getInt("campaign_id", 0), extras.getString("request_hash"),
                clickType, extras.getString("big_picture_button"), DateTime.now().toString(DateFormats.formatter));
        SharedPreferences prefs = getSharedPreferences(ActivityMobeacon.PREFERENCES, MODE_PRIVATE);
        apiService.sendClicks(BeaconPrefs.mergeClickSets(prefs.getString(SAVED_CLICKS, ""), click.serialize()));
    }
}
