/*
 * Runs a home-screen weather widget that shows the current temperature, a weather icon and today's
 * date, using a JSON response from the OpenWeatherMap current-weather API or the last response it
 * saved. updateAppWidget starts GetWeatherFromInternetService with a widget id and a type. An
 * "online" or null type runs FetchWeatherTask, which downloads the JSON on a background thread and
 * draws it in onPostExecute; any other type redraws at once from the stored JSON through
 * offlineUpdate. Both paths build RemoteViews with a weather step followed by a calendar step,
 * then push them through AppWidgetManager. Per-widget settings and cached results go through the
 * preference helpers on PixelWeatherWidgetConfigureActivity; the weather step writes to them after
 * a successful parse, and onDeleted hands deleted ids to deletePref.
 */
package in.accountmaster.pixelwidget.Widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import in.accountmaster.pixelwidget.Activity.PixelWeatherWidgetConfigureActivity;
import in.accountmaster.pixelwidget.Activity.WeatherActivity;
import in.accountmaster.pixelwidget.Models.WeatherConfigure;
import in.accountmaster.pixelwidget.R;
import in.accountmaster.pixelwidget.helper.ApiKeyContainer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

//Our Weather Widget
public class PixelWeatherWidget extends AppWidgetProvider {
    /**
     * Log tag used by both the outer class and FetchWeatherTask when parsing or network work
     * fails.
     */
    private static final String TAG="PixelWeatherWidget";

    //This function is called to update the widget
    public static void updateAppWidget(Context context, int appWidgetId, String type){
        // Starts the service that updates the widget online or from the last saved state
        Intent serviceIntent = new Intent(context, GetWeatherFromInternetService.class);
        // onStart ignores a request unless both extras are present. Passing a null type still sets
        // the "type" extra, and the service then treats it like "online".
        serviceIntent.putExtra("appWidgetId", appWidgetId);
        serviceIntent.putExtra("type", type);
        // Each call delivers another onStart with a new start id, even if the service is already
        // running.
        context.startService(serviceIntent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Hands each deleted widget id to deletePref in turn; an empty array makes no calls.
        for (int appWidgetId : appWidgetIds) {
            PixelWeatherWidgetConfigureActivity.deletePref(context, appWidgetId);
        }
    }

    //This function will be used to update the widget with offline information
    public static void offlineUpdate(WeatherConfigure weatherConfigure){


        // Relies on the service having already set the configuration's context and widget id. If
        // the stored JSON is null, this step returns the bare layout, and only the date line gets
        // filled in.
        RemoteViews remoteViews = getWeatherRemoteViews(weatherConfigure.getLastWeatherState(), weatherConfigure, weatherConfigure.getContext(), weatherConfigure.getAppWidgetId());

        // The calendar step must come second because it writes into the RemoteViews object that
        // the weather step created.
        remoteViews = getCalendarRemoteViews(weatherConfigure.getContext(), remoteViews);
        // Instruct the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(weatherConfigure.getContext());
        // Replaces the widget's whole view state with these RemoteViews, so anything not set above
        // appears as the layout defines it.
        appWidgetManager.updateAppWidget(weatherConfigure.getAppWidgetId(), remoteViews);
    }


    //This will return Calendar Remoteview for the widget
    private static RemoteViews getCalendarRemoteViews(Context context, RemoteViews remoteViews){
        // Builds the date line from two parts: the weekday name from Calendar, and the locale's
        // long date with the year removed by getLongDateInstanceWithoutYears.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        SimpleDateFormat sdf = getLongDateInstanceWithoutYears(Locale.getDefault());
        String monthAndDay = sdf.format(new Date());
        // The result reads like "MONDAY, JANUARY 5", with the weekday and date in the default
        // locale.
        remoteViews.setTextViewText(R.id.DateText, c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toUpperCase()+", "+monthAndDay.toUpperCase());
        Intent intent;
        PendingIntent pendingIntent;
        // getLaunchIntentForPackage returns null when that package isn't installed or has no
        // launcher entry; the date text then gets no click action.
        intent=context.getPackageManager().getLaunchIntentForPackage("com.google.android.calendar");
        if (intent != null) {
            // Uses request code 0 and no flags, so the system returns an existing matching
            // PendingIntent if there is one.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.DateText, pendingIntent);
        }

        return remoteViews;
    }

    //This will give the date format
    private static SimpleDateFormat getLongDateInstanceWithoutYears(Locale locale) {
        SimpleDateFormat sdf;
        try{
            // The cast throws if the locale's formatter isn't a SimpleDateFormat, and applyPattern
            // throws on a malformed pattern; both cases land in the catch.
            sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, locale);
            // Removes every run of 'y' together with the non-letter characters on both sides. For
            // example, "MMMM d, y" loses ", y" and becomes "MMMM d", and "d MMMM y" becomes "d
            // MMMM".
            sdf.applyPattern(sdf.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", ""));
        }catch (Exception e){
            // The fallback shows a two-digit day and then the full month name, such as "05
            // January". It uses the default locale, not the locale argument.
            sdf = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        }
        return sdf;
    }

    //This will return RemoteViews from the weather JSON
    private static RemoteViews getWeatherRemoteViews(String forecastJsonStr, WeatherConfigure weatherConfigure, Context context, int appWidgetId){
        RemoteViews remoteViews;
        // A null string, such as a widget with no saved state reaching offlineUpdate, gives the
        // bare layout with no temperature, icon or click actions.
        if (forecastJsonStr==null) return new RemoteViews(context.getPackageName(), R.layout.pixel_weather_widget);
        try {
            JSONObject jobj = new JSONObject(forecastJsonStr);
            // Only a "cod" value of 200 is drawn. Any other status returns the bare layout, and a
            // missing "cod" throws into the catch below.
            int responseCode = jobj.getInt("cod");
            PendingIntent pendingIntent;
            if (responseCode == 200) {
                //Setting Views for RemoteViews

                remoteViews = new RemoteViews(context.getPackageName(), R.layout.pixel_weather_widget);
                // Reads main.temp and the first entry of the weather array. A missing key or an
                // empty array throws JSONException, which the catch turns into the bare layout, so
                // a half-filled view is never returned.
                JSONObject main_object = jobj.getJSONObject("main");
                double temp = main_object.getDouble("temp");
                JSONArray jsonArray = jobj.getJSONArray("weather");
                JSONObject object = jsonArray.getJSONObject(0);
                // The icon view is made visible before the switch. Each of the eighteen listed
                // codes picks the drawable with the same suffix; an unlisted code keeps whatever
                // image the layout already holds.
                remoteViews.setViewVisibility(R.id.WeatherIconImage, View.VISIBLE);
                switch (object.getString("icon")) {
                    case "01d":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_01d);
                        break;
                    case "02d":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_02d);
                        break;
                    case "03d":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_03d);
                        break;
                    case "04d":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_04d);
                        break;
                    case "09d":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_09d);
                        break;
                    case "10d":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_10d);
                        break;
                    case "11d":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_11d);
                        break;
                    case "13d":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_13d);
                        break;
                    case "50d":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_50d);
                        break;
                    case "01n":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_01n);
                        break;
                    case "02n":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_02n);
                        break;
                    case "03n":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_03n);
                        break;
                    case "04n":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_04n);
                        break;
                    case "09n":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_09n);
                        break;
                    case "10n":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_10n);
                        break;
                    case "11n":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_11n);
                        break;
                    case "13n":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_13n);
                        break;
                    case "50n":
                        remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_50n);
                        break;
                    default:
                        break;
                }
                //Setting Google Pixel Pill
                if (weatherConfigure.getPixelPillSelectNumber()!=0) {
                    // Values 1 to 7 show the matching pill drawable. Value 9 sets the view to GONE
                    // and clears its image. Any other nonzero value, such as 8, falls to drawable
                    // 2, the same as the 0 branch below.
                    switch (weatherConfigure.getPixelPillSelectNumber()) {
                        case 1:
                            remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                            remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_1);
                            break;
                        case 2:
                            remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                            remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_2);
                            break;
                        case 3:
                            remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                            remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_3);
                            break;
                        case 4:
                            remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                            remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_4);
                            break;
                        case 5:
                            remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                            remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_5);
                            break;
                        case 6:
                            remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                            remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_6);
                            break;
                        case 7:
                            remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                            remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_7);
                            break;
                        case 9:
                            remoteViews.setViewVisibility(R.id.GooglePillIcon, View.GONE);
                            remoteViews.setImageViewResource(R.id.GooglePillIcon, 0);
                            break;
                        default:
                            remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                            remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_2);
                            break;
                    }
                }else{
                    remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                    remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_2);
                }

                // Calling equals on the literal lets a null setting fall through to the else
                // branch without throwing. "google" makes a tap on the temperature open a fixed
                // deep-link URI in the named search package; any other value opens
                // WeatherActivity.
                if ("google".equals(weatherConfigure.getWeatherClick())){
                    Intent googleWeatherIntent = new Intent(Intent.ACTION_VIEW);
                    Uri myUri = Uri.parse("dynact://velour/weather/ProxyActivity");
                    googleWeatherIntent.setData(myUri);
                    googleWeatherIntent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.velour.DynamicActivityTrampoline");
                    // Uses request code 0 and no flags. This intent carries no extras, so a reused
                    // PendingIntent still opens the same target.
                    pendingIntent = PendingIntent.getActivity(context, 0, googleWeatherIntent, 0);
                    remoteViews.setOnClickPendingIntent(R.id.WeatherText, pendingIntent);
                }else{
                    Intent intent = new Intent(context, WeatherActivity.class);
                    // WeatherActivity receives the exact JSON string drawn here, plus a time stamp
                    // and the units setting.
                    intent.putExtra("weatherJson", forecastJsonStr);
                    // When the stored last update time is nonzero, it is passed as the time stamp;
                    // zero falls back to the current clock.
                    if (weatherConfigure.getLastUpdateTimeInMillis()!=0)
                        intent.putExtra("currentTime", weatherConfigure.getLastUpdateTimeInMillis());
                    else
                        intent.putExtra("currentTime", System.currentTimeMillis());
                    intent.putExtra("units", weatherConfigure.getUnits());
                    // Masking with 0xfffffff keeps the low 28 bits, which gives a non-negative
                    // request code that changes between updates. With FLAG_UPDATE_CURRENT, a
                    // PendingIntent matching both this intent and this code has its extras
                    // replaced, so the activity receives the newest JSON.
                    int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffff);
                    PendingIntent weatherActivityPendingIntent = PendingIntent.getActivity(context, uniqueInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.WeatherText, weatherActivityPendingIntent);
                }

                Intent googleSearchIntent = new Intent();
                // The pill tap opens one of three search screens: "full", "voice", or, for any
                // other value including null, the query-entry screen.
                if ("full".equals(weatherConfigure.getGoogleSearch())) {
                    googleSearchIntent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity");
                }else if ("voice".equals(weatherConfigure.getGoogleSearch())) {
                    googleSearchIntent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity");
                } else {
                    googleSearchIntent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.queryentry.QueryEntryActivity");
                }
                // Uses request code 0 and no flags. As with the weather link, this intent carries
                // no extras, so a reused PendingIntent behaves the same.
                pendingIntent = PendingIntent.getActivity(context, 0, googleSearchIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.GooglePillIcon, pendingIntent);



                // "metric" shows °C and any other value shows °F. A null units value throws
                // NullPointerException here, which ends in the catch as the bare layout.
                // Math.round rounds halves upward, so 21.5 gives 22 and -0.5 gives 0.
                if(weatherConfigure.getUnits().equals("metric")){
                    remoteViews.setTextViewText(R.id.WeatherText, Math.round(temp)+"°C");
                }else{
                    remoteViews.setTextViewText(R.id.WeatherText, Math.round(temp)+"°F");
                }
                // Both colours come from the configuration as ints. The date line's colour is set
                // here even though its text is written later by the calendar step.
                remoteViews.setTextColor(R.id.WeatherText, weatherConfigure.getTopLineTextColor());
                remoteViews.setTextColor(R.id.DateText, weatherConfigure.getBottomLineTextColor());
                // Reached only after a code-200 response has parsed fully, so both this method and
                // the task's copy save only such responses for later offline redraws. An offline
                // redraw saves the same string again.
                PixelWeatherWidgetConfigureActivity.saveLastWeatherState(context, appWidgetId, forecastJsonStr);


                return remoteViews;
            } else {
                // Construct the RemoteViews object
                return new RemoteViews(context.getPackageName(), R.layout.pixel_weather_widget);
            }

        } catch (Exception e) {
            // Any exception, including JSONException and NullPointerException, is logged and drawn
            // as the bare layout. The caller still adds the date line afterwards.
            Log.e(TAG, e.getMessage(), e);
            e.printStackTrace();
            // Construct the RemoteViews object
            return new RemoteViews(context.getPackageName(), R.layout.pixel_weather_widget);
        }
    }













    //Service that updates the widget online or from the last saved state
    public static class GetWeatherFromInternetService extends Service {

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            // Returns null because the service is only started, never bound.
            return null;
        }

        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
            // The system can deliver a null intent when it restarts the service; in that case
            // nothing is drawn.
            if (intent!=null) {
                // Both extras come from updateAppWidget. A request missing either one draws
                // nothing.
                if (intent.hasExtra("appWidgetId") && intent.hasExtra("type")) {
                    int appWidgetId = intent.getIntExtra("appWidgetId", 0);

                    WeatherConfigure weatherConfigure = PixelWeatherWidgetConfigureActivity.loadPref(this, appWidgetId);

                    // The configuration gets the widget id and this service as its context.
                    // FetchWeatherTask later casts that context back to Service to stop it, so the
                    // context has to be the service itself.
                    weatherConfigure.setAppWidgetId(appWidgetId);
                    weatherConfigure.setContext(this);

                    String type = intent.getStringExtra("type");
                    if (type!=null) {
                        // Only the exact string "online", or a null type, starts a network fetch.
                        // Any other string redraws from the saved JSON on this thread.
                        if (type.equals("online")) {
                            new FetchWeatherTask().execute(weatherConfigure);
                        } else {
                            offlineUpdate(weatherConfigure);
                            // stopSelf(startId) stops the service only if no later start request
                            // has arrived, so an overlapping request still gets handled.
                            stopSelf(startId);
                        }
                    }else{
                        new FetchWeatherTask().execute(weatherConfigure);
                    }
                }
            }
        }
    }










    //When Async Task is called to get data from online
    public static class FetchWeatherTask extends AsyncTask<WeatherConfigure, int[], String> {
        /**
         * These three fields are copied from the first argument in doInBackground and read in
         * onPostExecute. AsyncTask runs onPostExecute only after doInBackground returns, so they
         * are set by then.
         */
        Context context;
        int appWidgetId;
        WeatherConfigure weatherConfigure;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(WeatherConfigure... weatherConfigures) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            // Only the first WeatherConfigure is used. Calling execute with no argument throws
            // ArrayIndexOutOfBoundsException here.
            context = weatherConfigures[0].getContext();
            appWidgetId = weatherConfigures[0].getAppWidgetId();
            weatherConfigure = weatherConfigures[0];
            // Without a stored latitude, no request is made. Returning null sends onPostExecute to
            // the offline redraw.
            if(weatherConfigure.getLat()==null)
                return null;

            try {
                // The base URL can be overridden with the weather.base.url system property;
                // otherwise the default current-weather endpoint is used.
                final String FORECAST_BASE_URL = System.getProperty("weather.base.url", "https://api.openweathermap.org/data/2.5/weather?");
                final String FORMAT_PARAM = "mode";
                final String LatParam = "lat";
                final String LonParam = "lon";
                final String UNITS_PARAM= "units";

                final String QUERY_PARAM = "APPID";

                // Appends lat, lon, mode=json, units and APPID (taken from ApiKeyContainer).
                // appendQueryParameter encodes each value for the URL.
                Uri builtUri = Uri.parse(FORECAST_BASE_URL).buildUpon()
                        .appendQueryParameter(LatParam, weatherConfigures[0].getLat())
                        .appendQueryParameter(LonParam, weatherConfigures[0].getLon())
                        .appendQueryParameter(FORMAT_PARAM, "json")
                        .appendQueryParameter(UNITS_PARAM, weatherConfigures[0].getUnits())
                        .appendQueryParameter(QUERY_PARAM, ApiKeyContainer.getApiKey())
                        .build();

                URL url = new URL(builtUri.toString());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                // Read the input stream into a String
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                // Each line is stored with a trailing newline. JSONObject ignores that whitespace,
                // so the text parses as the server sent it.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                // An empty body returns null, which also leads to the offline redraw.
                if (buffer.length() == 0) {
                    return null;

                }
                return buffer.toString();
            } catch (IOException e) {
                Log.e(TAG, "Error ", e);
                return null;
            } finally {
                // Runs after every return in the try block, including the early null returns. The
                // reader is still null on those early paths, which the check below handles.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        Log.e(TAG, "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String forecastJsonStr) {
            super.onPostExecute(forecastJsonStr);

            // A non-null body is drawn directly. A null one (no latitude, network error or empty
            // body) is redrawn from the last saved JSON. A body that fails to parse is not retried
            // from the cache; it shows as the bare layout plus the date.
            if (forecastJsonStr!=null) {
                RemoteViews remoteViews = getWeatherRemoteViews(forecastJsonStr, weatherConfigure, context, appWidgetId);
                remoteViews = getCalendarRemoteViews(context, remoteViews);
                // Instruct the widget manager to update the widget
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            }else{
                offlineUpdate(weatherConfigure);
            }
            // The widget is drawn, so the service that started this task can stop.
            ((Service) context).stopSelf();
        }

        //This will return Calendar Remoteview for the widget
        private RemoteViews getCalendarRemoteViews(Context context, RemoteViews remoteViews){
            // Builds the date line the same way as the outer class's getCalendarRemoteViews; a
            // change to one does not reach the other.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            SimpleDateFormat sdf = getLongDateInstanceWithoutYears(Locale.getDefault());

            String monthAndDay = sdf.format(new Date());
            remoteViews.setTextViewText(R.id.DateText, c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toUpperCase()+", "+monthAndDay.toUpperCase());
            Intent intent;
            PendingIntent pendingIntent;
            intent=context.getPackageManager().getLaunchIntentForPackage("com.google.android.calendar");
            if (intent != null) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                remoteViews.setOnClickPendingIntent(R.id.DateText, pendingIntent);
            }

            return remoteViews;
        }

        //This will give the date format
        private SimpleDateFormat getLongDateInstanceWithoutYears(Locale locale) {
            // Strips the year the same way as the outer helper. Here the fallback is returned
            // straight from the catch, so sdf can stay final.
            final SimpleDateFormat sdf;
            try{
                sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, locale);
                sdf.applyPattern(sdf.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", ""));
            }catch (Exception e){
                return new SimpleDateFormat("dd MMMM", Locale.getDefault());
            }
            return sdf;
        }

        //This will return RemoteViews from Online Weather
        private RemoteViews getWeatherRemoteViews(String forecastJsonStr, WeatherConfigure weatherConfigure, Context context, int appWidgetId){
            RemoteViews remoteViews;
            // Parses the response the same way as the outer getWeatherRemoteViews, with two
            // additions: it saves the coordinates, and it saves the update time.
            if (forecastJsonStr==null) return new RemoteViews(context.getPackageName(), R.layout.pixel_weather_widget);
            try {
                JSONObject jobj = new JSONObject(forecastJsonStr);
                int responseCode = jobj.getInt("cod");
                PendingIntent pendingIntent;
                if (responseCode == 200) {
                    //Setting Views for RemoteViews

                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.pixel_weather_widget);
                    JSONObject main_object = jobj.getJSONObject("main");
                    double temp = main_object.getDouble("temp");
                    // Reads coord.lat and coord.lon as strings and stores them through saveLatLon
                    // before the icon is handled. They stay saved even if a later step throws, and
                    // a missing coord ends in the catch with the bare layout.
                    JSONObject coordinates = jobj.getJSONObject("coord");
                    String lat = coordinates.getString("lat");
                    String lon = coordinates.getString("lon");
                    PixelWeatherWidgetConfigureActivity.saveLatLon(context, appWidgetId, lat, lon);

                    JSONArray jsonArray = jobj.getJSONArray("weather");
                    JSONObject object = jsonArray.getJSONObject(0);
                    remoteViews.setViewVisibility(R.id.WeatherIconImage, View.VISIBLE);
                    switch (object.getString("icon")) {
                        case "01d":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_01d);
                            break;
                        case "02d":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_02d);
                            break;
                        case "03d":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_03d);
                            break;
                        case "04d":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_04d);
                            break;
                        case "09d":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_09d);
                            break;
                        case "10d":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_10d);
                            break;
                        case "11d":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_11d);
                            break;
                        case "13d":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_13d);
                            break;
                        case "50d":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_50d);
                            break;
                        case "01n":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_01n);
                            break;
                        case "02n":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_02n);
                            break;
                        case "03n":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_03n);
                            break;
                        case "04n":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_04n);
                            break;
                        case "09n":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_09n);
                            break;
                        case "10n":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_10n);
                            break;
                        case "11n":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_11n);
                            break;
                        case "13n":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_13n);
                            break;
                        case "50n":
                            remoteViews.setImageViewResource(R.id.WeatherIconImage, R.drawable.ic_50n);
                            break;
                        default:
                            break;
                    }
                    //Setting Google Pixel Pill
                    if (weatherConfigure.getPixelPillSelectNumber()!=0) {
                        switch (weatherConfigure.getPixelPillSelectNumber()) {
                            case 1:
                                remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                                remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_1);
                                break;
                            case 2:
                                remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                                remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_2);
                                break;
                            case 3:
                                remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                                remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_3);
                                break;
                            case 4:
                                remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                                remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_4);
                                break;
                            case 5:
                                remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                                remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_5);
                                break;
                            case 6:
                                remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                                remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_6);
                                break;
                            case 7:
                                remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                                remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_7);
                                break;
                            case 9:
                                remoteViews.setViewVisibility(R.id.GooglePillIcon, View.GONE);
                                remoteViews.setImageViewResource(R.id.GooglePillIcon, 0);
                                break;
                            default:
                                remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                                remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_2);
                                break;
                        }
                    }else{
                        remoteViews.setViewVisibility(R.id.GooglePillIcon, View.VISIBLE);
                        remoteViews.setImageViewResource(R.id.GooglePillIcon, R.drawable.ic_pixel_pill_2);
                    }

                    // The click choice works as in the outer parser, and a null weatherClick also
                    // takes the else branch.
                    if ("google".equals(weatherConfigure.getWeatherClick())){
                        Intent googleWeatherIntent = new Intent(Intent.ACTION_VIEW);
                        Uri myUri = Uri.parse("dynact://velour/weather/ProxyActivity");
                        googleWeatherIntent.setData(myUri);
                        googleWeatherIntent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.velour.DynamicActivityTrampoline");
                        pendingIntent = PendingIntent.getActivity(context, 0, googleWeatherIntent, 0);
                        remoteViews.setOnClickPendingIntent(R.id.WeatherText, pendingIntent);
                    }else{
                        Intent intent = new Intent(context, WeatherActivity.class);
                        intent.putExtra("weatherJson", forecastJsonStr);
                        // The intent is stamped with the current time, and that same time is
                        // stored through saveLastUpdateTime, which the outer parser reads on later
                        // offline redraws. Both happen only when weatherClick isn't "google".
                        intent.putExtra("currentTime", System.currentTimeMillis());
                        PixelWeatherWidgetConfigureActivity.saveLastUpdateTime(context, appWidgetId, System.currentTimeMillis());
                        intent.putExtra("units", weatherConfigure.getUnits());
                        // Uses the same masked-time request code and FLAG_UPDATE_CURRENT as the
                        // outer parser, so the newest JSON replaces older extras.
                        int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffff);
                        PendingIntent weatherActivityPendingIntent = PendingIntent.getActivity(context, uniqueInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        remoteViews.setOnClickPendingIntent(R.id.WeatherText, weatherActivityPendingIntent);
                    }

                    Intent googleSearchIntent = new Intent();
                    // Three search screens, as in the outer parser; an unknown or null setting
                    // opens the query-entry screen.
                    if ("full".equals(weatherConfigure.getGoogleSearch())) {
                        googleSearchIntent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity");
                    }else if ("voice".equals(weatherConfigure.getGoogleSearch())) {
                        googleSearchIntent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity");
                    } else {
                        googleSearchIntent.setClassName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.queryentry.QueryEntryActivity");
                    }
                    pendingIntent = PendingIntent.getActivity(context, 0, googleSearchIntent, 0);
                    remoteViews.setOnClickPendingIntent(R.id.GooglePillIcon, pendingIntent);



                    // Same rules as the outer parser: "metric" gives °C, anything else gives °F,
                    // and a null units value ends in the catch.
                    if(weatherConfigure.getUnits().equals("metric")){
                        remoteViews.setTextViewText(R.id.WeatherText, Math.round(temp)+"°C");
                    }else{
                        remoteViews.setTextViewText(R.id.WeatherText, Math.round(temp)+"°F");
                    }
                    remoteViews.setTextColor(R.id.WeatherText, weatherConfigure.getTopLineTextColor());
                    remoteViews.setTextColor(R.id.DateText, weatherConfigure.getBottomLineTextColor());
                    // Reached only after a full code-200 parse; this JSON becomes the source for
                    // later offline redraws of this widget.
                    PixelWeatherWidgetConfigureActivity.saveLastWeatherState(context, appWidgetId, forecastJsonStr);


                    return remoteViews;
                } else {
                    // Construct the RemoteViews object

                    return new RemoteViews(context.getPackageName(), R.layout.pixel_weather_widget);
                }

            } catch (Exception e) {
                // Any exception is logged and drawn as the bare layout. Coordinates saved above
                // remain stored, and onPostExecute still adds the date line.
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
                // Construct the RemoteViews object
                return new RemoteViews(context.getPackageName(), R.layout.pixel_weather_widget);
            }

        }
    }
}
