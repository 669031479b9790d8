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
        // album, genre and comment are always blank. Here showInterstitialAds runs before the fields are
        // filled.
        this.player.removeDialog(3);
        AudioplayerActivity             .
                stopTrackInfoLookup(this.player);
        AudioplayerActivity             .
                showInterstitialAds(this.player);
        this.player.infoTitle = audioItem.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre     = "";
        this.player.infoComment = "";
        this.player.infoPath       = this.audioItem.path;
        AudioplayerActivity             .
                updateTrackInfoViews(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
