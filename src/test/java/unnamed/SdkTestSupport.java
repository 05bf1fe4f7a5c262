package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Test support for the SDK tests: a fresh graph per test, waiting for the io threads, and what the stub server received. */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /** InjectorHolder keeps one graph per process; each Robolectric test is a new process with a new Application. */
    public static void resetInjector() throws Exception {
        Field injector = InjectorHolder.class.getDeclaredField("injector");
        injector.setAccessible(true);
        injector.set(null, null);
    }

    /** Polls up to 10 s (counted in tries: Robolectric may fake the clock), idling the main looper between tries. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int tries = 0; tries < 200; tries++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** What the stub server received of one kind (beacon, clicks, push-register, push-click), oldest first. */
    public static JsonArray received(String kind) {
        try (InputStreamReader in = new InputStreamReader(
                new URL("http://127.0.0.1:18089/received/" + kind).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The received requests of one kind whose field equals value. */
    public static JsonArray receivedWith(String kind, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement each : received(kind)) {
            JsonElement got = each.getAsJsonObject().get(field);
            if (got != null && got.getAsString().equals(value)) {
                found.add(each);
            }
        }
        return found;
    }
}
