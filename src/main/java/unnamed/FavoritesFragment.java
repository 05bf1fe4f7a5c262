/*
 * Lets the user pick the city whose weather the main activity shows. The city comes either from a
 * favorites list, stored as a JSON array string in shared preferences, or from search results
 * fetched in the background. Both lists share one ListView, and the mode field picks which one is
 * shown (0 favorites, 1 search). The cities field holds the list on screen, and the click handler,
 * both adapters and the removal code all work on that same list. A search goes from performSearch
 * to CitySearchTask, whose result handler calls refreshList to show the results and set mode 1;
 * picking a result stores it as the current city and as a favorite, then sets mode back to 0.
 * Every colour and background comes from SkinResources arrays indexed by themeIndex, which
 * onResume re-reads from the activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.zenteno.android.pogoda3.MainActivity;
import pl.zenteno.android.pogoda3.R;

public class FavoritesFragment extends Fragment {

    private static final String LOG_TAG = "FavoritesFragment->";
     
    // komunikaty
	private static final int KOMUNIKAT_USUN_ULUBIONE_MIASTO = 0;
	
    // tryb wyswietlanego ekranu
    private int mode = 0;	// 0=ulubione, 1=wyszukiwanie
    
	/**
	 * Holds the list on screen: loaded favorites in mode 0, parsed search results in mode 1, or
	 * null for no list. Each adapter is given this same list object, so a change made in place
	 * here shows after notifyDataSetChanged.
	 */
	private List<City> cities;
	
	private LinearLayout listContainer;
	private TextView tabFavorites;
	private TextView tabSearch;
	private View separator;
	private ListView listView;
	
	private RelativeLayout searchPanel;	
	private LinearLayout searchBar;
	private TextView titleView;
	private TextView subtitleView;
	private ImageView searchIcon;
	private EditText searchInput;
	
	// indeks skorki koloru
	private int themeIndex;

	// shared preferences
	private SharedPreferences prefs;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        WeatherUtils.logDebug(LOG_TAG, "onAttach");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherUtils.logDebug(LOG_TAG, "onCreate");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WeatherUtils.logDebug(LOG_TAG, "onCreateView");

    	View view = inflater.inflate(R.layout.fragment_favorites, null);
    	
        // theme id
    	themeIndex = ((MainActivity)getActivity()).getSkinId();

    	// shared preferences
    	prefs = getMainActivity().getPrefs();
    	// Each new view starts with no list, and onResume fills it according to the mode that is
    	// still stored in the fragment.
    	cities = null;
    	
        listContainer = (LinearLayout) view.findViewById(R.id.favoriteListContainer);
    	tabFavorites = (TextView) view.findViewById(R.id.favoriteTabFavorites);
        tabSearch = (TextView) view.findViewById(R.id.favoriteTabSearch);
        separator = view.findViewById(R.id.favoritesTabSeparator);
    	listView = (ListView) view.findViewById(R.id.favoritesListView);
    	
    	tabFavorites.setTypeface(getMainActivity().getRegularTypeface());
    	tabSearch.setTypeface(getMainActivity().getRegularTypeface());
    	
    	// A transparent cache colour hint stops the ListView from painting a solid colour behind
    	// rows while scrolling, so the skin background stays visible.
    	listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
    	// themeIndex is used as an index into every SkinResources array here, so it must stay
    	// within the bounds of those arrays.
    	separator.setBackgroundResource(SkinResources.highlightBackgrounds[themeIndex]);
    	
	    // obsluga klikniecia na miescie 
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The item comes from whichever adapter is installed: a stored favorite in mode 0,
				// a search result in mode 1.
				City city = (City) parent.getAdapter().getItem(position);
				
				// Both modes start weather requests, so without a network the click only shows a
				// toast and changes nothing.
				if(WeatherUtils.isNetworkAvailable(getActivity())){
					// network ready
					switch (mode) {
		    		case 0:
		    			// actual city from preferences
		    			String localCity = prefs.getString("prefs_actual_city", "");
		    			// The match against the stored current location is exact and
		    			// case-sensitive; picking the city already shown only shows a toast.
		    			String localProvince = prefs.getString("prefs_actual_province", "");
						// tryb ulubionych - nowe miejsce
						if(city.getCity().equals(localCity) &&
								city.getProvince().equals(localProvince)){
							Toast.makeText(getActivity(), String.format(getString(R.string.favorite_same_city), city.getCity()), Toast.LENGTH_SHORT).show();
						} else {
							// showing new city
							getMainActivity().fetchWeatherForecast(city.getCity(), city.getProvince());
							// clear actual cities listview
							cities = null;
							// Removing the adapter leaves the list empty until the next onResume
							// or refreshList reloads the favorites from preferences.
							listView.setAdapter(null);
							// set preferences
							prefs.edit().putString("prefs_actual_city", city.getCity()).commit();
							// These two keys are what FavoriteCitiesAdapter reads in its
							// constructor to decide which row to highlight.
							prefs.edit().putString("prefs_actual_province", city.getProvince()).commit();
						}
						break;
		    		case 1:
						// tryb wyszukiwania
						// dodac miasto do ulubionych
						// ustawic w glownym oknie to miasto
						prefs.edit().putString("prefs_actual_city", city.getCity()).commit();
						// The current city is saved before addCityToFavorite, so the next
						// favorites list built will contain this city and highlight it.
						prefs.edit().putString("prefs_actual_province", city.getProvince()).commit();
						// add city to shared prefs
						addCityToFavorite(city);
						// get weather for new city
						getMainActivity().fetchWeatherForecast(city.getCity(), city.getProvince());
						getMainActivity().fetchMapWeather();
						// check if location provider is enabled
						if(WeatherUtils.isLocationProviderEnabled(getActivity())){
							// fetch users weather
							getMainActivity().fetchUsersWeather("1");
							// fetchUsersWeather is called twice, once with "1" and once with "0",
							// and only when a location provider is enabled.
							getMainActivity().fetchUsersWeather("0");
						}
						// clear search list view
						cities = null;
		    			// Search results are dropped and mode goes back to 0, but the favorites
		    			// list itself is only reloaded by a later onResume or refreshList.
		    			listView.setAdapter(null);
						// change mode
						mode = 0;
						break;
					default:
						break;
					}
				} else {
					Toast.makeText(getActivity(), getString(R.string.toast_no_gps_network), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// *** tryb wyszukiwania (dodawanie nowego miejsca) ***
		tabSearch.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sprawdzenie dostepnosci sieci
				if(WeatherUtils.isNetworkAvailable(getActivity())){
					// searchPanel is read only when the click happens, and it is assigned further
					// down in onCreateView; the forced click at the end of onCreateView depends on
					// that order. mode is not changed here, so the tab styling still follows the
					// current mode.
					listContainer.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					separator.setVisibility(View.GONE);
					searchPanel.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getActivity(), getString(R.string.toast_no_gps_network), Toast.LENGTH_LONG).show();
				}
			}
		});
    	
        // search panel
        searchPanel = (RelativeLayout) view.findViewById(R.id.favoritesSearchPanel);
        searchBar = (LinearLayout) view.findViewById(R.id.mainSearchBar);
        titleView = (TextView) view.findViewById(R.id.searchBarTitle);
        subtitleView = (TextView) view.findViewById(R.id.searchBarSubtitle);
        searchIcon = (ImageView) view.findViewById(R.id.searchBarIcon);
        searchInput = (EditText) view.findViewById(R.id.searchBarInput);
        
        // typeface
        titleView.setTypeface(getMainActivity().getLightTypeface());
        subtitleView.setTypeface(getMainActivity().getLightTypeface());
        searchInput.setTypeface(getMainActivity().getLightTypeface());
        
        // get theme index
        themeIndex = ((MainActivity)getActivity()).getSkinId();
        
        // add bg proper drawable
    	searchBar.setBackgroundResource(SkinResources.searchBarBackgrounds[themeIndex]);
       	// The same skin setup runs again in onResume, where themeIndex is re-read.
       	searchIcon.setImageResource(SkinResources.searchIcons[themeIndex]);
		subtitleView.setTextColor(getResources().getColor(SkinResources.searchSubtitleColors[themeIndex]));
        
        // search button listener
        searchBar.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clicked
				performSearch(v);
			}
		});
        
        // edittext listener
        searchInput.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// log debug
				WeatherUtils.logDebug(LOG_TAG, "etSearchCity keyLitener keyCode="+actionId);
				// done
				if(actionId == EditorInfo.IME_ACTION_DONE){
					// Returning true consumes the Done action. Any other action returns false, so
					// the editor still handles it normally.
					performSearch(v);
					return true;
				}
				return false;
			}
		});

        // check if favorite cities are in settings
        if(getMainActivity().getPrefs().getString("prefs_favorite_cities_json", null) == null){
        	// When the favorites key does not exist at all, as on first use, the search panel
        	// opens at once through the tab's own listener, which still needs a network. A stored
        	// empty array "[]" does not count as missing.
        	tabSearch.performClick();
        }
    	
        return view;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        WeatherUtils.logDebug(LOG_TAG, "onSaveInstanceState");
    }
    
    @Override
    public void onResume(){
        super.onResume();
        WeatherUtils.logDebug(LOG_TAG, "onResume");

        // get actual skin id
        themeIndex = getMainActivity().getSkinId();

        // list views dividers
        listView.setDivider(getResources().getDrawable(SkinResources.listDividers[themeIndex]));
        // All skin-dependent styling is reapplied on each resume, because themeIndex was just
        // re-read from the activity.
        listView.setDividerHeight((int)getResources().getDimension(R.dimen.divider_height_small));
        
        // skins -> search panel
    	searchBar.setBackgroundResource(SkinResources.searchBarBackgrounds[themeIndex]);
       	searchIcon.setImageResource(SkinResources.searchIcons[themeIndex]);
		subtitleView.setTextColor(getResources().getColor(SkinResources.searchSubtitleColors[themeIndex]));
    	
        // resfresh list
        switch (mode) {
			case 0:	// ulubione

            	// set tabs style
    	        tabFavorites.setBackgroundResource(SkinResources.activeButtonBackgrounds[themeIndex]);
    	        tabSearch.setBackgroundResource(SkinResources.inactiveButtonBackgrounds[themeIndex]);
    	        
    	        // set colors for TEXT
    	        tabFavorites.setTextColor(getResources().getColor(SkinResources.activeTextColors[themeIndex]));
    	        // In mode 0 the tabs first get plain colours. The parsed XML colour state lists
    	        // below replace them only when parsing succeeds; a failure is swallowed and the
    	        // plain colour stays.
    	        tabSearch.setTextColor(getResources().getColor(SkinResources.inactiveTextColors[themeIndex]));
    	        
                // set text colors selector
                ColorStateList cslFavorites = null;
                try {
                    // The same resource id used as a plain colour above is parsed here as a
                    // colour-state-list XML file.
                    XmlResourceParser xppFavorites = getResources().getXml(SkinResources.activeTextColors[themeIndex]);
                    cslFavorites = ColorStateList.createFromXml(getResources(), xppFavorites);
            	} catch (Exception e) {}
                if(cslFavorites != null) { tabFavorites.setTextColor(cslFavorites); }
                ColorStateList cslSearch = null;
                try {
                    XmlResourceParser xppSearch = getResources().getXml(SkinResources.inactiveTextColors[themeIndex]);
                    cslSearch = ColorStateList.createFromXml(getResources(), xppSearch);
            	} catch (Exception e) {}
                if(cslSearch != null) { tabSearch.setTextColor(cslSearch); }

				// wczytac do listy cities podstawowe miasta
				cities = loadFavoriteCities();
				// podstawic adapter z ulubionymi miastami sprawdziwszy czy jakies jest wpisane
				if(cities != null){
					// loadFavoriteCities returns null when nothing is stored or the JSON cannot be
					// parsed. An empty stored array gives an empty list and an adapter with zero
					// rows.
					listView.setAdapter(new FavoriteCitiesAdapter(cities));
				} else {
					listView.setAdapter(null);
				}
    			break;

    		case 1:	// wyszukiwanie

    	    	// set tabs style
    	        tabFavorites.setBackgroundResource(SkinResources.inactiveButtonBackgrounds[themeIndex]);
    	        // Mode 1 sets no plain-colour fallback, so if either XML parse fails, that tab
    	        // keeps the text colour it had before.
    	        tabSearch.setBackgroundResource(SkinResources.activeButtonBackgrounds[themeIndex]);
    	        
                ColorStateList csl2Favorites = null;
                try {
                    XmlResourceParser xppFavorites = getResources().getXml(SkinResources.inactiveTextColors[themeIndex]);
                    csl2Favorites = ColorStateList.createFromXml(getResources(), xppFavorites);
            	} catch (Exception e) {}
                if(csl2Favorites != null) { tabFavorites.setTextColor(csl2Favorites); }
                ColorStateList csl2Search = null;
                try {
                    XmlResourceParser xppSearch = getResources().getXml(SkinResources.activeTextColors[themeIndex]);
                    csl2Search = ColorStateList.createFromXml(getResources(), xppSearch);
            	} catch (Exception e) {}
                if(csl2Search != null) { tabSearch.setTextColor(csl2Search); }

            	// listview
            	if(listView == null){
            		return;
            	}
            	// listview adapter
            	if(cities != null){
            		// Results from the last search are shown again only if the view was not
            		// rebuilt, since onCreateView sets cities to null.
            		listView.setAdapter(new SearchResultsAdapter(cities));
            	} else {
            		listView.setAdapter(null);
            	}
    			break;

    		default:
    			break;
		}

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        WeatherUtils.logDebug(LOG_TAG, "onDestroy");
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        WeatherUtils.logDebug(LOG_TAG, "onDetach");
    }

	/**
	 * Runs the city lookup off the UI thread. onPreExecute shows a progress dialog, doInBackground
	 * stores the raw JSON reply, and onPostExecute dismisses the dialog, parses the reply into
	 * cities and switches to the results list.
	 */
	class CitySearchTask extends AsyncTask<String, Void, Void>{
		
		/**
		 * Written on the worker thread and read in onPostExecute, which AsyncTask runs on the UI
		 * thread only after doInBackground has returned.
		 */
		private JSONArray results;

		private CitySearchTask() {}

		protected Void doInBackground(String... params){
        	// params[0] is the trimmed name from performSearch; a null reply leaves results null,
        	// and onPostExecute then changes nothing.
        	results = WeatherUtils.fetchCityArray(getActivity(), params[0]);
			return null;
		}
		
		protected void onCancelled(){
			super.onCancelled();
		}
		
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			// The user may have left the page (the fragment is detached) before the reply came.
			if(getMainActivity() == null){ return; }
			// usuniecie progress dialog
        	ProgressDialog progressDialog = getMainActivity().getProgressDialog();
        	// The dialog is dismissed only if it is still showing; it was created cancelable, so
        	// the user may already have closed it.
        	if(progressDialog != null && progressDialog.isShowing()){ progressDialog.dismiss(); }
        	// sprawdzenie obiektu json
			if(results != null){
				// When results is null, cities keeps its previous value and nothing below changes,
				// so a failed search shows no old list as its results.
				cities = WeatherUtils.parseCities(results);
			}
			// manage visibility
			if(results != null && cities != null){
				// hide search panel
				searchPanel.setVisibility(View.GONE);
				// show list container
				listContainer.setVisibility(View.VISIBLE);
				// The list area is shown only when both the reply and its parsing gave a list.
				// refreshList, called next, sets mode 1 and installs the results adapter.
				listView.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				// refresh listview
				refreshList();
			}
		}
		
        protected void onPreExecute(){
        	super.onPreExecute();
        	// The arguments are an empty title, indeterminate progress and a cancelable dialog.
        	// The dialog is stored in the activity so onPostExecute can find and dismiss it.
        	getMainActivity().setProgressDialog(ProgressDialog.show(getActivity(), 
            		"", getString(R.string.toast_checking_city), true, true));
        }
	}
	
	/**
	 * Checks the typed name and starts a search; both the search bar click and the keyboard Done
	 * action call it.
	 */
	protected void performSearch(View v){
		String newCityName = searchInput.getText().toString().trim();
		// Length is counted after trimming, so "  a " becomes "a" (length 1) and is rejected with
		// a toast, and the input keeps its text.
		if(newCityName.length() < 2){
			Toast.makeText(getActivity(), getString(R.string.favorite_search_min_2_chars), Toast.LENGTH_SHORT).show();
		} else {
			// The input is cleared before the task starts, and each accepted search starts a new
			// CitySearchTask of its own.
			searchInput.setText(null);
			new CitySearchTask().execute(newCityName);
			getMainActivity().hideKeyboard();
		}
	}
	
    public void refreshList(){
        // log
        WeatherUtils.logDebug(LOG_TAG, "myOnResume");
    	
        // listview adapter
        if(cities != null){
        	// Any non-null cities forces mode 1 before the switch below, so after a search the
        	// mode 0 branch is not reached. With cities null, the branch for the current mode
        	// runs, and mode 0 reloads the favorites.
        	mode = 1;
        	if(listView != null){
        		// The results adapter set here is set again in case 1 of the switch, over the same
        		// list.
        		listView.setAdapter(new SearchResultsAdapter(cities));
        	}
        }

        // list views dividers
        listView.setDivider(getResources().getDrawable(SkinResources.listDividers[themeIndex]));
        listView.setDividerHeight((int)getResources().getDimension(R.dimen.divider_height_small));

        // resfresh list
        switch (mode) {
			case 0:	// ulubione

            	// set tabs style
    	        tabFavorites.setBackgroundResource(SkinResources.activeButtonBackgrounds[themeIndex]);
    	        // The branches below apply the same per-mode styling as onResume.
    	        tabSearch.setBackgroundResource(SkinResources.inactiveButtonBackgrounds[themeIndex]);
    	        
    	        // set colors for TEXT
    	        tabFavorites.setTextColor(getResources().getColor(SkinResources.activeTextColors[themeIndex]));
    	        tabSearch.setTextColor(getResources().getColor(SkinResources.inactiveTextColors[themeIndex]));
    	        
                // set text colors selector
                ColorStateList cslFavorites = null;
                try {
                    XmlResourceParser xppFavorites = getResources().getXml(SkinResources.activeTextColors[themeIndex]);
                    cslFavorites = ColorStateList.createFromXml(getResources(), xppFavorites);
            	} catch (Exception e) {}
                if(cslFavorites != null) { tabFavorites.setTextColor(cslFavorites); }
                ColorStateList cslSearch = null;
                try {
                    XmlResourceParser xppSearch = getResources().getXml(SkinResources.inactiveTextColors[themeIndex]);
                    cslSearch = ColorStateList.createFromXml(getResources(), xppSearch);
            	} catch (Exception e) {}
                if(cslSearch != null) { tabSearch.setTextColor(cslSearch); }

				// wczytac do listy cities podstawowe miasta
				cities = loadFavoriteCities();
				// podstawic adapter z ulubionymi miastami sprawdziwszy czy jakies jest wpisane
				if(cities != null){
					listView.setAdapter(new FavoriteCitiesAdapter(cities));
				} else {
					listView.setAdapter(null);
				}
    			break;

    		case 1:	// wyszukiwanie

    	    	// set tabs style
    	        tabFavorites.setBackgroundResource(SkinResources.inactiveButtonBackgrounds[themeIndex]);
    	        tabSearch.setBackgroundResource(SkinResources.activeButtonBackgrounds[themeIndex]);
    	        
                ColorStateList csl2Favorites = null;
                try {
                    XmlResourceParser xppFavorites = getResources().getXml(SkinResources.inactiveTextColors[themeIndex]);
                    csl2Favorites = ColorStateList.createFromXml(getResources(), xppFavorites);
            	} catch (Exception e) {}
                if(csl2Favorites != null) { tabFavorites.setTextColor(csl2Favorites); }
                ColorStateList csl2Search = null;
                try {
                    XmlResourceParser xppSearch = getResources().getXml(SkinResources.activeTextColors[themeIndex]);
                    csl2Search = ColorStateList.createFromXml(getResources(), xppSearch);
            	} catch (Exception e) {}
                if(csl2Search != null) { tabSearch.setTextColor(csl2Search); }

            	// listview
            	if(listView == null){
            		return;
            	}
            	// listview adapter
            	if(cities != null){
            		listView.setAdapter(new SearchResultsAdapter(cities));
            	} else {
            		listView.setAdapter(null);
            	}
    			break;

    		default:
    			break;
		}
    	
	}

    /**
     * Shows search results as name-and-province rows and reuses convertView. getItem returns the
     * City that the click handler stores as current and adds to favorites.
     */
    class SearchResultsAdapter extends BaseAdapter {

        private List<City> cities;

        SearchResultsAdapter(List<City> cities) {
            this.cities = cities; WeatherUtils.logDebug(LOG_TAG, "SearchedListAdapter");
        }

        @Override
        public int getCount() { return cities.size(); }

        @Override
        public Object getItem(int position) { return cities.get(position); }

        /**
         * Row ids are just positions, so they change if the list changes.
         */
        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            City city = cities.get(position);

            View itemView = convertView;

            // A recycled row is restyled below anyway, because its background depends on
            // themeIndex and, on old versions, on its position.
            if (itemView == null) {
            	LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            	itemView = inflater.inflate(R.layout.item_city, null);
            }
            
            // sprawdzenie buildVersion - ICE_CREAM_SANDWICH i pozniejsze -> grafika przezroczysta
            LinearLayout rlRoot = (LinearLayout) itemView.findViewById(R.id.itemCityContainer);
            rlRoot.setBackgroundResource(SkinResources.listItemBackgrounds[themeIndex]);
            
            // items
            TextView tvCity = (TextView) itemView.findViewById(R.id.tvCityName);
            TextView tvProvince = (TextView) itemView.findViewById(R.id.tvCityProvince);
            
            // typeface
            tvCity.setTypeface(getMainActivity().getRegularTypeface());
            tvProvince.setTypeface(getMainActivity().getLightTypeface());
            
            // Below Android 4.0, rows cycle through three backgrounds by position: position 4
            // gives 4 % 3 = 1 and the second background, position 6 gives 0 and the first.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                // set list item background
                rlRoot.setBackgroundResource(SkinResources.legacyRowBackgroundsFirst[themeIndex]);
                switch (position % 3) {
        		case 0:
        			rlRoot.setBackgroundResource(SkinResources.legacyRowBackgroundsFirst[themeIndex]);
        			break;
        		case 1:
                	rlRoot.setBackgroundResource(SkinResources.legacyRowBackgroundsSecond[themeIndex]);
        			break;
        		case 2:
                	rlRoot.setBackgroundResource(SkinResources.legacyRowBackgroundsThird[themeIndex]);
        			break;
        		default:
        			break;
        		}
            }

            // set text colors selector
            ColorStateList csl = null;
            try {
                // If the colour list cannot be parsed, both texts keep the colour set in the
                // layout.
                XmlResourceParser xpp = getResources().getXml(SkinResources.inactiveTextColors[themeIndex]);
                csl = ColorStateList.createFromXml(getResources(), xpp);
        	} catch (Exception e) { }
            if(csl != null) { tvCity.setTextColor(csl); tvProvince.setTextColor(csl); }

            // bind city name
            tvCity.setText(city.getCity());
            tvProvince.setText(", " + city.getProvince());

            // return
            return itemView;
        }
        
    }
    
	/**
	 * Removes city from the in-memory favorites list and rewrites the preference from what is
	 * left; it returns true only when every step succeeds.
	 */
	private boolean removeCityFromFavorite(City city){
		// result
		boolean result = false;
		// try
		try {
			// remove from actual list
			cities.remove(city);
			// remove from shared preferences
	    	JSONArray citiesArray = new JSONArray();
	    	// fill json array with city array
	    	for(int i=0; i<cities.size(); i++){
	    		// The JSON is rebuilt from cities instead of edited in the stored text, so entries
	    		// that loadFavoriteCities skipped as unparsable are dropped from preferences too.
	    		// Removing the last city stores "[]", which is not the missing key that makes
	    		// onCreateView open the search panel.
	    		City cityTmp = cities.get(i);
	    		citiesArray.put(cityTmp.toJson());
			}
	        // store in shared prefs
	    	prefs.edit().putString("prefs_favorite_cities_json", citiesArray.toString()).commit();
	    	// update listview
	    	((FavoriteCitiesAdapter)listView.getAdapter()).notifyDataSetChanged();
	    	// notifyDataSetChanged has by now redrawn the FavoriteCitiesAdapter, which shares the
	    	// cities list object, so the removed row is gone.
	    	result = true;
		} catch (UnsupportedOperationException e) {
			// Both handlers log the error and return false; an exception thrown before the commit
			// leaves preferences unchanged.
			WeatherUtils.logMessage("e", LOG_TAG, "removeCityFromFavorite unsuportedOperation: "+e.toString());
		} catch (IndexOutOfBoundsException e) {
			WeatherUtils.logMessage("e", LOG_TAG, "removeCityFromFavorite indexOutOfBounds: "+e.toString());
		}
		// return result
		return result;
	}

	/**
	 * Appends city to the favorites JSON in preferences, unless that same city and province are
	 * already stored. It returns false only when the stored text cannot be parsed, and then leaves
	 * preferences unchanged.
	 */
	private boolean addCityToFavorite(City city){
		// get shared preferences
		SharedPreferences prefs = getMainActivity().getPrefs();
    	// read actual cities from shared preferences
    	String json = prefs.getString("prefs_favorite_cities_json", null);
    	// check if any city is in favorites
    	if(json == null){
    		// With no stored key, a new one-element array holding this city is written.
    		JSONArray citiesArray = new JSONArray();
    		citiesArray.put(city.toJson());
    		prefs.edit().putString("prefs_favorite_cities_json", citiesArray.toString()).commit();
    		return true;
    	} else {
			// try
			try {
				// cities array
				JSONArray jsonArray = new JSONArray(json);
    			// Entries are stored as quoted JSON strings, so the quoted entry is looked for.
    			if(!json.contains(JSONObject.quote(city.toJson()))){
	    			// cities array
	    			jsonArray.put(city.toJson());
	        		// The longer array replaces the whole stored string; commit writes it before
	        		// the method returns.
	        		prefs.edit().putString("prefs_favorite_cities_json", jsonArray.toString()).commit();		
    			}
	    		// return
	    		return true;
			} catch (JSONException e) {
				// log
				WeatherUtils.logMessage("e", LOG_TAG, "addCityToFavorite error: "+e.toString());
			}
    	}
    	// return
    	return false;
	}

	private List<City> loadFavoriteCities(){
		// read favorite cities from shared preferences
		String json = getMainActivity().getPrefs().getString("prefs_favorite_cities_json", null);
		// Returns null when the key is missing or the outer array cannot be parsed. Otherwise it
		// returns a new list, which may be empty.
		List<City> list = null;
		if(json != null){
			try {
				JSONArray jsonArray = new JSONArray(json);
				list = new ArrayList<City>();
				for(int i=0; i<jsonArray.length(); i++){
					// skip entries that cannot be parsed
					try {
						// Each entry is read as a string and passed to City's constructor. A
						// failure drops only that entry, so a stored array of three with one bad
						// entry gives two cities.
						list.add(new City(jsonArray.getString(i)));
					} catch (Exception e) {
						WeatherUtils.logMessage("e", LOG_TAG, "getFavoriteCities exception error: "+e.toString());
					}
				}
			} catch (JSONException e) {
				WeatherUtils.logMessage("e", LOG_TAG, "getFavoriteCities error: "+e.toString());
				return null;
			}
		}
		return list;
	}

	private MainActivity getMainActivity(){
		// Returns null once the fragment is detached, which the task result handler checks before
		// it touches the activity.
		return (MainActivity)getActivity();
	}
    
    /**
     * Lists favorites with a delete icon on each row and highlights the current city. Its list is
     * the fragment's cities object, so removals made by removeCityFromFavorite show after
     * notifyDataSetChanged.
     */
    public class FavoriteCitiesAdapter extends BaseAdapter {

        private List<City> cities;
        // dane do zaznaczenia wybranego miasta
        private String actualCity;
        private String actualProvince;

        FavoriteCitiesAdapter(List<City> cities) {
            this.cities = cities;
            // The current city is read once per adapter. A new adapter is built on each mode 0
            // onResume or refreshList, which keeps the highlight in step with preferences.
            actualCity = getMainActivity().getPrefs().getString("prefs_actual_city", "");
            actualProvince = getMainActivity().getPrefs().getString("prefs_actual_province", "");
        }

        @Override
        public int getCount() { return cities.size(); }

        @Override
        public Object getItem(int position) { return cities.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        /**
         * Each row is inflated anew and convertView is ignored, so every row gets its own delete
         * listener bound to its own city.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // city to display
        	final City city = cities.get(position);
        	
            // layout inflater
        	LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // convert view
        	View itemView = inflater.inflate(R.layout.item_favorite_city, null);
        	ColorStateList csl = null;

            // global container
            RelativeLayout rlRoot = (RelativeLayout) itemView.findViewById(R.id.itemFavoriteCityContainer);
            rlRoot.setBackgroundResource(SkinResources.listItemBackgrounds[themeIndex]);
            
            // items
            TextView tvCity = (TextView) itemView.findViewById(R.id.tvItemFavoriteCityName);
            TextView tvProvince = (TextView) itemView.findViewById(R.id.tvItemFavoriteCityProvince);
            ImageView ivDelete = (ImageView) itemView.findViewById(R.id.ivItemFavoriteCityDelete);
            
            // typeface
            tvCity.setTypeface(getMainActivity().getRegularTypeface());
            tvProvince.setTypeface(getMainActivity().getLightTypeface());

            // jesli wersja androida ponizej ICE_CREAM_SANDWICH (4.0) to dac kolorowe tlo na item ulubionego miasta
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            	// Below Android 4.0 a coloured background is used, with the panel background for
            	// the current city. The check after this block replaces that with the highlight
            	// background on every version.
            	rlRoot.setBackgroundResource(SkinResources.legacyFavoriteBackgrounds[themeIndex]);
            	// jesli aktualne miasto zaznaczono na odmiennie podswietlonym tle
            	if(city.getCity().equalsIgnoreCase(actualCity) &&
            			city.getProvince().equalsIgnoreCase(actualProvince)){
            		rlRoot.setBackgroundResource(SkinResources.panelBackgrounds[themeIndex]);
            	}
            }
            
            // jesli wybrane miasto to wyroznic je
            if(city.getCity().equalsIgnoreCase(actualCity) &&
            		city.getProvince().equalsIgnoreCase(actualProvince)){
            	// The match ignores case, so a stored "abc" highlights a row named "ABC" when the
            	// provinces also match ignoring case.
            	rlRoot.setBackgroundResource(SkinResources.highlightBackgrounds[themeIndex]);
            }
            
            // set text colors selector
            try {
                XmlResourceParser xpp = getResources().getXml(SkinResources.inactiveTextColors[themeIndex]);
                csl = ColorStateList.createFromXml(getResources(), xpp);
        	} catch (Exception e) { }
            if(csl != null) { tvCity.setTextColor(csl); tvProvince.setTextColor(csl); }

            // bind city name
            tvCity.setText(city.getCity());
            tvProvince.setText(", " + city.getProvince());
            
            // listeners
            ivDelete.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// city is final and captured per row, so the dialog names and removes that
					// row's city.
					showDialog(KOMUNIKAT_USUN_ULUBIONE_MIASTO, city);
				}
			});

            // return
            return itemView;
        }
    }

	/**
	 * createDialog returns null for any id other than KOMUNIKAT_USUN_ULUBIONE_MIASTO, and then
	 * nothing is shown.
	 */
	private void showDialog(int id, City city) {
		Dialog dialog = createDialog(id, city);
		if(dialog != null){
    		dialog.show();
        }
	}

	private Dialog createDialog(final int id, final City city) {
		switch (id) {
			case KOMUNIKAT_USUN_ULUBIONE_MIASTO:
				// dialog reference
				final Dialog dialog = new Dialog(getActivity());

		        // remowe title
		        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		        // Content is set only after requestFeature, because Android throws if a window
		        // feature is requested once content exists.
		        dialog.setContentView(R.layout.dialog_deletion);

				// main container
				TextView title = (TextView) dialog.findViewById(R.id.dlgDeleteTitle);
		        TextView tvConfirm = (TextView) dialog.findViewById(R.id.dlgDeleteConfirm);
		        TextView tvCancel = (TextView) dialog.findViewById(R.id.dlgDeleteCancel);
		        RelativeLayout mainContainer = (RelativeLayout) dialog.findViewById(R.id.dlgDeleteLayout);
		        
		        // set fonts
		        title.setTypeface(getMainActivity().getLightTypeface());
		        tvConfirm.setTypeface(getMainActivity().getLightTypeface());
		        tvCancel.setTypeface(getMainActivity().getLightTypeface());
		        
		        // set bg
		        mainContainer.setBackgroundResource(SkinResources.panelBackgrounds[themeIndex]);
		        tvConfirm.setBackgroundResource(SkinResources.activeButtonBackgrounds[themeIndex]);
		        tvCancel.setBackgroundResource(SkinResources.inactiveButtonBackgrounds[themeIndex]);
		        
		        // set text colors selector
		        ColorStateList cslConfirm = null;
		        try {
		            XmlResourceParser xppConfirm = getResources().getXml(SkinResources.activeTextColors[themeIndex]);
		            cslConfirm = ColorStateList.createFromXml(getResources(), xppConfirm);
		    	} catch (Exception e) {}
		        if(cslConfirm != null) { tvConfirm.setTextColor(cslConfirm); }
		        ColorStateList cslCancel = null;
		        try {
		            XmlResourceParser xppCancel = getResources().getXml(SkinResources.inactiveTextColors[themeIndex]);
		            cslCancel = ColorStateList.createFromXml(getResources(), xppCancel);
		    	} catch (Exception e) {}
		        if(cslCancel != null) { tvCancel.setTextColor(cslCancel); }
		        // The title gets a plain skin colour and no colour-state list, unlike the two
		        // buttons.
		        title.setTextColor(getResources().getColor(SkinResources.dialogTitleColors[themeIndex]));

		        // title text
		        title.setText(String.format(getString(R.string.dlg_delete_favorite_city), city.getCity()));
		        
		        // confirm listener
		        tvConfirm.setOnClickListener(new View.OnClickListener() {
					// The dialog closes after the removal attempt, whatever removeCityFromFavorite
					// returns.
					@Override
					public void onClick(View v) {
						// remove city from favorite cities
						removeCityFromFavorite(city); 
				        // dismiss
				        dialog.dismiss();
					}
				});
		        
		        // cancel listener
		        tvCancel.setOnClickListener(new View.OnClickListener() {
					// Cancel only closes the dialog; the list and preferences stay as they were.
					@Override
					public void onClick(View v) {
				        // dismiss
				        dialog.dismiss();
					}
				});

				// return
				return dialog;
		}
		// return
        return null;
	}
}
