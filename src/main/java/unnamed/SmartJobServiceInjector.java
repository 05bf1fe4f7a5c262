package unnamed;

import android.content.SharedPreferences;

import pl.zenteno.android.smartpush.SmartJobService;

/**
 * Fills the fields of a SmartJobService. AppComponent passes pushStorage, gson and preferences in
 * that order.
 */
public final class SmartJobServiceInjector implements mc<SmartJobService> {
  private final mg<PushSettings> pushStorage;
  private final mg<fr> gson;
  private final mg<SharedPreferences> preferences;

  public SmartJobServiceInjector(
      mg<PushSettings> pushStorage,
      mg<fr> gson,
      mg<SharedPreferences> preferences) {
    assert pushStorage != null;
    this.pushStorage = pushStorage;
    assert gson != null;
    this.gson = gson;
    assert preferences != null;
    this.preferences = preferences;
  }

  /**
   * Rejects a null instance with NullPointerException. smartPushApi takes the pushStorage binding,
   * and each call reads fresh values from all three bindings.
   */
  @Override
  public void a(SmartJobService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.smartPushApi = pushStorage.a();
    instance.serializer = gson.a();
    instance.prefs = preferences.a();
  }

  public static mc<SmartJobService> create(
      mg<PushSettings> pushStorage,
      mg<fr> gson,
      mg<SharedPreferences> preferences) {
    return new SmartJobServiceInjector(pushStorage, gson, preferences);
  }
}
