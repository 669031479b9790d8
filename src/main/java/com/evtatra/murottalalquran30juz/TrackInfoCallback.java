package com.evtatra.murottalalquran30juz;

/**
 * Receives a track's tags, or null when its file has none.
 */
interface TrackInfoCallback {
    void onTrackInfo(TrackInfo trackInfo);
}
