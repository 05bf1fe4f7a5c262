/*
 * Application class that, when the feature is enabled, scans for beacons, reports them to a remote
 * API and changes scan timing to match how recently beacons were seen. onCreate loads scan periods
 * from SharedPreferences, starts a one-time location lookup through Google Play services, binds to
 * the AltBeacon service and sets up a wildcard region bootstrap. When the service connects,
 * onBeaconServiceConnect fetches UUIDs and scan settings, and handleUuidResponse stores them and
 * starts ranging one region per UUID. Enter and exit callbacks send region requests, while ranging
 * callbacks report the closest beacon, post a BeaconSighting on EventBus and switch between the
 * normal and enlarged break period. Each request carries the device, location and battery data
 * gathered by buildBaseRequest.
 */
package unnamed;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import pl.zenteno.android.mobeacon.ActivityMobeacon;

public class BeaconApplication extends MultiDexApplication implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, BeaconConsumer, RangeNotifier, BootstrapNotifier {
    private static final String logTag = Logger.withPrefix("ApplicationMobeacon");

    /**
     * Left package-private so ApplicationMembersInjector can assign these three fields during
     * onCreate.
     */
    MobeaconApi apiService;
    SharedPreferences prefs;
    Gson gson;


    private BeaconManager beaconManager;
    private GoogleApiClient googleApiClient;

    /**
     * Boxed periods in milliseconds; they stay null until onCreate loads them, which happens only
     * when the feature is enabled.
     */
    private Long scanPeriod;
    private Long brakePeriod;
    private Long enlargedBrakePeriod;
    private Long noBeaconsPeriod;
    /**
     * Mirrors the was_scan_period_enlarged preference; didRangeBeaconsInRegion reloads it from
     * prefs on every call.
     */
    private boolean scanPeriodEnlarged = false;
    private RegionBootstrap serverRegionBootstrap;
    /**
     * Time of the last non-empty ranging result; onCreate sets it to the start time so the
     * no-beacons timer counts from launch.
     */
    private long lastBeaconTime = 0;

    private BroadcastReceiver batteryReceiver;
    private BatteryStatus batteryStatus;

    /**
     * One region per server UUID, rebuilt by handleUuidResponse; it stays empty until the first
     * successful fetch.
     */
    ArrayList<Region> monitoredRegions = new ArrayList<>();

    private String deviceId = "";
    /**
     * Sent unchanged in each request until onConnected stores a real fix.
     */
    private double latitude = 400;
    private double longitude = 400;

    /**
     * Static, so a value set through setDeveloperId goes into every BaseRequest built afterwards
     * by any instance.
     */
    public static String developerId = "200";

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection runs before the enabled check, so apiService, prefs and gson are set
        // even when the feature is off. The scan defaults below read prefs, so injection must come
        // first.
        InjectorHolder.getInjector(this).inject(this);
        // When the feature is disabled, onCreate stops here, so no scanning, binding or location
        // lookup starts and the period fields stay null.
        if (!ActivityMobeacon.isEnabled(getApplicationContext())) {
            return;
        }
        registerBatteryStatusReceiver();
        beaconManager = BeaconManager.getInstanceForApplication(this);
        registerBeaconParsers();
        // Each value falls back to its default when the key is missing. For example, on a first
        // run the scan lasts 10000 ms with a 120000 ms break, and storeScanConfig later overwrites
        // these keys with server values.
        scanPeriod = prefs.getLong("pl.zenteno.android.mobeacon.SCAN_PERIOD", 10000L); //defaults
        brakePeriod = prefs.getLong("pl.zenteno.android.mobeacon.BRAKE_PERIOD", 120000L);
        enlargedBrakePeriod = prefs.getLong("pl.zenteno.android.mobeacon.ENLARGED_BRAKE_PERIOD", 3600000L);
        noBeaconsPeriod = prefs.getLong("pl.zenteno.android.mobeacon.NO_BEACONS_FOUND_PERIOD", 1800000L);
        setScanPeriods(scanPeriod, brakePeriod);

        // Starts the no-beacons timer, so with the default 1800000 ms the enlarged break can begin
        // no sooner than 30 minutes after launch.
        lastBeaconTime = System.currentTimeMillis();

        // The advertising id is written from its own thread, so onCreate does not wait for it, and
        // requests built before it finishes carry the initial empty deviceId.
        new Thread() {
            @Override
            public void run() {
                deviceId = DeviceUtils.getAdvertisingId(getApplicationContext());
            }
        }.start();

        connectGoogleApi();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, this tells the beacon library not to use the Android L scanning
            // APIs.
            BeaconManager.setAndroidLScanningDisabled(true);
        }
        try {
            // Binding is asynchronous; the UUID fetch in onBeaconServiceConnect runs only after
            // the service connects, and a failure here is only logged.
            beaconManager.bind(this);
        } catch (Exception ex) {
            Logger.logError(logTag, "Exception beaconManager.updateScanPeriods() exception: " + ex.toString());
        }
        // wake up the app when an beacon is seen
        Logger.logDebug(logTag, "setting up background monitoring for beacons and power saving");

        // Constructing the power saver is enough for the beacon library to switch to background
        // mode automatically; the reference itself is not kept.
        BackgroundPowerSaver backgroundPowerSaver = new BackgroundPowerSaver(this);

        // A region with all three identifiers null matches any beacon; its unique id is the bare
        // package name, which differs from the numbered ids that handleUuidResponse builds.
        Region wildcardRegion = new Region(getApplicationContext().getPackageName(),
                null, null, null);
        // The bootstrap starts monitoring the wildcard region and calls didEnterRegion and
        // didExitRegion on this application.
        RegionBootstrap regionBootstrap = new RegionBootstrap(this, wildcardRegion);
        // The periods set above are always the normal ones, so the enlarged flag of the last run is
        // cleared before it is restored.
        prefs.edit().putBoolean("pl.zenteno.android.mobeacon.was_scan_period_enlarged", false).apply();
        scanPeriodEnlarged = prefs.getBoolean("pl.zenteno.android.mobeacon.was_scan_period_enlarged", false);
    }

    /**
     * Builds the fields shared by beacon and region requests from the device, network, screen,
     * locale, last known location and battery state, with beaconName as the uuid.
     */
    private BaseRequest buildBaseRequest(String beaconName) {

        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setUuid(beaconName);
        baseRequest.setDeveloperId(developerId);

        String connectionType = DeviceUtils.getConnectionType(getApplicationContext());

        String androidSDK = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String androidVersion = android.os.Build.VERSION.RELEASE;
        String devManufacture = android.os.Build.MANUFACTURER;
        String devModel = android.os.Build.MODEL;
        String platform = "android";
        String appName = getApplicationContext().getPackageName();

        String imei = DeviceUtils.getImei(getApplicationContext());

        NetworkInfo networkInfo = DeviceUtils.getNetworkInfo(getApplicationContext());
        String mcc = networkInfo.getMcc();
        String mnc = networkInfo.getMnc();

        String screenSize = BeaconPrefs.getDeviceScreenType(getApplicationContext());
        String phoneLanguage = Locale.getDefault().getLanguage();

        String advertisingId = deviceId; //we want updated advertising id-on instalation it would be ""

        baseRequest.setConnectionType(connectionType);
        baseRequest.setAndroidVersion(androidVersion);
        baseRequest.setAndroidSDK(androidSDK);
        baseRequest.setDevManufacture(devManufacture);
        baseRequest.setDevModel(devModel);
        baseRequest.setPlatform(platform);
        baseRequest.setAppName(appName);
        baseRequest.setImei(imei);
        baseRequest.setAdvertisingId(advertisingId);
        baseRequest.setLatitude(latitude);
        baseRequest.setLongitude(longitude);
        baseRequest.setMcc(mcc);
        baseRequest.setMnc(mnc);
        baseRequest.setMobileDeviceType(screenSize);
        baseRequest.setPhoneLanguage(phoneLanguage);


        // If no battery broadcast has been delivered yet, a default BatteryStatus is created and
        // kept, so the battery fields are never read from null.
        if (batteryStatus == null) {
            batteryStatus = new BatteryStatus();
        }
        baseRequest.setBatteryScale(String.valueOf(batteryStatus.getScale()));
        baseRequest.setBatteryLevel(String.valueOf(batteryStatus.getLevel()));
        baseRequest.setBatteryCharging(String.valueOf(batteryStatus.getChargingStatus()));

        Logger.logDebug(logTag, "getBaseRequestData is JAR false");
        Logger.logDebug(logTag, "getBaseRequestData: " + baseRequest.toString());

        return baseRequest;
    }


    /*
    * Wait scanTime X e.g. 5s, then wait breakTime X e.g. 60s
    * */
    private void setScanPeriods(long scanTime, long breakTime) {
        // The same pair applies in foreground and background. Callers in didRangeBeaconsInRegion
        // follow it with updateScanPeriods to push the new values to a running scan.
        beaconManager.setForegroundScanPeriod(scanTime);
        beaconManager.setForegroundBetweenScanPeriod(breakTime);
        beaconManager.setBackgroundScanPeriod(scanTime);
        beaconManager.setBackgroundBetweenScanPeriod(breakTime);
    }

    private static void onUuidError(Throwable throwable) {
        Logger.logError(logTag, "getUUIDToMonitor onError: " + throwable);
    }

    /**
     * Writes the static field, so it affects requests from any later buildBaseRequest call.
     */
    public static void setDeveloperId(String developerId) {
        BeaconApplication.developerId = developerId;
    }

    private void sendBeaconRequest(final Beacon closestBeacon) {

        // The battery receiver's onReceive is dispatched later on the main thread rather than
        // inside registerReceiver, so this request carries battery values from an earlier delivery
        // or the defaults.
        registerBatteryStatusReceiver();

        BeaconRequest beaconRequest = null;

        // The uppercased first identifier becomes the request uuid, so lowercase and uppercase
        // forms of a UUID give the same value.
        String beaconName = closestBeacon.getId1().toString().toUpperCase();

        BaseRequest baseRequest = buildBaseRequest(beaconName);
        beaconRequest = new BeaconRequest(baseRequest);

        // The second and third identifiers are read as integers for major and minor, and the
        // distance is the library's estimate.
        int major = closestBeacon.getId2().toInt();
        int minor = closestBeacon.getId3().toInt();
        double distance = closestBeacon.getDistance();


        beaconRequest.setMajor(major);
        beaconRequest.setMinor(minor);
        beaconRequest.setDistance(distance);

        if (batteryStatus == null) {
            batteryStatus = new BatteryStatus();
        }
        // The battery fields go onto the beacon request itself as well as onto the BaseRequest
        // passed to its constructor.
        beaconRequest.setBatteryScale(String.valueOf(batteryStatus.getScale()));
        beaconRequest.setBatteryLevel(String.valueOf(batteryStatus.getLevel()));
        beaconRequest.setBatteryCharging(String.valueOf(batteryStatus.getChargingStatus()));
        apiService.sendBeaconData(beaconRequest);

    }

    @Override
    public void attachBaseContext(Context context) {
        // ContextInitializer.init runs here because attachBaseContext comes before onCreate in the
        // Application lifecycle.
        super.attachBaseContext(context);

        ContextInitializer.init(this);
    }

    /**
     * Keeps the server settings in memory and in SharedPreferences, so the next onCreate starts
     * with them instead of the defaults; each key is applied in its own edit.
     */
    private void storeScanConfig(ScanSettings scanSettings) {
        scanPeriod = scanSettings.getScanTime();
        brakePeriod = scanSettings.getBreakTime();
        enlargedBrakePeriod = scanSettings.getEnlargedBreakTime();
        prefs.edit().putLong("pl.zenteno.android.mobeacon.SCAN_PERIOD", scanPeriod).apply();
        prefs.edit().putLong("pl.zenteno.android.mobeacon.BRAKE_PERIOD", brakePeriod).apply();
        prefs.edit().putLong("pl.zenteno.android.mobeacon.ENLARGED_BRAKE_PERIOD", enlargedBrakePeriod).apply();

        // noBeaconsPeriod is updated only when it has already been loaded, which onCreate does
        // before it binds the service that leads here.
        if (noBeaconsPeriod != null) {
            noBeaconsPeriod = scanSettings.getNoBeaconsFoundPeriod();
            prefs.edit().putLong("pl.zenteno.android.mobeacon.NO_BEACONS_FOUND_PERIOD", noBeaconsPeriod).apply();
        }
    }

    private void registerBeaconParsers() {
        // Two parsers are registered; the second layout is the first with one more term appended,
        // so beacons of either layout are decoded.
        beaconManager.getBeaconParsers().add(new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        beaconManager.getBeaconParsers().add(new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

    }
    /**
     * Handles the server reply: stores the scan settings, starts ranging one region per UUID,
     * applies the normal periods and replaces the bootstrap over those regions.
     */
    private void handleUuidResponse(ScanSettings scanSettings) {
        Logger.logDebug(logTag, "getUUIDToMonitor onResponse: " + scanSettings);

        //bind the listeners for entering regions
        monitoredRegions = new ArrayList<>();
        int no = 0;
        if (scanSettings != null) {
            try {
                storeScanConfig(scanSettings);
                ArrayList<String> uuidList = scanSettings.getUuids();
                if (uuidList != null && !uuidList.isEmpty()) {

                    for (String beaconMonitoringId : uuidList) {
                        try {
                            // no++ is evaluated before Identifier.parse, so a UUID that fails to
                            // parse still uses up a number. For example, with three UUIDs where
                            // the second is bad, the ids are package+"0" and package+"2".
                            Region region = new Region(getApplicationContext().getPackageName() + no++,
                                    Identifier.parse(beaconMonitoringId.toUpperCase()), null, null);
                            monitoredRegions.add(region);
                            beaconManager.startRangingBeaconsInRegion(region);
                            Logger.logDebug(logTag, "onBeaconServiceConnect, start ranging region: "+ beaconMonitoringId);
                        } catch (Exception e) {
                            Logger.logError(logTag, "onBeaconServiceConnect startRangingBeaconsInRegion exception: " +
                                    beaconMonitoringId + "\nexception: " + e.toString());
                        }
                    }
                    // This runs only for a non-empty list; with a null or empty list the settings
                    // are stored, but periods and the bootstrap stay unchanged.
                    setScanPeriods(scanSettings.getScanTime(), scanSettings.getBreakTime());
                    // The old bootstrap is disabled before the new one is created, so only one
                    // monitors the server regions.
                    if (serverRegionBootstrap != null) serverRegionBootstrap.disable();
                    serverRegionBootstrap = new RegionBootstrap(this, monitoredRegions);

                }
            } catch (Exception e) {
                Logger.logError(logTag, "getUUIDToMonitor onResponse exception: " + e.toString());
            }
        }
    }

    private void connectGoogleApi() {
        boolean location = true;
        // From API 23 on, both fine and coarse location must be granted at runtime, and if either
        // is missing no client is built. Below that, the client is always built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED)) {
                location = false;
            }
        }
        if (location) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // connect is asynchronous; the result arrives in onConnected or onConnectionFailed.
            googleApiClient.connect();
        }
    }

    private void registerBatteryStatusReceiver() {
        Logger.logDebug(logTag, "registerBatteryStatusReceiver");
        // A one-shot receiver that unregisters itself after the first delivery. Each call replaces
        // batteryReceiver with a new instance, once the one it replaces is unregistered.
        unregisterBatteryStatusReceiver();
        // Each call builds a new anonymous receiver, and onReceive writes the outer batteryStatus
        // field through BeaconApplication.this.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each extra falls back to -1 when it is missing, so an intent without a level
                // gives a level of -1.
                int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean isUsbCharge = status == BatteryManager.BATTERY_PLUGGED_USB;
                boolean isAcCharge = status == BatteryManager.BATTERY_PLUGGED_AC;
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                // 0 = not charging, 1 = AC, 2 = USB
                int chargingStatus = 0;
                if (isAcCharge)
                    chargingStatus = 1;
                if (isUsbCharge)
                    chargingStatus = 2;
                BeaconApplication.this.batteryStatus = new BatteryStatus(scale, level, chargingStatus);

                Logger.logDebug(logTag, "registerBatteryStatusReceiver batteryStatus: " + BeaconApplication.this.batteryStatus.toString());
                unregisterBatteryStatusReceiver();
            }
        };
        IntentFilter batteryStatusFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryStatusFilter);
    }

    private void unregisterBatteryStatusReceiver() {
        Logger.logDebug(logTag, "unregisterBatteryStatusReceiver");
        try {
            // A receiver that has already unregistered itself in onReceive is still referenced
            // here, and unregistering it again throws; the empty catch absorbs that.
            if (batteryReceiver != null) unregisterReceiver(batteryReceiver);
        } catch (Exception e) {

        }
    }


    @Override
    public void onBeaconServiceConnect() {
        Logger.logDebug(logTag, "onBeaconServiceConnect");

        // The enabled flag is checked again here, and scan settings are fetched only when it is
        // on; the result goes to handleUuidResponse and any error is only logged.
        if (ActivityMobeacon.isEnabled(getApplicationContext())) {
            Logger.logDebug(logTag, "onBeaconServiceConnect getUUIDToMonitor");
            apiService.fetchUuids( scanSettings -> handleUuidResponse(scanSettings), throwable -> onUuidError(throwable));
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The method returns only when both permissions are denied, so having either one is enough
        // to read the last location.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getLastLocation returns a cached fix, which can be null; then latitude and longitude
        // keep their previous values.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation == null) {
            Logger.logDebug(logTag, "onConnected location is NULL");
        } else {
            Logger.logDebug(logTag, "onConnected location= " + lastLocation.toString());
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
        }

        // The client is disconnected after one read, so the location is looked up once per
        // onCreate.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended or failed connection is simply dropped and never retried, and the location
        // fields keep their previous values.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void didEnterRegion(Region region) {
        // This refreshes battery data for later requests, since delivery is asynchronous.
        registerBatteryStatusReceiver();
        Identifier identifier = region.getId1();
        Logger.logDebug(logTag, "didEnterRegion regionBootstrap identifier: " + identifier);

        // The wildcard region has a null first identifier, so entering it sends no request; only
        // server regions are reported, with "1" meaning enter.
        if (identifier != null) {
            BaseRequest baseRequest = buildBaseRequest(identifier.toString().toUpperCase());
            EnterRegionRequest enterRegionRequest = new EnterRegionRequest(baseRequest);
            enterRegionRequest.setDidEnterRegion("1");
            apiService.sendBeaconData(enterRegionRequest);
        }
        // Ranging results for every region go to didRangeBeaconsInRegion.
        beaconManager.setRangeNotifier(this);
        // Before the first successful UUID fetch the list is empty, so an early entry only sends
        // the request above.
        if (!monitoredRegions.isEmpty()) {
            for (Region r : monitoredRegions) {
                try {
                    Logger.logDebug(logTag, "didEnterRegion, start ranging region: "+ r.getId1().toString());
                    beaconManager.startRangingBeaconsInRegion(r);
                } catch (RemoteException e) {
                    Logger.logError(logTag, "didEnterRegion startRangingBeaconsInRegion exception: " +
                        r.getId1().toString() + "\n exception: " + e.toString());
                }
            }

            // The bootstrap made before is disabled first, so only one monitors these regions.
            if (serverRegionBootstrap != null) serverRegionBootstrap.disable();
            serverRegionBootstrap = new RegionBootstrap(this, monitoredRegions);

        }
    }

    @Override
    public void didExitRegion(Region region) {
        // Same as didEnterRegion but sends "0"; no ranging or bootstrap change happens on exit.
        registerBatteryStatusReceiver();
        Identifier identifier = region.getId1();
        Logger.logDebug(logTag, "didExitRegion regionBootstrap identifier: " + identifier);
        if (identifier != null) {
            BaseRequest baseRequest = buildBaseRequest(identifier.toString().toUpperCase());
            EnterRegionRequest enterRegionRequest = new EnterRegionRequest(baseRequest);
            enterRegionRequest.setDidEnterRegion("0");

            apiService.sendBeaconData(enterRegionRequest);
        }
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {

    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
        Logger.logDebug(logTag, "didRangeBeaconsInRegion: region.identifier: " + region.getId1().toString());
        // The flag is read from prefs on each callback, so a value written by an earlier process
        // is picked up here.
        scanPeriodEnlarged = prefs.getBoolean("pl.zenteno.android.mobeacon.was_scan_period_enlarged", false);


        if (collection.size() > 0) {
            // Any non-empty result resets the no-beacons timer.
            lastBeaconTime = System.currentTimeMillis();
            int i = 1;
            for (Beacon b : collection) {
                Logger.logDebug(logTag, "IN BG: " + i + ": id2: " + b.getId2() + ",distance: " + b.getDistance());
                i++;
            }

            ArrayList<Beacon> list = new ArrayList<>(collection);


            //get the closest beacon
            Beacon closestBeacon = list.get(0);
            // A linear scan keeps the first of several beacons at the same distance. For example,
            // with distances 3.2, 1.5 and 1.5 the beacon at index 1 is chosen.
            for (int j = 1; j < list.size(); j++) {
                Beacon nextBeacon = list.get(j);
                if (closestBeacon.getDistance() > nextBeacon.getDistance()) {
                    closestBeacon = nextBeacon;
                }
            }

            if (closestBeacon != null) {
                // A request is sent when this beacon differs from the last one found, or when it
                // is the same beacon and hasLastFoundBeaconExpired returns true.
                if (BeaconPrefs.isLastFoundBeacon(getApplicationContext(), gson, closestBeacon)) {
                    if (BeaconPrefs.hasLastFoundBeaconExpired(getApplicationContext())) {
                        //it is same as previous beacon, time has passed so send another notification from server
                        Logger.logDebug(logTag, "It is same as previous beacon, time has passed so send another notification from server");

                        sendBeaconRequest(closestBeacon);

                    } else {
                        //is it the same as previous beacon? if yes, then do nothing
                        Logger.logDebug(logTag, "It is same beacon, but time has not yet passed, do nothing");
                    }
                } else {
                    //it's another beacon, send different notification
                    sendBeaconRequest(closestBeacon);
                    Logger.logDebug(logTag, "It's another beacon, send different notification");

                }
            } else {
                Logger.logDebug(logTag, "closestBeacon is null, do nothing");
            }
            // A sighting is posted for every ranging callback, with the beacon list or an empty
            // list, and it is tagged with the region's first identifier.
            final List<Beacon> currentSighting = list;
            final String beaconsId = region.getId1().toString();
            EventBus.getDefault().post(new BeaconSighting(beaconsId, currentSighting, DateTime.now()));
        } else {
            final List<Beacon> currentSighting = new ArrayList<>();
            final String beaconsId = region.getId1().toString();
            EventBus.getDefault().post(new BeaconSighting(beaconsId, currentSighting, DateTime.now()));
        }


        if (collection.size() == 0) {
            // Example with defaults: the last beacon was seen at time T, and an empty result after
            // T+1800001 ms switches the break from 120000 ms to the 3600000 ms enlarged break.
            if (lastBeaconTime + noBeaconsPeriod < System.currentTimeMillis()) {
                if (!scanPeriodEnlarged) {
                    setScanPeriods(scanPeriod, enlargedBrakePeriod);
                    Logger.logDebug(logTag, "no beacons in last 5 mins, make scan interval bigger (to 10)");
                    try {
                        // The flag is set and persisted before updateScanPeriods, and reset in
                        // both places if that call throws, so the stored flag matches the periods
                        // that were applied.
                        scanPeriodEnlarged = true;
                        prefs.edit().putBoolean("pl.zenteno.android.mobeacon.was_scan_period_enlarged", true).apply();

                        beaconManager.updateScanPeriods();
                    } catch (RemoteException e) {
                        scanPeriodEnlarged = false;
                        prefs.edit().putBoolean("pl.zenteno.android.mobeacon.was_scan_period_enlarged", false).apply();

                        Logger.logError(logTag, "RemoteException while beaconManager.updateScanPeriods() exception: " + e.toString());
                    }
                }
            }
        } else {
            // The first non-empty result while enlarged restores the normal break. If
            // updateScanPeriods throws here, the flag still stays false.
            if (scanPeriodEnlarged && collection.size() > 0) {
                setScanPeriods(scanPeriod, brakePeriod);
                Logger.logDebug(logTag, "new beacons present, must reduce scan interval to 3");
                try {
                    scanPeriodEnlarged = false;
                    prefs.edit().putBoolean("pl.zenteno.android.mobeacon.was_scan_period_enlarged", false).apply();

                    beaconManager.updateScanPeriods();
                } catch (RemoteException e) {
                    Logger.logError(logTag, "RemoteException while beaconManager.updateScanPeriods() excetpion: " + e.toString());
                }
            }
        }
    }


    @Override
    public void onTerminate() {
        // The client may already be disconnected, or may be null when location permission was
        // missing; both cases are skipped.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onTerminate();
    }

}
