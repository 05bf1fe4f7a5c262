/*
 * Adapts NetworkModule.provideCacheDirectory to a Factory: each get() reads the context provider,
 * asks the module for the cache directory and throws NullPointerException if the module returns
 * null. AppComponent wraps it in DoubleCheck, so the directory is computed once per component.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CacheDirProvider implements Factory<File> {
  private final NetworkModule module;
  private final Provider<Context> context;

  public CacheDirProvider(NetworkModule module, Provider<Context> context) {
    assert module != null;
    this.module = module;
    assert context != null;
    this.context = context;
  }

  @Override
  public File get() {    return provideCacheDirectory();
  }

  public static Factory<File> create(NetworkModule module, Provider<Context> context) {
    return new CacheDirProvider(module, context);
  }

  /** Proxies {@link NetworkModule#provideCacheDirectory(Context)}. */
  public File provideCacheDirectory() {
    return Preconditions.checkNotNull(
        module.provideCacheDirectory(context.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
