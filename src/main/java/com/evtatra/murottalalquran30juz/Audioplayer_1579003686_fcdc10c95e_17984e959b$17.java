package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003686_fcdc10c95e_17984e959b$17 implements TrackInfoCallback
{

    final AudioplayerActivity this$0;
    final AudioItem val$a;

    Audioplayer_1579003686_fcdc10c95e_17984e959b$17(AudioplayerActivity activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // A null trackinfo still opens dialog 2, with artist, album and genre blanked so values
        // from an earlier track do not show. Title, path and an empty comment are always set from
        // the item.
        this$0.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(this$0);
        this$0.infoTitle = val$a.title;
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoPath = val$a.path;
        AudioplayerActivity.updateTrackInfoViews(this$0);
        this$0.showingTrackInfo = true;
        AudioplayerActivity.showInterstitialAds(this$0);
        this$0.showDialog(2);
    }
}
