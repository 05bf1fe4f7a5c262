package pl.zenteno.android.smartpush;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import unnamed.InjectorHolder;
import unnamed.PushSettings;

/**
 * Starts smart push: keeps the id it is given, registers the device under it and schedules
 * SmartJobService, which fetches and shows the pushes. Creating it again replaces the id and the
 * schedule.
 */
public class SmartPush {
    static final int JOB_ID = 18090;
    static final long FETCH_PERIOD = 15 * 60 * 1000L;

    public PushSettings pushSettings;
    public SharedPreferences sharedPreferences;
    private final String id;

    public SmartPush(Context context, String id) {
        InjectorHolder.getInjector(context).inject(this);
        this.id = id;
        sharedPreferences.edit().putString(PushSettings.PREFERENCES_APP_ID, id).apply();
        pushSettings.register();

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, SmartJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(FETCH_PERIOD)
                .build());
    }
}
