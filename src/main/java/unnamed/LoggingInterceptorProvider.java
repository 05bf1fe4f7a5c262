/*
 * Wraps NetworkModule.provideLoggingInterceptor as a Factory: every get() asks the module for a
 * new interceptor and throws NullPointerException if it returns null. Because the module sets the
 * level to NONE, the interceptor it supplies logs nothing until that level is changed.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorProvider implements Factory<HttpLoggingInterceptor> {
  private final NetworkModule module;

  public LoggingInterceptorProvider(NetworkModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {    return provideLoggingInterceptor();
  }

  public static Factory<HttpLoggingInterceptor> create(NetworkModule module) {
    return new LoggingInterceptorProvider(module);
  }

  /** Proxies {@link NetworkModule#provideLoggingInterceptor()}. */
  public HttpLoggingInterceptor provideLoggingInterceptor() {
    return Preconditions.checkNotNull(
        module.provideLoggingInterceptor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
