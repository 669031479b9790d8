/*
 * Shows the track-info dialog for one audio item using only its title and path, after removing
 * dialog 3, stopping any info lookup and showing interstitial ads; the other tag fields are
 * cleared so the dialog does not show another track's values.
 */
package com.evtatra.murottalalquran30juz;

final class TrackInfoRunnable implements Runnable {
    final AudioplayerActivity player;
    final AudioItem item;

    TrackInfoRunnable(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(this.player);
        AudioplayerActivity.showInterstitialAds(this.player);
        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre = "";
        this.player.infoComment = "";
        this.player.infoPath = this.item.path;
        AudioplayerActivity.updateTrackInfoViews(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
