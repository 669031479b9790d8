package com.evtatra.murottalalquran30juz;

/**
 * Passes fetched track info on to the player together with the item it was requested for.
 */
final class TrackLoadCallback implements TrackInfoFetcher.TrackInfoListener {
    final Audioplayer_1579003688_9ba3da9d72_f4664f5a99 player;
    final AudioItem item;

    TrackLoadCallback(Audioplayer_1579003688_9ba3da9d72_f4664f5a99 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        Audioplayer_1579003688_9ba3da9d72_f4664f5a99.access$3300(this.player, this.item, trackInfo);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only codes -3 and -1 record the message; every other code is ignored.
        if (code == -3 || code == -1) {
            this.player.trackInfoError = message;
        }

    }
}
