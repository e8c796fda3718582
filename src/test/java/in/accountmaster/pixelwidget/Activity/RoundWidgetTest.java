/*
 * Robolectric tests of the round widget. They cover the configure screen's switches, its colour
 * dialog and its add or update button, along with the settings the screen stores and the id list
 * kept by WidgetHelper. They also check the widget drawn when the scheduled job or the update
 * service runs. Each test drives the code through its public entry points, then reads back
 * preferences, pending jobs or the view held by the shadow AppWidgetManager.
 * Host.runRoundWidgetJob plays the scheduler's part by running the pending job whose id is the
 * widget id.
 */
package in.accountmaster.pixelwidget.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import in.accountmaster.pixelwidget.Host;
import in.accountmaster.pixelwidget.R;
import in.accountmaster.pixelwidget.Widget.PixelRoundWidget;
import in.accountmaster.pixelwidget.helper.WidgetHelper;
import in.accountmaster.pixelwidget.model.WidgetSettings;

@RunWith(RobolectricTestRunner.class)
public class RoundWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests read scheduled jobs from here, and those jobs run only when Host runs them.
     */
    private final JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    private int newWidget() {
        // The shadow manager binds a new widget of this provider with that layout and returns its
        // id, so getViewFor works for that id later.
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(PixelRoundWidget.class, R.layout.pixel_round_widget);
    }

    private PixelRoundWidgetConfigureActivity open(String action, int widgetId) {
        Intent intent = new Intent(action).setClass(app, PixelRoundWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup takes the activity through create, start, resume and visible, so onCreate has read
        // the intent before any assertion runs.
        return Robolectric.buildActivity(PixelRoundWidgetConfigureActivity.class, intent).setup().get();
    }

    /** Picks the item at that position in the colour dialog and presses the given button. */
    private void pickColour(Activity activity, int position, int button) {
        activity.findViewById(R.id.PixelRoundWidgetBackgroundColorSelectButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so the dialog's choice is applied
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visibility(View widget, int id) {
        return widget.findViewById(id).getVisibility();
    }

    @Test
    public void configureScreenOpensForAWidgetIdWithItsThreeSwitches() {
        // Id 7 was never created through newWidget, so the screen opens for any valid id, with
        // every switch on by default.
        PixelRoundWidgetConfigureActivity activity = open(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, 7);
        for (int id : new int[]{R.id.GoogleLogoSwitch, R.id.GoogleMicSwitch, R.id.BackgroundSwitch}) {
            Switch view = activity.findViewById(id);
            assertEquals(View.VISIBLE, view.getVisibility());
            assertTrue(view.isChecked());
        }
    }

    @Test
    public void addSavesRegistersAndDrawsTheWidget() {
        int widgetId = newWidget();
        PixelRoundWidgetConfigureActivity activity = open(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, widgetId);
        // Turning the mic off while the logo and background stay on lets each flag be checked on
        // its own.
        activity.findViewById(R.id.GoogleMicSwitch).performClick();
        // Position 1 in the dialog gives red at the default alpha E6, stored as 0xE6FF0000.
        pickColour(activity, 1, DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.add_button).performClick();

        WidgetSettings settings = PixelRoundWidgetConfigureActivity.loadSettings(app, widgetId);
        assertTrue(settings.isGoogleLogoEnabled());
        assertFalse(settings.isGoogleMicEnabled());
        assertTrue(settings.isBackgroundEnabled());
        assertEquals(0xE6FF0000, settings.getBackgroundColor());
        // Adding registers the id exactly once.
        assertArrayEquals(new int[]{widgetId}, WidgetHelper.getWidgetIds(app));

        View widget = Host.runRoundWidgetJob(app, widgetId);
        assertEquals(View.VISIBLE, visibility(widget, R.id.PixelRoundWidgetGoogleLogo));
        assertEquals(View.GONE, visibility(widget, R.id.PixelRoundWidgetGoogleMic));
        assertEquals(View.VISIBLE, visibility(widget, R.id.PixelRoundWidgetWhiteSpaceInBetween));
        // The image alpha comes from the colour's alpha byte: 0xE6 is 230.
        assertEquals(0xE6, ((ImageView) widget.findViewById(R.id.PixelRoundWidgetWhiteSpaceInBetween)).getImageAlpha());

        // The screen closes with RESULT_OK and returns the same id under EXTRA_APPWIDGET_ID, as a
        // widget host expects from a configure activity.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void withoutAValidWidgetIdTheScreenCancelsAndStoresNothing() {
        Intent noExtras = new Intent(app, PixelRoundWidgetConfigureActivity.class);
        Intent invalidId = new Intent(noExtras).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // A missing extra and INVALID_APPWIDGET_ID must both cancel the screen.
        for (Intent intent : new Intent[]{noExtras, invalidId}) {
            Activity activity = Robolectric.buildActivity(PixelRoundWidgetConfigureActivity.class, intent).setup().get();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
        assertNull(WidgetHelper.getWidgetIds(app));
        // The round widget's preferences file holds no key at all, not even fallbacks.
        assertTrue(app.getSharedPreferences("in.accountmaster.pixelwidget.PixelRoundWidget", 0).getAll().isEmpty());
    }

    @Test
    public void editLoadsTheStoredSettingsAndUpdatesWithoutRegisteringAgain() {
        int widgetId = newWidget();
        // The arguments are colour, logo, mic and background, so here the logo starts off and the
        // other two start on.
        PixelRoundWidgetConfigureActivity.saveSettingsAndRefresh(app, widgetId, 0x80FF0000, false, true, true);
        PixelRoundWidgetConfigureActivity activity = open("EditRoundWidgetIntentAction", widgetId);
        Switch logoSwitch = activity.findViewById(R.id.GoogleLogoSwitch);
        Button button = activity.findViewById(R.id.add_button);
        assertFalse(logoSwitch.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.PixelRoundWidgetGoogleLogoPreview).getVisibility());
        assertEquals(0x80FF0000, ((ColorDrawable) activity.findViewById(R.id.PixelRoundWidgetBackgroundColorSelectButton).getBackground()).getColor());
        // The edit action changes the button label, which is what tells the two modes apart.
        assertEquals("Update Widget", button.getText().toString());

        // The mic goes from on to off, while the logo stays as it was stored.
        activity.findViewById(R.id.GoogleMicSwitch).performClick();
        button.performClick();
        WidgetSettings settings = PixelRoundWidgetConfigureActivity.loadSettings(app, widgetId);
        assertFalse(settings.isGoogleLogoEnabled());
        assertFalse(settings.isGoogleMicEnabled());
        assertEquals(0x80FF0000, settings.getBackgroundColor());
        // There is still one entry, so the update path does not append the id a second time.
        assertArrayEquals(new int[]{widgetId}, WidgetHelper.getWidgetIds(app));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The stored colour is drawn as a red filter with an image alpha of 128.
        ImageView background = Host.runRoundWidgetJob(app, widgetId).findViewById(R.id.PixelRoundWidgetWhiteSpaceInBetween);
        assertEquals(new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP), background.getColorFilter());
        assertEquals(128, background.getImageAlpha());
    }

    @Test
    public void eachSwitchHidesAndShowsItsPreview() {
        Activity activity = open(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, 7);
        int[][] pairs = {{R.id.GoogleLogoSwitch, R.id.PixelRoundWidgetGoogleLogoPreview},
                {R.id.GoogleMicSwitch, R.id.PixelRoundWidgetGoogleMicPreview},
                {R.id.BackgroundSwitch, R.id.PixelRoundWidgetWhiteSpaceInBetweenPreview}};
        // Each switch is clicked twice, so it ends checked again and the next pair starts from the
        // same state.
        for (int[] pair : pairs) {
            activity.findViewById(pair[0]).performClick();
            assertEquals(View.GONE, activity.findViewById(pair[1]).getVisibility());
            activity.findViewById(pair[0]).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(pair[1]).getVisibility());
        }
    }

    @Test
    public void colourDialogOkTintsTheButtonAndPreviewAndCancelChangesNothing() {
        Activity activity = open(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, 7);
        Button colourButton = activity.findViewById(R.id.PixelRoundWidgetBackgroundColorSelectButton);
        ImageView preview = activity.findViewById(R.id.PixelRoundWidgetWhiteSpaceInBetweenPreview);
        // Before any choice, the colour is white at alpha E6.
        assertEquals(0xE6FFFFFF, ((ColorDrawable) colourButton.getBackground()).getColor());

        pickColour(activity, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xE6FF0000, ((ColorDrawable) colourButton.getBackground()).getColor());
        assertEquals(new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP), preview.getColorFilter());
        assertEquals(0xE6, preview.getImageAlpha());

        // Choosing position 5 and then pressing Cancel leaves the colour, the button and the
        // preview as they were after OK.
        pickColour(activity, 5, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0xE6FF0000, ((ColorDrawable) colourButton.getBackground()).getColor());
        assertEquals(new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP), preview.getColorFilter());
    }

    @Test
    public void updateServiceDrawsTheStoredSettings() {
        int widgetId = newWidget();
        PixelRoundWidgetConfigureActivity.saveSettingsAndRefresh(app, widgetId, 0x8000FF00, true, false, false);
        Intent intent = new Intent(app, PixelRoundWidget.UpdateService.class).putExtra("appWidgetId", widgetId);
        // Starting the service with the id under the extra "appWidgetId" is enough for it to draw
        // the widget.
        Robolectric.buildService(PixelRoundWidget.UpdateService.class, intent).create().startCommand(0, 1);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        assertEquals(View.VISIBLE, visibility(widget, R.id.PixelRoundWidgetGoogleLogo));
        assertEquals(View.GONE, visibility(widget, R.id.PixelRoundWidgetGoogleMic));
        // A hidden background still gets its tint and alpha: 0x8000FF00 gives a 0xFF00FF00 filter
        // and an image alpha of 0x80, which is 128.
        assertEquals(View.GONE, visibility(widget, R.id.PixelRoundWidgetWhiteSpaceInBetween));
        ImageView background = widget.findViewById(R.id.PixelRoundWidgetWhiteSpaceInBetween);
        assertEquals(new PorterDuffColorFilter(0xFF00FF00, PorterDuff.Mode.SRC_ATOP), background.getColorFilter());
        assertEquals(0x80, background.getImageAlpha());
    }

    @Test
    public void aBroadcastSchedulesOneJobForEachRegisteredId() {
        WidgetHelper.saveWidgetId(app, 3);
        WidgetHelper.saveWidgetId(app, 5);
        // ACTION_APPWIDGET_UPDATE is sent only to the provider class, and idling the main looper
        // delivers it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, PixelRoundWidget.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Job ids equal widget ids. They are sorted because the order of the pending jobs is not
        // part of what is checked.
        int[] jobIds = jobScheduler.getAllPendingJobs().stream().mapToInt(JobInfo::getId).sorted().toArray();
        assertEquals("[3, 5]", Arrays.toString(jobIds));
    }

    @Test
    public void deletingRemovesTheSettingsAndUnregistersTheId() {
        PixelRoundWidgetConfigureActivity.saveSettingsAndRefresh(app, 7, 0x80FF0000, false, false, false);
        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        // Calling onReceive directly delivers the deletion for id 7 without going through a
        // broadcast.
        new PixelRoundWidget().onReceive(app, deleted);
        WidgetSettings settings = PixelRoundWidgetConfigureActivity.loadSettings(app, 7);
        // After deletion, loadSettings gives its fallbacks: colour 0 and all three switches on.
        assertEquals(0, settings.getBackgroundColor());
        assertTrue(settings.isGoogleLogoEnabled() && settings.isGoogleMicEnabled() && settings.isBackgroundEnabled());
        // The result is an empty array, not null, because the id list key stays stored as an empty
        // list after its only id is removed.
        assertArrayEquals(new int[0], WidgetHelper.getWidgetIds(app));
    }
}
