package com.evtatra.murottalalquran30juz;

final class  AudioPlayerTrackInfoListener implements AudioInfoLoader.LoadListener {
    final  Audioplayer_1579003685_a3b7e50b53_11bab71ff7 player;
    final AudioItem audioItem;

    AudioPlayerTrackInfoListener
            (Audioplayer_1579003685_a3b7e50b53_11bab71ff7
                     player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onLoaded(MediaInfo result) {
        Audioplayer_1579003685_a3b7e50b53_11bab71ff7    .
                access$3300(player, audioItem, result);
    }

    @Override
    public final void onError(String message, int errorType) {
        // Only error types -3 and -1 record the message on the player. Every other type is
        // ignored.
        switch (errorType) {
            case -3:
            case -1:
                this.player.lastErrorMessage = message;
        }
    }
}
