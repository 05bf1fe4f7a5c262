/*
 * Hosts a seven-page weather ViewPager whose header title and icon follow the selected page, plus
 * a popup menu that jumps to any page. Forecast, map, user-report and message data are fetched on
 * AsyncTasks and stored as JSON strings in the default shared preferences, which the header and
 * the home-screen widget then read. Public methods such as fetchWeatherForecast, getPrefs and
 * applySkinId give other code access to this state. Coordinates are taken from the network
 * location provider on each resume and kept as strings for the user-report request. onCreate must
 * run initViews before initDrawerMenu, and both before applySkinId, because each uses fields the
 * earlier step sets.
 */
package pl.zenteno.android.pogoda3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.zenteno.android.smartpush.SmartPush;
import pl.mobisky.android.mad.sdk.AdManager;

import unnamed.ActionItem;
import unnamed.ActionPopupWindow;
import unnamed.AdInfo;
import net.danlew.android.joda.JodaTimeAndroid;
import unnamed.CityWeather;
import unnamed.FavoritesFragment;
import unnamed.ForecastListFragment;
import unnamed.LongTermFragment;
import unnamed.MessagesFragment;
import unnamed.PolandMapFragment;
import unnamed.SkinResources;
import unnamed.UserMeteoFragment;
import unnamed.WeatherSettingsFragment;
import unnamed.WeatherUtils;

public class MainActivity extends FragmentActivity {

    private RelativeLayout mainLayout;
    private RelativeLayout headerLayout;
    private RelativeLayout menuLayout;

    private TextView titleText;
    private TextView cityText;
    private TextView forecastText;
    private ImageView iconImage;

    private Typeface lightTypeface;
    private Typeface regularTypeface;
    private SharedPreferences prefs;

    /**
     * Index of the shown pager page, 0 to 6, in the order ForecastPagerAdapter builds them;
     * onCreate replaces this initial value with 0 or 3 before onResume reads it.
     */
    private int currentPage = 7;
    /**
     * Index into every SkinResources array; initViews reads the stored skin from preferences with
     * 1 as the default, and the applySkin methods change this field without writing it back to
     * preferences.
     */
    private int skinId = 0;

    /**
     * Shared by ForecastTask and by callers of setProgressDialog; ForecastTask dismisses whichever
     * dialog is held here when it finishes.
     */
    private ProgressDialog progressDialog;
    private ActionPopupWindow actionPopupWindow;
    private ViewPager pager;
    private ForecastPagerAdapter pagerAdapter;

    /**
     * Decimal degrees as text from String.valueOf, such as "52.2297"; onResume resets both to "0",
     * and they stay "0" when the permission is missing or no fix is available.
     */
    private String latitude;
    private String longitude;
    private LocationManager locationManager;
    /**
     * Non-null only while a network update request is registered; cleared once the first fix is
     * stored, or on pause.
     */
    private LocationListener locationListener;

    /**
     * Time in milliseconds of the back press that showed the exit toast; the starting value 0
     * makes the first press always show the toast.
     */
    private long lastBackPressTime;
    private Toast exitToast;

    private InputMethodManager imm;

    /**
     * Created only on runs after the first, so the listener callback checks it for null before
     * use.
     */
    private AdManager mobiSkyAdManager = null;

    private InterstitialAd interstitialAd;

    private FragmentManager fragmentManager = null;

    /*-----------------------------------------------------------------------------------*/
    /*----------------------------------------------------- LOCATION */

    private void getLocation(Context ctx) {
        // Fills latitude and longitude at once from the last cached network fix, then asks for one
        // fresh fix. Without the coarse location permission it does nothing, leaving the "0"
        // values that onResume set.
        WeatherUtils.logDebug("Main->", "getLocation");

        int ret = ctx.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, ctx.getPackageName());
        if (ret != PackageManager.PERMISSION_GRANTED) {
            // does not have permission
        } else {
            // has permission
            this.locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            // Null when the provider has no cached fix; the coordinates then stay "0" until
            // onLocationChanged delivers one.
            Location lastKnownLocation = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastKnownLocation != null) {
                longitude = String.valueOf(lastKnownLocation.getLongitude());
                latitude = String.valueOf(lastKnownLocation.getLatitude());
                WeatherUtils.logDebug("Main->", "getLocation lastKnownLocation: " + lastKnownLocation.toString());
            }
            // Exceptions from the provider calls are logged, and any coordinates taken from the
            // cached fix are kept.
            try {
                boolean isNetworkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (isNetworkEnabled) {
                    // A new listener is made on each call, so removeUpdates acts on a listener
                    // that was never registered. The 0 ms and 0 m arguments ask for updates as
                    // often as the provider sends them.
                    locationListener = new LocationUpdateListener();
                    this.locationManager.removeUpdates(locationListener);
                    this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                }
            } catch (Exception e) {
                WeatherUtils.logMessage("e", "Main->", "getLocation exception: " + e.toString());
            }
        }
    } // getLocation

    /**
     * Stores the fix and unregisters the listener, so each getLocation call takes at most one
     * update; a later fix needs another getLocation call, which each onResume makes.
     */
    private void setLocationDisableListener(Location loc) {
        longitude = String.valueOf(loc.getLongitude());
        latitude = String.valueOf(loc.getLatitude());
        WeatherUtils.logDebug("Main->", "setLocationDisableListener location: " + loc.toString());

        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * Read by UsersWeatherTask on its background thread; the value may still be "0" or the cached
     * one if no fresh fix has arrived.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /*-----------------------------------------------------------------------------------*/
    /*----------------------------------------------------- PAGE */

    private void switchView(int currentPage) {
        // Pops every back-stack entry first, so any fragment added on top of the pager is removed
        // before the page changes. Pages 0 to 6 each set the pager item, the title and the header
        // icon; only page 0 also refreshes the city and date text. Any other value only pops the
        // stack and resets the background.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mainLayout.setBackgroundResource(SkinResources.pageBackgrounds[skinId]);

        WeatherUtils.logDebug("Main->", "switchView to: " + currentPage);
        switch (currentPage) {
            case 0:
                // When the item actually changes, the pager's onPageSelected calls switchView
                // again with the same page; that nested setCurrentItem changes nothing, so no
                // further callback follows.
                pager.setCurrentItem(currentPage);
                titleText.setText(R.string.action_actual_forecast);
                iconImage.setImageResource(SkinResources.forecastIcons[skinId]);
                updateWeatherView();
                break;

            case 1:
                pager.setCurrentItem(currentPage);
                titleText.setText(R.string.action_long_term_forecast);
                iconImage.setImageResource(SkinResources.longTermIcons[skinId]);
                break;

            case 2:
                pager.setCurrentItem(currentPage);
                titleText.setText(R.string.action_map);
                iconImage.setImageResource(SkinResources.mapIcons[skinId]);
                break;

            case 3:
                pager.setCurrentItem(currentPage);
                titleText.setText(R.string.action_favorities);
                iconImage.setImageResource(SkinResources.favoritesIcons[skinId]);
                break;

            case 4:
                pager.setCurrentItem(currentPage);
                titleText.setText(R.string.action_messages);
                iconImage.setImageResource(SkinResources.alertsIcons[skinId]);
                break;

            case 5:
                pager.setCurrentItem(currentPage);
                titleText.setText(R.string.action_present_weather);
                iconImage.setImageResource(SkinResources.usersWeatherIcons[skinId]);
                break;

            case 6:
                pager.setCurrentItem(currentPage);
                titleText.setText(R.string.action_settings);
                iconImage.setImageResource(SkinResources.settingsIcons[skinId]);
                break;
        }
    } // switchView

    /**
     * Called after a new forecast is stored, so the header shows page 0 with the new city and
     * date.
     */
    public void showFirstPage() {
        currentPage = 0;
        switchView(currentPage);
    }

    /*-----------------------------------------------------------------------------------*/
    /*----------------------------------------------------- TASKS */

    class MapWeatherTask extends AsyncTask<Void, Void, Void> {

        /**
         * The fetched object is written to preferences inside doInBackground, so commit's blocking
         * disk write runs off the main thread; a null fetch leaves the stored JSON unchanged.
         */
        JSONObject mapWeather;

        private MapWeatherTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            this.mapWeather = WeatherUtils.fetchSettingsObject(getApplicationContext());
            if (this.mapWeather != null) {
                prefs.edit().putString("prefs_map_weather_forecast_json", this.mapWeather.toString()).commit();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    } // MapWeatherTask

    class UsersWeatherTask extends AsyncTask<String, Void, Void> {
        JSONArray usersWeather;
        boolean isMessagesRequest = false;

        private UsersWeatherTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // A first argument of "1" marks a messages request; any other value makes the result
            // count as user weather. The flag is set here on the worker thread and read later in
            // onPostExecute.
            if (params[0].equals("1")) {
                isMessagesRequest = true;
            }
            // Coordinates are read when the task runs, so they may still be "0" if no fix has
            // arrived since onResume.
            usersWeather = WeatherUtils.fetchLocationArray(getApplicationContext(),
                    MainActivity.this.getLatitude(),
                    MainActivity.this.getLongitude(),
                    params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only a messages result refreshes the widget; a null result leaves both stored arrays
            // untouched.
            if (usersWeather != null) {
                if (isMessagesRequest) {
                    prefs.edit().putString("prefs_messages_json", usersWeather.toString()).commit();
                    updateWidget();
                } else {
                    prefs.edit().putString("prefs_users_weather_json", usersWeather.toString()).commit();
                }
            }
        }
    } // UsersWeatherTask

    /**
     * params are the city then its province. The result is stored and page 0 is shown only when the
     * fetch returned an object, but the dialog is dismissed and the widget refreshed either way.
     */
    class ForecastTask extends AsyncTask<String, Void, Void> {

        JSONObject forecast;

        private ForecastTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // Both the city and the province must be passed, because the call reads params[0] and
            // params[1].
            this.forecast = WeatherUtils.fetchQueryObject(getApplicationContext(), params[0], params[1]);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (this.forecast != null) {
                prefs.edit().putString("prefs_weather_forecast_json", this.forecast.toString()).commit();
                showFirstPage();
            }

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // Runs even after a failed fetch, so the widget redraws from whatever forecast was
            // stored before.
            updateWidget();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and cancelable. Storing it in the shared field lets onPostExecute
            // dismiss it. Because no cancel listener is given, backing out of the dialog only
            // closes it and does not stop the task.
            progressDialog = ProgressDialog.show(MainActivity.this, "",
                    getString(R.string.action_progress), true, true);

        }
    } // ForecastTask

    /*-----------------------------------------------------------------------------------*/
    /*----------------------------------------------------- HELPERS */

    private void initViews() {
        // Must run after setContentView, since it looks up views in that layout. The fragment
        // manager is taken first because both the adapter and switchView use it.
        this.fragmentManager = getSupportFragmentManager();
        this.mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        this.headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);

        this.imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        this.pagerAdapter = new ForecastPagerAdapter(this.fragmentManager);
        this.pager = (ViewPager) findViewById(R.id.forecastPagerId);
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both swipes and setCurrentItem calls arrive here, keeping currentPage and the
                // header in step with the pager.
                currentPage = position;
                switchView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // skinId still holds its initial 0 at this point; the applySkinId call at the end of
        // onCreate applies the skin read from preferences below.
        mainLayout.setBackgroundResource(SkinResources.pageBackgrounds[skinId]);
        headerLayout.setBackgroundResource(SkinResources.headerBackgrounds[skinId]);

        this.titleText = (TextView) findViewById(R.id.forecast_title_id);
        this.cityText = (TextView) findViewById(R.id.forecast_city_id);
        this.forecastText = (TextView) findViewById(R.id.forecast_date_id);

        this.iconImage = (ImageView) findViewById(R.id.forecast_title_icon_id);
        this.iconImage.setImageResource(SkinResources.forecastIcons[skinId]);

        this.lightTypeface = WeatherUtils.getTypeface(getApplicationContext(), "Roboto-Light.ttf");
        this.regularTypeface = WeatherUtils.getTypeface(getApplicationContext(), "Roboto-Regular.ttf");
        titleText.setTypeface(this.lightTypeface);
        forecastText.setTypeface(this.lightTypeface);
        cityText.setTypeface(this.regularTypeface);

        titleText.setTextColor(getResources().getColor(SkinResources.titleColors[skinId]));

        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to skin 1 when no skin has been stored.
        this.skinId = this.prefs.getInt("prefs_skin_id", 1);

        lastBackPressTime = 0;

        this.pager.setAdapter(this.pagerAdapter);
    } // initViews

    /**
     * Rebuilds a CityWeather from the stored forecast JSON and shows its date; a missing or
     * unparsable string leaves the date text unchanged. The city comes from "prefs_actual_city"
     * upper-cased with the default locale, for example "gdańsk" becomes "GDAŃSK", and is blank
     * when nothing is stored.
     */
    @SuppressLint("DefaultLocale")
    private void updateWeatherView() {
        CityWeather cityWeather;
        String forecastJson = this.prefs.getString("prefs_weather_forecast_json", null);
        if (forecastJson != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(forecastJson);
                cityWeather = new CityWeather(json);
            } catch (JSONException e) {
                WeatherUtils.logMessage("e", "Main->", "onResume jsonError: " + e.toString());
                cityWeather = null;
            }
            if (cityWeather != null) {
                forecastText.setText(cityWeather.getDate());
            }
        }
        cityText.setText(this.prefs.getString("prefs_actual_city", "").toUpperCase());
    } // updateWeatherView

    public int getSkinId() {
        return this.skinId;
    }

    // applies the skin while the settings page is shown
    public void applySkinIdOnSettingsPage(int skinId) {
        // Same as applySkinId except for the header icon, which shows the settings icon instead of
        // the forecast icon; the popup menu icons follow the new skin as well.
        this.skinId = skinId;
        mainLayout.setBackgroundResource(SkinResources.pageBackgrounds[skinId]);
        titleText.setTextColor(getResources().getColor(SkinResources.titleColors[skinId]));
        headerLayout.setBackgroundResource(SkinResources.headerBackgrounds[skinId]);
        iconImage.setImageResource(SkinResources.settingsIcons[skinId]);

        actionPopupWindow.updateIcons(skinId);
    } // applySkinIdOnSettingsPage

    /**
     * Called at the end of onCreate to apply the skin read in initViews. It uses
     * actionPopupWindow, so initDrawerMenu must have run first.
     */
    public void applySkinId(int skinId) {
        this.skinId = skinId;
        mainLayout.setBackgroundResource(SkinResources.pageBackgrounds[skinId]);
        titleText.setTextColor(getResources().getColor(SkinResources.titleColors[skinId]));
        headerLayout.setBackgroundResource(SkinResources.headerBackgrounds[skinId]);
        iconImage.setImageResource(SkinResources.forecastIcons[skinId]);

        actionPopupWindow.updateIcons(skinId);
    } // applySkinId

    public void setProgressDialog(ProgressDialog dialog) {
        this.progressDialog = dialog;
    }

    public ProgressDialog getProgressDialog() {
        return this.progressDialog;
    }

    public Typeface getLightTypeface() {
        return this.lightTypeface;
    }

    public Typeface getRegularTypeface() {
        return this.regularTypeface;
    }

    public SharedPreferences getPrefs() {
        return this.prefs;
    }

    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to WeatherWidgetProvider carrying the
     * ids of all its placed widgets; when none are placed, the id array is empty.
     */
    public void updateWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName componentName = new ComponentName(this, WeatherWidgetProvider.class);
        Intent appWidgetIntent = new Intent(MainActivity.this, WeatherWidgetProvider.class);
        appWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        appWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager.getAppWidgetIds(componentName));
        sendBroadcast(appWidgetIntent);
    } // updateWidget

    /**
     * Starts a new ForecastTask on each call, since an AsyncTask instance can be executed only
     * once.
     */
    public void fetchWeatherForecast(String city, String province) {
        new ForecastTask().execute(city, province);
    }

    /**
     * isAll is passed through as the task's first argument; "1" turns the request into a messages
     * request.
     */
    public void fetchUsersWeather(String isAll) {
        new UsersWeatherTask().execute(isAll);
    }

    public void fetchMapWeather() {
        new MapWeatherTask().execute();
    }

    public void hideKeyboard() {
        imm.hideSoftInputFromWindow(this.mainLayout.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // A second press within 4000 ms of the toast closes the activity. Example: the toast shows
        // at t=10000. A press at 13000 tests 10000 < 9000, which is false, so the activity
        // finishes. A press at 15000 tests 10000 < 11000, which is true, so the toast shows again
        // and the timer restarts.
        if (lastBackPressTime < System.currentTimeMillis() - 4000) {
            exitToast = Toast.makeText(this, getResources().getString(R.string.exit_text), Toast.LENGTH_SHORT);
            exitToast.show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // The toast is cancelled so it does not stay on screen after the activity closes.
            if (exitToast != null) {
                exitToast.cancel();
            }
            finish();
        }
    }

    /*-----------------------------------------------------------------------------------*/
    /*----------------------------------------------------- PAGER */

    class ForecastPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Creates a new fragment for each page index in the order switchView's cases expect. As a
         * state adapter, it may drop off-screen fragments and call getItem again for a fresh
         * instance.
         */
        public ForecastPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public Fragment getItem(int i) {
            WeatherUtils.logDebug("Main->", "MyFragmentPagerAdapter.getItem(" + i + ")");
            switch (i) {
                case 0:
                    return new ForecastListFragment();

                case 1:
                    return new LongTermFragment();

                case 2:
                    return new PolandMapFragment();

                case 3:
                    return new FavoritesFragment();

                case 4:
                    return new MessagesFragment();

                case 5:
                    return new UserMeteoFragment();

                case 6:
                    return new WeatherSettingsFragment();

                // The pager only asks for indices below getCount, so this fallback to the forecast
                // page is not reached while getCount returns 7.
                default:
                    return new ForecastListFragment();
            }
        }
    } // ForecastPagerAdapter

    /*-----------------------------------------------------------------------------------*/
    /*----------------------------------------------------- LIFECYCLE */

    private void initDrawerMenu() {
        // Builds the seven-entry popup menu, whose action ids 1 to 7 map to pages 0 to 6. It reads
        // skinId and prefs, so initViews must run first.
        this.menuLayout = (RelativeLayout) findViewById(R.id.menu_icon_id);

        ActionItem actionWeather = new ActionItem(1, getString(R.string.action_actual_forecast), getResources().getDrawable(SkinResources.forecastIcons[this.skinId]));
        ActionItem actionForecast = new ActionItem(2, getString(R.string.action_long_term_forecast), getResources().getDrawable(SkinResources.longTermIcons[this.skinId]));
        ActionItem actionMap = new ActionItem(3, getString(R.string.action_map), getResources().getDrawable(SkinResources.mapIcons[this.skinId]));
        ActionItem actionFavoritities = new ActionItem(4, getString(R.string.action_favorities), getResources().getDrawable(SkinResources.favoritesIcons[this.skinId]));
        ActionItem actionMessages = new ActionItem(5, getString(R.string.action_messages), getResources().getDrawable(SkinResources.alertsIcons[this.skinId]));
        ActionItem actionWeathers = new ActionItem(6, getString(R.string.action_present_weather), getResources().getDrawable(SkinResources.usersWeatherIcons[this.skinId]));
        ActionItem actionSettings = new ActionItem(7, getString(R.string.action_settings), getResources().getDrawable(SkinResources.settingsIcons[this.skinId]));

        actionPopupWindow = new ActionPopupWindow(this, 1);
        actionPopupWindow.addItem(actionWeather);
        actionPopupWindow.addItem(actionForecast);
        actionPopupWindow.addItem(actionMap);
        actionPopupWindow.addItem(actionFavoritities);
        actionPopupWindow.addItem(actionMessages);
        actionPopupWindow.addItem(actionWeathers);
        actionPopupWindow.addItem(actionSettings);

        actionPopupWindow.setItemSelectListener(new ActionPopupWindow.ActionSelectListener() {
            @Override
            public void onItemSelected(ActionPopupWindow source, int pos, int actionId) {
                // An id outside 1 to 7 keeps currentPage unchanged and just re-shows the current
                // page.
                switch (actionId) {
                    case 1:
                        currentPage = 0;
                        break;

                    case 2:
                        currentPage = 1;
                        break;

                    case 3:
                        currentPage = 2;
                        break;

                    case 4:
                        currentPage = 3;
                        break;

                    case 5:
                        currentPage = 4;
                        break;

                    case 6:
                        currentPage = 5;
                        break;

                    case 7:
                        currentPage = 6;
                        break;
                }
                switchView(currentPage);
            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens only once a forecast has been stored; until then a toast is shown
                // instead.
                String forecastJson = prefs.getString("prefs_weather_forecast_json", null);
                if (forecastJson != null) {
                    actionPopupWindow.show(v);
                } else {
                    Toast.makeText(MainActivity.this, R.string.no_forecast_text, Toast.LENGTH_LONG).show();
                }
            }
        });

        actionPopupWindow.updateIcons(this.skinId);
    } // initDrawerMenu

    /*
    * INIT ADS
    * */

    private void initAds() {
        // On the first run only the first-run flag is cleared. Each later run requests an
        // interstitial from the AdManager, shows it once loaded, and loads a Google interstitial
        // when none is found. The banner works the same way: when its SDK finds no ad it is hidden
        // and a Google banner is loaded in its place.
        new SmartPush(this, getString(R.string.bundle_id));

        // no interstitial ad is requested on first run
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirstRun = sp.getBoolean("IS_FIRST_RUN", true);
        if (!isFirstRun) {
            this.mobiSkyAdManager = new AdManager(this, getString(R.string.mobisky_app_id));
            this.mobiSkyAdManager.setListener(new pl.mobisky.android.mad.sdk.AdListener() {
                @Override
                public void adLoadSucceeded(AdInfo adInfo) {
                    // Shows the ad only when the manager exists and reports an ad as loaded.
                    if (mobiSkyAdManager != null) {
                        if(mobiSkyAdManager.isAdLoaded()) {
                            mobiSkyAdManager.showAd();
                        }
                    }
                }

                @Override
                public void adShown(AdInfo adInfo, boolean b) {

                }

                @Override
                public void adClicked() {

                }

                @Override
                public void adClosed(AdInfo adInfo, boolean b) {

                }

                @Override
                public void noAdFound() {
                    loadInterstitialAd();
                }
            });
            mobiSkyAdManager.requestAd();
        } else {
            // apply writes in the background; the next launch reads false and requests the
            // interstitial.
            sp.edit().putBoolean("IS_FIRST_RUN", false).apply();
        }

        final pl.mobisky.android.mad.sdk.banner.AdView mobiSkyAdView = (pl.mobisky.android.mad.sdk.banner.AdView) findViewById(R.id.mobiSkyAdView);
        mobiSkyAdView.setAdListener(new pl.mobisky.android.mad.sdk.AdListener() {
            @Override
            public void adLoadSucceeded(AdInfo adInfo) {

            }

            @Override
            public void adShown(AdInfo adInfo, boolean b) {

            }

            @Override
            public void adClicked() {

            }

            @Override
            public void adClosed(AdInfo adInfo, boolean b) {

            }

            @Override
            public void noAdFound() {
                // The first banner is hidden before the fallback banner is loaded.
                mobiSkyAdView.setVisibility(View.GONE);
                loadBannerAd();
            }
        });
    }

    private void loadInterstitialAd() {
        // A new InterstitialAd is made on each call and shown as soon as it finishes loading.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.banner_home_footer));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadBannerAd() {
        final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The fallback banner becomes visible only in onAdLoaded, after a successful load.
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initAds, initViews and initDrawerMenu look up views in it.
        setContentView(R.layout.activity_main);

        JodaTimeAndroid.init(getApplicationContext());
        // Initialized before initAds requests any ad.
        MobileAds.initialize(this, getString(R.string.ad_app_id));

        initAds();
        initViews();
        initDrawerMenu();

        // Applies the skin read in initViews to the background, header, title colour and menu
        // icons.
        applySkinId(skinId);

        // With a stored forecast the app opens on page 0; without one it opens on page 3, for
        // which onResume calls switchView directly.
        currentPage = prefs.getString("prefs_weather_forecast_json", null) != null ? 0 : 3;
        updateWeatherView();
    } // onCreate

    @Override
    public void onResume() {
        super.onResume();

        // Reset on every resume, so the coordinates read "0" until getLocation finds a cached or
        // fresh fix.
        this.latitude = "0";
        this.longitude = "0";
        getLocation(getApplicationContext());

        // For pages other than 3, the pager's selection callback runs switchView when the item
        // changes; for page 3, switchView is called directly.
        if (currentPage != 3) {
            this.pager.setCurrentItem(currentPage);
        } else {
            switchView(currentPage);
        }
    } // onResume

    @Override
    public void onPause() {
        super.onPause();
        // A fix still awaited is requested again by the next resume.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /*-----------------------------------------------------------------------------------*/
    /*----------------------------------------------------- INNER CLASS */

    class LocationUpdateListener implements LocationListener {
        /**
         * Forwards the first fix to setLocationDisableListener, which unregisters this listener;
         * the provider callbacks only log.
         */
        public LocationUpdateListener() {
            WeatherUtils.logDebug("Main->", "MyLocationListener");
        }

        @Override
        public void onLocationChanged(Location location) {
            WeatherUtils.logDebug("Main->", "onLocationChanged");
            try {
                // Exceptions raised while storing the fix are logged here rather than thrown out
                // of the location callback.
                setLocationDisableListener(location);
            } catch (Exception e) {
                WeatherUtils.logMessage("e", "Main->", "onLocationChanged error: " + e.toString());
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            WeatherUtils.logDebug("Main->", "onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            WeatherUtils.logDebug("Main->", "onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            WeatherUtils.logDebug("Main->", "onStatusChanged");
        }
    }

} // MainActivity
