/*
 * Receives the result of an audio info load for one item. On success it hands the media info to
 * the activity for display; for error codes -3 and -1 only the message is stored in the activity's
 * errorMessage, and other codes are ignored.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_41dc4a3b6c_1eecabf36b$16 implements AudioInfoLoader.LoadListener {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    Audioplayer_1579003687_41dc4a3b6c_1eecabf36b$16(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onLoaded(MediaInfo mediaInfo) {
        AudioplayerActivity.showMediaInfo(activity, audioItem, mediaInfo);
    }

    @Override
    public final void onError(String message, int errorCode) {
        if ((errorCode == -3) || (errorCode == -1)) {
            activity.errorMessage = message;
        }
    }

}
