package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003686_fcdc10c95e_17984e959b$17 implements TrackInfoCallback
{

    final Audioplayer_1579003686_fcdc10c95e_17984e959b this$0;
    final AudioItem val$a;

    Audioplayer_1579003686_fcdc10c95e_17984e959b$17(Audioplayer_1579003686_fcdc10c95e_17984e959b activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // A null trackinfo still opens dialog 2, with artist, album and year blanked so values
        // from an earlier track do not show. Title, path and an empty comment are always set from
        // the item.
        this$0.removeDialog(3);
        Audioplayer_1579003686_fcdc10c95e_17984e959b.access$5300(this$0);
        this$0.trackInfoTitle = val$a.title;
        if (trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoComment = "";
        this$0.trackInfoPath = val$a.path;
        Audioplayer_1579003686_fcdc10c95e_17984e959b.access$5100(this$0);
        this$0.showTrackInfo = true;
        Audioplayer_1579003686_fcdc10c95e_17984e959b.access$5500(this$0);
        this$0.showDialog(2);
    }
}
