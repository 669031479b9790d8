/*
 * An immutable pair of title and address. The address doubles as the key in every
 * AudioCacheManager call.
 */
package com.evtatra.murottalalquran30juz;

/**
 * A track as the screen shows it: its title, and its address, which is also its name in the
 * audio cache.
 */
final class AudioItem {
    final String title;
    final String path;

    AudioItem(String title, String path) {
        this.title = title;
        this.path = path;
    }
}
