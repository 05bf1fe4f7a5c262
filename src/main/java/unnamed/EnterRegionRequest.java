/*
 * Adds a did_enter_region string to the base request fields and can start from a filled base
 * request through the copy constructor.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class EnterRegionRequest extends BaseRequest  {
    @SerializedName("did_enter_region")
    private String didEnterRegion;

    public EnterRegionRequest() {}

    public EnterRegionRequest(BaseRequest request) {
        super(request);
    }

    public void setDidEnterRegion(String didEnterRegion) {
        this.didEnterRegion = didEnterRegion;
    }
}
