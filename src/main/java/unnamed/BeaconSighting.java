/*
 * Groups a UUID, a list of AltBeacon beacons and a Joda time for Gson under the keys UUID, beacons
 * and dateTime; the constructor keeps the list reference it is given.
 */
package unnamed;

import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.joda.time.DateTime;

import com.google.gson.annotations.SerializedName;

public class BeaconSighting {
    @SerializedName("UUID")
    private String uuid;
    @SerializedName("beacons")
    private List<Beacon> beacons;
    @SerializedName("dateTime")
    private DateTime dateTime;

    public BeaconSighting(String uuid, List<Beacon> beacons, DateTime dateTime) {
        this.uuid = uuid;
        this.beacons = beacons;
        this.dateTime = dateTime;
    }
}
