/*
 * Keeps one process-wide AppInjector in a static field, built on the first request from the
 * application context of the Context passed in; later calls ignore their argument and return the
 * same injector.
 */
package unnamed;

import android.content.Context;

public class InjectorHolder {

    private static AppInjector injector;

    public static AppInjector getInjector(Context context){
        if (injector == null){
            initInjector(context.getApplicationContext());
        }
        return injector;
    }

    private static void initInjector(Context appContext) {
        injector = AppComponent.builder()
                .setContextModule(new ContextModule(appContext))
                .setJsonModule(new JsonModule())
                .setNetworkModule(new NetworkModule())
                .build();
    }
}
