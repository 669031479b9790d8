package com.evtatra.murottalalquran30juz;

/**
 * Records a failed provider; onTrackInfo passes the result on to the player.
 */
final class Audioplayer_1579003686_ff1d799789_d4747ea719$16 implements ItemCallbacks.TrackInfoListener {

    final Audioplayer_1579003686_ff1d799789_d4747ea719 audioPlayer;

    final AudioItem item;


    Audioplayer_1579003686_ff1d799789_d4747ea719$16(Audioplayer_1579003686_ff1d799789_d4747ea719 audioPlayer, AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }




    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {

        this.audioPlayer.doneUpdatingTrackInfo(this.item, trackInfo);
    }

    @Override
    public final void onStatusChanged(String provider, int status) {
        // Only statuses -3 and -1 record the provider. Other statuses leave any earlier value in
        // place.
        if (status == -3 || status == -1) {
            this.audioPlayer.failedProvider = provider;
        }
    }
}
