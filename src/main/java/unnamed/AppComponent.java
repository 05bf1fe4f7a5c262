package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import pl.zenteno.android.main.MainActivity;
import pl.zenteno.android.mobeacon.ActivityMobeacon;
import pl.zenteno.android.mobeacon.BeaconNotificationActivity;
import pl.zenteno.android.smartpush.SmartJobService;
import pl.zenteno.android.smartpush.SmartNotificationActionActivity;
import pl.zenteno.android.smartpush.SmartPush;

/**
 * Keeps one binding per dependency and hands them to the member injectors; each inject overload
 * forwards to its matching injector.
 */
public final class AppComponent implements AppInjector {
  private mg<Context> context;
  private mg<fr> gson;
  private mg<px> loggingInterceptor;
  private mg<File> cacheDir;
  private mg<mo> cache;
  private mg<nj> okHttpClient;
  private mg<vf.a> retrofitBuilder;
  private mg<SmartPushApi> smartPushApi;
  private mg<MobeaconService> mobeaconApi;
  private mg<SharedPreferences> preferences;
  private mg<PushSettings> pushStorage;
  private mc<SmartJobService> smartJobServiceInjector;
  private mg<MobeaconApi> beaconRepository;
  private mc<MainActivity> mainActivityInjector;
  private mc<SmartPush> smartPushInjector;
  private mc<SmartNotificationActionActivity> smartNotificationInjector;
  private mc<BeaconApplication> beaconReceiverInjector;
  private mc<ActivityMobeacon> mobeaconActivityInjector;
  private mc<BeaconNotificationActivity> beaconNotificationInjector;

  /**
   * Reached only through Builder.build, which has already supplied every module.
   */
  private AppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each binding is created after the bindings it takes as arguments, so context
   * comes first and the injectors come last. pushStorage, beaconRepository and the injectors are
   * used as created, without md.a.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.context = md.a(ContextProvider.create(builder.contextModule));

    this.gson = md.a(GsonProvider.create(builder.jsonModule));

    this.loggingInterceptor =
        md.a(LoggingInterceptorProvider.create(builder.networkModule));

    // cacheDir needs the context binding, and cache in turn needs cacheDir.
    this.cacheDir =
        md.a(CacheDirProvider.create(builder.networkModule, context));

    this.cache =
        md.a(
            CacheProvider.create(
                builder.networkModule, cacheDir));

    this.okHttpClient =
        md.a(
            OkHttpClientProvider.create(
                builder.networkModule, loggingInterceptor, cache));

    // smartPushApi and mobeaconApi are both built from this one retrofitBuilder binding.
    this.retrofitBuilder =
        md.a(
            RetrofitBuilderProvider.create(
                builder.networkModule, okHttpClient, gson));

    this.smartPushApi =
        md.a(
            SmartPushApiProvider.create(
                builder.networkModule, retrofitBuilder));

    this.mobeaconApi =
        md.a(
            MobeaconApiProvider.create(
                builder.networkModule, retrofitBuilder));

    // builder.preferencesModule is always a new PreferencesModule, because Builder has no setter
    // for it and build() fills it in.
    this.preferences =
        md.a(
            PreferencesProvider.create(
                builder.preferencesModule, context));

    // pushStorage needs smartPushApi, preferences and gson, so all three must exist before this
    // line.
    this.pushStorage = PushStorageProvider.create(smartPushApi, preferences, gson);

    this.smartJobServiceInjector =
        SmartJobServiceInjector.create(pushStorage, gson, preferences);

    // beaconRepository is shared by the main, mobeacon, notification and application injectors
    // below.
    this.beaconRepository =
        BeaconRepositoryProvider.create(
            mobeaconApi, preferences, gson, context);

    this.mainActivityInjector =
        MainActivityInjectorFactory.create(beaconRepository, preferences, gson);

    this.smartPushInjector = SmartPushMembersInjector.create(pushStorage, preferences);

    this.smartNotificationInjector = ActivityMembersInjector.create(pushStorage);

    this.beaconReceiverInjector =
        ApplicationMembersInjector.create(beaconRepository, preferences, gson);

    this.mobeaconActivityInjector =
        ActivityMobeaconInjectorFactory.create(beaconRepository, preferences);

    this.beaconNotificationInjector =
        BeaconNotificationActivityMembersInjector.create(beaconRepository);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityInjector.a(mainActivity);
  }

  @Override
  public void inject(ActivityMobeacon mobeaconActivity) {
    mobeaconActivityInjector.a(mobeaconActivity);
  }

  @Override
  public void inject(BeaconNotificationActivity beaconNotificationActivity) {
    beaconNotificationInjector.a(beaconNotificationActivity);
  }

  @Override
  public void inject(SmartJobService smartJobService) {
    smartJobServiceInjector.a(smartJobService);
  }

  @Override
  public void inject(SmartNotificationActionActivity smartNotificationActionActivity) {
    smartNotificationInjector.a(smartNotificationActionActivity);
  }

  @Override
  public void inject(SmartPush smartPush) {
    smartPushInjector.a(smartPush);
  }

  @Override
  public void inject(BeaconApplication beaconReceiver) {
    beaconReceiverInjector.a(beaconReceiver);
  }

  /**
   * Only contextModule is required. build() supplies default JSON, network and preferences modules
   * when they are not set.
   */
  public static final class Builder {
    private ContextModule contextModule;
    private JsonModule jsonModule;
    private NetworkModule networkModule;
    private PreferencesModule preferencesModule;

    private Builder() {
    }

    public Builder setJsonModule(JsonModule jsonModule) {
      this.jsonModule = mf.a(jsonModule);
      return this;
    }

    public Builder setNetworkModule(NetworkModule networkModule) {
      this.networkModule = mf.a(networkModule);
      return this;
    }

    public Builder setContextModule(ContextModule contextModule) {
      this.contextModule = mf.a(contextModule);
      return this;
    }

    /**
     * Throws IllegalStateException when setContextModule was never called.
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
