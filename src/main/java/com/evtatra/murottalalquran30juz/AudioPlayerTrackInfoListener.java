/*
 * Passes a loaded media-info result for one audio item to the player's showMediaInfo. On error it
 * can only record the message.
 */
package com.evtatra.murottalalquran30juz;

final class  AudioPlayerTrackInfoListener implements AudioInfoLoader.LoadListener {
    final  AudioplayerActivity player;
    final AudioItem audioItem;

    AudioPlayerTrackInfoListener
            (AudioplayerActivity
                     player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onLoaded(MediaInfo result) {
        AudioplayerActivity    .
                showMediaInfo(player, audioItem, result);
    }

    @Override
    public final void onError(String message, int errorType) {
        // Only error types -3 and -1 store the message in the player's errorMessage. Any other
        // type is ignored, and no error shows anything to the user here.
        switch (errorType) {
            case -3:
            case -1:
                this.player.errorMessage = message;
        }
    }
}
