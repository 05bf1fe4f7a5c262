/*
 * Drives a two-tab settings screen. The first panel offers a manual refresh button and a spinner
 * for the automatic update interval; the second offers three skin choices and an about entry.
 * onCreateView finds the views, styles them from the skin index and the stored spinner position,
 * and wires listeners that share skinId, selectedTab and prefs. Picking a skin stores it and calls
 * applySkin to restyle the screen and refresh the widget, while picking an interval stores it and
 * calls scheduleActualization to replace the repeating alarm. onResume returns the screen to the
 * first tab.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import pl.zenteno.android.pogoda3.MainActivity;
import pl.zenteno.android.pogoda3.R;
import pl.zenteno.android.pogoda3.receivers.ActualizationReceiver;

public class WeatherSettingsFragment extends Fragment {
    private RelativeLayout mainPanel;
    private LinearLayout secondPanel;
    private LinearLayout aboutView;

    private RelativeLayout skinOneView;
	private RelativeLayout skinTwoView;
    private RelativeLayout skinThreeView;
    private View skinBarOne;
    private View skinBarTwo;
    private View skinBarThree;
    private View skinBarFour;
	private TextView tabOneView;
	private TextView tabTwoView;
    private TextView actualizeButton;
    private TextView actualizeLabel;
    private TextView headingLabel;
    private TextView subheadingLabel;
    private TextView footnoteLabel;

    /**
     * Index of the visible tab: 0 for the main panel and 1 for the second panel. The tab click
     * handlers compare against it, so clicking the tab already shown does nothing.
     */
    private int selectedTab = 0;
	/**
	 * Skin index shared by all handlers and both spinner adapters. It indexes every CityNames
	 * resource array, so it must stay within their bounds.
	 */
	private int skinId;
    private Spinner actualizationSpinner;
	/**
	 * Preferences obtained from the activity in onCreateView; every stored setting on this screen
	 * is read and written through it.
	 */
	private SharedPreferences prefs;

    /**
     * Restyles every skinned view for the current skinId. It is called only from the skin click
     * handlers, after skinId has been changed and committed.
     */
    private void applySkin() {
		mainActivity().applySkinIdOnSettingsPage(skinId);
        tabOneView.setBackgroundResource(CityNames.TAB_BACKGROUNDS[skinId]);
        // Marks the second tab as the selected one.
        tabTwoView.setBackgroundResource(CityNames.SELECTED_TAB_BACKGROUNDS[skinId]);
        // The refresh button and label swap backgrounds. Spinner position 0 shows the button as
        // active; any other position shows the label as active.
        if (actualizationSpinner.getSelectedItemPosition() == 0) {
            actualizeButton.setBackgroundResource(CityNames.ACTIVE_BUTTON_BACKGROUNDS[skinId]);
            actualizeLabel.setBackgroundResource(CityNames.INACTIVE_BUTTON_BACKGROUNDS[skinId]);
        } else {
            actualizeButton.setBackgroundResource(CityNames.INACTIVE_BUTTON_BACKGROUNDS[skinId]);
            actualizeLabel.setBackgroundResource(CityNames.ACTIVE_BUTTON_BACKGROUNDS[skinId]);
        }
        skinBarOne.setBackgroundResource(CityNames.SEPARATOR_BACKGROUNDS[skinId]);
        skinBarTwo.setBackgroundResource(CityNames.SEPARATOR_BACKGROUNDS[skinId]);
        skinBarThree.setBackgroundResource(CityNames.SEPARATOR_BACKGROUNDS[skinId]);
        skinBarFour.setBackgroundResource(CityNames.SEPARATOR_BACKGROUNDS[skinId]);
        skinOneView.setBackgroundResource(CityNames.SKIN_OPTION_BACKGROUNDS[skinId]);
        skinTwoView.setBackgroundResource(CityNames.SKIN_OPTION_BACKGROUNDS[skinId]);
        skinThreeView.setBackgroundResource(CityNames.SKIN_OPTION_BACKGROUNDS[skinId]);
        // A new adapter is built and set so that the spinner recreates its item views; both
        // overrides read skinId whenever a row is drawn.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.single_city_spinner_item, R.id.single_city_spinner_item_text, getResources().getStringArray(R.array.prefs_actualization_time_options)) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Dropdown rows are built with ArrayAdapter's getView, which fills the text, and
                // then get their own styling: regular black text, vertical padding of one small
                // list item height, a hidden icon, and the skin's dropdown background.
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.single_city_spinner_item_text);
                tv.setTypeface(((MainActivity) getActivity()).getRegularTypeface());
                tv.setTextColor(Color.BLACK);
                tv.setPadding(0,(int) getResources().getDimension(R.dimen.cities_list_small_item_height), 0, (int) getResources().getDimension(R.dimen.cities_list_small_item_height));
                ((ImageView) view.findViewById(R.id.single_city_spinner_item_img)).setVisibility(View.GONE);
                view.setBackgroundResource(CityNames.SPINNER_DROPDOWN_ITEM_BACKGROUNDS[skinId]);
                return view;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter sets the text from the option array on every call, so the prefix is
                // added only once even when a view is recycled.
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.single_city_spinner_item_text);
                tv.setTypeface(((MainActivity) getActivity()).getLightTypeface());
                tv.setText(getString(R.string.auto_actualization_prefix) + tv.getText().toString());
                ((ImageView) view.findViewById(R.id.single_city_spinner_item_img)).setImageResource(CityNames.SPINNER_ICONS[skinId]);
                return view;
            }
        };
        actualizationSpinner.setAdapter(adapter);
        actualizationSpinner.setBackgroundResource(CityNames.SPINNER_BACKGROUNDS[skinId]);

        // select spinner position proper to prefs
        actualizationSpinner.setSelection(prefs.getInt("prefs_auto_actualization_spinner_position", 0));
		// All three options were given the plain background above, and only the one matching
		// skinId is highlighted. A value outside 0–2 highlights none.
		switch (skinId) {
			case 0:
                skinOneView.setBackgroundResource(CityNames.SELECTED_SKIN_OPTION_BACKGROUNDS[skinId]);
				break;
			case 1:
                skinTwoView.setBackgroundResource(CityNames.SELECTED_SKIN_OPTION_BACKGROUNDS[skinId]);
                break;
			case 2:
                skinThreeView.setBackgroundResource(CityNames.SELECTED_SKIN_OPTION_BACKGROUNDS[skinId]);
				break;
		}
		// notify widget
		mainActivity().updateWidget();
    }

    /**
     * Replaces any pending repeating update with one for the interval at the given spinner
     * position; position 0 only cancels.
     */
    private void scheduleActualization(int spinnerItemPosition) {
        //cancel current alarm
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent actualizationIntent = new Intent(getActivity(), ActualizationReceiver.class);
        // AlarmManager matches alarms by intent and request code. Building the same receiver
        // intent with request code 0 therefore finds the alarm set by an earlier call.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(getActivity(), 0, actualizationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(cancelPendingIntent);

        // Position 0 is the choice with no automatic update, so no new alarm is scheduled.
        if (spinnerItemPosition != 0) {
            // schedule new actualization
            Calendar calendar = Calendar.getInstance();

            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, actualizationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The first broadcast fires one interval from now and then repeats at that interval,
            // waking the device. For example, an interval of 3,600,000 ms fires an hour from now
            // and then hourly. The position indexes both ACTUALIZATION_INTERVALS and the option
            // strings, so the two arrays correspond by index.
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis() + CityNames.ACTUALIZATION_INTERVALS[spinnerItemPosition],
                    CityNames.ACTUALIZATION_INTERVALS[spinnerItemPosition],
                    pendingIntent
            );
        }
    }

    private MainActivity mainActivity() {
        return (MainActivity) getActivity();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, null);
        // The skin index and preferences are read first because every styling step below depends
        // on them.
        skinId = ((MainActivity) getActivity()).getSkinId();
        prefs = ((MainActivity) getActivity()).getPrefs();

        mainPanel = (RelativeLayout) view.findViewById(R.id.fragment_settings_main);
        secondPanel = (LinearLayout) view.findViewById(R.id.fragment_settings_second_panel);
        aboutView = (LinearLayout) view.findViewById(R.id.fragment_settings_second_panel_about_text);
        skinOneView = (RelativeLayout) view.findViewById(R.id.fragment_settings_second_panel_skin_one);
        skinTwoView = (RelativeLayout) view.findViewById(R.id.fragment_settings_second_panel_skin_two);
        skinThreeView = (RelativeLayout) view.findViewById(R.id.fragment_settings_second_panel_skin_three);
        skinBarOne = view.findViewById(R.id.fragment_settings_main_skin_bar_one);
        skinBarTwo = view.findViewById(R.id.fragment_settings_main_skin_bar_two);
        skinBarThree = view.findViewById(R.id.fragment_settings_main_skin_bar_three);
        skinBarFour = view.findViewById(R.id.fragment_settings_main_skin_bar_four);
        tabOneView = (TextView) view.findViewById(R.id.fragment_settings_first_tab);
        tabTwoView = (TextView) view.findViewById(R.id.fragment_settings_second_tab);
        actualizeButton = (TextView) view.findViewById(R.id.fragment_settings_main_actualize);
        actualizeLabel = (TextView) view.findViewById(R.id.fragment_settings_main_actualize_label);
        headingLabel = (TextView) view.findViewById(R.id.fragment_settings_main_heading);
        subheadingLabel = (TextView) view.findViewById(R.id.fragment_settings_main_automatic_actualization_subheading);
        footnoteLabel = (TextView) view.findViewById(R.id.fragment_settings_main_footnote);
        actualizationSpinner = (Spinner) view.findViewById(R.id.fragment_settings_main_actualization_spinner);
        // This is the same styled adapter that applySkin builds; both versions read skinId when
        // their rows are drawn.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.single_city_spinner_item, R.id.single_city_spinner_item_text, getResources().getStringArray(R.array.prefs_actualization_time_options)) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.single_city_spinner_item_text);
                tv.setTypeface(((MainActivity) getActivity()).getRegularTypeface());
                tv.setTextColor(Color.BLACK);
                tv.setPadding(0,(int) getResources().getDimension(R.dimen.cities_list_small_item_height), 0, (int) getResources().getDimension(R.dimen.cities_list_small_item_height));
                ((ImageView) view.findViewById(R.id.single_city_spinner_item_img)).setVisibility(View.GONE);
                view.setBackgroundResource(CityNames.SPINNER_DROPDOWN_ITEM_BACKGROUNDS[skinId]);
                return view;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(R.id.single_city_spinner_item_text);
                tv.setTypeface(((MainActivity) getActivity()).getLightTypeface());
                tv.setText(getString(R.string.auto_actualization_prefix) + tv.getText().toString());
                ((ImageView) view.findViewById(R.id.single_city_spinner_item_img)).setImageResource(CityNames.SPINNER_ICONS[skinId]);
                return view;
            }
        };
        actualizationSpinner.setBackgroundResource(CityNames.SPINNER_BACKGROUNDS[skinId]);
        actualizationSpinner.setAdapter(adapter);

        tabOneView.setTypeface(((MainActivity) getActivity()).getRegularTypeface());
        tabTwoView.setTypeface(((MainActivity) getActivity()).getRegularTypeface());
        actualizeButton.setTypeface(((MainActivity) getActivity()).getRegularTypeface());
        actualizeLabel.setTypeface(((MainActivity) getActivity()).getRegularTypeface());
        headingLabel.setTypeface(((MainActivity) getActivity()).getLightTypeface());
        subheadingLabel.setTypeface(((MainActivity) getActivity()).getLightTypeface());
        footnoteLabel.setTypeface(((MainActivity) getActivity()).getLightTypeface());

        skinBarOne.setBackgroundResource(CityNames.SEPARATOR_BACKGROUNDS[skinId]);
        skinBarTwo.setBackgroundResource(CityNames.SEPARATOR_BACKGROUNDS[skinId]);
        skinBarThree.setBackgroundResource(CityNames.SEPARATOR_BACKGROUNDS[skinId]);
        skinBarFour.setBackgroundResource(CityNames.SEPARATOR_BACKGROUNDS[skinId]);

        // set views visibility and styles
        mainPanel.setVisibility(View.VISIBLE);
        secondPanel.setVisibility(View.GONE);
        // The screen starts with the first tab selected and the main panel visible, matching
        // selectedTab being set to 0 below.
        tabOneView.setBackgroundResource(CityNames.SELECTED_TAB_BACKGROUNDS[skinId]);
        tabTwoView.setBackgroundResource(CityNames.TAB_BACKGROUNDS[skinId]);
        skinOneView.setBackgroundResource(CityNames.SKIN_OPTION_BACKGROUNDS[skinId]);
        skinTwoView.setBackgroundResource(CityNames.SKIN_OPTION_BACKGROUNDS[skinId]);
        skinThreeView.setBackgroundResource(CityNames.SKIN_OPTION_BACKGROUNDS[skinId]);
        // Same rule as in applySkin: only the option matching skinId is highlighted.
        switch (skinId) {
            case 0:
                skinOneView.setBackgroundResource(CityNames.SELECTED_SKIN_OPTION_BACKGROUNDS[skinId]);
                break;
            case 1:
                skinTwoView.setBackgroundResource(CityNames.SELECTED_SKIN_OPTION_BACKGROUNDS[skinId]);
                break;
            case 2:
                skinThreeView.setBackgroundResource(CityNames.SELECTED_SKIN_OPTION_BACKGROUNDS[skinId]);
                break;
        }

        // init local variables
        selectedTab = 0;
        // select proper spinner time for automatic actualization
        int actualizationSpinnerPosition = prefs.getInt("prefs_auto_actualization_spinner_position", 0);
        actualizationSpinner.setSelection(actualizationSpinnerPosition);
        if (actualizationSpinnerPosition == 0) {
            actualizeButton.setBackgroundResource(CityNames.ACTIVE_BUTTON_BACKGROUNDS[skinId]);
            actualizeLabel.setBackgroundResource(CityNames.INACTIVE_BUTTON_BACKGROUNDS[skinId]);
        } else {
            actualizeButton.setBackgroundResource(CityNames.INACTIVE_BUTTON_BACKGROUNDS[skinId]);
            actualizeLabel.setBackgroundResource(CityNames.ACTIVE_BUTTON_BACKGROUNDS[skinId]);
        }

        tabOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches back to the main panel only when the second tab is showing.
                if (selectedTab != 0) {
                    selectedTab = 0;
                    mainPanel.setVisibility(View.VISIBLE);
                    secondPanel.setVisibility(View.GONE);
                    tabOneView.setBackgroundResource(CityNames.SELECTED_TAB_BACKGROUNDS[skinId]);
                    tabTwoView.setBackgroundResource(CityNames.TAB_BACKGROUNDS[skinId]);
                }
            }
        });

        tabTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the second panel only when the main panel is showing.
                if (selectedTab != 1) {
                    selectedTab = 1;
                    mainPanel.setVisibility(View.GONE);
                    secondPanel.setVisibility(View.VISIBLE);
                    tabOneView.setBackgroundResource(CityNames.TAB_BACKGROUNDS[skinId]);
                    tabTwoView.setBackgroundResource(CityNames.SELECTED_TAB_BACKGROUNDS[skinId]);
                }
            }
        });

        actualizeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a network connection, only a toast is shown and nothing is fetched.
                if (WeatherUtils.isNetworkAvailable(getActivity())) {
                    String currentCity = prefs.getString("prefs_actual_city", null);
                    String currentProvince = prefs.getString("prefs_actual_province", null);
                    // Nothing is fetched when no city has been stored. The province may still be
                    // null and is passed as it is.
                    if (currentCity != null) {
                        mainActivity().fetchWeatherForecast(currentCity, currentProvince);
                        mainActivity().fetchMapWeather();
                        // User weather is fetched with both "1" and "0", but only while a location
                        // provider is enabled.
                        if (WeatherUtils.isLocationProviderEnabled(getActivity())) {
                            mainActivity().fetchUsersWeather("1");
                            mainActivity().fetchUsersWeather("0");
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
                }
            }
        });

        skinOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the active skin does nothing. Otherwise the new id is committed
                // synchronously to "prefs_skin_id" before applySkin restyles the screen.
                if (skinId != 0) {
                    skinId = 0;
                    prefs.edit().putInt("prefs_skin_id", skinId).commit();
                    applySkin();
                }
            }
        });
        skinTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the first option, for skin index 1.
                if (skinId != 1) {
                    skinId = 1;
                    prefs.edit().putInt("prefs_skin_id", skinId).commit();
                    applySkin();
                }
            }
        });
        skinThreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the first option, for skin index 2.
                if (skinId != 2) {
                    skinId = 2;
                    prefs.edit().putInt("prefs_skin_id", skinId).commit();
                    applySkin();
                }
            }
        });

        actualizationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Applies the same button and label swap as applySkin, keyed on the new position.
                if (position == 0) {
                    actualizeButton.setBackgroundResource(CityNames.ACTIVE_BUTTON_BACKGROUNDS[skinId]);
                    actualizeLabel.setBackgroundResource(CityNames.INACTIVE_BUTTON_BACKGROUNDS[skinId]);
                } else {
                    actualizeButton.setBackgroundResource(CityNames.INACTIVE_BUTTON_BACKGROUNDS[skinId]);
                    actualizeLabel.setBackgroundResource(CityNames.ACTIVE_BUTTON_BACKGROUNDS[skinId]);
                }
                // The interval and the position are stored in two separate commits. The interval
                // is looked up by position, so the position must lie within
                // ACTUALIZATION_INTERVALS.
                prefs.edit().putLong("prefs_auto_actualization_time", CityNames.ACTUALIZATION_INTERVALS[position]).commit();
                prefs.edit().putInt("prefs_auto_actualization_spinner_position", position).commit();

                // Android usually reports the initial selection once the spinner is laid out, so
                // this also runs when the screen is created and reschedules the stored interval.
                scheduleActualization(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the about dialog with the app name and the about text.
                DialogHelper.showDialog(getActivity(), getString(R.string.app_name), "1.4.1", 6, false, true, getString(R.string.about_body), "");
            }
        });

		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();

        // On every resume, re-reads the skin index from the activity and returns the screen to the
        // first tab. Only the tabs are restyled here; the other skinned views keep the styling
        // from their last update.
        skinId = ((MainActivity) getActivity()).getSkinId();

        // set views visibility and styles
        selectedTab = 0;
        mainPanel.setVisibility(View.VISIBLE);
        secondPanel.setVisibility(View.GONE);
        tabOneView.setBackgroundResource(CityNames.SELECTED_TAB_BACKGROUNDS[skinId]);
        tabTwoView.setBackgroundResource(CityNames.TAB_BACKGROUNDS[skinId]);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
