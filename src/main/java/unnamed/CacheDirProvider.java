package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Supplies the cache directory by passing the context binding's value to
 * NetworkModule.provideCacheDirectory. The asserts run only when assertions are enabled, so null
 * arguments are otherwise accepted here.
 */
public final class CacheDirProvider implements me<File> {
  private final NetworkModule module;
  private final mg<Context> context;

  public CacheDirProvider(NetworkModule module, mg<Context> context) {
    assert module != null;
    this.module = module;
    assert context != null;
    this.context = context;
  }

  @Override
  public File a() {    return provideCacheDirectory();
  }

  public static me<File> create(NetworkModule module, mg<Context> context) {
    return new CacheDirProvider(module, context);
  }

  /** Proxies {@link NetworkModule#provideCacheDirectory(Context)}. */
  public File provideCacheDirectory() {
    return mf.a(
        module.provideCacheDirectory(context.a()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
