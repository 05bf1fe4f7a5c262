/*
 * Supplies PushSettings objects to the dependency injector. It keeps one Provider each for the
 * API, the preferences and the Gson. On every get() it asks each provider for its current value
 * and wraps the three in a new PushSettings, so no two calls return the same object.
 */
package unnamed;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Supplies pushStorage: a new PushSettings over the smartPushApi, preferences and gson values on
 * each get() call.
 */
public final class PushStorageProvider implements Factory<PushSettings> {
  private final Provider<SmartPushApi> smartPushApi;
  private final Provider<SharedPreferences> preferences;
  private final Provider<Gson> gson;

  public PushStorageProvider(
      Provider<SmartPushApi> smartPushApi,
      Provider<SharedPreferences> preferences,
      Provider<Gson> gson) {
    // These asserts check only when Java runs with assertions enabled; otherwise a null provider
    // is stored and surfaces at the first get().
    assert smartPushApi != null;
    this.smartPushApi = smartPushApi;
    assert preferences != null;
    this.preferences = preferences;
    assert gson != null;
    this.gson = gson;
  }

  @Override
  public PushSettings get() {
    return new PushSettings(smartPushApi.get(), preferences.get(), gson.get());
  }

  /**
   * Static entry point that returns the same kind of object the constructor builds.
   */
  public static Factory<PushSettings> create(
      Provider<SmartPushApi> smartPushApi,
      Provider<SharedPreferences> preferences,
      Provider<Gson> gson) {
    return new PushStorageProvider(smartPushApi, preferences, gson);
  }
}
