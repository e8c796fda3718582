package in.accountmaster.pixelwidget.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import org.json.JSONArray;

/**
 * Keeps the ids of the round widgets as a JSON array under "id" in its own preferences file,
 * the way AlarmBroadcastReceiver keeps the weather widget ids.
 */
public class WidgetHelper {
    private static final String TAG = WidgetHelper.class.getSimpleName();
    private static final String PREFS_NAME = "in.accountmaster.pixelwidget.helper.WidgetHelper";
    private static final String PREF_ID = "id";

    /**
     * Appends the id at the end, or starts the list: "[4,7]" plus 9 becomes "[4,7,9]".
     */
    public static void saveWidgetId(Context context, int widgetId) {
        JSONArray jsonArray = new JSONArray();
        int[] widgetIds = getWidgetIds(context);
        if (widgetIds != null) {
            for (int id : widgetIds) {
                jsonArray.put(id);
            }
        }
        jsonArray.put(widgetId);
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_ID, jsonArray.toString()).apply();
    }

    /**
     * Removes the first occurrence of the id; an absent id leaves the list as it was.
     */
    public static void removeWidgetId(Context context, int widgetId) {
        int[] widgetIds = getWidgetIds(context);
        if (widgetIds == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        boolean removed = false;
        for (int id : widgetIds) {
            if (id == widgetId && !removed) {
                removed = true;
            } else {
                jsonArray.put(id);
            }
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_ID, jsonArray.toString()).apply();
    }

    /**
     * Returns null when no list is stored or it cannot be read.
     */
    @Nullable
    public static int[] getWidgetIds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.contains(PREF_ID)) {
            try {
                JSONArray jsonArray = new JSONArray(prefs.getString(PREF_ID, null));
                int[] widgetIds = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    widgetIds[i] = jsonArray.getInt(i);
                }
                return widgetIds;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return null;
    }
}
