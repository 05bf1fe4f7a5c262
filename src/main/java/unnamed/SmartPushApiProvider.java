package unnamed;

/**
 * Supplies smartPushApi from NetworkModule.provideSmartPushApi and reads retrofitBuilder on each
 * call. MobeaconApiProvider uses this same binding.
 */
public final class SmartPushApiProvider implements me<SmartPushApi> {
  private final NetworkModule module;
  private final mg<vf.a> retrofitBuilder;

  public SmartPushApiProvider(NetworkModule module, mg<vf.a> retrofitBuilder) {
    assert module != null;
    this.module = module;
    assert retrofitBuilder != null;
    this.retrofitBuilder = retrofitBuilder;
  }

  @Override
  public SmartPushApi a() {    return provideSmartPushApi();
  }

  public static me<SmartPushApi> create(
      NetworkModule module, mg<vf.a> retrofitBuilder) {
    return new SmartPushApiProvider(module, retrofitBuilder);
  }

  /** Proxies {@link NetworkModule#provideSmartPushApi(vf.a)}. */
  public SmartPushApi provideSmartPushApi() {
    return mf.a(
        module.provideSmartPushApi(retrofitBuilder.a()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
