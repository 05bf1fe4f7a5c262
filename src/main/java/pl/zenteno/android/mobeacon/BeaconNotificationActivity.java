/*
 * Receives the intent fired by a beacon notification tap and turns its action and extras into an
 * intent for the browser, store, SMS or dialer. It starts that intent, then reports the click to
 * the beacon API together with any saved clicks. It has no UI: onCreate injects, handles and
 * finishes in one pass.
 */
package pl.zenteno.android.mobeacon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.joda.time.DateTime;

import unnamed.BeaconPrefs;
import unnamed.DateFormats;
import unnamed.InjectorHolder;
import unnamed.Logger;
import unnamed.MobeaconApi;
import unnamed.NotificationClick;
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
        // Injection must come first: handle() calls apiService, which stays null until this line
        // runs.
        InjectorHolder.getInjector(this).inject(this);
        handle(getIntent());
        finish();
    }

    private void handle(Intent received) {
        String action = received.getAction();
        int clickType = NotificationClick.clickType(action);
        // clickType is tested first, so a null action (for which clickType gives -1) never reaches
        // startsWith. Example: an action ending in _MARKET gives 1.
        if (clickType < 0 || !action.startsWith("pl.zenteno.android.mobeacon.ACTION_NOTIFICATION_")) {
            return;
        }
        Bundle extras = received.getExtras() == null ? new Bundle() : received.getExtras();
        Intent target = NotificationClick.target(clickType, extras, "notification_");

        try {
            startActivity(target);
        } catch (ActivityNotFoundException e) {
            Logger.logError(TAG, "no activity for " + target);
        }

        SavedClick click = new SavedClick(extras.getInt("campaign_id", 0), extras.getString("request_hash"),
                clickType, extras.getString("big_picture_button"), DateTime.now().toString(DateFormats.formatter));
        SharedPreferences prefs = getSharedPreferences(ActivityMobeacon.PREFERENCES, MODE_PRIVATE);
        // The stored set defaults to "" when nothing is saved, and the merged string goes out in
        // one sendClicks call.
        apiService.sendClicks(BeaconPrefs.mergeClickSets(prefs.getString(SAVED_CLICKS, ""), click.serialize()));
    }
}
