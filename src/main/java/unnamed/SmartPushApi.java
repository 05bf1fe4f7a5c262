package unnamed;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Smart-push server calls. Each call posts its map as form fields; PushSettings fills the map with
 * app_id and device_id plus call-specific entries.
 */
public interface SmartPushApi {
    @FormUrlEncoded
    @POST("/push/register")
    Observable<ResponseBody> register(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/push/pending")
    Observable<List<ClickResponse>> fetchPushes(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/push/click")
    Observable<ResponseBody> postClick(@FieldMap Map<String, String> params);
}
