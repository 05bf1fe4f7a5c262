/*
 * Opens the app's SharedPreferences file under a fixed name in MODE_PRIVATE, so only this app can
 * read or write it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesModule {

    public SharedPreferences provideSharedPreferences(Context context) {
        return context.getSharedPreferences(
                "pl.zenteno.android.mobeacon.APP_PREFERENCES",
                Context.MODE_PRIVATE);
    }
}
