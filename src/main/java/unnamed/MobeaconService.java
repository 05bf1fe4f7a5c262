package unnamed;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Each call posts its map as form fields to the path given in POST. The map carries login and
 * pass plus call-specific entries.
 */
public interface MobeaconService {
    @FormUrlEncoded
    @POST("/clickCounter.php")
    Observable<ClickResponse> postClicks(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/beacon_push_region.php")
    Observable<PushMessage> fetchPushMessage(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/beacon_uuids.php")
    Observable<ScanSettings> fetchUuids(@FieldMap Map<String, String> params);
}
