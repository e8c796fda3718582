/*
 * Drives the weather widget end to end under Robolectric. Each test starts a
 * WeatherServiceStandIn, points the app at it through the weather.base.url system property,
 * creates widgets through the shadow AppWidgetManager and seeds their settings straight into the
 * widget's SharedPreferences file. update() calls PixelWeatherWidget.updateAppWidget and then
 * Host.runWeatherServices, and only after both does it read the view the shadow manager holds.
 * Assertions therefore see both the finished drawing and the service's request count. Taps are
 * checked through the activity intent that the click starts, and WeatherActivity is built from
 * that same intent.
 */
package in.accountmaster.pixelwidget.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import in.accountmaster.pixelwidget.Activity.PixelWeatherWidgetConfigureActivity;
import in.accountmaster.pixelwidget.Activity.WeatherActivity;
import in.accountmaster.pixelwidget.Host;
import in.accountmaster.pixelwidget.Models.WeatherConfigure;
import in.accountmaster.pixelwidget.R;
import weatherservice.WeatherServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
    /**
     * A fixed weather body with cod 200 and temp 21.5. WeatherActivity rounds the temperature, so
     * it shows "22°C". Offline tests save this body as the last weather state, so no request is
     * needed to draw it.
     */
    private static final String JSON = "{\"coord\":{\"lon\":2.35,\"lat\":48.85},\"weather\":[{\"main\":\"Rain\",\"description\":\"light rain\","
            + "\"icon\":\"10n\"}],\"main\":{\"temp\":21.5},\"name\":\"Paris\",\"cod\":200}";
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherServiceStandIn weatherService;

    /**
     * Each test gets its own service, so the request counts asserted below start from zero in
     * every test.
     */
    @Before
    public void startWeatherService() throws Exception {
        weatherService = WeatherServiceStandIn.start();
        System.setProperty("weather.base.url", weatherService.baseUrl());
    }

    @After
    public void stopWeatherService() {
        weatherService.stop();
        // The property is cleared so that a later test class in the same JVM does not reach a
        // stopped service's URL.
        System.clearProperty("weather.base.url");
    }

    private int newWidget() {
        // Each call registers a new widget and returns a new id. The bare-layout check relies on
        // this to get a widget with no saved settings.
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(PixelWeatherWidget.class, R.layout.pixel_weather_widget);
    }

    private void store(int widgetId, String suffix, Object value) {
        // For example, widget 3 with suffix "pixelWeatherWidgetUnits" gives the key
        // "appwidget_3pixelWeatherWidgetUnits". The file name and mode 0 must match what the app
        // reads, or the setting is never seen.
        String key = "appwidget_" + widgetId + suffix;
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("in.accountmaster.pixelwidget.PixelWeatherWidget", 0).edit();
        (value instanceof Integer ? editor.putInt(key, (Integer) value) : editor.putString(key, (String) value)).commit();
    }

    private View update(int widgetId, String type) throws InterruptedException {
        PixelWeatherWidget.updateAppWidget(app, widgetId, type);
        Host.runWeatherServices(app);
        // The view is read only after Host.runWeatherServices returns; reading it earlier could
        // miss what the update drew.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** Clicks the view and gives the activity intent that the click started. */
    private Intent click(View widget, int id) {
        widget.findViewById(id).performClick();
        // This takes the intent off the shadow's queue, so each click sees only its own start. It
        // gives null if the click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void onlineUpdateShowsTheServiceWeatherAndSavesIt() throws Exception {
        int widgetId = newWidget();
        PixelWeatherWidgetConfigureActivity.saveLatLon(app, widgetId, "51.5", "-0.13");
        long before = System.currentTimeMillis();
        View widget = update(widgetId, "online");

        WeatherConfigure saved = PixelWeatherWidgetConfigureActivity.loadPref(app, widgetId);
        // The expected text is derived from the weather the update saved, not from a fixed reply.
        // A saved temp of 21.5, for example, rounds to "22°C".
        double temp = new JSONObject(saved.getLastWeatherState()).getJSONObject("main").getDouble("temp");
        assertEquals(Math.round(temp) + "°C", text(widget, R.id.WeatherText));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.WeatherIconImage).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.GooglePillIcon).getVisibility());
        // The date is built in US English and upper-cased, for example "MONDAY, JUNE 3", to match
        // the widget's date line.
        String today = new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(new Date()).toUpperCase(Locale.US);
        assertEquals(today, text(widget, R.id.DateText));
        assertEquals("51.5", saved.getLat());
        assertEquals("-0.13", saved.getLon());
        assertTrue(saved.getLastUpdateTimeInMillis() >= before);
        // Exactly one request per online update with saved coordinates.
        assertEquals(1, weatherService.requests());

        store(widgetId, "pixelWeatherWidgetUnits", "imperial");
        // The second online update reads the units setting anew, so switching to imperial turns
        // the suffix into °F.
        assertTrue(text(update(widgetId, "online"), R.id.WeatherText).endsWith("°F"));
    }

    @Test
    public void offlineOrRefusedUpdatesRedrawFromTheSavedWeather() throws Exception {
        int widgetId = newWidget();
        PixelWeatherWidgetConfigureActivity.saveLatLon(app, widgetId, "51.5", "-0.13");
        String shown = text(update(widgetId, "online"), R.id.WeatherText);

        // An offline update redraws from the saved weather and sends no request.
        assertEquals(shown, text(update(widgetId, "offline"), R.id.WeatherText));
        assertEquals(1, weatherService.requests());
        // A latitude of 91 is outside the valid range. The online update still sends a request, as
        // the count of 2 shows, but the widget keeps the earlier text.
        PixelWeatherWidgetConfigureActivity.saveLatLon(app, widgetId, "91", "-0.13");
        assertEquals(shown, text(update(widgetId, "online"), R.id.WeatherText));
        assertEquals(2, weatherService.requests());

        // A new widget has no saved coordinates or weather. Its online update sends no request, so
        // the count stays at 2, and it draws an empty temperature with the icon gone.
        View bare = update(newWidget(), "online");
        assertEquals("", text(bare, R.id.WeatherText));
        assertEquals(View.GONE, bare.findViewById(R.id.WeatherIconImage).getVisibility());
        assertTrue(text(bare, R.id.DateText).startsWith(new SimpleDateFormat("EEEE", Locale.US).format(new Date()).toUpperCase(Locale.US)));
        assertEquals(2, weatherService.requests());
    }

    @Test
    public void tapOnTheTemperatureOpensWeatherActivityOrTheSearchAppsWeather() throws Exception {
        int widgetId = newWidget();
        // Seeding the state and update time directly lets an offline update draw this exact JSON
        // without the service.
        PixelWeatherWidgetConfigureActivity.saveLastWeatherState(app, widgetId, JSON);
        PixelWeatherWidgetConfigureActivity.saveLastUpdateTime(app, widgetId, 1_000_000L);
        Intent tap = click(update(widgetId, "offline"), R.id.WeatherText);
        assertEquals(WeatherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(JSON, tap.getStringExtra("weatherJson"));
        // currentTime carries the saved update time, not the time of the tap, and units falls back
        // to "metric" when none is stored.
        assertEquals(1_000_000L, tap.getLongExtra("currentTime", 0));
        assertEquals("metric", tap.getStringExtra("units"));

        // setup() runs the activity through create, start and resume, so the views are filled
        // before they are read.
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, tap).setup().get();
        assertEquals("Paris", ((TextView) activity.findViewById(R.id.WeatherPlaceText)).getText().toString());
        assertEquals("22°C", ((TextView) activity.findViewById(R.id.WeatherTemperatureText)).getText().toString());
        assertEquals("light rain", ((TextView) activity.findViewById(R.id.WeatherDescriptionText)).getText().toString());
        // The expected time uses the short time format of the default locale for the same instant,
        // 1,000,000 ms.
        String time = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(new Date(1_000_000L));
        assertEquals(time, ((TextView) activity.findViewById(R.id.WeatherTimeText)).getText().toString());

        // With the click setting "google", the same tap opens the search app's weather page
        // instead of WeatherActivity.
        store(widgetId, "pixelWeatherWidgetWeatherClick", "google");
        Intent google = click(update(widgetId, "offline"), R.id.WeatherText);
        assertEquals("com.google.android.apps.gsa.velour.DynamicActivityTrampoline", google.getComponent().getClassName());
        assertEquals("dynact://velour/weather/ProxyActivity", google.getDataString());
    }

    @Test
    public void weatherActivityClosesWithoutReadableWeather() {
        // Both a missing weatherJson and one that does not parse must make the activity finish at
        // once.
        for (String json : new String[]{null, "not json"}) {
            Intent intent = new Intent(app, WeatherActivity.class).putExtra("weatherJson", json);
            assertTrue(Robolectric.buildActivity(WeatherActivity.class, intent).setup().get().isFinishing());
        }
    }

    @Test
    public void deletingDropsTheWidgetsSettings() {
        PixelWeatherWidgetConfigureActivity.saveLatLon(app, 4, "51.5", "-0.13");
        PixelWeatherWidgetConfigureActivity.saveLastWeatherState(app, 4, JSON);
        // Widget 4 is never created through the manager; the deleted broadcast alone must drop its
        // saved settings.
        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 4);
        new PixelWeatherWidget().onReceive(app, deleted);
        WeatherConfigure weatherConfigure = PixelWeatherWidgetConfigureActivity.loadPref(app, 4);
        // loadPref still returns an object after deletion, but with null fields.
        assertNull(weatherConfigure.getLat());
        assertNull(weatherConfigure.getLastWeatherState());
    }

    @Test
    public void aCodOtherThan200GivesTheBareLayout() throws Exception {
        int widgetId = newWidget();
        // Any cod other than 200, here 401, makes even saved weather draw the bare layout, with
        // the pill hidden too.
        PixelWeatherWidgetConfigureActivity.saveLastWeatherState(app, widgetId, JSON.replace("\"cod\":200", "\"cod\":401"));
        View widget = update(widgetId, "offline");
        assertEquals("", text(widget, R.id.WeatherText));
        assertEquals(View.GONE, widget.findViewById(R.id.GooglePillIcon).getVisibility());
    }

    @Test
    public void thePillNumberPicksThePillOrHidesIt() throws Exception {
        int widgetId = newWidget();
        PixelWeatherWidgetConfigureActivity.saveLastWeatherState(app, widgetId, JSON);
        // Numbers 0 and 8 both give pill 2 and 4 gives pill 4. The loop checks each number against
        // the drawable resource the icon was created from.
        int[][] cases = {{0, R.drawable.ic_pixel_pill_2}, {4, R.drawable.ic_pixel_pill_4}, {8, R.drawable.ic_pixel_pill_2}};
        for (int[] pill : cases) {
            store(widgetId, "pixelWeatherWidgetPixelPillSelectNumber", pill[0]);
            ImageView icon = update(widgetId, "offline").findViewById(R.id.GooglePillIcon);
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertEquals(pill[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // 9 is outside the numbers the widget draws a pill for, so the pill is hidden.
        store(widgetId, "pixelWeatherWidgetPixelPillSelectNumber", 9);
        assertEquals(View.GONE, update(widgetId, "offline").findViewById(R.id.GooglePillIcon).getVisibility());
    }

    @Test
    public void theSearchModeChoosesTheSearchScreenThatThePillOpens() throws Exception {
        int widgetId = newWidget();
        PixelWeatherWidgetConfigureActivity.saveLastWeatherState(app, widgetId, JSON);
        // Any mode other than "full" or "voice", here "other", opens the query entry screen.
        String[][] cases = {{"full", "com.google.android.googlequicksearchbox.SearchActivity"},
                {"voice", "com.google.android.googlequicksearchbox.VoiceSearchActivity"},
                {"other", "com.google.android.apps.gsa.queryentry.QueryEntryActivity"}};
        for (String[] mode : cases) {
            store(widgetId, "pixelWeatherWidgetGoogleSearch", mode[0]);
            assertEquals(mode[1], click(update(widgetId, "offline"), R.id.GooglePillIcon).getComponent().getClassName());
        }
    }
}
