/*
 * Fills the activity's track-info fields for one audio item once a lookup answers, then shows
 * dialog 2. Dialog 3 is removed and the lookup stopped first. Title and path always come from the
 * audio item and the comment is always cleared, while artist, album and genre come from the track
 * info when present.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_41dc4a3b6c_1eecabf36b$17 implements TrackInfoCallback {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    Audioplayer_1579003687_41dc4a3b6c_1eecabf36b$17(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(com.evtatra.murottalalquran30juz.TrackInfo trackInfo) {
        activity.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(activity);
        activity.infoTitle = audioItem.title;
        // A null trackInfo leaves artist, album and genre as empty strings, so the dialog never
        // reads null from them.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
        } else {
            activity.infoArtist = "";
        }
        if (trackInfo != null) {
            activity.infoAlbum = trackInfo.album;
        } else {
            activity.infoAlbum = "";
        }
        if (trackInfo != null) {
            activity.infoGenre = trackInfo.genre;
        } else {
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoPath = audioItem.path;
        // Views are refreshed and showingTrackInfo is set before showDialog, so the dialog opens
        // on the new values.
        AudioplayerActivity.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        AudioplayerActivity.showInterstitialAds(activity);
        activity.showDialog(2);
    }

}
