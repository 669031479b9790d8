/*
 * Handles the result of a track-info lookup for one audio item. It removes dialog 3 and stops the
 * lookup, fills the activity's info fields from the item and the result, refreshes the views and
 * opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class ItemTrackInfoCallback implements TrackInfoCallback {

    ItemTrackInfoCallback(AudioplayerActivity audioplayer, AudioItem audioitem) {
        activity = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(activity);
        activity.infoTitle = item.title;
        // A null result still opens the dialog, with artist and album set to empty strings so no
        // earlier track's values remain.
        if (trackinfo != null) {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoPath = item.path;
        AudioplayerActivity.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        AudioplayerActivity.showInterstitialAds(activity);
        activity.showDialog(2);
    }

    final AudioplayerActivity activity;
    final AudioItem item;
}
