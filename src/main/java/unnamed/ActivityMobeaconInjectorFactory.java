/*
 * Dagger members injector for the Mobeacon settings screen. The activity's onCreate calls it
 * before reading prefs, so that field is null until injectMembers runs.
 */
package unnamed;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

import pl.zenteno.android.mobeacon.ActivityMobeacon;

/**
 * Fills ActivityMobeacon's prefs field, asking the provider again on each injectMembers call.
 */
public final class ActivityMobeaconInjectorFactory implements MembersInjector<ActivityMobeacon> {
    private final Provider<SharedPreferences> prefs;

    public ActivityMobeaconInjectorFactory(Provider<SharedPreferences> prefs) {
        // The assert only checks when assertions are enabled; otherwise a null provider is stored
        // and fails at the first injectMembers.
        assert prefs != null;
        this.prefs = prefs;
    }

    public static MembersInjector<ActivityMobeacon> create(Provider<MobeaconApi> beaconRepository,
            Provider<SharedPreferences> prefs) {
        return new ActivityMobeaconInjectorFactory(prefs);
    }

    @Override
    public void injectMembers(ActivityMobeacon instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.prefs = prefs.get();
    }
}
