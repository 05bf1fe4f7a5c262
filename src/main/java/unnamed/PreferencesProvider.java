package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Supplies preferences by passing the context binding's value to
 * PreferencesModule.provideSharedPreferences on each call. Both constructor arguments are asserted
 * non-null only when assertions are enabled.
 */
public final class PreferencesProvider implements me<SharedPreferences> {
  private final PreferencesModule module;
  private final mg<Context> context;

  public PreferencesProvider(PreferencesModule module, mg<Context> context) {
    assert module != null;
    this.module = module;
    assert context != null;
    this.context = context;
  }

  @Override
  public SharedPreferences a() {    return provideSharedPreferences();
  }

  public static me<SharedPreferences> create(
      PreferencesModule module, mg<Context> context) {
    return new PreferencesProvider(module, context);
  }

  /** Proxies {@link PreferencesModule#provideSharedPreferences(Context)}. */
  public SharedPreferences provideSharedPreferences() {
    return mf.a(
        module.provideSharedPreferences(context.a()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
