/*
 * Holds a Context so that callers can later ask ConnectivityManager whether the current active
 * network is connected.
 */
package in.accountmaster.pixelwidget.EXTRAS;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the active network is connected.
 */
public class CheckInternetConnection {
    private final Context context;

    public CheckInternetConnection(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network the call gives null, which counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
