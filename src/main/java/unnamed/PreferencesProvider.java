/*
 * Supplies SharedPreferences by passing the context binding to PreferencesModule on every get(),
 * and throws NullPointerException if the module returns null. AppComponent memoizes it, so every
 * injector that takes preferences reads and writes the same object.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PreferencesProvider implements Factory<SharedPreferences> {
  private final PreferencesModule module;
  private final Provider<Context> context;

  public PreferencesProvider(PreferencesModule module, Provider<Context> context) {
    assert module != null;
    this.module = module;
    assert context != null;
    this.context = context;
  }

  @Override
  public SharedPreferences get() {    return provideSharedPreferences();
  }

  public static Factory<SharedPreferences> create(
      PreferencesModule module, Provider<Context> context) {
    return new PreferencesProvider(module, context);
  }

  /** Proxies {@link PreferencesModule#provideSharedPreferences(Context)}. */
  public SharedPreferences provideSharedPreferences() {
    return Preconditions.checkNotNull(
        module.provideSharedPreferences(context.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
