/*
 * Holds only static lookup tables, no logic. In the parallel arrays a shared index ties a name to
 * a drawable, and in the per-skin arrays the index is the skin id. The skin tables are references
 * to SkinResources arrays, not copies, and several names here point at one array, so every reader
 * sees the same contents. An index past a table's end throws ArrayIndexOutOfBoundsException where
 * it is read. A refresh setting's position selects its interval; for example, position 3 gives
 * 10800000 ms, three hours.
 */
package unnamed;

import pl.zenteno.android.pogoda3.R;

/**
 * Weather names and their icons, the weather map's city keys, the auto-refresh intervals and the
 * skin tables (indexed by skin id) that the widget, the popup menu and the pages use.
 */
public class CityNames {

    // JSON keys of the weather map, also the labels MapWeatherView draws
    public static final String[] KEYS = SkinResources.weatherMapKeys;
    /**
     * Same array object as KEYS, so a change to either shows in both.
     */
    public static final String[] MAP_CITIES = KEYS;

    // cloudiness names the server sends after "dzien_" or "noc_"; same index in the icon tables
    public static final String[] WEATHER_NAMES = {"bezchmurnie", "male_zachmurzenie", "duze_zachmurzenie",
            "zachmurzenie_male_opady", "zachmurzenie_duze_opady", "burza", "snieg", "mgla"};
    /**
     * Index matches WEATHER_NAMES: "dzien_burza" gives name index 5 and so DAY_ICONS[5]. Entries 2
     * to 7 are the same drawables as in NIGHT_ICONS.
     */
    public static final int[] DAY_ICONS = {R.drawable.dzien_bezchmurnie, R.drawable.dzien_male_zachmurzenie,
            R.drawable.duze_zachmurzenie, R.drawable.zachmurzenie_male_opady, R.drawable.zachmurzenie_duze_opady,
            R.drawable.burza, R.drawable.snieg, R.drawable.mgla};
    /**
     * An alias of DAY_ICONS, not a second icon set.
     */
    public static final int[] DAY_ICONS_ALT = DAY_ICONS;
    public static final int[] NIGHT_ICONS = {R.drawable.noc_bezchmurnie, R.drawable.noc_male_zachmurzenie,
            R.drawable.duze_zachmurzenie, R.drawable.zachmurzenie_male_opady, R.drawable.zachmurzenie_duze_opady,
            R.drawable.burza, R.drawable.snieg, R.drawable.mgla};
    /**
     * Likewise an alias of NIGHT_ICONS.
     */
    public static final int[] NIGHT_ICONS_ALT = NIGHT_ICONS;

    // in the order of R.array.weather_types (alerts)
    public static final int[] WEATHER_TYPE_ICONS = {R.drawable.burza, R.drawable.zachmurzenie_duze_opady,
            R.drawable.wiatr, R.drawable.upal, R.drawable.mroz, R.drawable.snieg, R.drawable.mgla};
    // in the order of R.array.conditions (users' reports)
    public static final int[] CONDITION_ICONS = {R.drawable.dzien_bezchmurnie, R.drawable.dzien_male_zachmurzenie,
            R.drawable.duze_zachmurzenie, R.drawable.zachmurzenie_male_opady, R.drawable.zachmurzenie_duze_opady,
            R.drawable.burza, R.drawable.snieg, R.drawable.mgla};

    // in the order of R.array.prefs_actualization_time_options, in ms; 0 is off
    public static final long[] ACTUALIZATION_INTERVALS = {0L, 1800000L, 3600000L, 10800000L, 21600000L, 43200000L};

    // widget temperature colours
    public static final int[] SKIN_COLOR_IDS = SkinResources.highlightBackgrounds;

    // popup menu icons by action id 1 to 7
    public static final int[] FORECAST_ICONS = SkinResources.forecastIcons;
    /**
     * Together with FORECAST_ICONS, these seven tables cover the popup menu's seven actions, one
     * table per action.
     */
    public static final int[] LONG_TERM_ICONS = SkinResources.longTermIcons;
    public static final int[] MAP_ICONS = SkinResources.mapIcons;
    public static final int[] FAVORITES_ICONS = SkinResources.favoritesIcons;
    public static final int[] ALERTS_ICONS = SkinResources.alertsIcons;
    public static final int[] USERS_WEATHER_ICONS = SkinResources.usersWeatherIcons;
    public static final int[] SETTINGS_ICONS = SkinResources.settingsIcons;
    public static final int[] POPUP_TEXT_COLORS = SkinResources.activeTextColors;
    /**
     * Shares activeButtonBackgrounds with the button, tab and skin-option tables below, so all of
     * them change together.
     */
    public static final int[] POPUP_ITEM_BACKGROUNDS = SkinResources.activeButtonBackgrounds;

    public static final int[] LIST_ITEM_BACKGROUNDS_FIRST = SkinResources.firstRowBackgrounds;
    public static final int[] LIST_ITEM_BACKGROUNDS_SECOND = SkinResources.secondRowBackgrounds;
    public static final int[] LIST_ITEM_BACKGROUNDS_THIRD = SkinResources.thirdRowBackgrounds;
    /**
     * Same array as SKIN_COLOR_IDS, so list titles take the widget's highlight colour for a skin.
     */
    public static final int[] LIST_TITLE_BACKGROUNDS = SkinResources.highlightBackgrounds;
    public static final int[] LIST_DIVIDERS = SkinResources.listDividers;
    public static final int[] ACCENT_COLORS = SkinResources.accentColors;

    public static final int[] SPINNER_BACKGROUNDS = SkinResources.spinnerBackgrounds;
    public static final int[] SPINNER_DROPDOWN_BACKGROUNDS = SkinResources.spinnerDropDownBackgrounds;
    /**
     * The dropdown and its items share one table, as do SPINNER_ARROWS and SPINNER_ICONS below.
     */
    public static final int[] SPINNER_DROPDOWN_ITEM_BACKGROUNDS = SkinResources.spinnerDropDownBackgrounds;
    public static final int[] SPINNER_ARROWS = SkinResources.spinnerArrowIcons;
    public static final int[] SPINNER_ICONS = SkinResources.spinnerArrowIcons;

    /**
     * The eight names from here to SKIN_OPTION_BACKGROUNDS refer to just two arrays, active and
     * inactive. Selected items use the active one and the others use the inactive one.
     */
    public static final int[] BUTTON_ACTIVE_BACKGROUNDS = SkinResources.activeButtonBackgrounds;
    public static final int[] BUTTON_INACTIVE_BACKGROUNDS = SkinResources.inactiveButtonBackgrounds;
    public static final int[] ACTIVE_BUTTON_BACKGROUNDS = SkinResources.activeButtonBackgrounds;
    public static final int[] INACTIVE_BUTTON_BACKGROUNDS = SkinResources.inactiveButtonBackgrounds;
    public static final int[] SELECTED_TAB_BACKGROUNDS = SkinResources.activeButtonBackgrounds;
    public static final int[] TAB_BACKGROUNDS = SkinResources.inactiveButtonBackgrounds;
    public static final int[] SELECTED_SKIN_OPTION_BACKGROUNDS = SkinResources.activeButtonBackgrounds;
    public static final int[] SKIN_OPTION_BACKGROUNDS = SkinResources.inactiveButtonBackgrounds;
    /**
     * Separators have their own table, indexed like the rest by skin id.
     */
    public static final int[] SEPARATOR_BACKGROUNDS = SkinResources.separatorBackgrounds;
}
