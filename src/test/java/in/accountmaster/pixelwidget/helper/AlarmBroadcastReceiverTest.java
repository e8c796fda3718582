/*
 * Tests the broadcasts AlarmBroadcastReceiver handles and the three widget-id lists kept by it and
 * by PixelPillWidgetAndPixelCalendarContainer. A broadcast is sent and the main looper is idled so
 * the receiver runs before anything is read. The weather service starts are then drained from the
 * shadow application as "id type" strings, and the scheduled alarms are read back as widget id to
 * repeat interval. Two widgets are used, one with a three-hour refresh period and one with none,
 * so each check also shows the default interval.
 */
package in.accountmaster.pixelwidget.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import in.accountmaster.pixelwidget.R;
import in.accountmaster.pixelwidget.Widget.PixelWeatherWidget;

@RunWith(RobolectricTestRunner.class)
public class AlarmBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private int[] twoWidgetsTheFirstRefreshingEveryThreeHours() {
        // Only the first widget gets a refresh period, "3". The second has none and so shows the
        // default of 1,800,000 ms, which is 30 minutes.
        int[] ids = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(PixelWeatherWidget.class, R.layout.pixel_weather_widget, 2);
        app.getSharedPreferences("in.accountmaster.pixelwidget.PixelWeatherWidget", 0).edit()
                .putString("appwidget_" + ids[0] + "pixelWeatherWidgetRefreshPeriod", "3").commit();
        return ids;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues the intent; idling the main looper runs the receiver before
        // the test reads starts or alarms.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The weather service starts since the last call, as "id type" lines. */
    private List<String> serviceStarts() {
        List<String> starts = new ArrayList<>();
        Intent started;
        // getNextStartedService removes each start as it returns it, so every call covers only the
        // starts since the previous call. A missing extra shows as -1 or null.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            starts.add(started.getIntExtra("appWidgetId", -1) + " " + started.getStringExtra("type"));
        }
        return starts;
    }

    /** Widget id to repeat interval of each scheduled alarm. */
    private TreeMap<Integer, Long> alarmIntervals() {
        TreeMap<Integer, Long> intervals = new TreeMap<>();
        // A TreeMap keeps the ids sorted, so toString() gives a fixed order such as "{5=3600000,
        // 6=3600000}". A second alarm for the same id would overwrite the first.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The widget id is read from the "app_widget_id" extra of the intent saved in the
            // alarm's PendingIntent.
            intervals.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("app_widget_id", -1), alarm.interval);
        }
        return intervals;
    }

    @Test
    public void connectivityBootReplaceAndUpdateWidgetUpdateOnlineAndSetTheAlarms() {
        int[] ids = twoWidgetsTheFirstRefreshingEveryThreeHours();
        String[] actions = {ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_BOOT_COMPLETED,
                Intent.ACTION_MY_PACKAGE_REPLACED, "in.accountmaster.pixelwidget.UPDATE_WIDGET"};
        for (String action : actions) {
            send(new Intent(action));
            assertEquals(action, List.of(ids[0] + " online", ids[1] + " online"), serviceStarts());
            // Three hours gives 10,800,000 ms. The widget with no period gets the 30-minute
            // default.
            assertEquals(action, "{" + ids[0] + "=10800000, " + ids[1] + "=1800000}", alarmIntervals().toString());
        }
    }

    @Test
    public void connectivityChangeWhileDisconnectedDoesNothing() {
        twoWidgetsTheFirstRefreshingEveryThreeHours();
        // Setting no active network makes the device look disconnected, so the connectivity
        // broadcast must start nothing and set no alarm.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(List.of(), serviceStarts());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void dateTimeAndLocaleChangesRedrawOfflineWithoutAlarms() {
        int[] ids = twoWidgetsTheFirstRefreshingEveryThreeHours();
        for (String action : new String[]{Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_LOCALE_CHANGED}) {
            send(new Intent(action));
            // These three broadcasts redraw every widget offline and schedule no alarm.
            assertEquals(action, List.of(ids[0] + " offline", ids[1] + " offline"), serviceStarts());
        }
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theAlarmUpdatesItsWidgetOnlineAndCancelAlarmRemovesIt() {
        // A period of "1" gives a one-hour interval, 3,600,000 ms, for each id.
        AlarmBroadcastReceiver.SetAlarm(app, 5, "1");
        AlarmBroadcastReceiver.SetAlarm(app, 6, "1");
        assertEquals("{5=3600000, 6=3600000}", alarmIntervals().toString());
        // Sending the alarm's own saved intent imitates the alarm firing, which must start exactly
        // one service.
        send(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        assertEquals(1, serviceStarts().size());

        send(new Intent("in.accountmaster.pixelwidget.UPDATE_PIXEL_WEATHER_WIDGET").putExtra("app_widget_id", 5));
        assertEquals(List.of("5 online"), serviceStarts());
        AlarmBroadcastReceiver.CancelAlarm(app, 5);
        // CancelAlarm removes only the alarm for widget 5; widget 6's alarm stays.
        assertEquals("{6=3600000}", alarmIntervals().toString());
    }

    /**
     * Lets the same add, remove and read checks run over all three id stores.
     */
    private interface IdList {
        void add(Context context, int id);

        void remove(Context context, int id);

        int[] read(Context context);
    }

    @Test
    public void theIdListsAddRemoveTheFirstOccurrenceAndReadNullWhenNoneIsStored() {
        IdList[] lists = {
                new IdList() {
                    public void add(Context c, int id) { AlarmBroadcastReceiver.AddWeatherWidgetId(c, id); }
                    public void remove(Context c, int id) { AlarmBroadcastReceiver.RemoveWeatherWidgetId(c, id); }
                    public int[] read(Context c) { return AlarmBroadcastReceiver.GetAllIds(c); }
                },
                new IdList() {
                    public void add(Context c, int id) { PixelPillWidgetAndPixelCalendarContainer.AddPixelPillWidgetId(c, id); }
                    public void remove(Context c, int id) { PixelPillWidgetAndPixelCalendarContainer.RemovePixelPillWidgetId(c, id); }
                    public int[] read(Context c) { return PixelPillWidgetAndPixelCalendarContainer.GetAllPixelPillIds(c); }
                },
                new IdList() {
                    public void add(Context c, int id) { PixelPillWidgetAndPixelCalendarContainer.AddPixelCalendarWidgetId(c, id); }
                    public void remove(Context c, int id) { PixelPillWidgetAndPixelCalendarContainer.RemovePixelCalendarWidgetId(c, id); }
                    public int[] read(Context c) { return PixelPillWidgetAndPixelCalendarContainer.GetAllPixelCalendarIds(c); }
                }};
        for (IdList list : lists) {
            // A store with nothing saved reads as null, not as an empty array.
            assertNull(list.read(app));
            list.add(app, 4);
            list.add(app, 7);
            list.add(app, 9);
            list.add(app, 7);
            // Duplicates are kept, and ids stay in the order they were added.
            assertEquals("[4, 7, 9, 7]", java.util.Arrays.toString(list.read(app)));
            // Only the first 7 is removed; the later duplicate stays.
            list.remove(app, 7);
            assertEquals("[4, 9, 7]", java.util.Arrays.toString(list.read(app)));
            // Removing an id that is not stored, here 8, leaves the list unchanged.
            list.remove(app, 8);
            assertEquals("[4, 9, 7]", java.util.Arrays.toString(list.read(app)));
        }
    }
}
