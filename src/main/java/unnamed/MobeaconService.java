package unnamed;

import java.util.Map;

/**
 * Each call posts its map as form fields to the path given in ApiPath. The map carries login and
 * pass plus call-specific entries.
 */
public interface MobeaconService {
    @FormUrlEncoded
    @ApiPath(name = "/clickCounter.php")
    Observable<ClickResponse> postClicks(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @ApiPath(name = "/beacon_push_region.php")
    Observable<PushMessage> fetchPushMessage(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @ApiPath(name = "/beacon_uuids.php")
    Observable<ScanSettings> fetchUuids(@FieldMap Map<String, String> params);
}
