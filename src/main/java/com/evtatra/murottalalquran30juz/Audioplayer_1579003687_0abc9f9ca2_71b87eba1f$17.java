package com.evtatra.murottalalquran30juz;

/**
 * Copies the track data into the activity, then sets trackInfoShown and shows dialog 2.
 */
final class Audioplayer_1579003687_0abc9f9ca2_71b87eba1f$17
    implements TrackInfoCallback
{
    final Audioplayer_1579003687_0abc9f9ca2_71b87eba1f this$0;
    final AudioItem item;

    Audioplayer_1579003687_0abc9f9ca2_71b87eba1f$17(Audioplayer_1579003687_0abc9f9ca2_71b87eba1f activity, AudioItem item)
    {
        this$0 = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed first, as in $18 and $19, whichever outcome arrives.
        this$0.removeDialog(3);
        Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.access$5300(this$0);
        this$0.trackTitle = item.title;
        if (trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackComment = trackinfo.comment;
        }
        else
        {
            // A null TrackInfo blanks these fields instead of keeping the previous track's values.
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackComment = "";
        }
        this$0.trackDetails = "";
        this$0.trackPath = item.path;
        Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.access$5100(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.access$5500(this$0);
        this$0.showDialog(2);
    }
}
