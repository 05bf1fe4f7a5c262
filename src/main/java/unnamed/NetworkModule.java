package unnamed;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class NetworkModule {

    private static void logInterceptor(String message) {
        SmartLog.info("interceptor>>", message);
    }


    public File provideCacheDirectory(Context context) {
        // Cache files go in an "okhttp_cache" subdirectory of the app's cache directory.
        return new File(context.getCacheDir(), "okhttp_cache");
    }

    public mo provideCache(File cacheDir) {
        // 10 * 1024 * 1024 = 10485760.
        int cacheSize = 10 * 1024 * 1024;
        return new mo(cacheDir, cacheSize);
    }

    public nj provideOkHttpClient(px loggingInterceptor,
                                            mo cache) {
        return new nj.a()
                .b(120, TimeUnit.SECONDS)
                .a(120, TimeUnit.SECONDS)
                .c(120, TimeUnit.SECONDS)
                .a(loggingInterceptor)
                .a(cache)
                .a();
    }

    /**
     * Each message goes to logInterceptor, which writes it through SmartLog with the
     * "interceptor>>" tag.
     */
    public px provideLoggingInterceptor() {
        px interceptor = new px(NetworkModule::logInterceptor);
        interceptor.a(px.a.NONE);
        return interceptor;
    }

    public SmartPushApi provideSmartPushApi(vf.a builder) {
        // Sets its own base address on the builder passed in just before building;
        // provideMobeaconApi does the same with a different address.
        builder.a("https://push-api.example");
        return builder.a().a(SmartPushApi.class);
    }

    public vf.a provideRetrofitBuilder(nj client, fr gson) {
        return new vf.a()
                .a(vq.a())
                .a(vr.a(gson))
                .a(client);

    }

    public MobeaconService provideMobeaconApi(vf.a builder) {
        builder.a("https://beacon-api.example");
        return builder.a().a(MobeaconService.class);
    }



}
