package unnamed;

import dagger.MembersInjector;
import javax.inject.Provider;

import pl.zenteno.android.smartpush.SmartNotificationActionActivity;

/**
 * Sets the pushSettings field of SmartNotificationActionActivity. Each injectMembers call asks the
 * provider again.
 */
public final class ActivityMembersInjector
    implements MembersInjector<SmartNotificationActionActivity> {
  private final Provider<PushSettings> provider;

  public ActivityMembersInjector(Provider<PushSettings> provider) {
    // Assertions are normally off on Android, so a null provider only surfaces as a
    // NullPointerException on the first injectMembers.
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<SmartNotificationActionActivity> create(
      Provider<PushSettings> provider) {
    return new ActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(SmartNotificationActionActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.pushSettings = provider.get();
  }
}
