/*
 * Relays one item's media-info load result to the activity: success hands the item and info to
 * showMediaInfo, and some errors keep their message.
 */
package com.evtatra.murottalalquran30juz;

final class AudioItemLoadListener implements AudioInfoLoader.LoadListener {
    final AudioplayerActivity outer;
    final AudioItem item;
    AudioItemLoadListener(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(MediaInfo mediaInfo) {
        AudioplayerActivity.showMediaInfo(outer, this.item, mediaInfo);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message; any other code is dropped.
        if (code == -3 || code == -1) {
            outer.errorMessage = message;
        }
    }
}
