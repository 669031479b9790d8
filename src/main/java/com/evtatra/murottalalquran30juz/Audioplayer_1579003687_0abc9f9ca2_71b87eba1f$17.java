/*
 * Handles a finished track info lookup for one item: it closes dialog 3, stops the lookup, fills
 * the activity's info fields and refreshes the views, then shows an interstitial before dialog 2.
 */
package com.evtatra.murottalalquran30juz;

/**
 * Copies the track data into the activity, then sets showingTrackInfo and shows dialog 2.
 */
final class Audioplayer_1579003687_0abc9f9ca2_71b87eba1f$17
    implements TrackInfoCallback
{
    final AudioplayerActivity this$0;
    final AudioItem item;

    Audioplayer_1579003687_0abc9f9ca2_71b87eba1f$17(AudioplayerActivity activity, AudioItem item)
    {
        this$0 = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(this$0);
        this$0.infoTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre left blank. The title
        // and path always come from the item.
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        }
        else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoPath = item.path;
        AudioplayerActivity.updateTrackInfoViews(this$0);
        this$0.showingTrackInfo = true;
        AudioplayerActivity.showInterstitialAds(this$0);
        this$0.showDialog(2);
    }
}
