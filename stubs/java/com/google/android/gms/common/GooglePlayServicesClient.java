// Plain stand-in for Google Play services' GooglePlayServicesClient (com.google.android.gms.common).
// Only the members the app calls are kept.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client that connects asynchronously: connect() returns at once and ConnectionCallbacks.onConnected
 * follows on the main thread.
 */
public interface GooglePlayServicesClient {

    void connect();

    void disconnect();

    boolean isConnected();

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
