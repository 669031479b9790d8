package com.evtatra.murottalalquran30juz;

/**
 * Forwards loaded info for one item to the outer activity.
 */
final class AudioItemLoadListener implements AudioInfoLoader.LoadListener {
    final Audioplayer_1579003683_5a88133984_d2a369a79f outer;
    final AudioItem item;
    AudioItemLoadListener(Audioplayer_1579003683_5a88133984_d2a369a79f outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(MediaInfo mediaInfo) {
        Audioplayer_1579003683_5a88133984_d2a369a79f.access$3300(outer, this.item, mediaInfo);
    }

    @Override
    public final void onLoadError(String str, int i) {
        // Only codes -3 and -1 record the message; every other error code is ignored.
        if (i == -3 || i == -1) {
            outer.infoErrorMessage = str;
        }
    }
}
