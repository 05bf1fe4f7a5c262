/*
 * Checks two BeaconPrefs helpers under Robolectric. mergeClickSets joins two serialized click
 * strings, and null or unparseable input counts as empty. The last-found-beacon store matches a
 * beacon by its second and third identifiers. The expiry check compares against a found time
 * written straight into shared preferences.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashSet;

import org.altbeacon.beacon.Beacon;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules beacon monitoring and beacon clicks rest on: kept clicks are merged, and the same beacon is sent again only after 10 minutes. */
@RunWith(RobolectricTestRunner.class)
public class BeaconPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The Gson that JsonModule provides is used both to save the request and to check a beacon
     * against it, so the app's own adapters handle both sides.
     */
    private final Gson gson = new JsonModule().provideGson();

    @Test
    public void mergingKeepsEachClickOnceAndCountsAnUnreadableSideAsEmpty() {
        // The three clicks differ in at least one field, so the expected set has three distinct
        // entries.
        SavedClick web = new SavedClick(5, "h", 0, null, "16122024120000");
        SavedClick button = new SavedClick(5, "h", 1, "B1", "16122024120001");
        SavedClick call = new SavedClick(6, "k", 3, null, "16122024120002");
        // The button click is on both sides. The result goes through parseAll and is compared as a
        // set, so the check is on which clicks survive, not on their order.
        String merged = BeaconPrefs.mergeClickSets(web.serialize() + button.serialize(), button.serialize() + call.serialize());
        assertEquals(new HashSet<>(Arrays.asList(web, button, call)), SavedClick.parseAll(merged));
        // An unparseable side counts as empty, so the result is exactly the other side's
        // serialization.
        assertEquals(call.serialize(), BeaconPrefs.mergeClickSets("not clicks", call.serialize()));
        assertEquals(call.serialize(), BeaconPrefs.mergeClickSets(null, call.serialize()));
        // Both sides null gives the empty string rather than null.
        assertEquals("", BeaconPrefs.mergeClickSets(null, null));
    }

    @Test
    public void theLastBeaconIsKnownByMajorAndMinorAndExpiresOnlyAfterTenMinutes() {
        // Before anything is saved, no beacon matches and nothing counts as expired.
        assertFalse(BeaconPrefs.isLastFoundBeacon(context, gson, beacon("1", "2")));
        assertFalse(BeaconPrefs.hasLastFoundBeaconExpired(context));
        BeaconRequest sent = new BeaconRequest();
        sent.setMajor(1);
        sent.setMinor(2);
        BeaconPrefs.saveLastFoundBeacon(context, gson, sent);

        // The beacon's Id2 and Id3 are compared with the saved major and minor, and changing
        // either one breaks the match.
        assertTrue(BeaconPrefs.isLastFoundBeacon(context, gson, beacon("1", "2")));
        assertFalse(BeaconPrefs.isLastFoundBeacon(context, gson, beacon("1", "3")));
        assertFalse(BeaconPrefs.isLastFoundBeacon(context, gson, beacon("2", "2")));
        assertFalse(BeaconPrefs.hasLastFoundBeaconExpired(context));
        // Nine minutes old is still inside the window and eleven minutes is past it, so the
        // boundary lies between them.
        storeFoundTime(DateTime.now().minusMinutes(9));
        assertFalse(BeaconPrefs.hasLastFoundBeaconExpired(context));
        storeFoundTime(DateTime.now().minusMinutes(11));
        assertTrue(BeaconPrefs.hasLastFoundBeaconExpired(context));
    }

    private void storeFoundTime(DateTime time) {
        // Mode 0 is Context.MODE_PRIVATE. This stored time only reaches hasLastFoundBeaconExpired
        // if BeaconPrefs reads this same file, key and DateFormats formatter.
        SharedPreferences prefs = context.getSharedPreferences("pl.zenteno.android.mobeacon.APP_PREFERENCES", 0);
        prefs.edit().putString("pl.zenteno.android.mobeacon.LAST_FOUND_BEACON_TIME", time.toString(DateFormats.formatter)).commit();
    }

    private static Beacon beacon(String major, String minor) {
        // Id1 is fixed and takes no part in the match.
        return new Beacon.Builder().setId1("2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6").setId2(major).setId3(minor).build();
    }
}
