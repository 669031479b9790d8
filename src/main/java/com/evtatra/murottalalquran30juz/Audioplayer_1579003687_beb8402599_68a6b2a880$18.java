package com.evtatra.murottalalquran30juz;

/**
 * Shows dialog 2 with only the item's title and path; the other fields are blank. Unlike the
 * callback, showInterstitialAds runs here before the fields are filled.
 */
final class Audioplayer_1579003687_beb8402599_68a6b2a880$18 implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_1579003687_beb8402599_68a6b2a880$18(AudioplayerActivity audioplayer, AudioItem item) {
        outer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(outer);
        AudioplayerActivity.showInterstitialAds(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoPath = item.path;
        AudioplayerActivity.updateTrackInfoViews(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
