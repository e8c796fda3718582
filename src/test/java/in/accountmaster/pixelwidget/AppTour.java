/*
 * Drives each user-visible path once under Robolectric and prints the outcome instead of
 * asserting. It configures a round widget with the mic off and draws it by its job, then fetches
 * weather for the location and units given as the system properties tour.lat, tour.lon and
 * tour.units. Finally it turns a push message into a notification. Host plays the launcher's part
 * by running the jobs and services that the app schedules.
 */
package in.accountmaster.pixelwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.accountmaster.pixelwidget.Activity.PixelRoundWidgetConfigureActivity;
import in.accountmaster.pixelwidget.Activity.PixelWeatherWidgetConfigureActivity;
import in.accountmaster.pixelwidget.Widget.PixelRoundWidget;
import in.accountmaster.pixelwidget.Widget.PixelWeatherWidget;
import in.accountmaster.pixelwidget.helper.FirebaseMessagingServiceClass;
import weatherservice.WeatherServiceStandIn;

/** The host's part, run by Start: adds each widget, delivers a push message, prints what shows. */
@RunWith(RobolectricTestRunner.class)
public class AppTour {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tour() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);

        int roundId = shadowOf(widgets).createWidget(PixelRoundWidget.class, R.layout.pixel_round_widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, PixelRoundWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, roundId);
        PixelRoundWidgetConfigureActivity activity = Robolectric.buildActivity(PixelRoundWidgetConfigureActivity.class, configure).setup().get();
        activity.findViewById(R.id.GoogleMicSwitch).performClick();
        // With only the mic switched off, the print shows the logo and background shown and the
        // mic hidden. The default colour gives a #FFFFFFFF tint at image alpha 230.
        activity.findViewById(R.id.add_button).performClick();
        View round = Host.runRoundWidgetJob(app, roundId);
        ImageView background = round.findViewById(R.id.PixelRoundWidgetWhiteSpaceInBetween);
        System.out.println("Round widget " + roundId + ": logo " + shown(round, R.id.PixelRoundWidgetGoogleLogo)
                + ", mic " + shown(round, R.id.PixelRoundWidgetGoogleMic) + ", background " + shown(round, R.id.PixelRoundWidgetWhiteSpaceInBetween)
                + String.format(" tinted #%08X at image alpha %d", ((PorterDuffColorFilter) background.getColorFilter()).getColor(), background.getImageAlpha()));

        WeatherServiceStandIn weatherService = WeatherServiceStandIn.start();
        // The finally block stops the weather service even when a step fails, so the service does
        // not outlive the run.
        try {
            System.setProperty("weather.base.url", weatherService.baseUrl());
            int weatherId = shadowOf(widgets).createWidget(PixelWeatherWidget.class, R.layout.pixel_weather_widget);
            // Units are written straight under the widget's key with commit, which writes at once.
            // If tour.units is unset, putString with null removes the key, and loadPref then falls
            // back to "metric".
            app.getSharedPreferences("in.accountmaster.pixelwidget.PixelWeatherWidget", 0).edit()
                    .putString("appwidget_" + weatherId + "pixelWeatherWidgetUnits", System.getProperty("tour.units")).commit();
            PixelWeatherWidgetConfigureActivity.saveLatLon(app, weatherId, System.getProperty("tour.lat"), System.getProperty("tour.lon"));
            // The custom update action is broadcast, and the main looper is then idled to deliver
            // it.
            app.sendBroadcast(new Intent("in.accountmaster.pixelwidget.UPDATE_WIDGET"));
            shadowOf(Looper.getMainLooper()).idle();
            // This runs the service starts that the broadcast queued and waits for their fetches,
            // so the view read next shows the result.
            Host.runWeatherServices(app);
            View weather = shadowOf(widgets).getViewFor(weatherId);
            System.out.println("Weather widget " + weatherId + " at " + System.getProperty("tour.lat") + ", " + System.getProperty("tour.lon")
                    + ": " + text(weather, R.id.DateText) + " | " + text(weather, R.id.WeatherText));
        } finally {
            weatherService.stop();
        }

        // The push is delivered as an intent whose extras hold the message fields.
        Intent push = new Intent(app, FirebaseMessagingServiceClass.class).putExtra("from", "/topics/updates")
                .putExtra("app_id", "com.example.app").putExtra("message", "New app").putExtra("desc", "Try it");
        Robolectric.buildService(FirebaseMessagingServiceClass.class, push).create().startCommand(0, 1);
        // The notification is expected under id 1.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The content intent is a PendingIntent, so its saved intent's data string shows what a
        // tap would open.
        System.out.println("Notification \"" + notification.extras.getString(Notification.EXTRA_TITLE) + "\" opens "
                + shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    private static String shown(View widget, int id) {
        return widget.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
