/*
 * Applies a finished download to a cache file that may not be the current one. It takes the map
 * registered for AUDIO_CACHE_FILENAME, or else reads that file through AudioCacheLoader.load. It
 * then sets the key's path, downloaded flag and DOWNLOADED status, and writes the file through
 * AudioCacheSaver.save. Like the saver it runs in the foreground, and its broadcast carries every
 * extra of the request.
 */
package com.evtatra.murottalalquran30juz;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Records a download that ended after its cache file was switched away: SET_DOWNLOADED marks KEY
 * downloaded at PATH in the cache file AUDIO_CACHE_FILENAME (its registered map, or else the file
 * read back) and saves that file. It reports SAVED, CANCELLED or ERROR by local broadcast, with
 * the request's extras (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT among them).
 */
public class AudioCacheUpdater extends IntentService {
    private static final String EXTRA = "com.evtatra.murottalalquran30juz.extra.";

    /** Set when the service is destroyed: a change not yet written is then reported CANCELLED. */
    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioCacheSaver.startInForeground(this, R.id.audio_cache_updater_notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action is ignored, and no broadcast is sent.
        if (intent == null || !"com.evtatra.murottalalquran30juz.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) return;
        String filename = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA + "KEY");
        String path = intent.getStringExtra(EXTRA + "PATH");
        String result;
        try {
            AudioCacheMap map = AudioCacheService.getCache(filename);
            // A missing file throws FileNotFoundException, which is an IOException, so it is
            // reported as ERROR.
            if (map == null) map = AudioCacheLoader.load(this, filename);
            if (cancelled) {
                result = "CANCELLED";
            } else {
                // The path and flag are set before the status, so a status listener attached to a
                // registered map sees a complete item when DOWNLOADED arrives.
                map.setPath(key, path);
                map.setDownloaded(key, true);
                map.setStatus(key, CacheItem.Status.DOWNLOADED);
                // When the map was read from the file and not registered, the change exists only
                // on disk after this write.
                AudioCacheSaver.save(this, filename, map);
                result = "SAVED";
            }
        } catch (IOException | RuntimeException e) {
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.evtatra.murottalalquran30juz.AudioCacheUpdater.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // putExtras copies every extra, so receivers get KEY, PATH and the autoplay extras
        // unchanged.
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
