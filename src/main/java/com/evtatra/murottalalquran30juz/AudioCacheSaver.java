/*
 * Persists a registered cache map to private storage in the background. onStartCommand first puts
 * the service in the foreground with a notification. Each queued intent is then handled on the
 * worker thread: it looks up the map by file name, writes it through the static save and
 * broadcasts the result locally. save and startInForeground are shared with AudioCacheUpdater,
 * which writes the same files and shows the same kind of notification.
 */
package com.evtatra.murottalalquran30juz;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the map registered under FILENAME (AudioCacheService.getCache) to the app's private file
 * of that name, and reports SAVED, CANCELLED or ERROR with FILENAME by local broadcast. It is
 * started in the foreground, so that the write ends even if the app leaves the screen.
 */
public class AudioCacheSaver extends IntentService {
    private static final String EXTRA_FILENAME = "com.evtatra.murottalalquran30juz.extra.FILENAME";

    /** Set when the service is destroyed: work not yet written is then reported CANCELLED. */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * The one way a map is written, by this saver and by AudioCacheUpdater. Synchronized, so two
     * writes of one file never interleave.
     */
    static synchronized void save(Context context, String filename, AudioCacheMap map) throws IOException {
        // MODE_PRIVATE replaces the file's contents instead of appending to them.
        try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            map.write(out);
        }
    }

    /**
     * What a cache service started with startForegroundService shows while it works. The channel
     * is AudioCacheService's, which has created it before it starts one of these.
     */
    static void startInForeground(android.app.Service service, int id) {
        service.startForeground(id, new NotificationCompat.Builder(service, "audio_cache")
                .setContentTitle(service.getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs before the intent is queued, so the notification is up before any work starts.
        // A service started with startForegroundService has to call startForeground soon after
        // starting, or the system stops it.
        startInForeground(this, R.id.audio_cache_saver_notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.getCache(filename);
        String result;
        // No map is registered under this name. That is reported as ERROR, and no file is written.
        if (map == null) {
            result = "ERROR";
        } else if (cancelled) {
            // cancelled is checked only before the write. Once save has begun, it runs to the end.
            result = "CANCELLED";
        } else {
            try {
                save(this, filename, map);
                result = "SAVED";
            } catch (IOException e) {
                result = "ERROR";
            }
        }
        Intent broadcast = new Intent("com.evtatra.murottalalquran30juz.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
