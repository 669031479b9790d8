/*
 * A single static check reads the connectivity manager through AudioplayerApplication's static
 * context, so callers need no Context of their own.
 */
package com.evtatra.murottalalquran30juz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the platform about the network, through the application's context.
 */
final class NetworkUtils {
    private NetworkUtils() {
    }

    /** True when the active network is connected. */
    static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AudioplayerApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable, as does a network that is
        // present but not yet connected.
        return info != null && info.isConnected();
    }
}
