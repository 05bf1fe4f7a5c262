package unnamed;

import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Smart-push state kept in the preferences (the app id SmartPush was given and this device's id)
 * and the server calls made with it. Every call runs off the calling thread.
 */
public class PushSettings {
    public static final String TAG = SmartLog.tagFor("PushSettings");
    public static final String PREFERENCES_APP_ID = "pl.zenteno.android.smartpush.APP_ID";
    private static final String PREFERENCES_DEVICE_ID = "pl.zenteno.android.smartpush.DEVICE_ID";

    private SmartPushApi api;
    private SharedPreferences prefs;
    private Gson gson;

    public PushSettings(SmartPushApi api, SharedPreferences prefs, Gson gson) {
        this.api = api;
        this.prefs = prefs;
        this.gson = gson;
    }

    /**
     * A random id made on first use and kept, so the server sees one device across restarts.
     */
    public String getDeviceId() {
        String deviceId = prefs.getString(PREFERENCES_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(PREFERENCES_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    private Map<String, String> baseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", prefs.getString(PREFERENCES_APP_ID, null));
        params.put("device_id", getDeviceId());
        return params;
    }

    private static void logError(Throwable error) {
        SmartLog.error(TAG, "onError: " + error);
    }

    /**
     * Registers this device under the app id SmartPush kept.
     */
    public Subscription register() {
        Map<String, String> params = baseParams();
        params.put("platform", "android");
        params.put("android_sdk", String.valueOf(Build.VERSION.SDK_INT));
        params.put("language", Locale.getDefault().getLanguage());

        return api.register(params)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> SmartLog.info(TAG, "registered: " + params.get("app_id")), error -> logError(error));
    }

    public Subscription fetchPushes(Action1<List<ClickResponse>> onSuccess, Action1<Throwable> onError) {
        return api.fetchPushes(baseParams())
                .subscribeOn(Schedulers.io())
                .doOnNext(pushes -> SmartLog.info(TAG, "pending: " + gson.toJson(pushes)))
                .subscribe(onSuccess, onError);
    }

    /**
     * source is "notification", "B1" or "B2" for a big-picture button, or "shortcut".
     */
    public Subscription reportClick(int campaignId, int clickType, String source) {
        Map<String, String> params = baseParams();
        params.put("campaign_id", String.valueOf(campaignId));
        params.put("click_type", String.valueOf(clickType));
        params.put("source", source);

        return api.postClick(params)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> SmartLog.info(TAG, "click sent: " + campaignId), error -> logError(error));
    }
}
