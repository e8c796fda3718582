/*
 * Keeps weather widgets refreshed and records their ids. onReceive handles connectivity, boot,
 * app-update, custom update, and date/time/locale broadcasts by redrawing every placed
 * PixelWeatherWidget. When a connection exists, it also calls SetAlarm to schedule one repeating
 * alarm per widget. Each alarm sends the UPDATE_PIXEL_WEATHER_WIDGET broadcast with the widget id,
 * which comes back into onReceive and redraws only that widget; CancelAlarm removes the alarm by
 * rebuilding the same PendingIntent. The Add/Remove/GetAll methods keep a JSON array of weather
 * widget ids as a string in a private SharedPreferences file, independent of the alarm logic.
 */
package in.accountmaster.pixelwidget.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.util.Log;

import in.accountmaster.pixelwidget.Activity.PixelWeatherWidgetConfigureActivity;
import in.accountmaster.pixelwidget.EXTRAS.CheckInternetConnection;
import in.accountmaster.pixelwidget.Models.WeatherConfigure;
import in.accountmaster.pixelwidget.Widget.PixelWeatherWidget;

import org.json.JSONArray;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "TAG";

    /**
     * Private preferences file holding the id list. PREF_ID is its only key; APP_WIDGET_ID is an
     * intent extra key, not a preference.
     */
    private static final String PREFS_NAME = "in.accountmaster.pixelwidget.helper.AlarmBroadcastReceiver";
    private static final String APP_WIDGET_ID = "app_widget_id";
    private static final String PREF_ID = "id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // On a connectivity change nothing happens while offline. Once connected, every placed
        // weather widget is redrawn and its alarm rescheduled from its stored refresh period.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            CheckInternetConnection checkInternetConnection=new CheckInternetConnection(context);
            if(checkInternetConnection.isConnectingToInternet())
            {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Ids come from the system's list of placed widgets, not from the id list kept in
                // preferences below.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,PixelWeatherWidget.class));
                if (appWidgetIds!=null){
                    for (int i = 0;i<appWidgetIds.length;i++){
                        WeatherConfigure weatherConfigure=PixelWeatherWidgetConfigureActivity.loadPref(context,appWidgetIds[i]);
                        PixelWeatherWidget.updateAppWidget(context, appWidgetIds[i],"online");
                        // Rescheduling does not stack alarms: the PendingIntent matches the
                        // earlier one by action and request code, so AlarmManager replaces the old
                        // schedule. weatherConfigure is used unchecked, so loadPref must return an
                        // object for each placed widget.
                        SetAlarm(context, appWidgetIds[i], weatherConfigure.getRefreshPeriod());
                    }
                }
            }
        }
        else if (intent.getAction().equals("in.accountmaster.pixelwidget.UPDATE_WIDGET")
                ||"android.intent.action.BOOT_COMPLETED".equals(intent.getAction())
                ||"android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction())) {
            // A custom update request, boot, or app update always redraws every widget, but alarms
            // are set only when a connection exists. The system drops alarms on reboot, so this
            // branch is what restores them after BOOT_COMPLETED.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,PixelWeatherWidget.class));
            if (appWidgetIds!=null){
                for (int i = 0;i<appWidgetIds.length;i++){
                    WeatherConfigure weatherConfigure=PixelWeatherWidgetConfigureActivity.loadPref(context,appWidgetIds[i]);
                    PixelWeatherWidget.updateAppWidget(context, appWidgetIds[i],"online");
                    // The connection is checked once per widget inside the loop, after that widget
                    // has already been redrawn.
                    CheckInternetConnection checkInternetConnection=new CheckInternetConnection(context);
                    if(checkInternetConnection.isConnectingToInternet())
                    {
                        SetAlarm(context, appWidgetIds[i], weatherConfigure.getRefreshPeriod());
                    }
                }
            }

        }
        else if (intent.getAction().equals("android.intent.action.DATE_CHANGED")
                ||intent.getAction().equals("android.intent.action.TIME_SET")
                ||intent.getAction().equals("android.intent.action.LOCALE_CHANGED"))
        {
            // A date, clock or locale change only redraws with the "offline" argument and touches
            // no alarms.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,PixelWeatherWidget.class));
            if (appWidgetIds!=null){
                for (int i = 0;i<appWidgetIds.length;i++){
                    PixelWeatherWidget.updateAppWidget(context, appWidgetIds[i],"offline");
                }
            }
        }
        else if(intent.getAction().equals("in.accountmaster.pixelwidget.UPDATE_PIXEL_WEATHER_WIDGET")){
            // This is the alarm-fired update for one widget; the id is the extra SetAlarm stored,
            // or 0 if the extra is missing.
            int weatherWidgetId = intent.getIntExtra(APP_WIDGET_ID,0);
            PixelWeatherWidget.updateAppWidget(context,weatherWidgetId,"online");
        }
    }

    /**
     * Schedules a repeating RTC_WAKEUP alarm that fires first right away and then once per refresh
     * period. widgetId is the PendingIntent request code, so each widget has its own alarm. A null
     * refreshPeriod schedules nothing.
     */
    public static void SetAlarm(Context context,int widgetId,String refreshPeriod) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("in.accountmaster.pixelwidget.UPDATE_PIXEL_WEATHER_WIDGET");
        intent.putExtra(APP_WIDGET_ID, widgetId);
        PendingIntent pi = PendingIntent.getBroadcast(context, widgetId, intent, 0);
        // Half an hour is the fallback for any string not matched below, e.g. "2".
        double refreshPeriodInHours=0.5;
        if (refreshPeriod!=null){
            switch (refreshPeriod){
                // "30" is the only value read as minutes; every other case is hours.
                case "30":
                    refreshPeriodInHours=.5;
                    break;
                case "1":
                    refreshPeriodInHours=1;
                    break;
                case "3":
                    refreshPeriodInHours=3;
                    break;
                case "6":
                    refreshPeriodInHours=6;
                    break;
                case "12":
                    refreshPeriodInHours=12;
                    break;
                case "24":
                    refreshPeriodInHours=24;
                    break;
            }
            // The interval is INTERVAL_HOUR (3,600,000 ms) times the hours, rounded to a long:
            // "30" gives 1,800,000 ms and "6" gives 21,600,000 ms.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), Math.round(AlarmManager.INTERVAL_HOUR * refreshPeriodInHours), pi);
        }
    }

    /**
     * Builds a PendingIntent equal to SetAlarm's (same action and request code) so the matching
     * alarm is cancelled. The id extra is omitted because extras are ignored when PendingIntents
     * are compared.
     */
    public static void CancelAlarm(Context context,int widgetId) {
        Intent intent = new Intent("in.accountmaster.pixelwidget.UPDATE_PIXEL_WEATHER_WIDGET");
        PendingIntent sender = PendingIntent.getBroadcast(context, widgetId, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Appends the id to the stored array, e.g. "[5,9]" plus 12 becomes "[5,9,12]"; with nothing
     * stored it writes "[12]". Duplicates are not checked, so adding an id twice stores it twice.
     */
    public static void AddWeatherWidgetId(Context context,int newWeatherWidgetId){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_ID)) {
            try {
                JSONArray jsonArray = new JSONArray(prefs.getString(PREF_ID, null));
                int[] oldWeatherWidgetIds = new int[jsonArray.length()+1];
                for (int i =0;i<jsonArray.length();i++){
                    // JSONArray.get returns an Object that is unboxed to int. A non-integer entry
                    // throws, and the catch below leaves the stored list unchanged.
                    oldWeatherWidgetIds[i] = (int) jsonArray.get(i);
                }
                oldWeatherWidgetIds[jsonArray.length()]=newWeatherWidgetId;
                JSONArray jsonArray1 = new JSONArray();
                for (int i=0;i<oldWeatherWidgetIds.length;i++){
                    jsonArray1.put(i,oldWeatherWidgetIds[i]);
                }
                SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                prefEdit.putString(PREF_ID,jsonArray1.toString());
                // apply writes to disk in the background, but the in-memory preferences change at
                // once, so a following GetAllIds sees the new list.
                prefEdit.apply();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }
        else {
            try {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(0,newWeatherWidgetId);
                SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                prefEdit.putString(PREF_ID ,jsonArray.toString());
                prefEdit.apply();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }
    /**
     * Removes the first occurrence of the id: earlier entries keep their index and later ones
     * shift down by one, e.g. "[5,9,12]" minus 9 gives "[5,12]". It does nothing when no list is
     * stored.
     */
    public static void RemoveWeatherWidgetId(Context context,int oldWeatherWidgetId){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_ID)) {
            try {
                JSONArray jsonArray = new JSONArray(prefs.getString(PREF_ID, null));
                // The array is one shorter than the stored list, which presumes the id occurs in
                // it.
                int[] newWeatherWidgetIds = new int[jsonArray.length()-1];
                boolean idFound=false;
                for (int i =0;i<jsonArray.length();i++){

                    if (oldWeatherWidgetId!=(int)jsonArray.get(i)&&!idFound) {
                        newWeatherWidgetIds[i] = (int) jsonArray.get(i);

                    }
                    else if (idFound){
                        newWeatherWidgetIds[i-1] = (int) jsonArray.get(i);
                    }
                    else {
                        // The matched entry is skipped. From here on idFound sends every later
                        // entry, including further copies of the same id, to the shifting branch.
                        idFound=true;
                    }
                }
                JSONArray jsonArray1 = new JSONArray();
                for (int i=0;i<newWeatherWidgetIds.length;i++){
                    jsonArray1.put(i,newWeatherWidgetIds[i]);
                }
                SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                prefEdit.putString(PREF_ID,jsonArray1.toString());
                prefEdit.apply();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the ids in insertion order. It returns null when no list was ever written or it
     * cannot be parsed, and an empty array after the last id is removed.
     */
    @Nullable
    public static int[] GetAllIds(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_ID)) {
            try {
                JSONArray jsonArray = new JSONArray(prefs.getString(PREF_ID, null));
                int[] weatherWidgetsIds = new int[jsonArray.length()];
                for (int i =0 ;i<jsonArray.length();i++){
                    weatherWidgetsIds[i] = (int) jsonArray.get(i);
                }
                return weatherWidgetsIds;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }
        return null;
    }

}
