/*
 * Creates the HTTP stack: a disk cache under the app's cache directory, an OkHttp client with that
 * cache and a logging interceptor, a Retrofit builder using Gson and RxJava adapters, and the two
 * API services built from it. Each provide method returns a new object on every call; any sharing
 * comes from the memoizing providers in AppComponent.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkModule {

    /**
     * Receives every line the interceptor logs and forwards it to SmartLog under a fixed tag.
     */
    private static void logInterceptor(String message) {
        SmartLog.info("interceptor>>", message);
    }


    public File provideCacheDirectory(Context context) {
        return new File(context.getCacheDir(), "okhttp_cache");
    }

    public Cache provideCache(File cacheDir) {
        // 10 * 1024 * 1024 = 10,485,760 bytes, the cache's maximum size.
        int cacheSize = 10 * 1024 * 1024;
        return new Cache(cacheDir, cacheSize);
    }

    public OkHttpClient provideOkHttpClient(HttpLoggingInterceptor loggingInterceptor,
                                            Cache cache) {
        return new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .cache(cache)
                .build();
    }

    public HttpLoggingInterceptor provideLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(NetworkModule::logInterceptor);
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return interceptor;
    }

    public SmartPushApi provideSmartPushApi(Retrofit.Builder builder) {
        // The base URL comes from the system property when it is set, and from the built-in
        // default otherwise; it is set just before build(), so the created Retrofit uses it.
        builder.baseUrl(System.getProperty("smartpush.api.url", "https://push-api.example"));
        return builder.build().create(SmartPushApi.class);
    }

    public Retrofit.Builder provideRetrofitBuilder(OkHttpClient client, Gson gson) {
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client);

    }

    public MobeaconService provideMobeaconApi(Retrofit.Builder builder) {
        // The same pattern as the push API, with its own property and default.
        builder.baseUrl(System.getProperty("mobeacon.api.url", "https://beacon-api.example"));
        return builder.build().create(MobeaconService.class);
    }



}
