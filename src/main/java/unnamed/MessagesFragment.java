/*
 * Runs the user alerts panel, which switches between three views recorded in viewMode: a list of
 * saved alerts, a form for sending a new alert, and a map showing one alert. loadMessages turns a
 * JSON array cached in preferences into WeatherAlert objects; onCreateView and the list tab call
 * it before building the list adapter. onCreateView finds the views, skins them, builds the
 * spinner adapter, attaches the click listeners and requests the child map, which onMapReady
 * stores for the rows' show-on-map buttons. The add button starts AddMessageTask, which posts the
 * chosen alert and, on an "OK" reply, has the activity fetch users' weather. onResume returns to
 * list mode and records the first alert as the last shown.
 */
package unnamed;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.zenteno.android.pogoda3.MainActivity;
import pl.zenteno.android.pogoda3.R;

/**
 * Panel alertów użytkownika
 */
public class MessagesFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Null until onMapReady runs. The show-on-map handler draws on it, and onDestroy clears it.
     */
    private GoogleMap map;
    /**
     * Null when nothing is cached or parsing failed; otherwise it holds the alerts in the order of
     * the JSON array. onResume treats element 0 as the alert to record as last shown.
     */
    private List<WeatherAlert> messages;

    private ListView messagesList;
    private LinearLayout listLayout;
    private RelativeLayout mapLayout;
    private LinearLayout addForm;
    private Spinner auraSpinner;

    private TextView addButton;
    private TextView addTab, listTab;
    private TextView listLabel;
    private TextView timeView, dateView;
    private View separatorView;
    private SupportMapFragment mapFragment;

    private int skinId;
    /**
     * Each tab handler compares against this value first, so tapping the tab that is already
     * active does nothing.
     */
    private int viewMode = 0; // 0 - LISTA, 1 - DODAWANIE ALERTU, 2 - MAPA

    public MessagesFragment() { }

    private MainActivity mainActivity() {
        return (MainActivity)getActivity();
    }

    /**
     * When the cache key is missing, messages is left unchanged. Each array element must be an
     * object with the string keys data, alert, distance, lat and lon. A missing key or a
     * non-object element raises JSONException, which discards the whole list, not only that
     * element.
     */
    private void loadMessages() {
        String messagesJson = mainActivity().getPrefs().getString("prefs_messages_json", null);
        if (messagesJson != null) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(messagesJson);
                messages = new ArrayList<WeatherAlert>();
                JSONObject message;
                // Each iteration sets both values, either parsed or zero, so nothing carries over
                // from the previous alert.
                float lat = 0, lon = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    message = jsonArray.getJSONObject(i);
                    try {
                        // Only a number format error is caught here; for example "abc" gives 0, 0
                        // for this alert alone. A missing key throws JSONException and goes to the
                        // outer catch.
                        lat = Float.valueOf(message.getString("lat"));
                        lon = Float.valueOf(message.getString("lon"));
                    } catch (NumberFormatException e) {
                        WeatherUtils.logMessage("e", "MessagesFragment->", "setMessageList error:" + e.toString());
                        lat = 0;
                        lon = 0;
                    }
                    messages.add(new WeatherAlert(message.getString("data"),
                        message.getString("alert"), message.getString("distance"), lat, lon));
                }
            } catch (JSONException e) {
                WeatherUtils.logMessage("e", "MessagesFragment->", "initLayoutMessages jsonArray error: " + e.toString());
                messages = null;
            }
        }
    }

    /**
     * Finds the map fragment by id through the activity's fragment manager and removes it in a
     * transaction. It runs from both onDestroyView and onDestroy. Any exception is logged rather
     * than thrown, because teardown must go on even when the commit is refused, for example with
     * IllegalStateException after the state has been saved.
     */
    private void removeMapFragment() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.messagesMapFragment);
            if (mapFragment != null) {
                getFragmentManager().beginTransaction().remove(mapFragment).commit();
            }
        } catch (IllegalStateException e) {
            WeatherUtils.logMessage("e", "MessagesFragment->", "onDestroy IllegalStateException: " + e.toString());
        } catch (Exception e) {
            WeatherUtils.logMessage("e", "MessagesFragment->", "onDestroy Exception: " + e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container's layout parameters are not
        // applied to the root.
        View view = inflater.inflate(R.layout.messages, null);
        // Read before any styling, because every background, divider and icon below is chosen by
        // this index.
        skinId = ((MainActivity)getActivity()).getSkinId();

        listLayout = (LinearLayout)view.findViewById(R.id.llMessagesListLayout);
        mapLayout = (RelativeLayout)view.findViewById(R.id.rlMessagesMapLayout);
        addForm = (LinearLayout)view.findViewById(R.id.llMessagesAddLayout);
        messagesList = (ListView)view.findViewById(R.id.lvMessagesList);
        messagesList.setBackgroundResource(android.R.color.transparent);
        messagesList.setDivider(getResources().getDrawable(SkinResources.listDividers[skinId]));
        messagesList.setDividerHeight((int) getResources().getDimension(R.dimen.lvMessagesDividerHeight));

        auraSpinner = (Spinner)view.findViewById(R.id.sMessagesAura);
        // Backs the spinner with the localized string array, so each selected item is a String.
        // The closed spinner and its drop-down rows are styled differently.
        ArrayAdapter<String> auraAdapter = new ArrayAdapter<String>(getActivity(), R.layout.messages_spinner_item, R.id.tvMessagesSpinnerItem, getResources().getStringArray(R.array.arraySpinnerMessagesAura)) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Calls super.getView, not super.getDropDownView, so drop-down rows are inflated
                // from the same item layout; that is why the arrow has to be hidden here.
                View row = super.getView(position, convertView, parent);

                TextView tvSpinner = (TextView)row.findViewById(R.id.tvMessagesSpinnerItem);
                tvSpinner.setTypeface(mainActivity().getRegularTypeface());
                tvSpinner.setTextColor(Color.BLACK); // #FF000000
                tvSpinner.setPadding(0, (int)getResources().getDimension(R.dimen.tvMessagesSpPadding), 0, (int)getResources().getDimension(R.dimen.tvMessagesSpPadding));

                ImageView ivSpinner = (ImageView)row.findViewById(R.id.ivMessagesSpinnerArrow);
                ivSpinner.setVisibility(View.GONE);

                row.setBackgroundResource(SkinResources.spinnerDropDownBackgrounds[skinId]);

                return row;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);

                TextView tvSpinner = (TextView)row.findViewById(R.id.tvMessagesSpinnerItem);
                tvSpinner.setTypeface(mainActivity().getLightTypeface());
                ImageView ivSpinner = (ImageView)row.findViewById(R.id.ivMessagesSpinnerArrow);
                // Only the closed spinner shows the arrow, drawn with the skin's icon.
                ivSpinner.setImageResource(SkinResources.spinnerArrowIcons[skinId]);

                return row;
            }
        };

        auraSpinner.setBackgroundResource(SkinResources.spinnerBackgrounds[skinId]);
        auraSpinner.setAdapter(auraAdapter);

        addButton = (TextView)view.findViewById(R.id.tvMessagesAddButton);
        listLabel = (TextView)view.findViewById(R.id.tvMessagesList);
        timeView = (TextView)view.findViewById(R.id.tvMessagesTime);
        dateView = (TextView)view.findViewById(R.id.tvMessagesCurrDate);
        listTab = (TextView)view.findViewById(R.id.tvMessagesTabList);
        addTab = (TextView)view.findViewById(R.id.tvMessagesTabAdd);
        separatorView = view.findViewById(R.id.vMessagesTabSeparator);

        addButton.setTypeface(mainActivity().getRegularTypeface());
        listLabel.setTypeface(mainActivity().getRegularTypeface());
        timeView.setTypeface(mainActivity().getRegularTypeface());
        dateView.setTypeface(mainActivity().getRegularTypeface());
        listTab.setTypeface(mainActivity().getRegularTypeface());
        addTab.setTypeface(mainActivity().getRegularTypeface());

        // Starts in list mode regardless of any earlier state; the map layout is hidden again in
        // onResume.
        viewMode = 0;
        listLayout.setVisibility(View.VISIBLE);
        addForm.setVisibility(View.GONE);

        listTab.setBackgroundResource(SkinResources.activeTabBackgrounds[skinId]);
        addTab.setBackgroundResource(SkinResources.inactiveTabBackgrounds[skinId]);
        addButton.setBackgroundResource(SkinResources.activeTabBackgrounds[skinId]);
        listLabel.setBackgroundResource(SkinResources.inactiveTabBackgrounds[skinId]);

        separatorView.setBackgroundResource(SkinResources.separatorBackgrounds[skinId]);

        // Loaded before the adapter is chosen just below, so the list reflects the current cache.
        loadMessages();
        // Kept for the show-on-map buttons in the list rows. The map is asked for now, so it is
        // ready before the first tap on a row's button.
        mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.messagesMapFragment);
        mapFragment.getMapAsync(this);
        // Null hides the separator and sets no adapter. An empty but non-null list still gets an
        // adapter with zero rows and a visible separator.
        if (messages != null) {
            messagesList.setAdapter(new MessageAdapter(messages));
            separatorView.setVisibility(View.VISIBLE);
        } else {
            messagesList.setAdapter(null);
            separatorView.setVisibility(View.GONE);
        }

        listTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving another mode reloads alerts from preferences, so alerts stored meanwhile
                // appear.
                if (viewMode != 0) {
                    viewMode = 0;
                    listLayout.setVisibility(View.VISIBLE);
                    addForm.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.GONE);
                    listTab.setBackgroundResource(SkinResources.activeTabBackgrounds[skinId]);
                    addTab.setBackgroundResource(SkinResources.inactiveTabBackgrounds[skinId]);
                    loadMessages();
                    if (messages != null) {
                        messagesList.setAdapter(new MessageAdapter(messages));
                        separatorView.setVisibility(View.VISIBLE);
                    } else {
                        messagesList.setAdapter(null);
                        separatorView.setVisibility(View.GONE);
                    }
                }
            }
        });

        addTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode != 1) {
                // Add mode opens only with a location provider enabled; otherwise a toast is shown
                // and the mode stays as it was. The date and time shown are those of the moment of
                // switching.
                if (WeatherUtils.isLocationProviderEnabled(getActivity())) {
                    viewMode = 1;
                    Calendar cal = Calendar.getInstance();
                    dateView.setText(WeatherUtils.formatDateDot(cal.getTime()));
                    timeView.setText(WeatherUtils.formatTime(cal.getTime()));
                    listLayout.setVisibility(View.GONE);
                    addForm.setVisibility(View.VISIBLE);
                    mapLayout.setVisibility(View.GONE);
                    listTab.setBackgroundResource(SkinResources.inactiveTabBackgrounds[skinId]);
                    addTab.setBackgroundResource(SkinResources.activeTabBackgrounds[skinId]);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.location_provider_disabled), Toast.LENGTH_LONG).show();
                }}
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // City and province are read only for the debug log; the task receives the device
                // id and the chosen alert, and reads latitude and longitude from the activity
                // itself.
                if (WeatherUtils.isNetworkAvailable(getActivity())) {
                    String city = mainActivity().getPrefs().getString("prefs_actual_city", "");
                    String prov = mainActivity().getPrefs().getString("prefs_actual_province", "");
                    // The cast holds because the spinner adapter is built from a string array.
                    String aura = (String)auraSpinner.getSelectedItem();
                    WeatherUtils.logDebug("MessagesFragment->", "tvMessagesAddButtonOk aura=" + aura + " lat=" + mainActivity().getLatitude() + " lon=" + mainActivity().getLongitude() + " imei=" + WeatherUtils.getDeviceId(getActivity()) + " city=" + city + " province=" + prov);
                    new AddMessageTask().execute(WeatherUtils.getDeviceId(getActivity()), aura);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.dialog_network_problem), Toast.LENGTH_LONG).show();
                }
            }
        });

        listLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the list tab, so the same mode check and reload apply.
                listTab.performClick();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs again after onDestroyView, then drops the map references so none outlive the
        // fragment.
        removeMapFragment();
        map = null;
        mapFragment = null;
    }

    @Override
    public void onDestroyView() {
        WeatherUtils.logDebug("MessagesFragment->", "onDestroyView");
        super.onDestroyView();
        removeMapFragment();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored here so that later marker drawing on the show-on-map buttons can use it.
        map = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // Enabling the my-location layer needs the app to hold location permission at this point.
        googleMap.setMyLocationEnabled(true);
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        skinId = ((MainActivity)getActivity()).getSkinId();
        // The panels and tab backgrounds are reset to list mode using the skin read just above.
        viewMode = 0;
        listLayout.setVisibility(View.VISIBLE);
        addForm.setVisibility(View.GONE);
        mapLayout.setVisibility(View.GONE);
        listTab.setBackgroundResource(SkinResources.activeTabBackgrounds[skinId]);
        addTab.setBackgroundResource(SkinResources.inactiveTabBackgrounds[skinId]);
        separatorView.setBackgroundResource(SkinResources.separatorBackgrounds[skinId]);
        addButton.setBackgroundResource(SkinResources.activeTabBackgrounds[skinId]);
        listLabel.setBackgroundResource(SkinResources.inactiveTabBackgrounds[skinId]);

        // messages is not reloaded here; it is the list from the last load in onCreateView or the
        // list tab. Nothing is stored when it is null or empty.
        if (messages != null && messages.size() != 0) {
            WeatherAlert lastAlert = messages.get(0);
            // commit writes synchronously, so the value is already stored when updateWidget runs
            // next.
            mainActivity().getPrefs().edit().putString("prefs_messages_last_shown", lastAlert.getDataAlert()).commit();
            WeatherUtils.logDebug("MessagesFragment->", "switchView messages dodano message last shown: " + lastAlert.getDataAlert());
        }
        mainActivity().updateWidget();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds the very list it is given; rows read it by position.
     */
    class MessageAdapter extends BaseAdapter {
        private List<WeatherAlert> messages;

        MessageAdapter(List<WeatherAlert> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final WeatherAlert message = messages.get(position);

            // Rows are recycled, which is why every property below, including the show-on-map
            // visibility and listener, is set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.messages_list_row, null);
            }

            TextView date = (TextView)convertView.findViewById(R.id.tvMessagesDate);
            TextView time = (TextView)convertView.findViewById(R.id.tvMessagesRowTime);
            TextView showMap = (TextView)convertView.findViewById(R.id.tvMessagesShowMap);
            TextView aura = (TextView)convertView.findViewById(R.id.tvMessagesAura);
            ImageView icon = (ImageView)convertView.findViewById(R.id.ivMessagesIcon);

            date.setTypeface(mainActivity().getLightTypeface());
            time.setTypeface(mainActivity().getLightTypeface());
            showMap.setTypeface(mainActivity().getRegularTypeface());
            aura.setTypeface(mainActivity().getLightTypeface());
            showMap.setBackgroundResource(SkinResources.activeTabBackgrounds[skinId]);

            // Alternating row backgrounds apply only below API 14; newer systems keep the
            // background defined in the row layout.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                LinearLayout messagesLayout = (LinearLayout)convertView.findViewById(R.id.llMessagesLayout);
                messagesLayout.setBackgroundResource(SkinResources.firstRowBackgrounds[skinId]);
                switch (position % 3) {
                    case 0:
                        messagesLayout.setBackgroundResource(SkinResources.firstRowBackgrounds[skinId]);
                        break;
                    case 1:
                        messagesLayout.setBackgroundResource(SkinResources.secondRowBackgrounds[skinId]);
                        break;
                    case 2:
                        messagesLayout.setBackgroundResource(SkinResources.thirdRowBackgrounds[skinId]);
                        break;
                }
            }
            // Network state is checked each time a row is bound; without a network the map button
            // is hidden.
            if (!WeatherUtils.isNetworkAvailable(getActivity())) {
                showMap.setVisibility(View.GONE);
            } else {
                showMap.setVisibility(View.VISIBLE);
            }
            // For a null entry the texts, icon and listener stay as the recycled row last had
            // them.
            if (message != null) {
                time.setText(message.getTime());
                date.setText(message.getDate());
                aura.setText(WeatherUtils.capitalize(message.getAlert()));
                // The icon resource is looked up from the alert's name, the same name used for the
                // marker bitmap.
                icon.setImageResource(WeatherUtils.getWeatherIdByName(getActivity(), message.getAlert()));
                showMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mapLayout.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.GONE);
                        addForm.setVisibility(View.GONE);
                        // getMapAsync calls back later. Markers below go to the map stored by an
                        // earlier onMapReady, the one asked for in onCreateView. Any exception is
                        // logged, and the map layout stays visible.
                        try {
                            mapFragment.getMapAsync(MessagesFragment.this);
                            // Switched to map mode only when getMapAsync did not throw; both tabs
                            // then look inactive.
                            viewMode = 2;
                            addTab.setBackgroundResource(SkinResources.inactiveTabBackgrounds[skinId]);
                            listTab.setBackgroundResource(SkinResources.inactiveTabBackgrounds[skinId]);
                            // Clears previous markers so only this alert is shown.
                            map.clear();

                            // The bitmap is built from the alert, its distance, the skin and its
                            // icon, then scaled with filtering to the marker size from dimensions.
                            Bitmap iconMarker = WeatherUtils.createWidgetBackgroundBitmap(getActivity(), message.getAlert(), message.getDistance(), skinId, WeatherUtils.getWeatherIdByName(getActivity(), message.getAlert()));
                            WeatherUtils.logDebug("MessagesFragment->", "tvShowOnMap original width x height : " + iconMarker.getWidth() + "x" + iconMarker.getHeight());
                            iconMarker = Bitmap.createScaledBitmap(iconMarker, getResources().getDimensionPixelOffset(R.dimen.markerWidth), getResources().getDimensionPixelOffset(R.dimen.markerHeight), true);

                            LatLng marker = new LatLng(message.getLat(), message.getLon());
                            map.addMarker(new MarkerOptions().position(marker).icon(BitmapDescriptorFactory.fromBitmap(iconMarker)));
                            // Zoom level 15 centres on the alert; an alert whose coordinates
                            // failed to parse sits at 0, 0.
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker, 15));
                        } catch (Exception e) {
                            WeatherUtils.logMessage("e", "MessagesFragment->", "googleMap getMap error: " + e.toString());
                        }
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Takes two strings, the device id and the alert name, in the order the add button passes
     * them.
     */
    class AddMessageTask extends AsyncTask<String, Void, Void> {
        /**
         * Set in doInBackground before onPostExecute can run, so it is true whenever the reply is
         * handled.
         */
        boolean added = false;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept on the activity so onPostExecute can reach it there; it is
            // indeterminate and can be cancelled by the user.
            mainActivity().setProgressDialog(ProgressDialog.show(getActivity(), "", getString(R.string.dialog_text_loading), true, true));
        }

        protected Void doInBackground(String... userParams) {
            // Runs on a worker thread; the coordinates are taken from the activity at this moment,
            // not when the button was tapped.
            response = WeatherUtils.postUserInfo(getActivity(), mainActivity().getLatitude(), mainActivity().getLongitude(), userParams[0], userParams[1]);
            added = true;
            WeatherUtils.logDebug("MessagesFragment->", "AddMessageToApiAsyncTask doInBacground: " + userParams);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The user may have left the page (the fragment is detached) before the reply came.
            if (mainActivity() == null) {
                return;
            }

            WeatherUtils.logDebug("MessagesFragment->", "AddMessageToApiAsyncTask response: " + response);
            // Dismissed only while showing, since the user may already have cancelled it.
            ProgressDialog progressDialog = mainActivity().getProgressDialog();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Only a case-insensitive "OK" counts as success; any other reply, or none (a status
            // other than 200), shows the error toast.
            if ("OK".equalsIgnoreCase(response)) {
                // Because added is already true here, this passes "1".
                mainActivity().fetchUsersWeather(added ? "1" : "0");
            } else {
                Toast.makeText(getActivity(), getString(R.string.anonymous_added_location_error), Toast.LENGTH_LONG).show();
            }
        }
    }

}
