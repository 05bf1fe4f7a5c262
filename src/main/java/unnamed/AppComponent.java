/*
 * Builds the app's object graph by hand and injects it into activities, a service and the
 * application object. Builder collects four modules, filling in defaults for all but the required
 * ContextModule. The constructor then runs initialize, which wraps each module method in a Factory
 * and chains the factories: context feeds the cache directory and preferences, the cache and
 * logging interceptor feed the OkHttp client, and the client plus Gson feed a Retrofit builder
 * that yields both API services. Each inject method hands its target to a MembersInjector, which
 * pulls values from these providers at that moment.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import pl.zenteno.android.pogoda3.MainActivity;
import pl.zenteno.android.mobeacon.ActivityMobeacon;
import pl.zenteno.android.mobeacon.BeaconNotificationActivity;
import pl.zenteno.android.smartpush.SmartJobService;
import pl.zenteno.android.smartpush.SmartNotificationActionActivity;
import pl.zenteno.android.smartpush.SmartPush;
import com.google.gson.Gson;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

public final class AppComponent implements AppInjector {
  /**
   * Each provider and injector field is assigned exactly once, in initialize, and never
   * reassigned; memoized ones hand every caller the same instance for the life of this component.
   */
  private Provider<Context> context;
  private Provider<Gson> gson;
  private Provider<HttpLoggingInterceptor> loggingInterceptor;
  private Provider<File> cacheDir;
  private Provider<Cache> cache;
  private Provider<OkHttpClient> okHttpClient;
  private Provider<Retrofit.Builder> retrofitBuilder;
  private Provider<SmartPushApi> smartPushApi;
  private Provider<MobeaconService> mobeaconApi;
  private Provider<SharedPreferences> preferences;
  private Provider<PushSettings> pushStorage;
  private MembersInjector<SmartJobService> smartJobServiceInjector;
  private Provider<MobeaconApi> beaconRepository;
  private MembersInjector<MainActivity> mainActivityInjector;
  private MembersInjector<SmartPush> smartPushInjector;
  private MembersInjector<SmartNotificationActionActivity> smartNotificationInjector;
  private MembersInjector<BeaconApplication> beaconApplicationInjector;
  private MembersInjector<ActivityMobeacon> mobeaconActivityInjector;
  private MembersInjector<BeaconNotificationActivity> beaconNotificationInjector;

  /**
   * The constructor is private, so instances come only from Builder.build, which has already
   * filled in any missing module before initialize reads them.
   */
  private AppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Callers set modules on the returned Builder and then call build; the Builder's own constructor
   * is private, so this is its only source.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each binding is created after the bindings it takes as arguments, so context
   * comes first and the injectors come last. pushStorage, beaconRepository and the injectors are
   * used as created, without DoubleCheck.provider.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck.provider memoizes: the first get() calls the wrapped factory and later calls
    // return that same object, so the module's Context is fetched once.
    this.context = DoubleCheck.provider(ContextProvider.create(builder.contextModule));

    // Memoizing here means every consumer of gson shares one Gson with the DateTime adapter, even
    // though JsonModule builds a fresh one per call.
    this.gson = DoubleCheck.provider(GsonProvider.create(builder.jsonModule));

    this.loggingInterceptor =
        DoubleCheck.provider(LoggingInterceptorProvider.create(builder.networkModule));

    // If context were still unassigned at this point, null would be stored and the first get() on
    // cacheDir would throw NullPointerException.
    this.cacheDir =
        DoubleCheck.provider(CacheDirProvider.create(builder.networkModule, context));

    this.cache =
        DoubleCheck.provider(
            CacheProvider.create(
                builder.networkModule, cacheDir));

    // The client takes the memoized interceptor and Cache, so its 10 MiB disk cache object is
    // created once per component.
    this.okHttpClient =
        DoubleCheck.provider(
            OkHttpClientProvider.create(
                builder.networkModule, loggingInterceptor, cache));

    // Because this is memoized, smartPushApi and mobeaconApi below receive the same
    // Retrofit.Builder; each sets its base URL on it right before calling build, so each service
    // is built with the URL it set.
    this.retrofitBuilder =
        DoubleCheck.provider(
            RetrofitBuilderProvider.create(
                builder.networkModule, okHttpClient, gson));

    this.smartPushApi =
        DoubleCheck.provider(
            SmartPushApiProvider.create(
                builder.networkModule, retrofitBuilder));

    this.mobeaconApi =
        DoubleCheck.provider(
            MobeaconApiProvider.create(
                builder.networkModule, retrofitBuilder));

    // This always uses the PreferencesModule that build creates, since Builder offers no setter
    // for it.
    this.preferences =
        DoubleCheck.provider(
            PreferencesProvider.create(
                builder.preferencesModule, context));

    this.pushStorage = PushStorageProvider.create(smartPushApi, preferences, gson);

    this.smartJobServiceInjector =
        SmartJobServiceInjector.create(pushStorage, gson, preferences);

    this.beaconRepository =
        BeaconRepositoryProvider.create(
            mobeaconApi, preferences, gson, context);

    this.mainActivityInjector =
        MainActivityInjectorFactory.create(beaconRepository, preferences, gson);

    this.smartPushInjector = SmartPushMembersInjector.create(pushStorage, preferences);

    this.smartNotificationInjector = ActivityMembersInjector.create(pushStorage);

    this.beaconApplicationInjector =
        ApplicationMembersInjector.create(beaconRepository, preferences, gson);

    this.mobeaconActivityInjector =
        ActivityMobeaconInjectorFactory.create(beaconRepository, preferences);

    this.beaconNotificationInjector =
        BeaconNotificationActivityMembersInjector.create(beaconRepository);
  }

  /**
   * The injector reads its providers only now, so memoized bindings are created lazily on the
   * first injection that needs them, not during initialize.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(ActivityMobeacon mobeaconActivity) {
    mobeaconActivityInjector.injectMembers(mobeaconActivity);
  }

  @Override
  public void inject(BeaconNotificationActivity beaconNotificationActivity) {
    beaconNotificationInjector.injectMembers(beaconNotificationActivity);
  }

  @Override
  public void inject(SmartJobService smartJobService) {
    smartJobServiceInjector.injectMembers(smartJobService);
  }

  @Override
  public void inject(SmartNotificationActionActivity smartNotificationActionActivity) {
    smartNotificationInjector.injectMembers(smartNotificationActionActivity);
  }

  @Override
  public void inject(SmartPush smartPush) {
    smartPushInjector.injectMembers(smartPush);
  }

  @Override
  public void inject(BeaconApplication beaconApplication) {
    beaconApplicationInjector.injectMembers(beaconApplication);
  }

  /**
   * Each setter rejects null with NullPointerException through Preconditions.checkNotNull and
   * returns this for chaining.
   */
  public static final class Builder {
    private ContextModule contextModule;
    private JsonModule jsonModule;
    private NetworkModule networkModule;
    private PreferencesModule preferencesModule;

    private Builder() {
    }

    public Builder setJsonModule(JsonModule jsonModule) {
      this.jsonModule = Preconditions.checkNotNull(jsonModule);
      return this;
    }

    public Builder setNetworkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder setContextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    /**
     * ContextModule has no default because it carries the Android Context; without it, build
     * throws IllegalStateException naming that class. JsonModule, NetworkModule and
     * PreferencesModule fall back to new instances.
     */
    public AppInjector build() {      if (contextModule == null) {
        throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
      }
      if (jsonModule == null) {
        this.jsonModule = new JsonModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (preferencesModule == null) {
        this.preferencesModule = new PreferencesModule();
      }
      return new AppComponent(this);
    }
  }
}
