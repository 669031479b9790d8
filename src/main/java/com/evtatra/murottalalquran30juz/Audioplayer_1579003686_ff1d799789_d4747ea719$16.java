/*
 * Bridges an AudioInfoLoader for one AudioItem to the activity: a successful load goes to
 * showMediaInfo together with that item. Only error statuses -3 and -1 store the provider name in
 * errorMessage, and other statuses leave it unchanged.
 */
package com.evtatra.murottalalquran30juz;

/**
 * Records a failed provider; onLoaded passes the result on to the player.
 */
final class Audioplayer_1579003686_ff1d799789_d4747ea719$16 implements AudioInfoLoader.LoadListener {

    final AudioplayerActivity audioPlayer;

    final AudioItem item;


    Audioplayer_1579003686_ff1d799789_d4747ea719$16(AudioplayerActivity audioPlayer, AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }




    @Override
    public final void onLoaded(MediaInfo trackInfo) {

        AudioplayerActivity.showMediaInfo(this.audioPlayer, this.item, trackInfo);
    }

    @Override
    public final void onError(String provider, int status) {
        if (status == -3 || status == -1) {
            this.audioPlayer.errorMessage = provider;
        }
    }
}
