package unnamed;

/**
 * Supplies mobeaconApi from NetworkModule.provideMobeaconApi and reads the retrofitBuilder value
 * on each call. AppComponent gives SmartPushApiProvider that same binding.
 */
public final class MobeaconApiProvider implements me<MobeaconService> {
  private final NetworkModule module;
  private final mg<vf.a> retrofitBuilder;

  public MobeaconApiProvider(NetworkModule module, mg<vf.a> retrofitBuilder) {
    assert module != null;
    this.module = module;
    assert retrofitBuilder != null;
    this.retrofitBuilder = retrofitBuilder;
  }

  @Override
  public MobeaconService a() {    return provideMobeaconApi();
  }

  public static me<MobeaconService> create(
      NetworkModule module, mg<vf.a> retrofitBuilder) {
    return new MobeaconApiProvider(module, retrofitBuilder);
  }

  /** Proxies {@link NetworkModule#provideMobeaconApi(vf.a)}. */
  public MobeaconService provideMobeaconApi() {
    return mf.a(
        module.provideMobeaconApi(retrofitBuilder.a()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
