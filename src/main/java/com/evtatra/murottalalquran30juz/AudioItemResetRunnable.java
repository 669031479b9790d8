package com.evtatra.murottalalquran30juz;

/**
 * Shows dialog 2 without track info. Only title and path come from the item; every other
 * info field is blank.
 */
final class AudioItemResetRunnable implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;
    AudioItemResetRunnable(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(outer);
        AudioplayerActivity.showInterstitialAds(outer);
        outer.infoTitle = this.item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoPath = this.item.path;
        AudioplayerActivity.updateTrackInfoViews(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
