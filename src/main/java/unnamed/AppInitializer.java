package unnamed;

import android.content.Context;

/**
 * The one-time start-up initialisation MainActivity asks for. The only library here that needs it
 * on a device is joda-time (its time-zone data), and the joda-time jar used here carries that
 * data itself; EventBus, the injector and the typefaces set themselves up on first use. So
 * nothing is left to do.
 */
public class AppInitializer {

    public static void initialize(Context context) {
    }
}
