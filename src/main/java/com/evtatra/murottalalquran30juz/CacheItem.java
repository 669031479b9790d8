/*
 * Holds one cache entry's state in public mutable fields, which start as an empty path, status
 * READY, priority zero and not downloaded.
 */
package com.evtatra.murottalalquran30juz;

/**
 * One entry of an AudioCacheMap: where its file is, how far it got, and whether it is downloaded.
 */
public class CacheItem {
    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public String path = "";
    public Status status = Status.READY;
    public int priority;
    public boolean downloaded;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
