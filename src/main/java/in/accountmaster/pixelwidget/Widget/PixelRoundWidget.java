/*
 * Keeps the round search-bar widget on screen in step with the settings saved by
 * PixelRoundWidgetConfigureActivity. updateWidget is the entry point for a single id: before
 * Android O it starts UpdateService, and from O on it schedules UpdateJobService. Both load the
 * settings, build the same RemoteViews through their own buildViews and push them with
 * AppWidgetManager.updateAppWidget. onReceive queues an update for every id that WidgetHelper
 * returns, on each broadcast the provider gets, and onDeleted removes a deleted widget's stored
 * settings and id.
 */
package in.accountmaster.pixelwidget.Widget;

import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.RemoteViews;

import in.accountmaster.pixelwidget.Activity.PixelRoundWidgetConfigureActivity;
import in.accountmaster.pixelwidget.R;
import in.accountmaster.pixelwidget.helper.WidgetHelper;
import in.accountmaster.pixelwidget.model.WidgetSettings;

public class PixelRoundWidget extends AppWidgetProvider {

    /**
     * Update path before Android O; it is never bound, is started once per widget id, and stops
     * after a single redraw.
     */
    public static class UpdateService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Builds the widget from its settings: the middle image gets the opaque rgb of the stored
         * color as a color filter and its alpha through setImageAlpha, so a stored 0 gives black
         * at alpha 0. Each of the three images opens a different activity of the search app named
         * in the intents, and each flag shows or hides its image with VISIBLE or GONE.
         */
        private RemoteViews buildViews(Context context, WidgetSettings widgetSettings) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.pixel_round_widget);
            remoteViews.setInt(R.id.PixelRoundWidgetWhiteSpaceInBetween, "setColorFilter",
                    Color.rgb(Color.red(widgetSettings.getBackgroundColor()), Color.green(widgetSettings.getBackgroundColor()), Color.blue(widgetSettings.getBackgroundColor())));
            remoteViews.setInt(R.id.PixelRoundWidgetWhiteSpaceInBetween, "setImageAlpha",
                    Color.alpha(widgetSettings.getBackgroundColor()));
            // Search, voice search and query entry activities of the Google app
            Intent googleSearchIntent = new Intent();
            googleSearchIntent.setClassName("com.google.android.googlequicksearchbox",
                    "com.google.android.googlequicksearchbox.SearchActivity");
            // getActivity captures the intent as it is at that moment, so reusing one Intent and
            // changing only its class name yields three distinct PendingIntents, even with request
            // code 0 and no flags.
            remoteViews.setOnClickPendingIntent(R.id.PixelRoundWidgetGoogleLogo,
                    PendingIntent.getActivity(context, 0, googleSearchIntent, 0));
            googleSearchIntent.setClassName("com.google.android.googlequicksearchbox",
                    "com.google.android.googlequicksearchbox.VoiceSearchActivity");
            remoteViews.setOnClickPendingIntent(R.id.PixelRoundWidgetGoogleMic,
                    PendingIntent.getActivity(context, 0, googleSearchIntent, 0));
            googleSearchIntent.setClassName("com.google.android.googlequicksearchbox",
                    "com.google.android.apps.gsa.queryentry.QueryEntryActivity");
            remoteViews.setOnClickPendingIntent(R.id.PixelRoundWidgetWhiteSpaceInBetween,
                    PendingIntent.getActivity(context, 0, googleSearchIntent, 0));
            if (!widgetSettings.isGoogleLogoEnabled()) {
                remoteViews.setViewVisibility(R.id.PixelRoundWidgetGoogleLogo, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.PixelRoundWidgetGoogleLogo, View.VISIBLE);
            }
            if (!widgetSettings.isGoogleMicEnabled()) {
                remoteViews.setViewVisibility(R.id.PixelRoundWidgetGoogleMic, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.PixelRoundWidgetGoogleMic, View.VISIBLE);
            }
            if (!widgetSettings.isBackgroundEnabled()) {
                remoteViews.setViewVisibility(R.id.PixelRoundWidgetWhiteSpaceInBetween, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.PixelRoundWidgetWhiteSpaceInBetween, View.VISIBLE);
            }
            return remoteViews;
        }

        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
            // The intent is null when the system restarts the service, and the extra may be
            // missing; both cases skip drawing but still stop the service.
            if (intent != null && intent.hasExtra("appWidgetId")) {
                Context context = this;
                // The default 0 is never used here, because hasExtra was checked above.
                final int widgetId = intent.getIntExtra("appWidgetId", 0);
                WidgetSettings widgetSettings = PixelRoundWidgetConfigureActivity.loadSettings(context, widgetId);
                widgetSettings.setAppWidgetId(widgetId);
                widgetSettings.setContext(context);
                RemoteViews views = buildViews(context, widgetSettings);
                AppWidgetManager.getInstance(context).updateAppWidget(widgetSettings.getAppWidgetId(), views);
            }
            // Stops only if this is the most recent start request, so overlapping starts for
            // several widgets each finish their own work.
            stopSelf(startId);
        }
    }

    /**
     * The job id equals the widget id, so scheduling again for the same widget replaces its
     * pending job, while different widgets get separate jobs. The 3000 ms override deadline lets
     * the job run within three seconds even if the any-network requirement is not met. The id
     * travels in the extras to onStartJob.
     */
    public static void scheduleUpdateJob(Context context, int appWidgetId) {
        ComponentName componentName = new ComponentName(context, UpdateJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(appWidgetId, componentName);
        builder.setOverrideDeadline(3000);
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putInt("appWidgetId", appWidgetId);
        builder.setExtras(persistableBundle);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresDeviceIdle(false);
        builder.setRequiresCharging(false);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    // Android O and later update through a job instead of a background service
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {
        // Used only on the service path; from O on, the id travels in the job extras instead.
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("appWidgetId", appWidgetId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scheduleUpdateJob(context, appWidgetId);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Android O and later counterpart of UpdateService; its buildViews matches the service's, so
     * any change to the widget's look must be made in both.
     */
    public static class UpdateJobService extends JobService {
        private RemoteViews buildViews(Context context, WidgetSettings widgetSettings) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.pixel_round_widget);
            remoteViews.setInt(R.id.PixelRoundWidgetWhiteSpaceInBetween, "setColorFilter",
                    Color.rgb(Color.red(widgetSettings.getBackgroundColor()), Color.green(widgetSettings.getBackgroundColor()), Color.blue(widgetSettings.getBackgroundColor())));
            remoteViews.setInt(R.id.PixelRoundWidgetWhiteSpaceInBetween, "setImageAlpha",
                    Color.alpha(widgetSettings.getBackgroundColor()));
            // Search, voice search and query entry activities of the Google app
            Intent googleSearchIntent = new Intent();
            googleSearchIntent.setClassName("com.google.android.googlequicksearchbox",
                    "com.google.android.googlequicksearchbox.SearchActivity");
            remoteViews.setOnClickPendingIntent(R.id.PixelRoundWidgetGoogleLogo,
                    PendingIntent.getActivity(context, 0, googleSearchIntent, 0));
            googleSearchIntent.setClassName("com.google.android.googlequicksearchbox",
                    "com.google.android.googlequicksearchbox.VoiceSearchActivity");
            remoteViews.setOnClickPendingIntent(R.id.PixelRoundWidgetGoogleMic,
                    PendingIntent.getActivity(context, 0, googleSearchIntent, 0));
            googleSearchIntent.setClassName("com.google.android.googlequicksearchbox",
                    "com.google.android.apps.gsa.queryentry.QueryEntryActivity");
            remoteViews.setOnClickPendingIntent(R.id.PixelRoundWidgetWhiteSpaceInBetween,
                    PendingIntent.getActivity(context, 0, googleSearchIntent, 0));
            if (!widgetSettings.isGoogleLogoEnabled()) {
                remoteViews.setViewVisibility(R.id.PixelRoundWidgetGoogleLogo, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.PixelRoundWidgetGoogleLogo, View.VISIBLE);
            }
            if (!widgetSettings.isGoogleMicEnabled()) {
                remoteViews.setViewVisibility(R.id.PixelRoundWidgetGoogleMic, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.PixelRoundWidgetGoogleMic, View.VISIBLE);
            }
            if (!widgetSettings.isBackgroundEnabled()) {
                remoteViews.setViewVisibility(R.id.PixelRoundWidgetWhiteSpaceInBetween, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.PixelRoundWidgetWhiteSpaceInBetween, View.VISIBLE);
            }
            return remoteViews;
        }

        @Override
        public boolean onStartJob(JobParameters params) {
            Context context = this;
            // Reads the id stored by scheduleUpdateJob; getInt would return 0 if the key were
            // missing.
            int appWidgetId = params.getExtras().getInt("appWidgetId");
            WidgetSettings widgetSettings = PixelRoundWidgetConfigureActivity.loadSettings(context, appWidgetId);
            widgetSettings.setAppWidgetId(appWidgetId);
            widgetSettings.setContext(context);
            RemoteViews views = buildViews(context, widgetSettings);
            AppWidgetManager.getInstance(context).updateAppWidget(widgetSettings.getAppWidgetId(), views);
            // Returns false because all the work finished synchronously above, so the job ends
            // here.
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            // Returns false so the job is not rescheduled if the system stops it early.
            return false;
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes the stored settings and the id of each widget the host reports as deleted.
        for (int widgetId : appWidgetIds) {
            PixelRoundWidgetConfigureActivity.deleteSettings(context, widgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onDeleted and the other callbacks;
        // the loop below then runs for every broadcast, whatever its action.
        super.onReceive(context, intent);
        int[] appWidgetIds = WidgetHelper.getWidgetIds(context);
        // A null list means there are no stored ids and nothing to redraw.
        if (appWidgetIds != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                Intent updateIntent = new Intent(context, UpdateService.class);
                updateIntent.putExtra("appWidgetId", appWidgetIds[i]);
                // Repeats the version split of updateWidget for each id; for example, three stored
                // ids on Android O or later schedule three jobs, each with the widget's own id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    scheduleUpdateJob(context, appWidgetIds[i]);
                } else {
                    context.startService(updateIntent);
                }
            }
        }
    }
}
