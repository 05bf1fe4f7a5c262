/*
 * Turns the cache directory binding into an OkHttp Cache through NetworkModule, failing with
 * NullPointerException and the message below if the module returns null. AppComponent memoizes
 * this factory, so within one component the module runs once and the client always sees the same
 * Cache.
 */
package unnamed;

import java.io.File;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Cache;

/**
 * Supplies the cache binding by calling NetworkModule.provideCache with the current cacheDir value
 * on every get() call.
 */
public final class CacheProvider implements Factory<Cache> {
  private final NetworkModule module;
  private final Provider<File> cacheDir;

  public CacheProvider(NetworkModule module, Provider<File> cacheDir) {
    assert module != null;
    this.module = module;
    assert cacheDir != null;
    this.cacheDir = cacheDir;
  }

  @Override
  public Cache get() {    return provideCache();
  }

  public static Factory<Cache> create(NetworkModule module, Provider<File> cacheDir) {
    return new CacheProvider(module, cacheDir);
  }

  /** Proxies {@link NetworkModule#provideCache(File)}. */
  public Cache provideCache() {
    return Preconditions.checkNotNull(
        module.provideCache(cacheDir.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
