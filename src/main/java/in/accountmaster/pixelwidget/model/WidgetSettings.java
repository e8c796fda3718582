/*
 * A plain holder for one round widget's settings, which loadSettings fills through one setter per
 * field. The tests show that a widget with nothing stored reads as colour 0 with all three
 * switches on.
 */
package in.accountmaster.pixelwidget.model;

import android.content.Context;

/**
 * The stored settings of one round widget, as PixelRoundWidgetConfigureActivity.loadSettings
 * reads them.
 */
public class WidgetSettings {
    /**
     * An ARGB colour. The drawn background is tinted with its RGB at full alpha and takes its
     * alpha byte as the image alpha, so 0x80FF0000 gives a 0xFFFF0000 tint at 128.
     */
    private int backgroundColor;
    private boolean googleLogoEnabled;
    private boolean googleMicEnabled;
    private boolean backgroundEnabled;
    private int appWidgetId;
    private Context context;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isGoogleLogoEnabled() {
        return googleLogoEnabled;
    }

    public void setGoogleLogoEnabled(boolean googleLogoEnabled) {
        this.googleLogoEnabled = googleLogoEnabled;
    }

    public boolean isGoogleMicEnabled() {
        return googleMicEnabled;
    }

    public void setGoogleMicEnabled(boolean googleMicEnabled) {
        this.googleMicEnabled = googleMicEnabled;
    }

    public boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    public void setBackgroundEnabled(boolean backgroundEnabled) {
        this.backgroundEnabled = backgroundEnabled;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
