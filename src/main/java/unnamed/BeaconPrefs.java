/*
 * Records the last beacon that led to a push notification in the app's private SharedPreferences,
 * as its major and minor pair in JSON plus the time it was saved. It answers whether a seen beacon
 * matches that record and whether ten minutes have passed since the save. saveLastFoundBeacon
 * writes both keys that the two checks read, and all three methods open the same preferences file.
 * It also merges serialized click batches for MobeaconApi and maps the screen size to a device
 * type code.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.HashSet;
import java.util.Set;

import com.google.gson.Gson;

import org.altbeacon.beacon.Beacon;
import org.joda.time.DateTime;

public class BeaconPrefs {
    private final static String TAG = Logger.withPrefix("Utils");

    /**
     * Returns "" only when both inputs are null. Each input is parsed on its own, and one that
     * SavedClick.parseAll rejects counts as empty, so its clicks are dropped while the other
     * input's clicks survive.
     */
    public static String mergeClickSets(String serializedClicks1, String serializedClicks2) {
        if ((serializedClicks1 == null) && (serializedClicks2 == null)) {
            return "";
        }

        Set<SavedClick> clicks1;
        try {
            clicks1 = SavedClick.parseAll(serializedClicks1);
        } catch (IllegalArgumentException e1) {
            clicks1 = new HashSet<>();
        }

        Set<SavedClick> clicks2;
        try {
            clicks2 = SavedClick.parseAll(serializedClicks2);
        } catch (IllegalArgumentException e1) {
            clicks2 = new HashSet<>();
        }

        // The union keeps one copy of any clicks the set treats as equal. The output joins their
        // serialize() strings with no separator, in the set's iteration order.
        clicks1.addAll(clicks2);

        StringBuilder builder = new StringBuilder();
        for (SavedClick current : clicks1) {
            builder.append(current.serialize());
        }

        return builder.toString();
    }

    public static void saveLastFoundBeacon(Context context, Gson gson, BaseRequest request) {
        // The cast throws ClassCastException for any request that is not a BeaconRequest;
        // MobeaconApi catches it after the notification has already been started.
        BeaconRequest beaconRequest = (BeaconRequest) request;
        BeaconKey key = new BeaconKey(beaconRequest.getMajor(), beaconRequest.getMinor());

        SharedPreferences preferences = context.getSharedPreferences(
                "pl.zenteno.android.mobeacon.APP_PREFERENCES", Context.MODE_PRIVATE);

        String json = gson.toJson(key);
        // The time is written with DateFormats.formatter and parsed back with it in
        // hasLastFoundBeaconExpired, so both must keep using the same format.
        String timeStr = DateTime.now().toString(DateFormats.formatter);

        preferences.edit()
                .putString("pl.zenteno.android.mobeacon.LAST_FOUND_BEACON", json)
                .putString("pl.zenteno.android.mobeacon.LAST_FOUND_BEACON_TIME", timeStr)
                .apply();

        SmartLog.info(TAG, "saveLastFoundBeaconToPrefs, time:" + timeStr);
    }

    // True once ten minutes have passed since the last found beacon was saved
    public static boolean hasLastFoundBeaconExpired(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "pl.zenteno.android.mobeacon.APP_PREFERENCES", Context.MODE_PRIVATE);

        String savedTime = preferences.getString("pl.zenteno.android.mobeacon.LAST_FOUND_BEACON_TIME", null);
        // With no saved time the method returns false, so expiry is reported only after a beacon
        // has been saved. For a beacon saved at 12:00, the check stays false up to 12:10 and turns
        // true once now passes 12:10.
        if (savedTime != null) {
            DateTime parsedTime = DateFormats.formatter.parseDateTime(savedTime);
            if (parsedTime != null) {
                return (parsedTime.plusMinutes(10).isBeforeNow());
            }
        }

        return false;
    }

    public static boolean isLastFoundBeacon(Context context, Gson gson, Beacon beacon) {
        SharedPreferences preferences = context.getSharedPreferences(
                "pl.zenteno.android.mobeacon.APP_PREFERENCES", Context.MODE_PRIVATE);

        String lastBeaconJson = preferences.getString("pl.zenteno.android.mobeacon.LAST_FOUND_BEACON", null);

        if (lastBeaconJson != null) {
            BeaconKey key = gson.fromJson(lastBeaconJson, BeaconKey.class);
            if (key != null) {
                // Only major (id2) and minor (id3) are compared, so a beacon with a different id1
                // but the same pair still matches.
                if ((key.getMajor() == beacon.getId2().toInt()) && (key.getMinor() == beacon.getId3().toInt())) {
                    return true;
                }
            }
        }

        return false;
    }


    public static String getDeviceScreenType(Context context) {
        // The mask keeps only the size bits. Large and xlarge both return "2", and small, normal
        // or undefined sizes fall through to "1".
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return "2"; // Device is a 10" tablet
        }
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "2"; // Device is a 7" tablet
        }

        return "1";
    }
}
