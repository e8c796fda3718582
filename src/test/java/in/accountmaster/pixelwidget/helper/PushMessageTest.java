/*
 * Tests FirebaseMessagingServiceClass and the configure screen's topic subscription against the
 * Firebase classes under stubs. A message is delivered by starting the service with an intent
 * whose extras become the RemoteMessage. Notifications are checked through the shadow
 * NotificationManager, and subscription results through the log lines captured by ShadowLog.
 * Because the stub Task calls its listener as soon as the listener is added, those log lines exist
 * as soon as delivery or setup returns.
 */
package in.accountmaster.pixelwidget.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.stream.Collectors;

import in.accountmaster.pixelwidget.Activity.PixelRoundWidgetConfigureActivity;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private void deliver(Intent intent) {
        // startCommand calls onStartCommand. There the intent's action decides between onNewToken
        // and onMessageReceived.
        Robolectric.buildService(FirebaseMessagingServiceClass.class, intent).create().startCommand(0, 1);
    }

    private Intent message(String appId, String title) {
        // "from" becomes getFrom(), and every other string extra becomes message data: app_id,
        // message and desc.
        return new Intent(app, FirebaseMessagingServiceClass.class).putExtra("from", "/topics/updates")
                .putExtra("app_id", appId).putExtra("message", title).putExtra("desc", "Try it");
    }

    private static String target(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent().getDataString();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void aDataMessageWithAnAppIdPostsOneNotificationForItsStoreListing() {
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registering an activity that handles VIEW for the market scheme makes a store app
        // resolvable, so the notification targets the market URI.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        deliver(message("com.example.app", "Old app"));
        deliver(message("com.example.app", "New app"));
        // Both messages use the same notification id, 1, so the later message replaces the earlier
        // one and only its title remains.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(1);
        assertEquals("my_channel_01", notification.getChannelId());
        assertEquals("New app", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try it", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("market://details?id=com.example.app", target(notification.contentIntent));
        assertEquals("Download Now", notification.actions[0].title.toString());
        assertEquals("market://details?id=com.example.app", target(notification.actions[0].actionIntent));
    }

    @Test
    public void withoutAStoreAppTheNotificationOpensTheWebListing() {
        deliver(message("com.example.app", "New app"));
        // With no activity registered for market links, the notification falls back to the Play
        // web listing.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", target(notifications.getNotification(1).contentIntent));
    }

    @Test
    public void aMessageWithoutAnAppIdPostsNothing() {
        Intent intent = message(null, "New app");
        // message() stores a null app_id, so the key is removed to make it absent altogether.
        intent.removeExtra("app_id");
        deliver(intent);
        assertEquals(0, notifications.size());
    }

    @Test
    public void aNewTokenAndTheConfigureScreenSubscribeToUpdates() {
        // A valid token start logs the token under NEW_TOKEN, and the successful topic
        // subscription logs "Yay! Done" under MYTAG.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").setClass(app, FirebaseMessagingServiceClass.class).putExtra("token", "t0k3n"));
        assertEquals(List.of("t0k3n"), logs("NEW_TOKEN"));
        assertEquals(List.of("Yay! Done"), logs("MYTAG"));

        Intent configure = new Intent(app, PixelRoundWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        // Setting up the configure screen for widget 7 subscribes again, adding a second "Yay!
        // Done".
        Robolectric.buildActivity(PixelRoundWidgetConfigureActivity.class, configure).setup();
        assertEquals(List.of("Yay! Done", "Yay! Done"), logs("MYTAG"));
    }
}
