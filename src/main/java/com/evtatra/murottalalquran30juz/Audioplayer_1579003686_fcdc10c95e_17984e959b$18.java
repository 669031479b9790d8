package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003686_fcdc10c95e_17984e959b$18 implements Runnable
{

    final Audioplayer_1579003686_fcdc10c95e_17984e959b this$0;
    final AudioItem val$a;

    Audioplayer_1579003686_fcdc10c95e_17984e959b$18(Audioplayer_1579003686_fcdc10c95e_17984e959b activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void run()
    {
        // Opens dialog 2 showing only the item's title and path. The other fields are blanked so
        // values from a previously shown track do not remain.
        this$0.removeDialog(3);
        Audioplayer_1579003686_fcdc10c95e_17984e959b.access$5300(this$0);
        Audioplayer_1579003686_fcdc10c95e_17984e959b.access$5500(this$0);
        this$0.trackInfoTitle = val$a.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoComment = "";
        this$0.trackInfoPath = val$a.path;
        Audioplayer_1579003686_fcdc10c95e_17984e959b.access$5100(this$0);
        this$0.showTrackInfo = true;
        this$0.showDialog(2);
    }
}
