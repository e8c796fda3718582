package in.accountmaster.pixelwidget;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app in its host, Robolectric: runs AppTour and exits 0 when it ran through.
 * Arguments: [latitude [longitude [units]]], by default 51.5 -0.13 metric.
 */
public class Start {
    public static void main(String[] args) {
        String[] defaults = {"51.5", "-0.13", "metric"};
        String[] names = {"tour.lat", "tour.lon", "tour.units"};
        for (int i = 0; i < names.length; i++) {
            System.setProperty(names[i], i < args.length ? args[i] : defaults[i]);
        }
        Result result = new JUnitCore().run(AppTour.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
