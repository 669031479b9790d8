/*
 * Handles the result of a track-info lookup for one item. It closes dialog 3, stops the lookup,
 * fills the activity's info fields, refreshes the views and opens dialog 2. A null result blanks
 * artist, album and genre. The title and path always come from the item, and the comment is always
 * blank.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_beb8402599_68a6b2a880$17 implements TrackInfoCallback {
    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_1579003687_beb8402599_68a6b2a880$17(AudioplayerActivity audioplayer, AudioItem item) {
        outer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(outer);
        outer.infoTitle = item.title;
        if (trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoPath = item.path;
        // The views are built from the info fields, so every field must be assigned before this
        // call.
        AudioplayerActivity.updateTrackInfoViews(outer);
        outer.showingTrackInfo = true;
        AudioplayerActivity.showInterstitialAds(outer);
        outer.showDialog(2);
    }
}
