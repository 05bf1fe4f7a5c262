/*
 * Dagger members injector for BeaconNotificationActivity that assigns its apiService field from
 * one provider, calling get() once per injectMembers call. A null target throws
 * NullPointerException, and a null provider is rejected only when Java assertions are enabled.
 */
package unnamed;

import dagger.MembersInjector;
import javax.inject.Provider;

import pl.zenteno.android.mobeacon.BeaconNotificationActivity;

public final class BeaconNotificationActivityMembersInjector implements MembersInjector<BeaconNotificationActivity> {
    private final Provider<MobeaconApi> apiService;
    public BeaconNotificationActivityMembersInjector(Provider<MobeaconApi> apiService) {
        assert apiService != null;
        this.apiService = apiService;
    }

    public static MembersInjector<BeaconNotificationActivity> create(Provider<MobeaconApi> apiService) {
        return new BeaconNotificationActivityMembersInjector(apiService);
    }

    @Override
    public void injectMembers(BeaconNotificationActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.apiService = apiService.get();
    }

}
