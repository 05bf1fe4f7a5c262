/*
 * Fills a SmartJobService's three fields from providers supplied by AppComponent: the push
 * settings, the Gson serializer and SharedPreferences. The component creates one such injector in
 * initialize and reuses it for every SmartJobService passed to inject.
 */
package unnamed;

import android.content.SharedPreferences;

import pl.zenteno.android.smartpush.SmartJobService;
import com.google.gson.Gson;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class SmartJobServiceInjector implements MembersInjector<SmartJobService> {
  private final Provider<PushSettings> pushStorage;
  private final Provider<Gson> gson;
  private final Provider<SharedPreferences> preferences;

  public SmartJobServiceInjector(
      Provider<PushSettings> pushStorage,
      Provider<Gson> gson,
      Provider<SharedPreferences> preferences) {
    assert pushStorage != null;
    this.pushStorage = pushStorage;
    assert gson != null;
    this.gson = gson;
    assert preferences != null;
    this.preferences = preferences;
  }

  /**
   * Rejects a null instance with NullPointerException. pushSettings takes the pushStorage binding,
   * and each call reads fresh values from all three bindings.
   */
  @Override
  public void injectMembers(SmartJobService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigning the fields directly requires them to be public, since SmartJobService sits in
    // another package; memoized bindings not yet needed elsewhere are built here on the first
    // injection.
    instance.pushSettings = pushStorage.get();
    instance.serializer = gson.get();
    instance.prefs = preferences.get();
  }

  public static MembersInjector<SmartJobService> create(
      Provider<PushSettings> pushStorage,
      Provider<Gson> gson,
      Provider<SharedPreferences> preferences) {
    return new SmartJobServiceInjector(pushStorage, gson, preferences);
  }
}
