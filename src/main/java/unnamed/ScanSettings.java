/*
 * Holds the scan timing values and UUID list returned by MobeaconService.fetchUuids, filled by
 * Gson. The boxed Long fields stay null when a key is missing, so callers must check them before
 * unboxing; getUuids returns the list itself.
 */
package unnamed;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class ScanSettings {
    @SerializedName("scan_time")
    private Long scanTime;
    @SerializedName("break_time")
    private Long breakTime;
    @SerializedName("enlarged_break_time")
    private Long enlargedBreakTime;
    @SerializedName("no_beacons_found_period")
    private Long noBeaconsFoundPeriod;
    @SerializedName("uuids")
    private ArrayList<String> uuids;

    public Long getNoBeaconsFoundPeriod() {
        return noBeaconsFoundPeriod;
    }

    public Long getScanTime() {
        return scanTime;
    }

    public Long getBreakTime() {
        return breakTime;
    }

    public Long getEnlargedBreakTime() {
        return enlargedBreakTime;
    }

    public ArrayList<String> getUuids() {
        return uuids;
    }
}
