/*
 * Plays cached tracks with a fresh MediaPlayer for each PLAY request. onStartCommand finds the
 * cache map registered under the intent's cache file name, and plays the named track only when
 * that map marks it downloaded. The static playlist field holds whichever playlist
 * onPlaylistLoaded or onPlaylistExpanded set last.
 */
package com.evtatra.murottalalquran30juz;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * The app's player service. PlaylistManager hands it each playlist that it loads or expands; a
 * PLAY intent plays a track's downloaded file from the audio cache, and stops the one playing.
 */
public class AudioService extends Service {
    static final String ACTION_PLAY = "com.evtatra.murottalalquran30juz.AudioService.action.PLAY";
    static final String EXTRA_FROM_URI = "com.evtatra.murottalalquran30juz.extra.FROM_URI";
    static final String EXTRA_AUDIO_CACHE_FILENAME = "com.evtatra.murottalalquran30juz.extra.AUDIO_CACHE_FILENAME";
    private static volatile Playlist playlist;
    MediaPlayer player;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            AudioCacheMap cache = AudioCacheService.getCache(intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME));
            String name = intent.getStringExtra(EXTRA_FROM_URI);
            // A track that is not cached, or a cache file with no registered map, makes the
            // request do nothing.
            if (cache != null && cache.isCached(name)) play(cache.getPath(name));
        }
        // After killing the service, the system does not restart it with a null intent.
        return START_NOT_STICKY;
    }

    private void play(String path) {
        // The previous player is released first, so at most one track plays at a time.
        stopPlaying();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare is synchronous and blocks the service's main thread until the file is ready.
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.w("AudioService", "Unable to play " + path, e);
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stopPlaying();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
