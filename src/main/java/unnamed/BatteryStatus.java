package unnamed;

/**
 * One battery reading. The no-argument form stands for "no reading yet" and holds -1 in every
 * field, as getIntExtra does for a missing extra. chargingStatus: 0 not charging, 1 AC, 2 USB.
 */
public class BatteryStatus {
    private int scale = -1;
    private int level = -1;
    private int chargingStatus = -1;

    public BatteryStatus() {}

    public BatteryStatus(int scale, int level, int chargingStatus) {
        this.scale = scale;
        this.level = level;
        this.chargingStatus = chargingStatus;
    }

    public int getScale() {
        return scale;
    }

    public int getLevel() {
        return level;
    }

    public int getChargingStatus() {
        return chargingStatus;
    }

    @Override
    public String toString() {
        return "BatteryStatus{scale=" + scale + ", level=" + level + ", chargingStatus=" + chargingStatus + '}';
    }
}
