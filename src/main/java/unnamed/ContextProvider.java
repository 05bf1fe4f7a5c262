/*
 * Exposes the ContextModule's stored Context as a Factory; each get() returns it, or throws
 * NullPointerException when the module holds null, so the component's first context.get() fails at
 * once instead of passing null on.
 */
package unnamed;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProvider implements Factory<Context> {
  private final ContextModule module;

  public ContextProvider(ContextModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {    return provideContext();
  }

  public static Factory<Context> create(ContextModule module) {
    return new ContextProvider(module);
  }

  /** Proxies {@link ContextModule#getContext()}. */
  public Context provideContext() {
    return Preconditions.checkNotNull(
        module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
