/*
 * Runnable that opens dialog 2 with only the item's title and path. It first closes dialog 3,
 * stops the lookup and shows interstitial ads, and sets artist, album, genre and comment to empty
 * strings.
 */
package com.evtatra.murottalalquran30juz;

final class AudioplayerActivity$18 implements Runnable {

    final AudioItem item;
    final AudioplayerActivity outer;

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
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
