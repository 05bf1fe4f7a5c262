package unnamed;

/**
 * Supplies retrofitBuilder from NetworkModule.provideRetrofitBuilder and reads the okHttpClient
 * and gson bindings on each call. Both API providers receive this binding.
 */
public final class RetrofitBuilderProvider implements me<vf.a> {
  private final NetworkModule module;
  private final mg<nj> okHttpClient;
  private final mg<fr> gson;

  public RetrofitBuilderProvider(
      NetworkModule module, mg<nj> okHttpClient, mg<fr> gson) {
    assert module != null;
    this.module = module;
    assert okHttpClient != null;
    this.okHttpClient = okHttpClient;
    assert gson != null;
    this.gson = gson;
  }

  @Override
  public vf.a a() {    return provideRetrofitBuilder();
  }

  public static me<vf.a> create(
      NetworkModule module, mg<nj> okHttpClient, mg<fr> gson) {
    return new RetrofitBuilderProvider(module, okHttpClient, gson);
  }

  /**
   * Proxies {@link NetworkModule#provideRetrofitBuilder(nj, fr)}.
   */
  public vf.a provideRetrofitBuilder() {
    return mf.a(
        module.provideRetrofitBuilder(okHttpClient.a(), gson.a()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
