/*
 * Receives the outcome of loading audio info for one item. On success the activity shows the item
 * with its media info. On error, onError shows nothing itself and may only record the message in
 * the activity.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_0abc9f9ca2_71b87eba1f$16
    implements AudioInfoLoader.LoadListener
{
    final AudioplayerActivity this$0;
    final AudioItem item;

    Audioplayer_1579003687_0abc9f9ca2_71b87eba1f$16(AudioplayerActivity activity, AudioItem item)
    {
        this$0 = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(MediaInfo mediainfo)
    {
        AudioplayerActivity.showMediaInfo(this$0, item, mediainfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only the codes -3 and -1 keep the message
        if (i == -3 || i == -1)
        {
            this$0.errorMessage = s;
        }
    }
}
