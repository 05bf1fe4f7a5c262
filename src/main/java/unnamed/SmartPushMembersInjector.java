package unnamed;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

import pl.zenteno.android.smartpush.SmartPush;

/**
 * Fills SmartPush's pushSettings and sharedPreferences fields from their providers. Each
 * injectMembers call asks both providers again.
 */
public final class SmartPushMembersInjector implements MembersInjector<SmartPush> {
  private final Provider<PushSettings> pushProvider;
  private final Provider<SharedPreferences> preferencesProvider;

  public SmartPushMembersInjector(
      Provider<PushSettings> pushProvider, Provider<SharedPreferences> preferencesProvider) {
    // Assertions are normally off on Android, so a null provider fails later, with a
    // NullPointerException from get() inside injectMembers.
    assert pushProvider != null;
    this.pushProvider = pushProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<SmartPush> create(
      Provider<PushSettings> pushProvider, Provider<SharedPreferences> preferencesProvider) {
    return new SmartPushMembersInjector(pushProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(SmartPush instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.pushSettings = pushProvider.get();
    instance.sharedPreferences = preferencesProvider.get();
  }
}
