/*
 * Builds the MobeaconService Retrofit interface from the Retrofit.Builder binding through
 * NetworkModule.provideMobeaconApi, rejecting a null result with NullPointerException. The builder
 * provider is read on every get(), so the module sets its base URL on whatever builder that
 * binding returns; in AppComponent that is the single memoized builder shared with SmartPushApi.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

public final class MobeaconApiProvider implements Factory<MobeaconService> {
  private final NetworkModule module;
  private final Provider<Retrofit.Builder> retrofitBuilder;

  public MobeaconApiProvider(NetworkModule module, Provider<Retrofit.Builder> retrofitBuilder) {
    assert module != null;
    this.module = module;
    assert retrofitBuilder != null;
    this.retrofitBuilder = retrofitBuilder;
  }

  @Override
  public MobeaconService get() {    return provideMobeaconApi();
  }

  public static Factory<MobeaconService> create(
      NetworkModule module, Provider<Retrofit.Builder> retrofitBuilder) {
    return new MobeaconApiProvider(module, retrofitBuilder);
  }

  /** Proxies {@link NetworkModule#provideMobeaconApi(Retrofit.Builder)}. */
  public MobeaconService provideMobeaconApi() {
    return Preconditions.checkNotNull(
        module.provideMobeaconApi(retrofitBuilder.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
