/*
 * Carries one immutable reference set by the constructor, which readers must check for null before
 * use.
 */
package com.evtatra.murottalalquran30juz;

/**
 * What AudioInfoLoader read from a track's file: its tags, or null when the file has none.
 */
final class MediaInfo {
    final TrackInfo trackInfo;

    MediaInfo(TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }
}
