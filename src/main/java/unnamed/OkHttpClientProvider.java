/*
 * Passes the logging interceptor and Cache bindings to NetworkModule.provideOkHttpClient,
 * producing the client with 120-second connect, read and write timeouts; a null result throws
 * NullPointerException. Both inputs are read on each get() rather than at construction, so with
 * AppComponent's memoized bindings the interceptor and Cache are created only when the client is
 * first requested.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpClientProvider implements Factory<OkHttpClient> {
  private final NetworkModule module;
  private final Provider<HttpLoggingInterceptor> loggingInterceptor;
  private final Provider<Cache> cache;

  public OkHttpClientProvider(
      NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptor,
      Provider<Cache> cache) {
    assert module != null;
    this.module = module;
    assert loggingInterceptor != null;
    this.loggingInterceptor = loggingInterceptor;
    assert cache != null;
    this.cache = cache;
  }

  @Override
  public OkHttpClient get() {    return provideOkHttpClient();
  }

  public static Factory<OkHttpClient> create(
      NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptor,
      Provider<Cache> cache) {
    return new OkHttpClientProvider(module, loggingInterceptor, cache);
  }

  /** Proxies {@link NetworkModule#provideOkHttpClient(HttpLoggingInterceptor, Cache)}. */
  public OkHttpClient provideOkHttpClient() {
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(loggingInterceptor.get(), cache.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
