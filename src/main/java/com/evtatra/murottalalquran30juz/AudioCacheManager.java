/*
 * Declares the cache operations that AudioplayerActivity calls on the bound AudioCacheService:
 * per-track status and priority, starting, cancelling and deleting downloads, path lookups, and
 * switching which cache file is current. Every track is keyed by its address string, and
 * StatusListener receives each status change.
 */
package com.evtatra.murottalalquran30juz;

import android.app.PendingIntent;

/**
 * The audio cache as its clients see it: downloads by track address, and the cache file in use.
 */
public interface AudioCacheManager {
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.Status status);
    }

    void setPriority(String key, int priority);

    void setPriorityStatus(String key, int priority, CacheItem.Status status);

    void setStatus(String key, CacheItem.Status status);

    boolean download(String name);

    boolean downloadFile(String name, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    void switchCacheFile(String key);

    String getCacheDirectory();

    void cancelDownload(String name);

    boolean deleteCachedFile(String name);

    CacheItem getCacheItem(String name);

    boolean isReady(String name);

    boolean isCached(String name);

    String getCachedPath(String name);

    String getCachedFileName(String name);

    void setDownloaded(String name, boolean downloaded);

    void mergeAndDelete(String name);
}
