package unnamed;

import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the gson binding by calling JsonModule.provideGson, which builds a new instance on each
 * get() call.
 */
public final class GsonProvider implements Factory<Gson> {
  private final JsonModule module;

  public GsonProvider(JsonModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {    return provideGson();
  }

  public static Factory<Gson> create(JsonModule module) {
    return new GsonProvider(module);
  }

  /** Proxies {@link JsonModule#provideGson()}. */
  public Gson provideGson() {
    return Preconditions.checkNotNull(
        module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
