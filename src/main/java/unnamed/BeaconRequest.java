/*
 * Adds a beacon's major, minor and distance to the base request fields, and the copy constructor
 * starts from a filled base. BeaconPrefs stores major and minor as the key of the last found
 * beacon.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class BeaconRequest extends BaseRequest {

    @SerializedName("major")
    private int major;
    @SerializedName("minor")
    private int minor;
    @SerializedName("distance")
    private double distance;

    public BeaconRequest() {}

    public BeaconRequest(BaseRequest request) {
        super(request);
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMajor() {
        return major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getMinor() {
        return minor;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
