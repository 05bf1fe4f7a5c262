package unnamed;

import java.io.File;

/**
 * Supplies the cache binding by calling NetworkModule.provideCache with the current cacheDir value
 * on every a() call.
 */
public final class CacheProvider implements me<mo> {
  private final NetworkModule module;
  private final mg<File> cacheDir;

  public CacheProvider(NetworkModule module, mg<File> cacheDir) {
    assert module != null;
    this.module = module;
    assert cacheDir != null;
    this.cacheDir = cacheDir;
  }

  @Override
  public mo a() {    return provideCache();
  }

  public static me<mo> create(NetworkModule module, mg<File> cacheDir) {
    return new CacheProvider(module, cacheDir);
  }

  /** Proxies {@link NetworkModule#provideCache(File)}. */
  public mo provideCache() {
    return mf.a(
        module.provideCache(cacheDir.a()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
