/*
 * Keeps two independent lists of widget ids, one for pill widgets and one for calendar widgets.
 * Each is a JSON array string under the key "id" in its own private SharedPreferences file. The
 * Add methods append an id, creating a one-element list when none exists; the Remove methods
 * delete the first matching entry and shift the rest down; the GetAll methods parse the string
 * back into an int array or return null. The pill and calendar methods share the same code and
 * differ only in the file they open. Any parse or cast failure is logged and leaves stored data as
 * it was.
 */
package in.accountmaster.pixelwidget.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import org.json.JSONArray;

public class PixelPillWidgetAndPixelCalendarContainer {
    private static final String TAG = PixelPillWidgetAndPixelCalendarContainer.class.getSimpleName();
    /**
     * The two lists share the key PREF_ID and are kept apart only by these file names.
     */
    private static final String PREFS_NAME_PILL_WIDGET = "in.accountmaster.pixelwidget.helper.PixelPillWidgetAndPixelCalendarContainer.PillWidget";
    private static final String PREF_ID = "id";
    private static final String PREFS_NAME_CALENDAR_WIDGET = "in.accountmaster.pixelwidget.helper.PixelPillWidgetAndPixelCalendarContainer.CalendarWidget";
    /**
     * Appends widgetId to the pill list, e.g. stored "[3]" plus 7 gives "[3,7]"; with nothing
     * stored it writes "[7]". An id already present is added again.
     */
    public static void AddPixelPillWidgetId(Context context,int widgetId){
        SharedPreferences pixelPillWidgetPrefs = context.getSharedPreferences(PREFS_NAME_PILL_WIDGET, Context.MODE_PRIVATE);
        if (pixelPillWidgetPrefs.contains(PREF_ID)) {
            try {
                JSONArray jsonArray = new JSONArray(pixelPillWidgetPrefs.getString(PREF_ID, null));
                // One slot longer than the stored list; the last slot takes the new id.
                int[] oldPillWidgetIds = new int[jsonArray.length()+1];
                for (int i =0;i<jsonArray.length();i++){
                    oldPillWidgetIds[i] = (int) jsonArray.get(i);
                }
                oldPillWidgetIds[jsonArray.length()]=widgetId;
                JSONArray jsonArray1 = new JSONArray();
                for (int i = 0; i< oldPillWidgetIds.length; i++){
                    jsonArray1.put(i, oldPillWidgetIds[i]);
                }
                // apply commits in the background, but readers in this process see the new string
                // immediately.
                SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME_PILL_WIDGET, Context.MODE_PRIVATE).edit();
                prefEdit.putString(PREF_ID,jsonArray1.toString());
                prefEdit.apply();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }
        else {
            try {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(0,widgetId);
                SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME_PILL_WIDGET, Context.MODE_PRIVATE).edit();
                prefEdit.putString(PREF_ID ,jsonArray.toString());
                prefEdit.apply();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }
    /**
     * Drops the first entry equal to widgetId. For "[3,7,8]" minus 7: i=0 copies 3 to slot 0, i=1
     * matches and sets idFound, and i=2 copies 8 to slot 1, giving "[3,8]". Without a stored list
     * nothing happens.
     */
    public static void RemovePixelPillWidgetId(Context context,int widgetId){
        SharedPreferences pixelPillWidgetPrefs = context.getSharedPreferences(PREFS_NAME_PILL_WIDGET, Context.MODE_PRIVATE);
        if (pixelPillWidgetPrefs.contains(PREF_ID)) {
            try {
                JSONArray jsonArray = new JSONArray(pixelPillWidgetPrefs.getString(PREF_ID, null));
                // Sized one below the stored length, which presumes widgetId is in the list.
                int[] newPillWidgetIds = new int[jsonArray.length()-1];
                boolean idFound=false;
                for (int i =0;i<jsonArray.length();i++){

                    if (widgetId!=(int)jsonArray.get(i)&&!idFound) {
                        newPillWidgetIds[i] = (int) jsonArray.get(i);

                    }
                    else if (idFound){
                        // After the match, each later entry lands one slot earlier, including any
                        // further copies of the same id.
                        newPillWidgetIds[i-1] = (int) jsonArray.get(i);
                    }
                    else {
                        idFound=true;
                    }
                }
                JSONArray jsonArray1 = new JSONArray();
                for (int i=0;i<newPillWidgetIds.length;i++){
                    jsonArray1.put(i,newPillWidgetIds[i]);
                }
                SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME_PILL_WIDGET, Context.MODE_PRIVATE).edit();
                prefEdit.putString(PREF_ID,jsonArray1.toString());
                prefEdit.apply();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns pill ids in insertion order, or null if nothing is stored or parsing fails. An empty
     * array is returned once every id has been removed.
     */
    @Nullable
    public static int[] GetAllPixelPillIds(Context context){
        SharedPreferences pixelPillWidgetPrefs = context.getSharedPreferences(PREFS_NAME_PILL_WIDGET, Context.MODE_PRIVATE);
        if (pixelPillWidgetPrefs.contains(PREF_ID)) {
            try {
                JSONArray jsonArray = new JSONArray(pixelPillWidgetPrefs.getString(PREF_ID, null));
                int[] pillWidgetsIds = new int[jsonArray.length()];
                for (int i =0 ;i<jsonArray.length();i++){
                    pillWidgetsIds[i] = (int) jsonArray.get(i);
                }
                return pillWidgetsIds;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Same append as the pill version but on the calendar file, e.g. "[4]" plus 11 gives "[4,11]",
     * and "[11]" when nothing is stored.
     */
    public static void AddPixelCalendarWidgetId(Context context,int widgetId){
        SharedPreferences pixelCalendarWidgetPrefs = context.getSharedPreferences(PREFS_NAME_CALENDAR_WIDGET, Context.MODE_PRIVATE);
        if (pixelCalendarWidgetPrefs.contains(PREF_ID)) {
            try {
                JSONArray jsonArray = new JSONArray(pixelCalendarWidgetPrefs.getString(PREF_ID, null));
                int[] oldCalendarWidgetIds = new int[jsonArray.length()+1];
                for (int i =0;i<jsonArray.length();i++){
                    oldCalendarWidgetIds[i] = (int) jsonArray.get(i);
                }
                // The new id always goes in the final slot, so insertion order is preserved.
                oldCalendarWidgetIds[jsonArray.length()]=widgetId;
                JSONArray jsonArray1 = new JSONArray();
                for (int i = 0; i< oldCalendarWidgetIds.length; i++){
                    jsonArray1.put(i, oldCalendarWidgetIds[i]);
                }
                SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME_CALENDAR_WIDGET, Context.MODE_PRIVATE).edit();
                prefEdit.putString(PREF_ID,jsonArray1.toString());
                prefEdit.apply();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }
        else {
            try {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(0,widgetId);
                SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME_CALENDAR_WIDGET, Context.MODE_PRIVATE).edit();
                prefEdit.putString(PREF_ID ,jsonArray.toString());
                prefEdit.apply();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }
    /**
     * Same first-match removal as the pill version, on the calendar file: "[4,11,2]" minus 4 gives
     * "[11,2]".
     */
    public static void RemovePixelCalendarWidgetId(Context context,int widgetId){
        SharedPreferences pixelCalendarWidgetPrefs = context.getSharedPreferences(PREFS_NAME_CALENDAR_WIDGET, Context.MODE_PRIVATE);
        if (pixelCalendarWidgetPrefs.contains(PREF_ID)) {
            try {
                JSONArray jsonArray = new JSONArray(pixelCalendarWidgetPrefs.getString(PREF_ID, null));
                // One shorter than the stored list, which presumes widgetId occurs in it.
                int[] newCalendarWidgetIds = new int[jsonArray.length()-1];
                boolean idFound=false;
                for (int i =0;i<jsonArray.length();i++){

                    if (widgetId!=(int)jsonArray.get(i)&&!idFound) {
                        newCalendarWidgetIds[i] = (int) jsonArray.get(i);

                    }
                    else if (idFound){
                        // Entries after the match shift back one slot to close the gap.
                        newCalendarWidgetIds[i-1] = (int) jsonArray.get(i);
                    }
                    else {
                        idFound=true;
                    }
                }
                JSONArray jsonArray1 = new JSONArray();
                for (int i=0;i<newCalendarWidgetIds.length;i++){
                    jsonArray1.put(i,newCalendarWidgetIds[i]);
                }
                SharedPreferences.Editor prefEdit = context.getSharedPreferences(PREFS_NAME_CALENDAR_WIDGET, Context.MODE_PRIVATE).edit();
                prefEdit.putString(PREF_ID,jsonArray1.toString());
                prefEdit.apply();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns calendar ids in insertion order, or null when nothing is stored or the string cannot
     * be parsed.
     */
    @Nullable
    public static int[] GetAllPixelCalendarIds(Context context){
        SharedPreferences pixelCalendarWidgetPrefs = context.getSharedPreferences(PREFS_NAME_CALENDAR_WIDGET, Context.MODE_PRIVATE);
        if (pixelCalendarWidgetPrefs.contains(PREF_ID)) {
            try {
                JSONArray jsonArray = new JSONArray(pixelCalendarWidgetPrefs.getString(PREF_ID, null));
                int[] calendarWidgetsIds = new int[jsonArray.length()];
                for (int i =0 ;i<jsonArray.length();i++){
                    // Each Object from the array is unboxed to int; a non-integer entry throws and
                    // the method falls through to return null.
                    calendarWidgetsIds[i] = (int) jsonArray.get(i);
                }
                return calendarWidgetsIds;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }
        }
        return null;
    }
}
