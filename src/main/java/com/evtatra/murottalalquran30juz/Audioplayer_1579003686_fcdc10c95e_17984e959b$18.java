/*
 * Runnable that shows the track info dialog for the captured item without looked-up tags. It
 * removes dialog 3, stops the lookup and shows an interstitial. It then fills title and path from
 * the item, blanks artist, album, genre and comment, refreshes the views and opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003686_fcdc10c95e_17984e959b$18 implements Runnable
{

    final AudioplayerActivity this$0;
    final AudioItem val$a;

    Audioplayer_1579003686_fcdc10c95e_17984e959b$18(AudioplayerActivity activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(this$0);
        AudioplayerActivity.showInterstitialAds(this$0);
        this$0.infoTitle = val$a.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoPath = val$a.path;
        AudioplayerActivity.updateTrackInfoViews(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
