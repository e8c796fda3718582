/*
 * A plain holder with a getter and a setter for each field and no checks in between; loadPref
 * fills it from SharedPreferences and callers read the values back.
 */
package in.accountmaster.pixelwidget.Models;

import android.content.Context;

/**
 * The stored settings and last state of one weather widget, as
 * PixelWeatherWidgetConfigureActivity.loadPref reads them.
 */
public class WeatherConfigure {
    /**
     * Latitude and longitude are kept as text and are null when none were saved.
     */
    private String lat;
    private String lon;
    /**
     * The fallback is "metric"; WeatherActivity shows °C only for "metric" and °F for any other
     * value.
     */
    private String units;
    private int pixelPillSelectNumber;
    /**
     * These are null when unset, because loadPref gives no fallback for the click target or the
     * search mode.
     */
    private String weatherClick;
    private String googleSearch;
    /**
     * Colours are ARGB ints and are Color.WHITE when unset.
     */
    private int topLineTextColor;
    private int bottomLineTextColor;
    /**
     * Minutes as a string, "30" when unset, so readers must parse it.
     */
    private String refreshPeriod;
    /**
     * The weather JSON text stored by saveLastWeatherState, null until one has been saved.
     */
    private String lastWeatherState;
    /**
     * Milliseconds as stored by saveLastUpdateTime; 0 means no update has been recorded.
     */
    private long lastUpdateTimeInMillis;
    /**
     * These two are not read from preferences: loadPref leaves this at 0 and context at null, so
     * callers set them when they need them.
     */
    private int appWidgetId;
    private Context context;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public int getPixelPillSelectNumber() {
        return pixelPillSelectNumber;
    }

    public void setPixelPillSelectNumber(int pixelPillSelectNumber) {
        this.pixelPillSelectNumber = pixelPillSelectNumber;
    }

    public String getWeatherClick() {
        return weatherClick;
    }

    public void setWeatherClick(String weatherClick) {
        this.weatherClick = weatherClick;
    }

    public String getGoogleSearch() {
        return googleSearch;
    }

    public void setGoogleSearch(String googleSearch) {
        this.googleSearch = googleSearch;
    }

    public int getTopLineTextColor() {
        return topLineTextColor;
    }

    public void setTopLineTextColor(int topLineTextColor) {
        this.topLineTextColor = topLineTextColor;
    }

    public int getBottomLineTextColor() {
        return bottomLineTextColor;
    }

    public void setBottomLineTextColor(int bottomLineTextColor) {
        this.bottomLineTextColor = bottomLineTextColor;
    }

    public String getRefreshPeriod() {
        return refreshPeriod;
    }

    public void setRefreshPeriod(String refreshPeriod) {
        this.refreshPeriod = refreshPeriod;
    }

    public String getLastWeatherState() {
        return lastWeatherState;
    }

    public void setLastWeatherState(String lastWeatherState) {
        this.lastWeatherState = lastWeatherState;
    }

    public long getLastUpdateTimeInMillis() {
        return lastUpdateTimeInMillis;
    }

    public void setLastUpdateTimeInMillis(long lastUpdateTimeInMillis) {
        this.lastUpdateTimeInMillis = lastUpdateTimeInMillis;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
