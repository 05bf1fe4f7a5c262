package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The about dialog of the settings page.
 */
public class DialogHelper {

    /**
     * Shows the app's name with the given version as the title and body as the message, with an
     * OK button. cancelable lets back and outside taps close it; the other arguments are not
     * shown by this dialog.
     */
    public static void showDialog(Activity activity, String title, String version, int type, boolean flag, boolean cancelable, String body, String extra) {
        new AlertDialog.Builder(activity)
                .setTitle(title + " " + version)
                .setMessage(body)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
