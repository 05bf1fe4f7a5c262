package unnamed;

/**
 * Supplies loggingInterceptor by calling NetworkModule.provideLoggingInterceptor, which builds a
 * new interceptor on every call.
 */
public final class LoggingInterceptorProvider implements me<px> {
  private final NetworkModule module;

  public LoggingInterceptorProvider(NetworkModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public px a() {    return provideLoggingInterceptor();
  }

  public static me<px> create(NetworkModule module) {
    return new LoggingInterceptorProvider(module);
  }

  /** Proxies {@link NetworkModule#provideLoggingInterceptor()}. */
  public px provideLoggingInterceptor() {
    return mf.a(
        module.provideLoggingInterceptor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
