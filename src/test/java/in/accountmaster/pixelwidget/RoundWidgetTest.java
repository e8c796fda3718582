package in.accountmaster.pixelwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.accountmaster.pixelwidget.Activity.PixelRoundWidgetConfigureActivity;

@RunWith(RobolectricTestRunner.class)
public class RoundWidgetTest {

    private PixelRoundWidgetConfigureActivity open(String action, int widgetId) {
        Intent intent = new Intent(action).setClass(RuntimeEnvironment.getApplication(), PixelRoundWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(PixelRoundWidgetConfigureActivity.class, intent).setup().get();
    }

    @Test
    public void configureScreenOpensForAWidgetIdWithItsThreeSwitches() {
        PixelRoundWidgetConfigureActivity activity = open(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, 7);
        for (int id : new int[]{R.id.GoogleLogoSwitch, R.id.GoogleMicSwitch, R.id.BackgroundSwitch}) {
            Switch view = activity.findViewById(id);
            assertEquals(View.VISIBLE, view.getVisibility());
            assertTrue(view.isChecked());
        }
    }
}
