package unnamed;

/**
 * Mobile country and network codes of the current operator; "" when there is none.
 */
public class NetworkInfo {
    private String mcc;
    private String mnc;

    public NetworkInfo(String mcc, String mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }
}
