package unnamed;

import org.joda.time.DateTime;

public class JsonModule {

    /**
     * Registers JodaDateTimeConverter as the handler for DateTime values.
     */
    public fr provideGson() {
        return new fs()
                .a(DateTime.class, new JodaDateTimeConverter())
                .a();
    }

}
