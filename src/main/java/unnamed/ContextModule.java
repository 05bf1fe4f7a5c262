/*
 * Holds the Context given at construction and returns it unchanged; ContextProvider rejects a null
 * one.
 */
package unnamed;

import android.content.Context;

public class ContextModule {
    private Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    public Context getContext(){
        return this.context;
    }
}
