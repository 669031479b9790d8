package com.evtatra.murottalalquran30juz;

final class AudioPlayerRetryTask implements Runnable {
    final AudioplayerActivity player;
    final AudioItem audioItem;

    AudioPlayerRetryTask(
            AudioplayerActivity player, final AudioItem item) {
        this.player = player;
        this.audioItem = item;
    }

    @Override
    public final void run() {
        // This follows the same steps as the track-info callback with no track info, so artist,
        // album, genre and comment are always blank. Here access$5500 runs before the fields are
        // filled.
        this.player.removeDialog(3);
        AudioplayerActivity             .
                access$5300(this.player);
        AudioplayerActivity             .
                access$5500(this.player);
        this.player.infoTitle = audioItem.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre     = "";
        this.player.infoComment = "";
        this.player.infoPath       = this.audioItem.path;
        AudioplayerActivity             .
                access$5100(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
