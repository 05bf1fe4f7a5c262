/*
 * Dagger factory that assembles the beacon API object from four dependency providers held since
 * construction; create is a static shortcut for the constructor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Supplies beaconRepository: a new MobeaconApi over the mobeaconApi, preferences, gson and context
 * values on each get() call.
 */
public final class BeaconRepositoryProvider implements Factory<MobeaconApi> {
  private final Provider<MobeaconService> mobeaconApi;
  private final Provider<SharedPreferences> preferences;
  private final Provider<Gson> gson;
  private final Provider<Context> context;

  public BeaconRepositoryProvider(
      Provider<MobeaconService> mobeaconApi,
      Provider<SharedPreferences> preferences,
      Provider<Gson> gson,
      Provider<Context> context) {
    // Each assert only checks when assertions are enabled, so a null provider may otherwise
    // surface as a NullPointerException in get().
    assert mobeaconApi != null;
    this.mobeaconApi = mobeaconApi;
    assert preferences != null;
    this.preferences = preferences;
    assert gson != null;
    this.gson = gson;
    assert context != null;
    this.context = context;
  }

  @Override
  public MobeaconApi get() {
    // The providers are read in the order of MobeaconApi's constructor; whether the four parts are
    // shared between results depends on those providers.
    return new MobeaconApi(mobeaconApi.get(), preferences.get(), gson.get(), context.get());
  }

  public static Factory<MobeaconApi> create(
      Provider<MobeaconService> mobeaconApi,
      Provider<SharedPreferences> preferences,
      Provider<Gson> gson,
      Provider<Context> context) {
    return new BeaconRepositoryProvider(mobeaconApi, preferences, gson, context);
  }
}
