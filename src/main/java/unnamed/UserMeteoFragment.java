/*
 * Shows user-reported weather near the device and lets the user send a report of their own. The
 * weather panel lists UserForecast entries that loadUserWeatherList parses from the
 * "prefs_users_weather_json" preference, while a form takes a temperature and an aura from the
 * spinner. The add button runs AddMessageToApiAsyncTask; on success it starts
 * GetMessagesAsyncTask, which fetches a JSON array for the activity's location and saves it to
 * preferences. mode records which panel is visible, and themeIndex selects skin resources from the
 * CityNames arrays. Both tasks reach location, preferences and the dialog through MainActivity and
 * check for a detached fragment in onPostExecute.
 */
package unnamed;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.zenteno.android.pogoda3.MainActivity;
import pl.zenteno.android.pogoda3.R;

import static unnamed.WeatherUtils.fetchLocationArray;
import static unnamed.WeatherUtils.formatCondition;
import static unnamed.WeatherUtils.formatDateDot;
import static unnamed.WeatherUtils.formatTime;
import static unnamed.WeatherUtils.getConditionIdByName;
import static unnamed.WeatherUtils.getDeviceId;
import static unnamed.WeatherUtils.isLocationProviderEnabled;
import static unnamed.WeatherUtils.isNetworkAvailable;
import static unnamed.WeatherUtils.logDebug;
import static unnamed.WeatherUtils.logMessage;
import static unnamed.WeatherUtils.postUserInfoExtended;

public class UserMeteoFragment extends Fragment {

    /**
     * Skin index from MainActivity.getSkinId(); it indexes every CityNames array used here, so it
     * must be within their bounds. It is read again in onCreateView and onResume.
     */
    private int themeIndex;

    private RelativeLayout weatherPanel;

    private LinearLayout messagesPanel;

    private ListView weatherList;

    private TextView addButton;

    private TextView weatherTabAlt;

    private TextView weatherTab;

    private TextView messagesTab;

    private TextView dateTextView;

    private TextView dayTextView;

    private TextView listTitle;

    private Spinner auraSpinner;

    private EditText temperatureInput;

    /**
     * 0 while the weather panel shows and 1 while the messages panel shows; the tab listeners
     * compare against it, so a click on the current tab does nothing.
     */
    private int mode = 0;

    /**
     * Set by loadUserWeatherList. It keeps its earlier value when no JSON is stored and becomes
     * null when parsing fails; null clears the adapter and hides the list title.
     */
    private List<UserForecast> userWeathers;

    /**
     * getActivity() returns null once the fragment is detached, and so does this; the tasks'
     * onPostExecute methods test for that before touching preferences or dialogs.
     */
    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Rebuilds userWeathers from the stored JSON array, one UserForecast per element, so
     * "[{...},{...}]" gives a two-element list. A parse error partway through discards the partly
     * built list and sets userWeathers to null.
     */
    private void loadUserWeatherList() {
        final String usersWeatherJson = getMainActivity().getPrefs().getString("prefs_users_weather_json", null);
        if (usersWeatherJson != null) {
            try {
                final JSONArray usersWeatherArray = new JSONArray(usersWeatherJson);
                userWeathers = new ArrayList<>();
                for (int i = 0; i < usersWeatherArray.length(); i++) {
                    final JSONObject weatherObj = usersWeatherArray.getJSONObject(i);
                    UserForecast forecast = new UserForecast(weatherObj);
                    userWeathers.add(forecast);
                }
            } catch (JSONException e) {
                logMessage("e", "UserMeteoFragment->", "setUserWeatherList jsonArray error: " + e.toString());
                userWeathers = null;
            }
        }
    }

    /**
     * Fetches a JSON array for the current latitude and longitude in the background and stores it
     * in preferences. A null result stores nothing and leaves the earlier JSON in place.
     */
    class GetMessagesAsyncTask extends AsyncTask<String, Integer, Void> {

        boolean isMessagesRequest = false;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that
         * order and makes the write visible to the main thread.
         */
        JSONArray jsonArray;

        private GetMessagesAsyncTask() {
        }

        @Override
        protected Void doInBackground(String... params) {

            logDebug("UserMeteoFragment->", "GetMessagesAsyncTask doInBackground");

            // Only the exact string "1" marks a messages request; the same string is passed on to
            // fetchLocationArray.
            if (params[0].equals("1")) {
                isMessagesRequest = true;
            }
            jsonArray = fetchLocationArray(getActivity(), getMainActivity().getLatitude(), getMainActivity().getLongitude(), params[0]);
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The user may have left the screen (the fragment is detached) before the reply came.
            if (getMainActivity() == null) {
                return;
            }

            if (jsonArray != null) {
                logDebug("UserMeteoFragment->", "GetMessagesAsyncTask onPostExecute jsonArray=" + jsonArray.toString());
                // A messages reply goes to "prefs_messages_json" followed by a widget update; any
                // other reply replaces the users' weather list that loadUserWeatherList reads.
                if (isMessagesRequest) {
                    // save messages json
                    getMainActivity().getPrefs().edit().putString("prefs_messages_json", jsonArray.toString()).commit();
                    // update messages widget
                    getMainActivity().updateWidget();
                } else {
                    // save weather json
                    getMainActivity().getPrefs().edit().putString("prefs_users_weather_json", jsonArray.toString()).commit();
                }
            }
        }

    }

    /**
     * Posts device id, temperature and aura, in that order. After an "OK" reply it re-fetches:
     * with "1" when isMessagesRequest is set, otherwise with "0".
     */
    class AddMessageToApiAsyncTask extends AsyncTask<String, Integer, Void> {

        boolean isMessagesRequest = false;
        /**
         * Reply text from postUserInfoExtended; stays null until doInBackground assigns it.
         */
        String resultOK = null;

        private AddMessageToApiAsyncTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // params: device id, temperature, aura
            resultOK = postUserInfoExtended(getActivity(), getMainActivity().getLatitude(), getMainActivity().getLongitude(), params[0], params[1], params[2]);

            logDebug("UserMeteoFragment->", "AddMessageToApiAsyncTask doInBacground: " + params);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            logDebug("UserMeteoFragment->", "AddMessageToApiAsyncTask response: " + resultOK);
            // As above, the fragment may be detached by now.
            if (getMainActivity() == null) {
                return;
            }

            // The dialog from onPreExecute is kept on MainActivity and fetched back from there. It
            // is dismissed only if still showing, because it is cancelable and the user may
            // already have closed it.
            ProgressDialog progressDialog = getMainActivity().getProgressDialog();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The reply is compared ignoring case. Any other reply, or none (a status other than
            // 200), shows a generic error toast and skips the re-fetch.
            if ("OK".equalsIgnoreCase(resultOK)) {

                if (isMessagesRequest) {
                    new GetMessagesAsyncTask().execute("1");
                }
                else {
                    new GetMessagesAsyncTask().execute("0");
                }
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Indeterminate and cancelable; it is stored on MainActivity so onPostExecute can find
            // it without the task holding a reference.
            ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.prompt_progress), true, true);
            getMainActivity().setProgressDialog(progressDialog);
        }

    }

    /**
     * Wraps the list it is given. Rows reuse convertView, so every call restyles and refills the
     * row.
     */
    class UserWeatherAdapter extends BaseAdapter {

        private List<UserForecast> forecastList;

        UserWeatherAdapter(List<UserForecast> userForecasts) {
            forecastList = userForecasts;
        }

        @Override
        public int getCount() {
            return forecastList.size();
        }

        @Override
        public Object getItem(int position) {
            return forecastList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            UserForecast uForecast = forecastList.get(position);

            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_meteo_forecast_list_item, null);
            }

            TextView tvUserForecastItemCity = (TextView) convertView.findViewById(R.id.tvUserForecastItemCity);
            TextView tvUserForecastItemTemperature = (TextView) convertView.findViewById(R.id.tvUserForecastItemTemperature);
            TextView tvUserForecastItemWind = (TextView) convertView.findViewById(R.id.tvUserForecastItemWind);
            ImageView ivUserForecastItemAura = (ImageView) convertView.findViewById(R.id.ivUserForecastItemAura);
            tvUserForecastItemCity.setTypeface(getMainActivity().getLightTypeface());
            tvUserForecastItemTemperature.setTypeface(getMainActivity().getLightTypeface());
            tvUserForecastItemWind.setTypeface(getMainActivity().getLightTypeface());

            // Before Ice Cream Sandwich, row backgrounds cycle through three skin drawables by
            // position: 0, 3 and 6 take the first, 1, 4 and 7 the second, 2, 5 and 8 the third, so
            // position 4 gives 4 % 3 = 1 and the second. Later versions keep the layout's
            // background.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                final LinearLayout llUserForecastItem = (LinearLayout) convertView.findViewById(R.id.llUserForecastItem);
                llUserForecastItem.setBackgroundResource(CityNames.LIST_ITEM_BACKGROUNDS_FIRST[themeIndex]);

                switch (position % 3) {
                    case 0:
                        llUserForecastItem.setBackgroundResource(CityNames.LIST_ITEM_BACKGROUNDS_FIRST[themeIndex]);
                        break;
                    case 1:
                        llUserForecastItem.setBackgroundResource(CityNames.LIST_ITEM_BACKGROUNDS_SECOND[themeIndex]);
                        break;
                    case 2:
                        llUserForecastItem.setBackgroundResource(CityNames.LIST_ITEM_BACKGROUNDS_THIRD[themeIndex]);
                        break;
                }
            }

            // A null entry skips the filling, so a reused row keeps the texts and icon of the row
            // it last showed.
            if (uForecast != null) {
                // The text view named for the city shows the report's time.
                tvUserForecastItemCity.setText(uForecast.getTime());
                tvUserForecastItemTemperature.setText(uForecast.getTemp() + "\u00b0");
                tvUserForecastItemWind.setText(formatCondition(uForecast.getMessage()));
                // The report's message text chooses the aura icon here and is also formatted into
                // the wind text view.
                final int auraId = getConditionIdByName(getActivity(), uForecast.getMessage());
                ivUserForecastItemAura.setImageResource(auraId);
            }

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_meteo_fragment, null);

        // Read before the first CityNames lookup below.
        themeIndex = ((MainActivity) getActivity()).getSkinId();

        weatherPanel = (RelativeLayout) rootView.findViewById(R.id.rlUsersWeather);
        messagesPanel = (LinearLayout) rootView.findViewById(R.id.llUsersWeatherMessages);
        weatherList = (ListView) rootView.findViewById(R.id.lvUserForecastList);
        weatherList.setDivider(getResources().getDrawable(CityNames.LIST_DIVIDERS[themeIndex]));
        weatherList.setDividerHeight((int) getResources().getDimension(R.dimen.noaurathin));
        auraSpinner = (Spinner) rootView.findViewById(R.id.usersMessageAura);

        // Adapter over the auras string array; the selected string is what the add button sends as
        // the aura.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, R.id.spinnerTextView, getResources().getStringArray(R.array.auras)) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The dropdown row reuses the closed spinner's row layout through super.getView,
                // then hides its arrow image and restyles the text in black with vertical padding
                // on the skin's dropdown background.
                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view.findViewById(R.id.spinnerTextView);
                textView.setTypeface(getMainActivity().getRegularTypeface());
                textView.setTextColor(Color.BLACK);
                textView.setPadding(0, (int) getResources().getDimension(R.dimen.padding), 0, (int) getResources().getDimension(R.dimen.padding));
                ImageView image = (ImageView) view.findViewById(R.id.spinnerImage);
                image.setVisibility(View.GONE);
                view.setBackgroundResource(CityNames.SPINNER_DROPDOWN_BACKGROUNDS[themeIndex]);

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view.findViewById(R.id.spinnerTextView);
                textView.setTypeface(getMainActivity().getLightTypeface());
                ImageView image = (ImageView) view.findViewById(R.id.spinnerImage);
                image.setImageResource(CityNames.SPINNER_ARROWS[themeIndex]);

                return view;
            }
        };

        auraSpinner.setBackgroundResource(CityNames.SPINNER_BACKGROUNDS[themeIndex]);
        auraSpinner.setAdapter(spinnerArrayAdapter);

        addButton = (TextView) rootView.findViewById(R.id.tvUsersWeatherAddButton);
        weatherTabAlt = (TextView) rootView.findViewById(R.id.tvUsersWeatherTabAlt);
        dateTextView = (TextView) rootView.findViewById(R.id.tvUserForecastDate);
        dayTextView = (TextView) rootView.findViewById(R.id.tvUserForecastDay);
        weatherTab = (TextView) rootView.findViewById(R.id.tvUsersWeatherLabel);
        messagesTab = (TextView) rootView.findViewById(R.id.tvUsersMessagesLabel);
        listTitle = (TextView) rootView.findViewById(R.id.tvUserForecastListTitle);
        temperatureInput = (EditText) rootView.findViewById(R.id.usersMessageTemperature);

        temperatureInput.setTypeface(getMainActivity().getLightTypeface());
        addButton.setTypeface(getMainActivity().getRegularTypeface());
        weatherTabAlt.setTypeface(getMainActivity().getRegularTypeface());
        dateTextView.setTypeface(getMainActivity().getLightTypeface());
        dayTextView.setTypeface(getMainActivity().getLightTypeface());
        weatherTab.setTypeface(getMainActivity().getRegularTypeface());
        messagesTab.setTypeface(getMainActivity().getRegularTypeface());

        // Read once when the view is created; the day view gets the dotted date and the date view
        // gets the time.
        Calendar c = Calendar.getInstance();
        final Date today = c.getTime();
        dayTextView.setText(formatDateDot(today));
        dateTextView.setText(formatTime(today));

        // Starts on the weather panel with the tab backgrounds to match, the same state onResume
        // sets.
        mode = 0;
        weatherPanel.setVisibility(View.VISIBLE);
        messagesPanel.setVisibility(View.GONE);
        weatherTab.setBackgroundResource(CityNames.BUTTON_ACTIVE_BACKGROUNDS[themeIndex]);
        messagesTab.setBackgroundResource(CityNames.BUTTON_INACTIVE_BACKGROUNDS[themeIndex]);
        addButton.setBackgroundResource(CityNames.BUTTON_ACTIVE_BACKGROUNDS[themeIndex]);
        weatherTabAlt.setBackgroundResource(CityNames.BUTTON_INACTIVE_BACKGROUNDS[themeIndex]);
        listTitle.setBackgroundResource(CityNames.LIST_TITLE_BACKGROUNDS[themeIndex]);

        loadUserWeatherList();

        if (userWeathers != null) {
            weatherList.setAdapter(new UserWeatherAdapter(userWeathers));
            listTitle.setVisibility(View.VISIBLE);
        } else {
            weatherList.setAdapter(null);
            listTitle.setVisibility(View.GONE);
        }

        weatherTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Does nothing while the weather panel is already shown; otherwise it reloads the
                // list from preferences, so a fetch saved since the last load appears.
                if (mode != 0) {
                    mode = 0;
                    weatherPanel.setVisibility(View.VISIBLE);
                    messagesPanel.setVisibility(View.GONE);
                    weatherTab.setBackgroundResource(CityNames.BUTTON_ACTIVE_BACKGROUNDS[themeIndex]);
                    messagesTab.setBackgroundResource(CityNames.BUTTON_INACTIVE_BACKGROUNDS[themeIndex]);

                    loadUserWeatherList();

                    if (userWeathers != null) {
                        weatherList.setAdapter(new UserWeatherAdapter(userWeathers));
                        listTitle.setVisibility(View.VISIBLE);
                    } else {
                        weatherList.setAdapter(null);
                        listTitle.setVisibility(View.GONE);
                    }
                }
            }
        });

        messagesTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mode != 1) {
                    // The messages panel opens only when a location provider is enabled; otherwise
                    // a toast is shown and mode stays as it was.
                    if (isLocationProviderEnabled(getActivity())) {
                        mode = 1;
                        weatherPanel.setVisibility(View.GONE);
                        messagesPanel.setVisibility(View.VISIBLE);
                        weatherTab.setBackgroundResource(CityNames.BUTTON_INACTIVE_BACKGROUNDS[themeIndex]);
                        messagesTab.setBackgroundResource(CityNames.BUTTON_ACTIVE_BACKGROUNDS[themeIndex]);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.enable_location), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // only if we are online
                if (isNetworkAvailable(getActivity())) {

                    // The adapter holds plain strings, so the selection is the aura text itself.
                    String sAura = ((String) auraSpinner.getSelectedItem());
                    String sTemperatura = temperatureInput.getText().toString().trim();

                    // Only emptiness is checked after trimming, so "  21 " is sent as "21" and any
                    // non-empty text passes.
                    if (sTemperatura.length() > 0) {
                        logDebug("UserMeteoFragment->", "tvUsersWeatherAddButtonOk aura=" + sAura + " temperatura=" + sTemperatura + " lat=" + getMainActivity().getLatitude() + " lon=" + getMainActivity().getLongitude() + " imei=" + getDeviceId(getActivity()));

                        new AddMessageToApiAsyncTask().execute(getDeviceId(getActivity()), sTemperatura, sAura);

                        // Cleared right after the task starts, before any reply, so a failed post
                        // does not restore the typed value.
                        temperatureInput.setText(null);

                        getMainActivity().hideKeyboard();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.inval_temperature), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }
            }
        });

        weatherTabAlt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delegates to the weather tab so both share the mode check and the list reload.
                weatherTab.performClick();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again so a skin change made while the fragment was paused shows in the tab, title
        // and button backgrounds.
        themeIndex = ((MainActivity) getActivity()).getSkinId();
        // Back on the weather panel, so the panels match the mode and the tabs.
        mode = 0;
        weatherPanel.setVisibility(View.VISIBLE);
        messagesPanel.setVisibility(View.GONE);
        weatherTab.setBackgroundResource(CityNames.BUTTON_ACTIVE_BACKGROUNDS[themeIndex]);
        messagesTab.setBackgroundResource(CityNames.BUTTON_INACTIVE_BACKGROUNDS[themeIndex]);
        listTitle.setBackgroundResource(CityNames.LIST_TITLE_BACKGROUNDS[themeIndex]);
        addButton.setBackgroundResource(CityNames.BUTTON_ACTIVE_BACKGROUNDS[themeIndex]);
        weatherTabAlt.setBackgroundResource(CityNames.BUTTON_INACTIVE_BACKGROUNDS[themeIndex]);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
