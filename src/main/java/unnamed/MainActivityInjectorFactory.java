package unnamed;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import dagger.MembersInjector;
import javax.inject.Provider;

import pl.zenteno.android.pogoda3.MainActivity;

/**
 * The app's MainActivity takes nothing from the graph, so injecting it sets no field; only a null
 * instance is rejected.
 */
public final class MainActivityInjectorFactory implements MembersInjector<MainActivity> {

    public static MembersInjector<MainActivity> create(Provider<MobeaconApi> beaconRepository,
            Provider<SharedPreferences> preferences, Provider<Gson> gson) {
        return new MainActivityInjectorFactory();
    }

    @Override
    public void injectMembers(MainActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
    }
}
