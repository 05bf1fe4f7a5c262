/*
 * Static helpers for a weather widget. They check location and network state, derive a device
 * identifier, and map weather and condition names to icons. They also format dates and times,
 * render text, labels and a widget background into ARGB_4444 bitmaps, and send form-encoded POST
 * requests whose URLs and field names come from string resources. The bitmap builders share four
 * lazily loaded typefaces held in static fields and reached through getTypeface, so each font file
 * is read from assets at most once. Each network method builds its own HttpClient, reads the whole
 * body only on HTTP 200, and shuts the client down in finally. Failures come back as null, or as
 * "ERROR" from the user-info post, and parseCities turns an array such as the one from
 * fetchCityArray into City objects.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.zenteno.android.pogoda3.R;

/**
 * The lint suppression covers the three formatters below, which are built without an explicit
 * Locale and so follow the default locale.
 */
@SuppressLint("SimpleDateFormat")
public class WeatherUtils {

    /**
     * Each field stays null until getTypeface is first asked for its exact file name, then holds
     * that font for every later caller in the process.
     */
    protected static Typeface boldTypeface;
    protected static Typeface lightTypeface;
    protected static Typeface mediumTypeface;
    protected static Typeface regularTypeface;
    /**
     * Two-digit day and month with a four-digit year, split by slashes here and by dots in the
     * next field; the time pattern is 24-hour with two-digit hours and minutes.
     */
    public static SimpleDateFormat dateFormatSlash = new SimpleDateFormat("dd/MM/yyyy");
    public static SimpleDateFormat dateFormatDot = new SimpleDateFormat("dd.MM.yyyy");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Only the network location provider is checked; a device with GPS on but network location off
     * returns false.
     */
    public static boolean isLocationProviderEnabled(Context context) {

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isNetworkAvailable(final Context context) {

        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        // The null check short-circuits first, so with no active network the result is false
        // before isAvailable or isConnected is reached. Both flags must hold for true.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Falls back in order: telephony device ID, then the secure ANDROID_ID setting, then
     * buildPseudoDeviceId. Any exception inside the try, for example from a missing permission,
     * jumps straight to the pseudo ID. Every path assigns deviceId, so the empty initial value is
     * never returned.
     */
    public static String getDeviceId(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = "";

        try {
            deviceId = tm.getDeviceId();

            if (deviceId == null) {
                deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                if (deviceId == null) {
                    deviceId = buildPseudoDeviceId();
                }
            }
        } catch (Exception e) {
            deviceId = buildPseudoDeviceId();
        }

        return deviceId;
    }

    // Each build property contributes one digit
    private static String buildPseudoDeviceId() {

        // Yields 15 characters: the prefix "35" and thirteen digits, one per Build field length
        // modulo 10. A field of 6 characters adds "6", one of 12 adds "2". Because the left
        // operand is a String, each remainder is appended as text, not summed. Devices with
        // identical build fields get identical IDs.
        String devId = "35";

        devId = devId + (Build.BOARD.length()  % 10)
                + (Build.BRAND.length()   % 10)
                + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length()  % 10)
                + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length()    % 10)
                + (Build.ID.length()      % 10)
                + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10)
                + (Build.TAGS.length()    % 10)
                + (Build.TYPE.length()    % 10)
                + (Build.USER.length()    % 10);

        return devId;
    }

    /**
     * Callers pass a one-letter level ("d" from logDebug, "e" from parseCities), a tag and a
     * message; the body reads none of them.
     */
    public static void logMessage(String type, String tag, String msg) {
        // Logging is disabled
    }

    public static void logDebug(String tag, String msg) {
        logMessage("d", tag, msg);
    }

    @SuppressLint("DefaultLocale")
    public static String capitalize(String str) {
        // Null and strings under two characters come back as they are, so "a" stays lowercase.
        // Longer strings get an uppercase first character and a lowercased rest in the default
        // locale, so "hELLO" becomes "Hello".
        if (str != null && str.length() >= 2) {
            return Character.toUpperCase(str.charAt(0)) + str.substring(1).toLowerCase();
        }
        else {
            return str;
        }
    }

    public static String formatCondition(String condition) {
        // A report's condition is shown like an alert's text, so "DESZCZ" becomes "Deszcz" and
        // null comes back unchanged.
        return capitalize(condition);
    }

    /**
     * Only a leading "dzien_" selects day icons; anything else is treated as night. size 0 picks
     * the regular icon set and any other value the alternate set. The stripped name is matched
     * exactly against CityNames.WEATHER_NAMES, and its index is used in the icon array, so those
     * arrays must stay in the same order. No match returns the fixed fallback at the end, and a
     * null weather throws.
     */
    public static int getWeatherIcon(String weather, int size) {

        boolean isDayTime = false;

        if (weather.startsWith("dzien_")) {
            // replaceAll treats its first argument as a regex and removes every occurrence, not
            // only the prefix. These prefixes hold no metacharacters, so they match literally.
            weather = weather.replaceAll("dzien_", "");
            isDayTime = true;
        }
        else {
            // "noc_" is removed wherever it appears, even when it is not a prefix; "noc_abc"
            // becomes "abc".
            weather = weather.replaceAll("noc_", "");
        }

        for (int i = 0; i < CityNames.WEATHER_NAMES.length; i++) {
            if (weather.equals(CityNames.WEATHER_NAMES[i])) {
                if (isDayTime) {
                    if (size == 0)
                        return CityNames.DAY_ICONS[i];
                    else
                        return CityNames.DAY_ICONS_ALT[i];
                }
                else {
                    if (size == 0)
                        return CityNames.NIGHT_ICONS[i];
                    else
                        return CityNames.NIGHT_ICONS_ALT[i];
                }
            }
        }
        // R.drawable.zachmurzenie_duze_opady
        return 2131230729;
    }

    /**
     * Case-insensitive linear search of the weather_types array. The first matching index selects
     * from CityNames.WEATHER_TYPE_ICONS, so both must list entries in the same order. No match
     * gives the zachmurzenie_duze_opady drawable, and a null name throws.
     */
    public static int getWeatherIdByName(Context ctx, String weatherName) {

        // It could be cached
        String[] weatherArray = ctx.getResources().getStringArray(R.array.weather_types);

        for (int i = 0; i < weatherArray.length; i++) {
            if (weatherName.equalsIgnoreCase(weatherArray[i])) {
                return CityNames.WEATHER_TYPE_ICONS[i];
            }
        }

        return R.drawable.zachmurzenie_duze_opady;
    }

    /**
     * Same lookup as getWeatherIdByName, against the conditions array and
     * CityNames.CONDITION_ICONS, with the same ordering rule and fallback.
     */
    public static int getConditionIdByName(Context ctx, String conditionName) {

        // It could be cached
        String[] conditionArray = ctx.getResources().getStringArray(R.array.conditions);

        for (int i = 0; i < conditionArray.length; i++) {
            if (conditionName.equalsIgnoreCase(conditionArray[i])) {
                return CityNames.CONDITION_ICONS[i];
            }
        }

        return R.drawable.zachmurzenie_duze_opady;
    }

    public static String formatTime(Date date) {
        // Formatting goes through the shared static formatter, so its pattern and time zone apply
        // to every caller; the two date helpers below work the same way.
        return timeFormat.format(date);
    }

    public static String formatDateSlash(Date date) {
        return dateFormatSlash.format(date);
    }

    public static String formatDateDot(Date date) {
        return dateFormatDot.format(date);
    }

    /**
     * Only the four exact file names load a font. Any other name, including a different case,
     * returns null, which leaves the paint on its default typeface.
     */
    public static Typeface getTypeface(Context context, String typefaceValue) {

        if (typefaceValue.equals("Roboto-Bold.ttf")) {
            if (boldTypeface == null) {
                boldTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
            }
            return boldTypeface;
        }
        else if (typefaceValue.equals("Roboto-Light.ttf")) {
            if (lightTypeface == null) {
                lightTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
            }
            return lightTypeface;
        }
        else if (typefaceValue.equals("Roboto-Medium_0.ttf")) {
            if (mediumTypeface == null) {
                mediumTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium_0.ttf");
            }
            return mediumTypeface;
        }
        else if (typefaceValue.equals("Roboto-Regular.ttf")) {
            if (regularTypeface == null) {
                regularTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            }
            return regularTypeface;
        }
        else {
            return null;
        }

    }

    /**
     * Draws one line of white text centred on a bitmap as wide as the screen. textSizeDp is
     * truncated to whole pixels and used directly, with no density scaling.
     */
    public static Bitmap createTextBitmap(Context context, String text, float textSizeDp, String fontPath) {

        int fontSizePX = (int)textSizeDp;

        Typeface tf = getTypeface(context, fontPath);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(tf);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(fontSizePX);
        textPaint.setTextAlign(Paint.Align.LEFT);

        int widgetWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Height is 1.2 times the size: for 20 px, (int)(20 + 4.0) gives 24.
        int height = (int) (fontSizePX + fontSizePX * 0.2);

        Bitmap bitmap = Bitmap.createBitmap(widgetWidth, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        // Clear background
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR zeroes every pixel whatever the paint colour, so the canvas starts fully
        // transparent. The mode is switched to SRC before the text, so glyphs are written without
        // blending against the cleared pixels.
        textPaint.setColor(context.getResources().getColor(R.color.TRANSPARENT_COLOR));
        canvas.drawPaint(textPaint);

        // Draw the text
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        textPaint.setColor(Color.WHITE);
        // x centres the measured text on the bitmap width; text wider than the screen gets a
        // negative x and is cut off at both sides. For size 20 and height 24, the baseline is (24
        // - 20) / 2 + 20 = 22.
        canvas.drawText(text, (widgetWidth / 2) - (textPaint.measureText(text) / 2.0f), (height - fontSizePX) / 2 + fontSizePX, textPaint);

        return bitmap;
    }

    /**
     * Wraps text into half the widget_width dimension. The font shrinks until countTextLines
     * reports no more than the max_lines resource allows. DynamicLayout then does the actual
     * wrapping with ALIGN_OPPOSITE, which puts left-to-right lines against the right edge.
     */
    public static Bitmap createWrappedTextBitmap(Context context, String text, int textColorNum, float textSizeDp, String fontPath, int widgetWidth) {

        int fontSizePX = (int)textSizeDp;

        Typeface tf = getTypeface(context, fontPath);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(tf);
        textPaint.setColor(textColorNum);
        textPaint.setTextSize(fontSizePX);
        textPaint.setTextAlign(Paint.Align.LEFT);

        int textWidth = (int) (context.getResources().getDimension(R.dimen.widget_width) / 2f);

        int lines = 0;

        // Shrink the font until the text fits in the allowed number of lines
        while (true) {

            lines = countTextLines(text, textWidth, textPaint);

            // Both limits are parsed from string resources on every pass. With max_lines 2 and
            // line_size 1.1, a 30 px font whose text counts 3 lines drops to (int)27.27 = 27 px
            // and is measured again.
            if (lines > Integer.valueOf(context.getString(R.string.max_lines))) {
                fontSizePX = (int)(fontSizePX / Float.valueOf((context.getString(R.string.line_size))));
                textPaint.setTextSize(fontSizePX);
            }
            else {
                break;
            }
        }

        // Each line is given size / 0.75 pixels of height: 27 px gives 36 px, so two lines need a
        // 72 px bitmap.
        int ascent = (int)(fontSizePX / 0.75);
        Bitmap bitmap = Bitmap.createBitmap(textWidth, ascent * lines, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        // Wrapping uses the same textWidth that countTextLines measured against, so both work to
        // one limit.
        Layout layout = new DynamicLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 1.0f, false);
        canvas.translate(0, 0);

        layout.draw(canvas);

        return bitmap;
    }

    /**
     * Draws one line in the given colour. In compact mode the bitmap is the text width plus
     * padding on each side, and text starts one padding in. In full-width mode the bitmap spans
     * the screen, gets a city background colour when the text is not empty, and the text is
     * centred. Height is size / 0.75 and the baseline is at y = size.
     */
    public static Bitmap createFontBitmap(Context context, String text, int textColorNum, float textSizeDp, String fontPath, int background, boolean fullWidth) {

        int fontSizePX = (int)textSizeDp;

        // This dimension is read as whole pixels and used as the padding on each side of the text.
        int pad = context.getResources().getDimensionPixelSize(2131165527);

        Typeface tf = getTypeface(context, fontPath);

        logDebug("Utils->", "getFontBitmap fontSizePX=" + fontSizePX + " pad=" + pad);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(tf);
        textPaint.setColor(textColorNum);
        textPaint.setTextSize(fontSizePX);
        textPaint.setTextAlign(Paint.Align.LEFT);

        int textLength = text.length();

        // Compact example: text measuring 100 px with a pad of 8 gives a 116 px wide bitmap.
        int width = fullWidth ? context.getResources().getDisplayMetrics().widthPixels
                : (int) (textPaint.measureText(text) + pad * 2);

        Bitmap bitmap = Bitmap.createBitmap(width, (int) (fontSizePX / 0.75), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        if (fullWidth) {
            // An empty string clears the canvas to transparent. A one-character string takes the
            // background branch, then returns below with its colour filled but no text drawn.
            if (textLength < 1) {
                // Clear background
                textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                textPaint.setColor(context.getResources().getColor(R.color.TRANSPARENT_COLOR));
                canvas.drawPaint(textPaint);
                textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                textPaint.setColor(textColorNum);
            }
            else {
                int backgroundColorId = 0;

                // A background outside 0 to 2 leaves the id at 0, so nothing is filled and the new
                // bitmap keeps its transparent pixels.
                switch (background) {
                    case 0:
                        backgroundColorId = R.color.CITYBACKGROUND1;
                        break;
                    case 1:
                        backgroundColorId = R.color.CITYBACKGROUND2;
                        break;
                    case 2:
                        backgroundColorId = R.color.CITYBACKGROUND3;
                        break;
                }

                // Fill background with the chosen color
                if (backgroundColorId != 0) {
                    canvas.drawColor(context.getResources().getColor(backgroundColorId));
                    textPaint.setColor(context.getResources().getColor(backgroundColorId));
                    canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), textPaint);
                }

                // Restores the text colour, since the paint was just used to fill the background
                // rectangle.
                textPaint.setColor(textColorNum);
            }
        }

        // In compact mode the text starts one pad in, matching the pad added on each side of the
        // width.
        float textX = pad;

        if (fullWidth) {
            // In full width mode text of one character or less is not drawn
            if (textLength <= 1) {
                return bitmap;
            }
            // Centring uses integer half-width: on a 1080 px screen, text measuring 200 px starts
            // at 540 - 100 = 440.
            textX = width / 2 - textPaint.measureText(text) / 2.0f;
        }

        // Draw the text
        canvas.drawText(text, textX, fontSizePX, textPaint);

        return bitmap;
    }

    /**
     * Stacks two right-aligned labels. textMax is drawn in the given font and colour, then a 4 px
     * bar painted with textPaintMax and so in the textMax colour, then textMin in white
     * Roboto-Light below. Both texts are drawn at x = width, which with Align.RIGHT puts their
     * right edges on the bitmap's right edge.
     */
    public static Bitmap createDualLabelBitmap(Context context, String textMax, String textMin, int textColorNum, float textMaxSizeDp, float textMinSizeDp, String textFont) {

        int textMaxSizePx = (int) textMaxSizeDp;
        int textMinSizePx = (int) textMinSizeDp;
        // The offset is a ninth of the large size. For 45 px it is 5, so the bar spans y 50 to 54
        // and textMin's baseline sits at 50 plus its own size.
        int offset = textMaxSizePx / 9;

        Typeface typefaceMax = getTypeface(context, textFont);
        Typeface typefaceMin = getTypeface(context, "Roboto-Light.ttf");

        Paint textPaintMax = new Paint();
        textPaintMax.setAntiAlias(true);
        textPaintMax.setTypeface(typefaceMax);
        textPaintMax.setColor(textColorNum);
        textPaintMax.setTextSize(textMaxSizePx);
        textPaintMax.setTextAlign(Paint.Align.RIGHT);
        textPaintMax.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint textPaintMin = new Paint();
        textPaintMin.setAntiAlias(true);
        textPaintMin.setTypeface(typefaceMin);
        textPaintMin.setColor(Color.WHITE);
        textPaintMin.setTextSize(textMinSizePx);
        textPaintMin.setTextAlign(Paint.Align.RIGHT);
        textPaintMin.setStyle(Paint.Style.FILL_AND_STROKE);

        int width = (int)textPaintMax.measureText(textMax) + offset;
        int widthMin = (int)textPaintMin.measureText(textMin) + offset;

        // Takes the wider of the two measured labels, so neither is cut at the left edge.
        width = (width < widthMin) ? widthMin : width;

        int ascentMax = (int) (textMaxSizePx / 0.75);
        int ascentMin = (int) (textMinSizePx / 0.75);
        // Each size is divided by 0.75, plus 10 px: for sizes 45 and 24 that is 60 + 32 + 10 =
        // 102.
        int heigth = ascentMax + ascentMin + 10;

        Bitmap bitmap = Bitmap.createBitmap(width, heigth, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        // Draw the text
        canvas.drawText(textMax, width, textMaxSizePx, textPaintMax);

        // Draw the line
        canvas.drawRect(0, textMaxSizePx + offset, width, textMaxSizePx + offset + 4, textPaintMax);

        // Draw the text
        canvas.drawText(textMin, width, textMaxSizePx + offset + textMinSizePx, textPaintMin);

        return bitmap;
    }

    /**
     * Lays city text out left-aligned with DynamicLayout. The width is whole multiples of half the
     * widget_width dimension, at least one, plus a quarter of that as reserve. If the text still
     * measures wider than that width, the height doubles to two lines of size / 0.75 each.
     */
    public static Bitmap createCityBitmap(Context context, String text, int textColorNum, float textSizeDp, String fontPath, int widgetWidth) {

        int fontSizePX = (int)textSizeDp;

        Typeface tf = getTypeface(context, fontPath);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(tf);
        textPaint.setColor(textColorNum);
        textPaint.setTextSize(fontSizePX);
        textPaint.setTextAlign(Paint.Align.LEFT);

        int maxTextWidth = (int)(context.getResources().getDimension(R.dimen.widget_width) / 2f);

        logDebug("Utils->", "city widget_width = " + context.getResources().getDimension(R.dimen.widget_width));

        int ascent = (int)(fontSizePX / 0.75);

        logDebug("Utils->", "getFontBitmapForCity  maxTextWidth:" + maxTextWidth + " height:" + ascent);

        int reserve = maxTextWidth / 4;
        // Integer division floors. With maxTextWidth 200 and text measuring 450 px, lineCounter is
        // 2 and width is 400 + 50 = 450; since 450 is not greater than 450, the height stays one
        // line. Text measuring 150 px floors to 0, is raised to 1, and gets width 250.
        int lineCounter = (int)textPaint.measureText(text)/maxTextWidth;

        if (lineCounter < 1)
            lineCounter = 1;

        int width = (maxTextWidth * lineCounter) + reserve;
        logDebug("Utils->", "getFontBitmapForCity default fontsizePX:" + fontSizePX);
        if (textPaint.measureText(text) > width) {
            ascent = ascent * 2;

            logDebug("Utils->", "getFontBitmapForCity change fontsizePX:" + fontSizePX);
        }

        Bitmap bitmap = Bitmap.createBitmap(width, ascent, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        textPaint.setTextSize(fontSizePX);

        Layout layout = new DynamicLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        canvas.translate(0, 0);

        layout.draw(canvas);

        return bitmap;
    }

    /**
     * Greedy word wrap on single spaces. Each word is appended with a trailing space. When the
     * line measures wider than textWidth and holds more than that word, the line is counted and
     * cleared, and the index steps back so the word starts the next line. The final increment
     * counts the last line, so an empty string still gives 1.
     */
    private static int countTextLines(String text, int textWidth, Paint textPaint) {

        String[] words = text.split(" ");
        StringBuilder line = new StringBuilder();
        int count = 0;

        for (int x = 0; x < words.length; x++){
            line.append(words[x]).append(" ");
            float lineWidth = textPaint.measureText(line.toString());
            // A single word wider than the line stays on its own line
            if (lineWidth > textWidth && line.length() > words[x].length() + 1){
                count++;
                line = new StringBuilder();
                // Stepping back re-processes the word on the fresh line. Example with each word
                // plus space at 40 px and width 100: the third word pushes the line to 120, is
                // moved down, and the result is 2.
                x = x - 1;
            }
        }
        count++;

        return count;
    }

    /**
     * Composes a 296 px wide widget background from five layers: a translucent circle in the
     * chosen city colour, the icon, a coloured band holding the centred city name, and a white
     * band with the perceived temperature followed by the degree and celsius strings. color 0 and
     * 2 give white city text and color 1 black. Any other value keeps the CITYBACKGROUND1 band and
     * the paint's default black text.
     */
    public static Bitmap createWidgetBackgroundBitmap(Context context, String city, String sense_temp, int color, int iconResId) {

        // The icon is drawn at its decoded size with no scaling, with its top-left corner at (0,
        // 74).
        Bitmap img = BitmapFactory.decodeResource(context.getResources(), iconResId);

        Typeface tf = getTypeface(context, "Roboto-Light.ttf");

        TextPaint text0Painter = new TextPaint();
        text0Painter.setAntiAlias(true);
        text0Painter.setTypeface(tf);
        text0Painter.setTextSize(26);
        text0Painter.setTextAlign(Paint.Align.LEFT);
        int text0Color = context.getResources().getColor(R.color.CITYBACKGROUND1);

        switch (color) {
            case 0:
                text0Painter.setColor(Color.WHITE);
                text0Color = context.getResources().getColor(R.color.CITYBACKGROUND1);
                break;
            case 1:
                text0Painter.setColor(Color.BLACK);
                text0Color = context.getResources().getColor(R.color.CITYBACKGROUND2);
                break;
            case 2:
                text0Painter.setColor(Color.WHITE);
                text0Color = context.getResources().getColor(R.color.CITYBACKGROUND3);
        }

        TextPaint text1Painter = new TextPaint();
        text1Painter.setAntiAlias(true);
        text1Painter.setTypeface(tf);
        text1Painter.setColor(text0Color);
        text1Painter.setTextSize(26);
        text1Painter.setTextAlign(Paint.Align.LEFT);

        // Bands are 1.5 times the 26 px text size, 39 px, so the bitmap is 311 + 78 = 389 px tall.
        int font0Size = (int) (26 * 1.5);

        // Fixed size of the background image area
        int height = 311 + 2*font0Size;
        int width = 296;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        // background_circle
        int right = width;
        int left = 0;
        int top = 74;
        int bottom = 311;
        int center = width/2;
        // Centre and radius are both 148, so the circle spans y 0 to 296; it is drawn before the
        // icon, which covers it. Alpha 180 of 255 makes it partly see-through, and full opacity is
        // restored before the bands.
        text1Painter.setAlpha(180);
        canvas.drawCircle(center, center, center, text1Painter);
        text1Painter.setAlpha(255);

        // background.icon
        canvas.drawBitmap(img, left, top, null);

        // background_city_name
        canvas.drawRect(left, bottom, right, bottom+font0Size, text1Painter);

        // city
        float p0begin = center - (text0Painter.measureText(city) / 2);
        // City baseline: 311 + 39 - (39 - 26) / 2 = 350 - 6 = 344, lifting the text by half the
        // spare band height.
        int p0end = bottom + font0Size - (font0Size - 26)/2;
        canvas.drawText(city, p0begin, p0end, text0Painter);

        // background_temperature_perceived
        text1Painter.setColor(Color.WHITE);
        // The white band runs from y 350 to the bottom edge at 389.
        canvas.drawRect(left, bottom+font0Size, right, height, text1Painter);

        // temperature_perceived
        String sensePerceived = sense_temp + context.getString(R.string.degree) + context.getString(R.string.celsius);
        float p1begin = center - (text0Painter.measureText(sensePerceived) / 2);
        // Temperature baseline: 389 - 6 * 2 = 377.
        int p1end = height - ((font0Size - 26)/2) * 2;

        // The temperature is drawn in black whatever color was chosen, since it sits on the white
        // band.
        text0Painter.setColor(Color.BLACK);
        canvas.drawText(sensePerceived, p1begin, p1end, text0Painter);

        return bitmap;
    }

    public static String extractTimeHHmm(String lastUpdate){
        // Returns characters 11 to 15, the HH:mm part of text laid out as yyyy-MM-dd HH:mm. A
        // string shorter than 16 characters throws StringIndexOutOfBoundsException.
        return lastUpdate.substring(11, 16);
    }

    public static String postUserInfo(Context context, String deviceID, String adsID, String userID, String atcode) {
        // Registered path: only the atcode is added from the variant fields, so the two empty
        // strings passed here are never sent.
        return postUserInfoRequest(context, deviceID, adsID, userID, "", "", atcode, true);
    }

    public static String postUserInfoExtended(Context context, String deviceID, String adsID, String userID, String macAddress, String appVersion) {
        // Unregistered path: MAC address and app version are sent, and the empty atcode is
        // ignored.
        return postUserInfoRequest(context, deviceID, adsID, userID, macAddress, appVersion, "", false);
    }

    /**
     * Posts five common fields plus either the atcode or the MAC address and app version to
     * POST_USER_INFO_URL. On HTTP 200 the body lines are joined with their line breaks dropped.
     * Any other status returns null, and protocol or I/O failures return "ERROR".
     */
    private static String postUserInfoRequest(Context context, String deviceID, String adsID, String userID, String macAddress, String appVersion, String atCode, boolean isRegistered) {

        String result = null;

        HttpClient httpClient = null;
        try {

            // Create List Items
            List<NameValuePair> nameValuePairs;

            if (isRegistered) {
                // Capacities 6 and 7 match the final sizes: one or two variant fields plus the
                // five added below.
                nameValuePairs = new ArrayList<>(6);
                nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_ATCODE), atCode));
            }
            else {
                nameValuePairs = new ArrayList<>(7);
                nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_MAC_ADDRESS), macAddress));
                nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_APP_VERSION), appVersion));
            }

            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_OPERATING_SYSTEM), context.getString(R.string.ANDROID)));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_APP_TYPE_KEY), context.getString(R.string.REQUEST_APP_TYPE_VALUE)));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_APP_ID), deviceID));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_ADS_ID), adsID));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_USER_ID), userID));

            // Create HttpClient
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "utf-8");

            httpClient = new DefaultHttpClient(params);

            // Assign POST URL
            HttpPost postMessage = new HttpPost(context.getString(R.string.POST_USER_INFO_URL));

            //Set headers
            postMessage.setHeader("User-Agent", System.getProperty("http.agent"));
            postMessage.setHeader("Accept-Charset", "UTF-8");

            //Add data
            postMessage.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpClient.execute(postMessage);
            StatusLine statusLine = response.getStatusLine();

            // Any status other than exactly 200 leaves result null without reading the body.
            if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuilder builder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                result = builder.toString();

            }

        } catch (ClientProtocolException e) {
            result = "ERROR";
        } catch (IOException e) {
            result = "ERROR";
        } finally {
            // Releases the connection, whether or not its body was read
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Posts the OS and app-type fields with gmina and powiat to GET_QUERY_URL and parses the whole
     * 200 body as one JSON object. A non-200 status, an I/O failure or a body that is not an
     * object all give null, so callers cannot tell these cases apart.
     */
    public static JSONObject fetchQueryObject(Context context, String gmina, String powiat) {

        JSONObject reply = null;

        HttpClient httpClient = null;
        try {

            // Create List Items
            List<NameValuePair> nameValuePairs = new ArrayList<>(4);
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_OPERATING_SYSTEM), context.getString(R.string.ANDROID)));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_APP_TYPE_KEY), context.getString(R.string.REQUEST_APP_TYPE_VALUE)));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.QUERY_LOCATION), gmina));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.QUERY_COUNTY), powiat));

            // Create HttpClient
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "utf-8");

            httpClient = new DefaultHttpClient(params);

            // Assign POST URL
            HttpPost postMessage = new HttpPost(context.getString(R.string.GET_QUERY_URL));

            //Set headers
            postMessage.setHeader("User-Agent", System.getProperty("http.agent"));
            postMessage.setHeader("Accept-Charset", "UTF-8");

            //Add data
            postMessage.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpClient.execute(postMessage);
            StatusLine statusLine = response.getStatusLine();

            if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuilder builder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();

                reply = new JSONObject(builder.toString());

            }

        } catch (IOException | JSONException e) {

        } finally {
            // Releases the connection, whether or not its body was read
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        return reply;
    }

    /**
     * Same request pattern with the device ID, ads ID and condition, posted to GET_LOCATION_URL.
     * The body must parse as a JSON array; otherwise the result is null.
     */
    public static JSONArray fetchLocationArray(Context context, String deviceID, String adsID, String condition) {

        JSONArray jsonLocation = null;

        HttpClient httpClient = null;
        try {

            // Create List Items
            List<NameValuePair> nameValuePairs;

            nameValuePairs = new ArrayList<>(5);
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_OPERATING_SYSTEM), context.getString(R.string.ANDROID)));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_APP_TYPE_KEY), context.getString(R.string.REQUEST_APP_TYPE_VALUE)));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_APP_ID), deviceID));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_ADS_ID), adsID));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.QUERY_CONDITION), condition));

            // Create HttpClient
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "utf-8");

            httpClient = new DefaultHttpClient(params);

            // Assign POST URL
            HttpPost postMessage = new HttpPost(context.getString(R.string.GET_LOCATION_URL));

            //Set headers
            postMessage.setHeader("User-Agent", System.getProperty("http.agent"));
            postMessage.setHeader("Accept-Charset", "UTF-8");

            //Add data
            postMessage.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpClient.execute(postMessage);
            StatusLine statusLine = response.getStatusLine();

            if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuilder builder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();


                jsonLocation = new JSONArray(builder.toString());
            }

        } catch (IOException | JSONException e) {

        } finally {
            // Releases the connection, whether or not its body was read
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        return jsonLocation;
    }

    /**
     * Sends only the OS and app-type fields to GET_APP_CONFIGURATION_URL and returns the parsed
     * object, or null on a non-200 status or any I/O or JSON failure.
     */
    public static JSONObject fetchSettingsObject(Context context) {

        JSONObject reply = null;

        HttpClient httpClient = null;
        try {

            // Create List Items
            List<NameValuePair> nameValuePairs;

            nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_OPERATING_SYSTEM), context.getString(R.string.ANDROID)));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_APP_TYPE_KEY), context.getString(R.string.REQUEST_APP_TYPE_VALUE)));

            // Create HttpClient
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "utf-8");

            httpClient = new DefaultHttpClient(params);

            // Assign POST URL
            HttpPost postMessage = new HttpPost(context.getString(R.string.GET_APP_CONFIGURATION_URL));

            //Set headers
            postMessage.setHeader("User-Agent", System.getProperty("http.agent"));
            postMessage.setHeader("Accept-Charset", "UTF-8");

            //Add data
            postMessage.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpClient.execute(postMessage);
            StatusLine statusLine = response.getStatusLine();

            if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuilder builder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();

                reply = new JSONObject(builder.toString());

            }

        } catch (IOException | JSONException e) {

        } finally {
            // Releases the connection, whether or not its body was read
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        return reply;
    }

    /**
     * Posts nazwa to GET_AUTOCOMPLETE_URL. Unlike the other requests, the client is built without
     * explicit parameters, although the form entity is still UTF-8 encoded. The result is null on
     * any failure.
     */
    public static JSONArray fetchCityArray(Context context, String nazwa){

        JSONArray jsonCity = null;

        HttpClient httpClient = null;
        try {

            // Create List Items
            List<NameValuePair> nameValuePairs;

            nameValuePairs = new ArrayList<>(3);
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_OPERATING_SYSTEM), context.getString(R.string.ANDROID)));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.REQUEST_APP_TYPE_KEY), context.getString(R.string.REQUEST_APP_TYPE_VALUE)));
            nameValuePairs.add(new BasicNameValuePair(context.getString(R.string.QUERY_LOCATION), nazwa));

            // Create HttpClient
            httpClient = new DefaultHttpClient();

            // Assign POST URL
            HttpPost postMessage = new HttpPost(context.getString(R.string.GET_AUTOCOMPLETE_URL));

            //Set headers
            postMessage.setHeader("User-Agent", System.getProperty("http.agent"));
            postMessage.setHeader("Accept-Charset", "UTF-8");

            //Add data
            postMessage.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpClient.execute(postMessage);
            StatusLine statusLine = response.getStatusLine();

            if (statusLine.getStatusCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuilder builder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();

                jsonCity = new JSONArray(builder.toString());

            }

        } catch (IOException | JSONException e) {

        } finally {
            // Releases the connection, whether or not its body was read
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }

        return jsonCity;
    }

    /**
     * Builds one City per element, in array order, from its "miasto" and "gmina" strings. A null
     * array gives an empty list. An element that is not an object, or that lacks either key, makes
     * the whole call return null, not a partial list.
     */
    public static List<City> parseCities(JSONArray jsonCities) {

        List<City> cities = new ArrayList<>();

        if (jsonCities != null) {
            try {

                JSONObject jsonObject;

                for (int i = 0; i < jsonCities.length(); i++) {

                    jsonObject = jsonCities.getJSONObject(i);

                    cities.add(new City(jsonObject.getString("miasto"), jsonObject.getString("gmina")));
                }


            } catch (JSONException e) {
                // logMessage has an empty body, so the error shows only through the null return.
                logMessage("e", "Utils->", "convertJsonCities error: " + e.toString());
                return null;
            }
        }

        return cities;
    }
}
