/*
 * Finishes a track-info lookup for one item by removing dialog 3 and stopping the lookup. It then
 * fills the activity's info fields from the item's title and path and any returned artist, album
 * and genre. Finally it refreshes the info views and shows an interstitial ad followed by dialog
 * 2.
 */
package com.evtatra.murottalalquran30juz;

/**
 * Builds the details shown in dialog 2 after dismissing dialog 3. A null trackInfo blanks artist,
 * album and genre; comment is always blank.
 */
final class AudioItemTrackInfoCallback implements TrackInfoCallback {
    final AudioplayerActivity outer;
    final AudioItem item;
    AudioItemTrackInfoCallback(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(outer);
        outer.infoTitle = this.item.title;
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoPath = this.item.path;
        AudioplayerActivity.updateTrackInfoViews(outer);
        outer.showingTrackInfo = true;
        AudioplayerActivity.showInterstitialAds(outer);
        outer.showDialog(2);
    }
}
