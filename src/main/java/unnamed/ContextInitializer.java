package unnamed;

import android.content.Context;
import android.support.multidex.MultiDex;

/**
 * What the application needs once its base context is attached: the secondary dex files installed
 * (a no-op where the runtime loads them itself).
 */
public class ContextInitializer {
    public static void init(Context context) {
        MultiDex.install(context);
    }
}
