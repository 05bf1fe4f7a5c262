/*
 * Creates the SmartPushApi Retrofit interface by handing the Retrofit.Builder binding to
 * NetworkModule.provideSmartPushApi, which sets the push base URL and builds; a null result throws
 * NullPointerException. AppComponent memoizes this provider, so the interface is created once per
 * component, on the first get().
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class SmartPushApiProvider implements Factory<SmartPushApi> {
  private final NetworkModule module;
  private final Provider<Retrofit.Builder> retrofitBuilder;

  public SmartPushApiProvider(NetworkModule module, Provider<Retrofit.Builder> retrofitBuilder) {
    assert module != null;
    this.module = module;
    assert retrofitBuilder != null;
    this.retrofitBuilder = retrofitBuilder;
  }

  @Override
  public SmartPushApi get() {    return provideSmartPushApi();
  }

  public static Factory<SmartPushApi> create(
      NetworkModule module, Provider<Retrofit.Builder> retrofitBuilder) {
    return new SmartPushApiProvider(module, retrofitBuilder);
  }

  /** Proxies {@link NetworkModule#provideSmartPushApi(Retrofit.Builder)}. */
  public SmartPushApi provideSmartPushApi() {
    return Preconditions.checkNotNull(
        module.provideSmartPushApi(retrofitBuilder.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
