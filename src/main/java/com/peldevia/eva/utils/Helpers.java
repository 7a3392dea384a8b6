/*
 * Holds static helpers; the one shown asks ConnectivityManager for the active network.
 */
package com.peldevia.eva.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Helpers {

    /**
     * True while the device's active network is connected.
     */
    public static boolean isNetworkStatusAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null network info, which means no active network, counts as offline, as does one that
        // is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
