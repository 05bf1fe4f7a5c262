package unnamed;

/**
 * Supplies the gson binding by calling JsonModule.provideGson, which builds a new instance on each
 * a() call.
 */
public final class GsonProvider implements me<fr> {
  private final JsonModule module;

  public GsonProvider(JsonModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public fr a() {    return provideGson();
  }

  public static me<fr> create(JsonModule module) {
    return new GsonProvider(module);
  }

  /** Proxies {@link JsonModule#provideGson()}. */
  public fr provideGson() {
    return mf.a(
        module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
