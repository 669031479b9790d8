/*
 * Restores a saved cache index in the background. onHandleIntent reads the private file named in
 * the FILENAME extra through load, hands the resulting map to AudioCacheService.registerCache
 * unless onDestroy has already set cancelled, and then broadcasts the outcome locally. load is
 * static so that AudioCacheUpdater can reuse it when no map is registered under a name. The
 * MERGE_AND_DELETE flag is only copied from the request into the broadcast.
 */
package com.evtatra.murottalalquran30juz;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's private file FILENAME back into a map and registers it under that name
 * (AudioCacheService.registerCache). It reports LOADED, FILE_NOT_FOUND, CANCELLED or ERROR by local
 * broadcast, with FILENAME and the request's MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {
    private static final String EXTRA = "com.evtatra.murottalalquran30juz.extra.";

    /** Set when the service is destroyed: a map read after that is not registered. */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    /** Throws FileNotFoundException when there is no such file. */
    static AudioCacheMap load(Context context, String filename) throws IOException {
        // try-with-resources closes the stream on success and on failure. A missing file surfaces
        // from openFileInput as FileNotFoundException, which lets callers tell it apart from a
        // corrupt file.
        try (InputStream in = context.openFileInput(filename)) {
            return AudioCacheMap.read(in, AudioCacheService.getDefaultCacheSize());
        }
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        String result;
        try {
            AudioCacheMap map = load(this, filename);
            // The read can finish after the service has been destroyed. The map is then dropped
            // instead of registered, and listeners see CANCELLED.
            if (cancelled) {
                result = "CANCELLED";
            } else {
                AudioCacheService.registerCache(filename, map);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException | RuntimeException e) {
            // RuntimeException also covers a corrupt file, for example an unknown status name that
            // makes Status.valueOf throw inside AudioCacheMap.read.
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.evtatra.murottalalquran30juz.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA + "FILENAME", filename);
        // The flag defaults to false when the request carried no such extra.
        broadcast.putExtra(EXTRA + "MERGE_AND_DELETE", intent.getBooleanExtra(EXTRA + "MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
