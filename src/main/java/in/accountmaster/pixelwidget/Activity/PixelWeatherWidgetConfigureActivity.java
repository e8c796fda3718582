/*
 * Static helpers keep each weather widget's settings in one private SharedPreferences file.
 * loadPref turns the stored keys into a WeatherConfigure, with a fallback for each missing key.
 * saveLatLon, saveLastUpdateTime and saveLastWeatherState each write only their own keys, and
 * deletePref removes every key listed in KEYS. Each key joins the widget's prefix to a suffix with
 * no separator; because no suffix starts with a digit, the keys of id 1 never clash with those of
 * id 12.
 */
package in.accountmaster.pixelwidget.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import in.accountmaster.pixelwidget.Models.WeatherConfigure;

/**
 * The stored settings of each weather widget. Like PixelRoundWidgetConfigureActivity, every key
 * is "appwidget_" + id + suffix in one shared preferences file, so id 5 keeps its latitude under
 * "appwidget_5pixelWeatherWidgetLat".
 */
public class PixelWeatherWidgetConfigureActivity extends Activity {
    private static final String PREFS_NAME = "in.accountmaster.pixelwidget.PixelWeatherWidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * These are the eleven suffixes that deletePref removes, and they match the eleven keys that
     * loadPref reads. A new stored setting needs its suffix added here as well, or its value will
     * outlive its widget.
     */
    private static final String[] KEYS = {"pixelWeatherWidgetLat", "pixelWeatherWidgetLon", "pixelWeatherWidgetUnits",
            "pixelWeatherWidgetPixelPillSelectNumber", "pixelWeatherWidgetWeatherClick", "pixelWeatherWidgetGoogleSearch",
            "pixelWeatherWidgetTopLineTextColor", "pixelWeatherWidgetBottomLineTextColor", "pixelWeatherWidgetRefreshPeriod",
            "pixelWeatherWidgetLastWeatherState", "pixelWeatherWidgetLastUpdateTimeInMillis"};

    /**
     * Missing keys give: no coordinates, click target, search mode or saved weather; units
     * "metric"; pill 0; white text on both lines; a refresh period of "30" minutes; update time 0.
     */
    public static WeatherConfigure loadPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String prefix = PREF_PREFIX_KEY + appWidgetId;
        WeatherConfigure weatherConfigure = new WeatherConfigure();
        weatherConfigure.setLat(prefs.getString(prefix + "pixelWeatherWidgetLat", null));
        weatherConfigure.setLon(prefs.getString(prefix + "pixelWeatherWidgetLon", null));
        weatherConfigure.setUnits(prefs.getString(prefix + "pixelWeatherWidgetUnits", "metric"));
        // Each getter must match the type the key was written with: the pill and colours are ints,
        // the update time is a long and the rest are strings. SharedPreferences throws
        // ClassCastException on a mismatch.
        weatherConfigure.setPixelPillSelectNumber(prefs.getInt(prefix + "pixelWeatherWidgetPixelPillSelectNumber", 0));
        weatherConfigure.setWeatherClick(prefs.getString(prefix + "pixelWeatherWidgetWeatherClick", null));
        weatherConfigure.setGoogleSearch(prefs.getString(prefix + "pixelWeatherWidgetGoogleSearch", null));
        weatherConfigure.setTopLineTextColor(prefs.getInt(prefix + "pixelWeatherWidgetTopLineTextColor", Color.WHITE));
        weatherConfigure.setBottomLineTextColor(prefs.getInt(prefix + "pixelWeatherWidgetBottomLineTextColor", Color.WHITE));
        // The refresh period is kept as text, so its fallback is the string "30", not a number.
        weatherConfigure.setRefreshPeriod(prefs.getString(prefix + "pixelWeatherWidgetRefreshPeriod", "30"));
        weatherConfigure.setLastWeatherState(prefs.getString(prefix + "pixelWeatherWidgetLastWeatherState", null));
        weatherConfigure.setLastUpdateTimeInMillis(prefs.getLong(prefix + "pixelWeatherWidgetLastUpdateTimeInMillis", 0));
        return weatherConfigure;
    }

    /**
     * Removes every key of the widget, so loadPref gives the fallbacks again.
     */
    public static void deletePref(Context context, int appWidgetId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (String key : KEYS) {
            editor.remove(PREF_PREFIX_KEY + appWidgetId + key);
        }
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // loadPref straight after this already sees the keys removed.
        editor.apply();
    }

    public static void saveLatLon(Context context, int appWidgetId, String lat, String lon) {
        // Both coordinates go through one editor, so they are stored together in a single apply.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PREF_PREFIX_KEY + appWidgetId + "pixelWeatherWidgetLat", lat)
                .putString(PREF_PREFIX_KEY + appWidgetId + "pixelWeatherWidgetLon", lon)
                .apply();
    }

    public static void saveLastUpdateTime(Context context, int appWidgetId, long timeInMillis) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(PREF_PREFIX_KEY + appWidgetId + "pixelWeatherWidgetLastUpdateTimeInMillis", timeInMillis)
                .apply();
    }

    public static void saveLastWeatherState(Context context, int appWidgetId, String weatherJson) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PREF_PREFIX_KEY + appWidgetId + "pixelWeatherWidgetLastWeatherState", weatherJson)
                .apply();
    }
}
