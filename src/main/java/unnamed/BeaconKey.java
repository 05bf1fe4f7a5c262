package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Major and minor of the last found beacon, kept in the preferences as JSON.
 */
public class BeaconKey {
    @SerializedName("major")
    private int major;
    @SerializedName("minor")
    private int minor;

    public BeaconKey(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
