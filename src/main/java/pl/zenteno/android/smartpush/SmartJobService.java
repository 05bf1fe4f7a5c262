package pl.zenteno.android.smartpush;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

import unnamed.ClickResponse;
import unnamed.InjectorHolder;
import unnamed.PushSettings;
import unnamed.SmartLog;
import unnamed.SmartNotifier;
import unnamed.SmartShortcut;

/**
 * Fetches the pending pushes in the background and hands each on: one with a shortcut name
 * becomes a home-screen shortcut, any other a notification.
 */
public class SmartJobService extends JobService {
    private static final String TAG = SmartLog.tagFor("SmartJobService");

    public PushSettings pushSettings;
    public Gson serializer;
    public SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        InjectorHolder.getInjector(this).inject(this);
    }

    /**
     * Nothing to fetch until SmartPush has kept an id; otherwise the work goes on off the main
     * thread and ends with jobFinished.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        if (prefs.getString(PushSettings.PREFERENCES_APP_ID, null) == null) {
            return false;
        }
        pushSettings.fetchPushes(pushes -> {
            handOn(pushes);
            jobFinished(params, false);
        }, error -> {
            SmartLog.error(TAG, "fetchPushes onError: " + error);
            jobFinished(params, false);
        });
        return true;
    }

    private void handOn(List<ClickResponse> pushes) {
        if (pushes == null) {
            return;
        }
        for (ClickResponse push : pushes) {
            SmartLog.info(TAG, "push: " + serializer.toJson(push));
            if (push.getShortcutName() != null) {
                SmartShortcut.create(this, push);
            } else {
                SmartNotifier.show(this, push);
            }
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
