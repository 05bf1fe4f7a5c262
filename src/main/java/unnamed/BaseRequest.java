/*
 * Collects device, network, app, battery and location values as strings for Gson to serialize
 * under the SerializedName keys. MobeaconApi.sendBeaconData sends the whole object as the JSON of
 * its data field. BeaconRequest and EnterRegionRequest extend it with event fields, and each can
 * start from an already filled base through the copy constructor. Coordinates are taken as doubles
 * and kept as their decimal strings.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Device, battery and location fields serialized by their SerializedName keys. Setters only store
 * values, and unset fields stay null.
 */
public class BaseRequest {
    /**
     * Battery values are kept as the strings given, with no check on their format or on level
     * against scale.
     */
    @SerializedName("batteryScale")
    private String batteryScale;
    @SerializedName("batteryLevel")
    private String batteryLevel;
    @SerializedName("batteryCharging")
    private String batteryCharging;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("imei")
    private String imei;
    @SerializedName("platform")
    private String platform;
    @SerializedName("phone_language")
    private String phoneLanguage;
    @SerializedName("connection_type")
    private String connectionType;
    /**
     * Mobile country and network codes are kept as strings, so a network code such as "01" keeps
     * its leading zero instead of becoming 1.
     */
    @SerializedName("mcc")
    private String mcc;
    @SerializedName("mnc")
    private String mnc;

    @SerializedName("dev_model")
    private String devModel;
    @SerializedName("dev_manufacture")
    private String devManufacture;
    @SerializedName("android_sdk")
    private String androidSDK;
    @SerializedName("android_version")
    private String androidVersion;
    @SerializedName("app_name")
    private String appName;
    @SerializedName("developer_id")
    private String developerId;
    @SerializedName("mobile_device_type")
    private String mobileDeviceType;
    /**
     * The JSON key is advertisingID while the field and its setter use other names; renaming the
     * field leaves the key unchanged, and only editing the annotation changes what the server
     * receives.
     */
    @SerializedName("advertisingID")
    private String googleAdvertisingId;
    /**
     * Both coordinates are held as strings, either set from doubles by the setters below or copied
     * from another request.
     */
    @SerializedName("lat")
    private String latitude;
    @SerializedName("lon")
    private String longitude;

    public BaseRequest() {}

    /**
     * Copies the fields listed below from the given request, one assignment each. Strings are
     * immutable, so later setter calls on either object do not affect the other. A null argument
     * throws NullPointerException on the first read.
     */
    public BaseRequest(BaseRequest request) {
        this.uuid = request.uuid;
        this.imei = request.imei;
        this.platform = request.platform;
        this.phoneLanguage = request.phoneLanguage;
        this.connectionType = request.connectionType;
        this.mcc = request.mcc;
        this.mnc = request.mnc;
        this.devModel = request.devModel;
        this.devManufacture = request.devManufacture;
        this.androidSDK = request.androidSDK;
        this.androidVersion = request.androidVersion;
        this.appName = request.appName;
        this.developerId = request.developerId;
        this.mobileDeviceType = request.mobileDeviceType;
        this.googleAdvertisingId = request.googleAdvertisingId;
        this.latitude = request.latitude;
        this.longitude = request.longitude;
    }

    /**
     * MobeaconApi reads this to log which request a push response belongs to.
     */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPhoneLanguage(String phoneLanguage) {
        this.phoneLanguage = phoneLanguage;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public void setDevManufacture(String devManufacture) {
        this.devManufacture = devManufacture;
    }

    public void setAndroidSDK(String androidSDK) {
        this.androidSDK = androidSDK;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public void setMobileDeviceType(String mobileDeviceType) {
        this.mobileDeviceType = mobileDeviceType;
    }

    public void setAdvertisingId(String googleAdvertisingId) {
        this.googleAdvertisingId = googleAdvertisingId;
    }

    /**
     * String.valueOf keeps Java's double text form: 52.2297 becomes "52.2297", but 0.00001 becomes
     * "1.0E-5" and NaN becomes "NaN", and that text is what the JSON carries.
     */
    public void setLatitude (double latitude) {
        this.latitude = String.valueOf(latitude);
    }


    public void setLongitude (double longitude) {
        this.longitude = String.valueOf(longitude);
    }

    public void setBatteryScale(String batteryScale) {
        this.batteryScale = batteryScale;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBatteryCharging(String batteryCharging) {
        this.batteryCharging = batteryCharging;
    }

    @Override
    public String toString() {
        // Lists every field, battery values included, and prints unset ones as 'null'; the uuid is
        // labelled UUID here, though its JSON key is uuid.
        return "BaseRequest{" +
                "UUID='" + uuid + '\'' +
                ", imei='" + imei + '\'' +
                ", platform='" + platform + '\'' +
                ", phoneLanguage='" + phoneLanguage + '\'' +
                ", connectionType='" + connectionType + '\'' +
                ", mcc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                ", devModel='" + devModel + '\'' +
                ", devManufacture='" + devManufacture + '\'' +
                ", androidSDK='" + androidSDK + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", appName='" + appName + '\'' +
                ", developerId='" + developerId + '\'' +
                ", mobileDeviceType='" + mobileDeviceType + '\'' +
                ", googleAdvertisingId='" + googleAdvertisingId + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", batteryScale='" + batteryScale + '\'' +
                ", batteryLevel='" + batteryLevel + '\'' +
                ", batteryCharging='" + batteryCharging + '\'' +
                '}';
    }
}
