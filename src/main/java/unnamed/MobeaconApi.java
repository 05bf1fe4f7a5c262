/*
 * Sends the app's three form posts through MobeaconService, each with login and pass fields and
 * subscribed on the RxJava io scheduler, and handles their results. Click batches share one
 * saved-clicks preference string: a failed send merges the batch into it, and a successful send
 * removes that batch's clicks from it, so unsent clicks stay stored until a later send succeeds. A
 * push response shows a notification and then records the beacon as last found. fetchUuids hands
 * its results straight to the caller's callbacks. No observeOn is set, so every callback runs on
 * an io thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MobeaconApi {
    public static final String TAG = Logger.withPrefix("MobeaconApi");

    private Gson gson;
    private Context context;
    private SharedPreferences prefs;
    private MobeaconService service;

    public MobeaconApi(MobeaconService service, SharedPreferences prefs, Gson gson, Context context) {
        this.gson = gson;
        this.context = context;
        this.prefs = prefs;
        this.service = service;
    }

    /**
     * Reads the stored clicks (default ""), merges the failed batch into them and writes the union
     * back, so repeated failures add up instead of overwriting each other.
     */
    private void saveClickForLater(String requestData, Throwable error) {
        Logger.logDebug(TAG, "sendClickToServer onErrorResponse: " + error);
        String savedClicks = prefs.getString("pl.zenteno.android.mobeacon.PREFERENCES_NOTIFICATION_SAVED_CLICKS", "");
        requestData = BeaconPrefs.mergeClickSets(savedClicks, requestData);

        prefs.edit()
                .putString("pl.zenteno.android.mobeacon.PREFERENCES_NOTIFICATION_SAVED_CLICKS", requestData)
                .apply();

        Logger.logDebug(TAG, "sendClickToServer save clicks to send later: " + requestData);
    }

    private static void logError(Throwable error) {
        Logger.logDebug(TAG, "onError: " + error);
    }

    /**
     * The notification is started before the beacon is saved. A failure while saving, such as a
     * request that is not a BeaconRequest, is therefore only logged and does not stop the
     * notification.
     */
    private void onNotificationResponse(BaseRequest request, PushMessage response) {
        Logger.logDebug(TAG, "onResponse: " + request.getUuid());
        try {
            new NotificationSender(context, response).sendNotificationAsync();
            BeaconPrefs.saveLastFoundBeacon(context, gson, request);
        } catch (Exception e) {
            Logger.logDebug(TAG, "onResponse Exception: " + e.toString());
        }
    }

    private void onClickResponse(String requestData, ClickResponse response) {
        Logger.logDebug(TAG, "postClick onResponse: " + response);
        // Only the clicks of this batch are dropped; clicks saved meanwhile by a failed batch stay.
        // With none left, storing null removes the key.
        Set<SavedClick> unsent = SavedClick.parseAll(prefs.getString("pl.zenteno.android.mobeacon.PREFERENCES_NOTIFICATION_SAVED_CLICKS", ""));
        unsent.removeAll(SavedClick.parseAll(requestData));
        StringBuilder builder = new StringBuilder();
        for (SavedClick click : unsent) {
            builder.append(click.serialize());
        }
        prefs.edit()
                .putString("pl.zenteno.android.mobeacon.PREFERENCES_NOTIFICATION_SAVED_CLICKS", unsent.isEmpty() ? null : builder.toString())
                .apply();
    }

    /**
     * On failure the batch is kept by saveClickForLater. On success the batch's clicks are cleared.
     */
    public Subscription sendClicks(String requestData){
        // requestData is the concatenated serialized clicks. It is sent unchanged as the clicks
        // field and reused on either outcome to update the saved set.
        Map<String, String> params = new HashMap<>();
        params.put("login", "beacon");
        params.put("pass", "YOUR_API_PASSWORD");
        params.put("clicks", requestData);

        // The returned Subscription lets the caller unsubscribe. Both callbacks capture
        // requestData, so each acts on exactly this batch.
        return service.postClicks(params)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> onClickResponse(requestData, response), error -> saveClickForLater(requestData, error));
    }

    public Subscription sendBeaconData(BaseRequest request) {
        Map<String, String> params = new HashMap<>();
        params.put("login", "beacon");
        params.put("pass", "YOUR_API_PASSWORD");
        // Gson.toJson(Object) serializes by runtime class, so a BeaconRequest also sends major,
        // minor and distance, and an EnterRegionRequest sends its region flag.
        params.put("data", gson.toJson(request));

        // Errors are only logged; unlike clicks, a failed beacon post is not kept for a later
        // retry.
        return service.fetchPushMessage(params)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> onNotificationResponse(request, response), error -> logError(error));
    }

    public Subscription fetchUuids(Action1<ScanSettings> onSuccess, Action1<Throwable> onError) {
        Map<String, String> params = new HashMap<>();
        params.put("login", "beacon");
        params.put("pass", "YOUR_API_PASSWORD");

        // Only login and pass are sent. The ScanSettings result and any error go straight to the
        // caller's callbacks on the io thread.
        return service.fetchUuids(params)
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }
}
