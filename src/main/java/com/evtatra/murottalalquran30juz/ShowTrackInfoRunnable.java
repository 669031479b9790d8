/*
 * Runnable that closes dialog 3 and opens track info dialog 2 for one item, filling the player's
 * info fields from that item alone.
 */
package com.evtatra.murottalalquran30juz;

final class ShowTrackInfoRunnable implements Runnable {
    final AudioplayerActivity player;
    final AudioItem item;

    ShowTrackInfoRunnable (AudioplayerActivity activity, AudioItem item) {
        player = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(player);
        AudioplayerActivity.showInterstitialAds(player);
        player.infoTitle = item.title;
        // These are cleared so that values from a track shown earlier do not carry over into this
        // one.
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoPath = item.path;
        AudioplayerActivity.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
