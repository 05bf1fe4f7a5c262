package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with every beacon request. Each returns "" when the value can't be had.
 */
public class DeviceUtils {

    /**
     * No advertising-id service is part of this build, so no id can be had: always "".
     */
    public static String getAdvertisingId(Context context) {
        return "";
    }

    /**
     * "wifi", "mobile", "other" for any other network, or "none" when offline.
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    /**
     * Only with READ_PHONE_STATE granted; newer systems refuse it to ordinary apps, which gives "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephony == null ? null : telephony.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The operator code is MCC (3 digits) followed by MNC (2 or 3 digits), e.g. "26001".
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        if (operator == null || operator.length() < 4) {
            return new NetworkInfo("", "");
        }
        return new NetworkInfo(operator.substring(0, 3), operator.substring(3));
    }
}
