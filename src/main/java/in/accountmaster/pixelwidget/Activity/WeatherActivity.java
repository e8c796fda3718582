package in.accountmaster.pixelwidget.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import org.json.JSONObject;

import java.text.DateFormat;
import java.util.Date;

import in.accountmaster.pixelwidget.R;

/**
 * Opened by a tap on the weather widget's temperature. Shows the place, the temperature, the
 * description and the time of the weather JSON that the widget hands over; without readable JSON
 * it closes.
 */
public class WeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        try {
            JSONObject jobj = new JSONObject(getIntent().getStringExtra("weatherJson"));
            long temp = Math.round(jobj.getJSONObject("main").getDouble("temp"));
            // The same rule as the widget: only "metric" shows °C.
            String unit = "metric".equals(getIntent().getStringExtra("units")) ? "°C" : "°F";
            ((TextView) findViewById(R.id.WeatherPlaceText)).setText(jobj.getString("name"));
            ((TextView) findViewById(R.id.WeatherTemperatureText)).setText(temp + unit);
            ((TextView) findViewById(R.id.WeatherDescriptionText)).setText(jobj.getJSONArray("weather").getJSONObject(0).getString("description"));
            Date time = new Date(getIntent().getLongExtra("currentTime", System.currentTimeMillis()));
            ((TextView) findViewById(R.id.WeatherTimeText)).setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(time));
        } catch (Exception e) {
            Log.e("WeatherActivity", "No readable weather", e);
            finish();
        }
    }
}
