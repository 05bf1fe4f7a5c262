/*
 * A Dagger members injector that fills the package-private apiService, prefs and gson fields of a
 * BeaconApplication from three providers. Each injectMembers call asks each provider once with
 * get() and assigns the result. The constructor and the create factory only store the providers,
 * and the asserts reject null providers only when Java assertions are enabled.
 */
package unnamed;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ApplicationMembersInjector implements MembersInjector<BeaconApplication> {
    private final Provider<MobeaconApi> apiService;
    private final Provider<SharedPreferences> prefs;
    private final Provider<Gson> gson;
    public ApplicationMembersInjector(Provider<MobeaconApi> apiService, Provider<SharedPreferences> prefs, Provider<Gson> gson) {
        assert apiService != null;
        this.apiService = apiService;
        assert prefs != null;
        this.prefs = prefs;
        assert gson != null;
        this.gson = gson;
    }

    public static MembersInjector<BeaconApplication> create(Provider<MobeaconApi> apiService, Provider<SharedPreferences> prefs, Provider<Gson> gson) {
        return new ApplicationMembersInjector(apiService, prefs, gson);
    }

    @Override
    public void injectMembers(BeaconApplication instance) {
        // A null instance is rejected before any provider is read, so no provider's get() runs for
        // it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.apiService = apiService.get();
        instance.prefs = prefs.get();
        instance.gson = gson.get();
    }

}
