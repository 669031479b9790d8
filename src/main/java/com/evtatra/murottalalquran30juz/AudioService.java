package com.evtatra.murottalalquran30juz;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's player service. PlaylistManager hands it each playlist that it loads or expands.
 */
public class AudioService extends Service {
    private static volatile Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
