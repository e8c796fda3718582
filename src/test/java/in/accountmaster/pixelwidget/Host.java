package in.accountmaster.pixelwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import in.accountmaster.pixelwidget.Widget.PixelRoundWidget;
import in.accountmaster.pixelwidget.Widget.PixelWeatherWidget;

/** Does the host's part under Robolectric: runs the jobs and services that the app asked for. */
public final class Host {
    private Host() {
    }

    /** Runs the widget's pending job as JobScheduler would, and gives the drawn widget. */
    public static View runRoundWidgetJob(Application app, int widgetId) {
        JobInfo info = shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(widgetId);
        Robolectric.buildService(PixelRoundWidget.UpdateJobService.class).create().get().onStartJob(
                new JobParameters(null, null, info.getId(), info.getExtras(), null, null, 0, false, false, false, null, null, null));
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    /** Runs every weather service start that is waiting, then waits for their fetch tasks. */
    public static void runWeatherServices(Application app) throws InterruptedException {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(PixelWeatherWidget.GetWeatherFromInternetService.class, started).create().startCommand(0, 1);
        }
        // The tasks run one after another on the serial executor, so this one runs after them.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("The weather fetch did not finish");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
