/*
 * Checks the active network through ConnectivityManager and, if asked, tells the user with a toast
 * when there is none.
 */
package ru.ixralor.centro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import ru.ixralor.centro.R;

/**
 * Tells whether the device has a network connection right now.
 */
public class InternetConnectionUtil {

    public static boolean hasInternetConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // offline; a network that exists but is still connecting also counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Same answer as hasInternetConnected; when offline it also shows a short toast.
     */
    public static boolean checkInternetConnectionAndShowToast(Context context) {
        boolean connected = hasInternetConnected(context);
        if (!connected) {
            Toast.makeText(context, R.string.error_internet_connecton, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
