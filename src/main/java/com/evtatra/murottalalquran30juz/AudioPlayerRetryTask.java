package com.evtatra.murottalalquran30juz;

final class AudioPlayerRetryTask implements Runnable {
    final Audioplayer_1579003685_a3b7e50b53_11bab71ff7 player;
    final AudioItem audioItem;

    AudioPlayerRetryTask(
            Audioplayer_1579003685_a3b7e50b53_11bab71ff7 player, final AudioItem item) {
        this.player = player;
        this.audioItem = item;
    }

    @Override
    public final void run() {
        // This follows the same steps as the track-info callback with no track info, so artist,
        // album, genre and comment are always blank. Here access$5500 runs before the fields are
        // filled.
        this.player.removeDialog(3);
        Audioplayer_1579003685_a3b7e50b53_11bab71ff7             .
                access$5300(this.player);
        Audioplayer_1579003685_a3b7e50b53_11bab71ff7             .
                access$5500(this.player);
        this.player.infoTitle = audioItem.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre     = "";
        this.player.infoComment = "";
        this.player.infoLocation       = this.audioItem.location;
        Audioplayer_1579003685_a3b7e50b53_11bab71ff7             .
                access$5100(this.player);
        this.player.infoDialogPending = true;
        this.player.showDialog(2);
    }
}
