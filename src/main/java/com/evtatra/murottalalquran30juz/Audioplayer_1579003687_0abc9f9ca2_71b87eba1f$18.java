package com.evtatra.murottalalquran30juz;

/**
 * Same outcome as $17 with no TrackInfo: title and path come from the item and the rest are blank.
 * Note that showInterstitialAds runs before the fields are set here, but after them in $17.
 */
final class Audioplayer_1579003687_0abc9f9ca2_71b87eba1f$18
    implements Runnable
{
    final AudioplayerActivity this$0;
    final AudioItem item;

    Audioplayer_1579003687_0abc9f9ca2_71b87eba1f$18(AudioplayerActivity activity, AudioItem item)
    {
        this$0 = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(this$0);
        AudioplayerActivity.showInterstitialAds(this$0);
        this$0.infoTitle = item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoPath = item.path;
        AudioplayerActivity.updateTrackInfoViews(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
