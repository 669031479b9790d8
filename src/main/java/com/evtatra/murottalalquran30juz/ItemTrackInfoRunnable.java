/*
 * Fills the activity's track info from the audio item alone, then removes dialog 3, stops the
 * lookup, refreshes the views and opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class ItemTrackInfoRunnable implements Runnable {

    ItemTrackInfoRunnable(AudioplayerActivity audioplayer, AudioItem audioitem) {
        activity = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(activity);
        AudioplayerActivity.showInterstitialAds(activity);
        activity.infoTitle = item.title;
        // With no TrackInfo here, every field except title and path is blanked.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoPath = item.path;
        AudioplayerActivity.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final AudioplayerActivity activity;
    final AudioItem item;
}
