/*
 * Callback for one item's AudioInfoLoader request. On success it shows the loaded media info for
 * that item in the activity. On error it stores the message only for codes -3 and -1, and drops
 * other codes silently.
 */
package com.evtatra.murottalalquran30juz;

import com.evtatra.murottalalquran30juz.AudioInfoLoader.LoadListener;

final class Audioplayer_1579003687_beb8402599_68a6b2a880$16 implements LoadListener {
    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_1579003687_beb8402599_68a6b2a880$16(AudioplayerActivity audioplayer, AudioItem item) {
        outer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onLoaded(MediaInfo mediainfo) {
        AudioplayerActivity.showMediaInfo(outer, item, mediainfo);
    }

    @Override
    public final void onError(String s, int i) {
        if (i == -3 || i == -1) {
            outer.errorMessage = s;
        }
    }
}
