package com.evtatra.murottalalquran30juz;

/**
 * Same outcome as $17 with no TrackInfo: title and path come from the item and the rest are blank.
 * Note that access$5500 runs before the fields are set here, but after them in $17.
 */
final class Audioplayer_1579003687_0abc9f9ca2_71b87eba1f$18
    implements Runnable
{
    final Audioplayer_1579003687_0abc9f9ca2_71b87eba1f this$0;
    final AudioItem item;

    Audioplayer_1579003687_0abc9f9ca2_71b87eba1f$18(Audioplayer_1579003687_0abc9f9ca2_71b87eba1f activity, AudioItem item)
    {
        this$0 = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.access$5300(this$0);
        Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.access$5500(this$0);
        this$0.trackTitle = item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackComment = "";
        this$0.trackDetails = "";
        this$0.trackPath = item.path;
        Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.access$5100(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
