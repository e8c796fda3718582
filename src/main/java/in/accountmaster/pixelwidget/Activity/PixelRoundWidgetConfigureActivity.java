/*
 * Runs the configuration screen for the round search-bar widget and owns the per-widget settings
 * kept in a private SharedPreferences file. onCreate reads the widget id from the launching
 * intent, wires the three switches and the color picker to a live preview and, for the edit
 * action, fills the controls from loadSettings. Tapping the add or update button copies the switch
 * states and the chosen color into preferences, asks PixelRoundWidget.updateWidget to redraw that
 * id, and returns RESULT_OK with the id. loadSettings, saveSettings, saveSettingsAndRefresh and
 * deleteSettings must all build the same four keys, because the widget provider reads back
 * whatever these write.
 */
package in.accountmaster.pixelwidget.Activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import in.accountmaster.pixelwidget.R;
import in.accountmaster.pixelwidget.Widget.PixelRoundWidget;
import in.accountmaster.pixelwidget.helper.WidgetHelper;
import in.accountmaster.pixelwidget.model.WidgetSettings;

public class PixelRoundWidgetConfigureActivity extends Activity {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID; onCreate
     * finishes at once in that case, so every listener below can rely on a real id.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Starting color for a new widget: alpha 0xE6 (230 of 255) over rgb(255,255,255), so white
     * drawn about 90% opaque; edit mode overwrites it with the stored value.
     */
    int backgroundColor = 0xE6FFFFFF;

    /**
     * These mirror the switches, but every switch handler and both button listeners re-read
     * isChecked, so these initial values are never what gets saved.
     */
    boolean googleLogoEnabled = true;
    boolean googleMicEnabled = true;
    boolean backgroundEnabled = true;

    Switch googleLogoSwitch, googleMicSwitch, backgroundSwitch;
    Button colorSelectButton;
    ImageView previewImage, googleLogoPreview, googleMicPreview, whiteSpacePreview;

    /**
     * Reads one widget's settings from keys built as "appwidget_" + id + suffix; for example, id
     * 42 gives "appwidget_42pixelRoundWidgetBackgroundColor". An id with nothing stored gets all
     * three flags true and color 0, which the renderer turns into rgb(0,0,0) at alpha 0. It is
     * static so the widget's update service and job can call it without an activity.
     */
    public static WidgetSettings loadSettings(Context context, int appWidgetId) {
        WidgetSettings widgetSettings = new WidgetSettings();
        SharedPreferences prefs = context.getSharedPreferences("in.accountmaster.pixelwidget.PixelRoundWidget", Context.MODE_PRIVATE);
        widgetSettings.setBackgroundColor(prefs.getInt("appwidget_" + appWidgetId + "pixelRoundWidgetBackgroundColor", 0));
        widgetSettings.setGoogleLogoEnabled(prefs.getBoolean("appwidget_" + appWidgetId + "pixelRoundWidgetGoogleLogoBoolean", true));
        widgetSettings.setGoogleMicEnabled(prefs.getBoolean("appwidget_" + appWidgetId + "pixelRoundWidgetGoogleMicBoolean", true));
        widgetSettings.setBackgroundEnabled(prefs.getBoolean("appwidget_" + appWidgetId + "pixelRoundWidgetBackgroundBoolean", true));
        return widgetSettings;
    }

    /**
     * Writes the same four keys as saveSettings and then records the id through
     * WidgetHelper.saveWidgetId; the add path uses it. apply() updates the in-memory preferences
     * at once and writes to disk in the background.
     */
    static void saveSettingsAndRefresh(Context context, int widgetId, int backgroundColor, boolean google, boolean mic, boolean background) {
        SharedPreferences.Editor editor = context.getSharedPreferences("in.accountmaster.pixelwidget.PixelRoundWidget", Context.MODE_PRIVATE).edit();
        editor.putInt("appwidget_" + widgetId + "pixelRoundWidgetBackgroundColor", backgroundColor);
        editor.putBoolean("appwidget_" + widgetId + "pixelRoundWidgetGoogleLogoBoolean", google);
        editor.putBoolean("appwidget_" + widgetId + "pixelRoundWidgetGoogleMicBoolean", mic);
        editor.putBoolean("appwidget_" + widgetId + "pixelRoundWidgetBackgroundBoolean", background);
        editor.apply();
        WidgetHelper.saveWidgetId(context, widgetId);
    }

    /**
     * Removes all four keys of a deleted widget and drops its id through
     * WidgetHelper.removeWidgetId, the counterpart of saveSettingsAndRefresh;
     * PixelRoundWidget.onDeleted calls it.
     */
    public static void deleteSettings(Context context, int widgetId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("in.accountmaster.pixelwidget.PixelRoundWidget", Context.MODE_PRIVATE).edit();
        editor.remove("appwidget_" + widgetId + "pixelRoundWidgetBackgroundColor");
        editor.remove("appwidget_" + widgetId + "pixelRoundWidgetGoogleLogoBoolean");
        editor.remove("appwidget_" + widgetId + "pixelRoundWidgetGoogleMicBoolean");
        editor.remove("appwidget_" + widgetId + "pixelRoundWidgetBackgroundBoolean");
        editor.apply();
        WidgetHelper.removeWidgetId(context, widgetId);
    }

    /**
     * Makes the same four writes as saveSettingsAndRefresh but skips WidgetHelper.saveWidgetId;
     * the edit path uses it for a widget whose id was stored when it was added.
     */
    void saveSettings(Context context, int widgetId, int backgroundColor, boolean google, boolean mic, boolean background) {
        SharedPreferences.Editor editor = context.getSharedPreferences("in.accountmaster.pixelwidget.PixelRoundWidget", Context.MODE_PRIVATE).edit();
        editor.putInt("appwidget_" + widgetId + "pixelRoundWidgetBackgroundColor", backgroundColor);
        editor.putBoolean("appwidget_" + widgetId + "pixelRoundWidgetGoogleLogoBoolean", google);
        editor.putBoolean("appwidget_" + widgetId + "pixelRoundWidgetGoogleMicBoolean", mic);
        editor.putBoolean("appwidget_" + widgetId + "pixelRoundWidgetBackgroundBoolean", background);
        editor.apply();
    }


    /**
     * Edit-mode button action, attached only after the stored settings load: reads the switches,
     * saves without touching the id list, queues a redraw and returns RESULT_OK with the id before
     * closing.
     */
    View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = PixelRoundWidgetConfigureActivity.this;
            googleLogoEnabled = googleLogoSwitch.isChecked();
            googleMicEnabled = googleMicSwitch.isChecked();
            backgroundEnabled = backgroundSwitch.isChecked();
            saveSettings(context, appWidgetId, backgroundColor, googleLogoEnabled, googleMicEnabled, backgroundEnabled);
            PixelRoundWidget.updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    /**
     * Default button action: reads the final switch states, saves them and records the id, queues
     * a redraw, and returns the id with RESULT_OK so the host keeps the new widget.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = PixelRoundWidgetConfigureActivity.this;
            googleLogoEnabled = googleLogoSwitch.isChecked();
            googleMicEnabled = googleMicSwitch.isChecked();
            backgroundEnabled = backgroundSwitch.isChecked();
            // Order matters here: the settings must be written before updateWidget, because the
            // service or job reads them back through loadSettings.
            saveSettingsAndRefresh(context, appWidgetId, backgroundColor, googleLogoEnabled, googleMicEnabled, backgroundEnabled);
            PixelRoundWidget.updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that backing out, or the early finish below, reports
        // cancellation and the host drops the half-placed widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.pixel_round_widget_configure);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Reached when the activity is launched without a usable id, for example with no extras or
        // without the key; nothing could be saved, so it closes.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Add is the default action; the edit branch below may swap in updateClickListener.
        findViewById(R.id.add_button).setOnClickListener(addClickListener);

        googleLogoSwitch = findViewById(R.id.GoogleLogoSwitch);

        googleMicSwitch = findViewById(R.id.GoogleMicSwitch);

        backgroundSwitch = findViewById(R.id.BackgroundSwitch);

        previewImage = findViewById(R.id.PixelRoundWidgetConfigurationPreviewImageView);

        googleLogoPreview = findViewById(R.id.PixelRoundWidgetGoogleLogoPreview);

        googleMicPreview = findViewById(R.id.PixelRoundWidgetGoogleMicPreview);

        whiteSpacePreview = findViewById(R.id.PixelRoundWidgetWhiteSpaceInBetweenPreview);

        colorSelectButton = findViewById(R.id.PixelRoundWidgetBackgroundColorSelectButton);

        // The three switch handlers only update their field and the matching preview image;
        // nothing is saved until a button is pressed.
        googleLogoSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googleLogoEnabled = googleLogoSwitch.isChecked();
                if (!googleLogoEnabled) {
                    googleLogoPreview.setVisibility(View.GONE);
                } else {
                    googleLogoPreview.setVisibility(View.VISIBLE);
                }
            }
        });

        googleMicSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googleMicEnabled = googleMicSwitch.isChecked();
                if (!googleMicEnabled) {
                    googleMicPreview.setVisibility(View.GONE);
                } else {
                    googleMicPreview.setVisibility(View.VISIBLE);
                }
            }
        });

        backgroundSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundEnabled = backgroundSwitch.isChecked();
                if (!backgroundEnabled) {
                    whiteSpacePreview.setVisibility(View.GONE);
                } else {
                    whiteSpacePreview.setVisibility(View.VISIBLE);
                }
            }
        });

        // Shows the current color on the button; in edit mode it is set again once the stored
        // color loads.
        colorSelectButton.setBackgroundColor(backgroundColor);

        colorSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the current color, and only the OK button commits a choice,
                // because the live selection callback and cancel do nothing.
                ColorPickerDialogBuilder.with(PixelRoundWidgetConfigureActivity.this)
                        .setTitle("Choose color")
                        .initialColor(backgroundColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                                colorSelectButton.setBackgroundColor(selectedColor);
                                backgroundColor = selectedColor;
                                // The preview splits the color in two: the color filter gets the
                                // opaque rgb part and the alpha goes to setAlpha. For 0x80FF0000
                                // that gives filter rgb(255,0,0) and alpha 128, the same split the
                                // widget's buildViews makes with setImageAlpha.
                                whiteSpacePreview.setColorFilter(Color.rgb(Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor)));
                                whiteSpacePreview.setAlpha(Color.alpha(selectedColor));
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .build()
                        .show();
            }
        });

        // Edit mode is entered only when the intent carries this action string; it relabels the
        // button and loads the stored settings into the switches, previews and color.
        if ("EditRoundWidgetIntentAction".equals(intent.getAction())) {
            Button updateButton = findViewById(R.id.add_button);
            updateButton.setText("Update Widget");
            try {
                WidgetSettings widgetSettings = loadSettings(getApplicationContext(), appWidgetId);
                // Attached only after loadSettings returns, so a failure leaves the add path in
                // place.
                updateButton.setOnClickListener(updateClickListener);
                googleLogoEnabled = widgetSettings.isGoogleLogoEnabled();
                googleMicEnabled = widgetSettings.isGoogleMicEnabled();
                backgroundEnabled = widgetSettings.isBackgroundEnabled();
                googleLogoSwitch.setChecked(googleLogoEnabled);
                googleMicSwitch.setChecked(googleMicEnabled);
                backgroundSwitch.setChecked(backgroundEnabled);
                if (!googleLogoEnabled) {
                    googleLogoPreview.setVisibility(View.GONE);
                } else {
                    googleLogoPreview.setVisibility(View.VISIBLE);
                }
                if (!googleMicEnabled) {
                    googleMicPreview.setVisibility(View.GONE);
                } else {
                    googleMicPreview.setVisibility(View.VISIBLE);
                }
                if (!backgroundEnabled) {
                    whiteSpacePreview.setVisibility(View.GONE);
                } else {
                    whiteSpacePreview.setVisibility(View.VISIBLE);
                }
                // Replaces the 0xE6FFFFFF default; an id with no stored color gets 0 here, which
                // makes the preview fully transparent.
                colorSelectButton.setBackgroundColor(widgetSettings.getBackgroundColor());
                backgroundColor = widgetSettings.getBackgroundColor();
                whiteSpacePreview.setColorFilter(Color.rgb(Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
                whiteSpacePreview.setAlpha(Color.alpha(backgroundColor));
            } catch (Exception e) {
                // Any exception while loading falls back to treating the widget as new, so
                // pressing the button also registers its id.
                updateButton.setOnClickListener(addClickListener);
            }
        }
        // Runs on every launch that gets past the id check, add or edit alike, and subscribes the
        // device to the "updates" Firebase Cloud Messaging topic; the outcome is only logged under
        // MYTAG.
        FirebaseMessaging.getInstance().subscribeToTopic("updates")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = "Yay! Done";
                        if (!task.isSuccessful()) {
                            msg = "Ohh, NOT done";
                        }
                        Log.d("MYTAG", msg);
                    }
                });
    }
}
