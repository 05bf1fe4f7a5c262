/*
 * Supplies a Retrofit.Builder already set up with the OkHttp client, a Gson converter and an
 * RxJava call adapter, by passing both bindings to NetworkModule; a null result throws
 * NullPointerException. The builder has no base URL yet, and each API provider sets one before
 * building. Because AppComponent memoizes this binding, both API providers share the same builder
 * object.
 */
package unnamed;

import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class RetrofitBuilderProvider implements Factory<Retrofit.Builder> {
  private final NetworkModule module;
  private final Provider<OkHttpClient> okHttpClient;
  private final Provider<Gson> gson;

  public RetrofitBuilderProvider(
      NetworkModule module, Provider<OkHttpClient> okHttpClient, Provider<Gson> gson) {
    assert module != null;
    this.module = module;
    assert okHttpClient != null;
    this.okHttpClient = okHttpClient;
    assert gson != null;
    this.gson = gson;
  }

  @Override
  public Retrofit.Builder get() {    return provideRetrofitBuilder();
  }

  public static Factory<Retrofit.Builder> create(
      NetworkModule module, Provider<OkHttpClient> okHttpClient, Provider<Gson> gson) {
    return new RetrofitBuilderProvider(module, okHttpClient, gson);
  }

  /**
   * Proxies {@link NetworkModule#provideRetrofitBuilder(OkHttpClient, Gson)}.
   */
  public Retrofit.Builder provideRetrofitBuilder() {
    return Preconditions.checkNotNull(
        module.provideRetrofitBuilder(okHttpClient.get(), gson.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
