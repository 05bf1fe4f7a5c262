package unnamed;

import java.util.ArrayList;

/**
 * Scan timing and UUID list from the server. Every getter can return null when the reply omits
 * that field.
 */
public class ScanSettings {
    @JsonName(name = "scan_time")
    private Long scanTime;
    @JsonName(name = "break_time")
    private Long breakTime;
    @JsonName(name = "enlarged_break_time")
    private Long enlargedBreakTime;
    @JsonName(name = "no_beacons_found_period")
    private Long noBeaconsFoundPeriod;
    @JsonName(name = "uuids")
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
