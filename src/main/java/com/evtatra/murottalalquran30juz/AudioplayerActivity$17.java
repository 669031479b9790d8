/*
 * Callback for a finished track-info lookup. It closes dialog 3, stops the lookup, fills the
 * activity's info fields from the item and the result, refreshes the info views, marks track info
 * as showing, shows interstitial ads and opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class AudioplayerActivity$17 implements TrackInfoCallback {

    final AudioItem item;
    final AudioplayerActivity outer;

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(outer);
        outer.infoTitle = item.title;
        // A null result still opens the dialog; artist, album and genre are set to empty strings
        // so they keep no values from an earlier track.
        if(trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoPath = item.path;
        AudioplayerActivity.updateTrackInfoViews(outer);
        outer.showingTrackInfo = true;
        AudioplayerActivity.showInterstitialAds(outer);
        outer.showDialog(2);
    }
}
