/*
 * Shows dialog 2 for an audio item without any track info, following the same steps as the lookup
 * callback for a null result except that the interstitial ad call comes before the fields are
 * filled.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_41dc4a3b6c_1eecabf36b$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    Audioplayer_1579003687_41dc4a3b6c_1eecabf36b$18(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(activity);
        AudioplayerActivity.showInterstitialAds(activity);
        activity.infoTitle = audioItem.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoPath = audioItem.path;
        AudioplayerActivity.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
