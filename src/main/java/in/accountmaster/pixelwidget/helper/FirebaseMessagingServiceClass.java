/*
 * Receives Firebase Cloud Messaging pushes and turns a data payload carrying an "app_id" into a
 * status-bar notification that opens that app's store listing. onMessageReceived logs every
 * message and hands any message with a non-empty data map to showNotification. showNotification
 * builds a store intent, wraps it in a PendingIntent and posts the notification through a channel
 * on API 26 and up, or through the compat builder below that. onNewToken subscribes the device to
 * the "updates" topic whenever it is called and logs whether the subscription succeeded.
 */
package in.accountmaster.pixelwidget.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.accountmaster.pixelwidget.R;

public class FirebaseMessagingServiceClass extends FirebaseMessagingService {

    /**
     * Shared by the message and subscription logs; the token itself is logged under its own tag.
     */
    String logTag = "MYTAG";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(logTag, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(logTag, "Message data payload: " + remoteMessage.getData());
            // Only the data map drives the notification here; a notification payload is just
            // logged below.
            showNotification(remoteMessage);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    public void showNotification(RemoteMessage remoteMessage) {
        // A data message without "app_id" posts nothing.
        if (remoteMessage.getData().containsKey("app_id")) {
            String package_name = remoteMessage.getData().get("app_id");
            Intent intent;
            try {
                // If "app_id" maps to null, string concatenation yields "id=null" rather than
                // throwing.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
                // Building the intent never throws, so a device with no store app is found here.
                if (intent.resolveActivity(getPackageManager()) == null) {
                    throw new ActivityNotFoundException();
                }
            } catch (ActivityNotFoundException e) {
                // Same package id, opened as a web page when nothing on the device handles the
                // market scheme.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name));
            }

            // With request code 0 and no update flag, a PendingIntent whose intent is equal,
            // including its data URI, to one still pending is returned as is, so each distinct
            // app_id gets its own.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);

            Notification notification;
            NotificationManager mNotificationManager;
            // Notification channels exist only from API 26. Creating a channel whose id already
            // exists does not change the importance, lights or vibration it already has; only its
            // name and description are updated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                final String CHANNEL_ID = "my_channel_01";
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Notifications", importance);
                mChannel.setDescription("Enable this to get app notifications");
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                // Read as alternating off and on durations in milliseconds, starting with off:
                // wait 100, vibrate 200, wait 300, and so on.
                final long[] VIBERATE = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
                mChannel.setVibrationPattern(VIBERATE);
                mNotificationManager.createNotificationChannel(mChannel);

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_confowall);

                notification = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_notification) //status bar in icon
                        .setLargeIcon(bmp)
                        .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                        .setContentTitle(remoteMessage.getData().get("message") + "")
                        .setContentText(remoteMessage.getData().get("desc") + "")
                        .setStyle(new Notification.BigTextStyle().bigText(remoteMessage.getData().get("desc")))
                        .setAutoCancel(true)  //Automatically delete the notification
                        .setContentIntent(pendingIntent) //Pending intent to start when the notification is tapped
                        .setChannelId(CHANNEL_ID)
                        .setColor(Color.BLACK)
                        .addAction(R.drawable.ic_more, "Download Now", pendingIntent)
                        .build();

            } else {

                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_confowall);

                // Below API 26 there is no channel, so importance comes from setPriority. This
                // branch adds no "Download Now" action.
                notification = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_notification) //status bar in icon
                        .setLargeIcon(bmp)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                        .setContentTitle(remoteMessage.getData().get("message") + "")
                        .setContentText(remoteMessage.getData().get("desc") + "")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("desc")))
                        .setAutoCancel(true)  //Automatically delete the notification
                        .setContentIntent(pendingIntent) //Pending intent to start when the notification is tapped
                        .setColor(Color.BLACK)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .build();
            }

            // The fixed id 1 makes each new notification replace the one still showing, so only
            // the latest is visible.
            mNotificationManager.notify(1, notification);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("NEW_TOKEN", token);
        // The subscription result is only logged. A failure is not retried until the next token
        // triggers this call again.
        FirebaseMessaging.getInstance().subscribeToTopic("updates").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                String msg = "Yay! Done";
                if (!task.isSuccessful()) {
                    msg = "Ohh, NOT done";
                }
                Log.d(logTag, msg);
            }
        });
    }
}
