/*
 * Listener for one audio item's media info: a successful load goes to the activity's display
 * routine, and only error codes -3 and -1 store their message in the activity.
 */
package com.evtatra.murottalalquran30juz;

final class AudioplayerActivity$16 implements AudioInfoLoader.LoadListener {

    final AudioItem item;
    final AudioplayerActivity outer;

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onLoaded(MediaInfo mediainfo)
    {

        AudioplayerActivity.showMediaInfo(outer, item, mediainfo);
        
    }

    @Override
    public final void onError(String s, int i)
    {
        if(i == -3 || i == -1)
            outer.errorMessage = s;

    }
}
