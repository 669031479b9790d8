/*
 * Holds the artist, album and genre tags in final fields set once by the constructor.
 */
package com.evtatra.murottalalquran30juz;

/**
 * The tags of a track's file.
 */
final class TrackInfo {
    final String artist;
    final String album;
    final String genre;

    TrackInfo(String artist, String album, String genre) {
        this.artist = artist;
        this.album = album;
        this.genre = genre;
    }
}
