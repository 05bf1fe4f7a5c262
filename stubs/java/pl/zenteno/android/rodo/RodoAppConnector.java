// A stand-in for the consent (RODO) connector, because that module is not part of this code and is
// not served. It starts RodoActivity until the user has accepted it once; the acceptance is kept in
// SharedPreferences. The three flags say which uses of data the consent text names: ads, beacons,
// push notifications.
package pl.zenteno.android.rodo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class RodoAppConnector {

    static final String PREFS_NAME = "rodo";
    static final String PREFS_ACCEPTED = "rodo_accepted";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void startRodoActivity(Activity activity, boolean ads, boolean beacons, boolean push) {
        if (!prefs(activity).getBoolean(PREFS_ACCEPTED, false)) {
            Intent intent = new Intent(activity, RodoActivity.class);
            intent.putExtra("ads", ads);
            intent.putExtra("beacons", beacons);
            intent.putExtra("push", push);
            activity.startActivity(intent);
        }
    }
}
