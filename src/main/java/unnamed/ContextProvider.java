package unnamed;

import android.content.Context;

/**
 * Supplies the context binding from ContextModule.getContext. It is the root that cacheDir,
 * preferences and beaconRepository depend on.
 */
public final class ContextProvider implements me<Context> {
  private final ContextModule module;

  public ContextProvider(ContextModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context a() {    return provideContext();
  }

  public static me<Context> create(ContextModule module) {
    return new ContextProvider(module);
  }

  /** Proxies {@link ContextModule#getContext()}. */
  public Context provideContext() {
    return mf.a(
        module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
