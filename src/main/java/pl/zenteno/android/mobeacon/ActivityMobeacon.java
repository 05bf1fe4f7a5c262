package pl.zenteno.android.mobeacon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;

import unnamed.InjectorHolder;

/**
 * Lets the user switch beacon notifications on or off. The state lives in the SDK's preferences;
 * the application reads it when it starts, so a change takes effect at the next start.
 */
public class ActivityMobeacon extends Activity {
    static final String PREFERENCES = "pl.zenteno.android.mobeacon.APP_PREFERENCES";
    static final String PREFERENCES_ENABLED = "pl.zenteno.android.mobeacon.ENABLED";

    public SharedPreferences prefs;

    /**
     * On unless the user switched it off.
     */
    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(PREFERENCES_ENABLED, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectorHolder.getInjector(this).inject(this);

        CheckBox enabled = new CheckBox(this);
        enabled.setText("Mobeacon");
        enabled.setChecked(prefs.getBoolean(PREFERENCES_ENABLED, true));
        enabled.setOnCheckedChangeListener((button, isChecked) ->
                prefs.edit().putBoolean(PREFERENCES_ENABLED, isChecked).apply());
        setContentView(enabled);
    }
}
