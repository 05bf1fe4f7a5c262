package unnamed;

/**
 * Supplies okHttpClient. Each call reads the loggingInterceptor and cache bindings first, then
 * passes both to NetworkModule.provideOkHttpClient.
 */
public final class OkHttpClientProvider implements me<nj> {
  private final NetworkModule module;
  private final mg<px> loggingInterceptor;
  private final mg<mo> cache;

  public OkHttpClientProvider(
      NetworkModule module,
      mg<px> loggingInterceptor,
      mg<mo> cache) {
    assert module != null;
    this.module = module;
    assert loggingInterceptor != null;
    this.loggingInterceptor = loggingInterceptor;
    assert cache != null;
    this.cache = cache;
  }

  @Override
  public nj a() {    return provideOkHttpClient();
  }

  public static me<nj> create(
      NetworkModule module,
      mg<px> loggingInterceptor,
      mg<mo> cache) {
    return new OkHttpClientProvider(module, loggingInterceptor, cache);
  }

  /** Proxies {@link NetworkModule#provideOkHttpClient(px, mo)}. */
  public nj provideOkHttpClient() {
    return mf.a(
        module.provideOkHttpClient(loggingInterceptor.a(), cache.a()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
