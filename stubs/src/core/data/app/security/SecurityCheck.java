/*
 * Stand-in for the maker's security library, which can't be had here: it allows a download while
 * the device has a connected network, and blocks it while the external storage root can't be
 * written.
 */
package core.data.app.security;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class SecurityCheck {

    public static boolean isAllowed(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static boolean isBlocked() {
        return !Environment.getExternalStorageDirectory().canWrite();
    }
}
