/*
 * Builds a new Gson on each call, with JodaDateTimeConverter registered as the type adapter for
 * Joda DateTime.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;

public class JsonModule {

    public Gson provideGson() {
        return new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new JodaDateTimeConverter())
                .create();
    }

}
