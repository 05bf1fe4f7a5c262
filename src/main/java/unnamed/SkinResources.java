/*
 * Parallel lookup tables of resource ids with one entry per skin. A caller takes a skin's resource
 * by indexing any table with the stored skin id, and an id outside 0 to 2 throws
 * ArrayIndexOutOfBoundsException. Many tables are not new arrays but references to another table.
 * An alias and its source are the same array object, so changing an element under one name changes
 * it under every name that points there.
 */
package unnamed;

import pl.zenteno.android.pogoda3.R;

/**
 * Drawables and colours of the three skins, each table indexed by the skin id (0 blue,
 * 1 graphite, 2 green) that the settings page stores.
 */
public class SkinResources {

    // main layout background, header background and title colour
    public static final int[] pageBackgrounds = {R.color.page_0, R.color.page_1, R.color.page_2};
    /**
     * Also reached as activeButtonBackgrounds and, through that, activeTabBackgrounds, so active
     * controls take the header colour; skin 1 gives R.color.header_1 for all three.
     */
    public static final int[] headerBackgrounds = {R.color.header_0, R.color.header_1, R.color.header_2};
    public static final int[] titleColors = {R.color.title_0, R.color.title_1, R.color.title_2};

    // title and menu icons of pages 0 to 6
    public static final int[] forecastIcons = {R.drawable.ic_forecast_0, R.drawable.ic_forecast_1, R.drawable.ic_forecast_2};
    public static final int[] longTermIcons = {R.drawable.ic_long_term_0, R.drawable.ic_long_term_1, R.drawable.ic_long_term_2};
    public static final int[] mapIcons = {R.drawable.ic_map_0, R.drawable.ic_map_1, R.drawable.ic_map_2};
    public static final int[] favoritesIcons = {R.drawable.ic_favorites_0, R.drawable.ic_favorites_1, R.drawable.ic_favorites_2};
    public static final int[] alertsIcons = {R.drawable.ic_alerts_0, R.drawable.ic_alerts_1, R.drawable.ic_alerts_2};
    public static final int[] usersWeatherIcons = {R.drawable.ic_users_0, R.drawable.ic_users_1, R.drawable.ic_users_2};
    public static final int[] settingsIcons = {R.drawable.ic_settings_0, R.drawable.ic_settings_1, R.drawable.ic_settings_2};

    /**
     * Shared by dialogTitleColors and searchSubtitleColors, which are the same array.
     */
    public static final int[] accentColors = {R.color.accent_0, R.color.accent_1, R.color.accent_2};
    /**
     * Backs separatorBackgrounds and listDividers, so dividers and separators always match the
     * highlight colour of the skin.
     */
    public static final int[] highlightBackgrounds = {R.color.highlight_0, R.color.highlight_1, R.color.highlight_2};
    public static final int[] separatorBackgrounds = highlightBackgrounds;
    public static final int[] listDividers = highlightBackgrounds;
    public static final int[] panelBackgrounds = pageBackgrounds;
    public static final int[] dialogTitleColors = accentColors;

    public static final int[] activeButtonBackgrounds = headerBackgrounds;
    /**
     * The most shared table: inactive tabs, third rows (and legacyRowBackgroundsThird through
     * them), the search bar, the map date and spinners all point to this one array.
     */
    public static final int[] inactiveButtonBackgrounds = {R.color.inactive_0, R.color.inactive_1, R.color.inactive_2};
    public static final int[] activeTabBackgrounds = activeButtonBackgrounds;
    public static final int[] inactiveTabBackgrounds = inactiveButtonBackgrounds;
    // colour state lists (res/color), read with getColor and getXml
    public static final int[] activeTextColors = {R.color.text_active_0, R.color.text_active_1, R.color.text_active_2};
    public static final int[] inactiveTextColors = {R.color.text_inactive_0, R.color.text_inactive_1, R.color.text_inactive_2};

    /**
     * All three skins use the platform white here, so this row does not change with the skin;
     * listItemBackgrounds, legacyFavoriteBackgrounds and legacyRowBackgroundsFirst point to this
     * array.
     */
    public static final int[] firstRowBackgrounds = {android.R.color.white, android.R.color.white, android.R.color.white};
    public static final int[] secondRowBackgrounds = pageBackgrounds;
    public static final int[] thirdRowBackgrounds = inactiveButtonBackgrounds;
    /**
     * The legacy names chain through the row tables, so legacyRowBackgroundsSecond ends at
     * pageBackgrounds and legacyRowBackgroundsThird at inactiveButtonBackgrounds.
     */
    public static final int[] legacyRowBackgroundsFirst = firstRowBackgrounds;
    public static final int[] legacyRowBackgroundsSecond = secondRowBackgrounds;
    public static final int[] legacyRowBackgroundsThird = thirdRowBackgrounds;
    public static final int[] listItemBackgrounds = firstRowBackgrounds;
    public static final int[] legacyFavoriteBackgrounds = firstRowBackgrounds;

    public static final int[] searchBarBackgrounds = inactiveButtonBackgrounds;
    public static final int[] searchIcons = {R.drawable.ic_search_0, R.drawable.ic_search_1, R.drawable.ic_search_2};
    public static final int[] searchSubtitleColors = accentColors;
    public static final int[] mapDateBackgrounds = inactiveButtonBackgrounds;

    public static final int[] spinnerBackgrounds = inactiveButtonBackgrounds;
    /**
     * The open drop-down list takes the page colour, while the closed spinner takes the inactive
     * button colour.
     */
    public static final int[] spinnerDropDownBackgrounds = pageBackgrounds;
    public static final int[] spinnerArrowIcons = {R.drawable.ic_spinner_arrow_0, R.drawable.ic_spinner_arrow_1, R.drawable.ic_spinner_arrow_2};

    // keys of the weather map's 8 cities, in the order of MapWeatherView's positions
    public static final String[] weatherMapKeys = {"SZC", "GDA", "BIA", "POZ", "WAW", "WRO", "KRA", "LUB"};
}
