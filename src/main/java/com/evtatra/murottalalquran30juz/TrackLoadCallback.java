/*
 * Receives the result of reading an audio item's info: on success the info is handed to the
 * activity for display, and on error only codes -1 and -3 store their message on the activity.
 */
package com.evtatra.murottalalquran30juz;

final class TrackLoadCallback implements AudioInfoLoader.LoadListener {
    final AudioplayerActivity player;
    final AudioItem item;

    TrackLoadCallback(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(MediaInfo mediaInfo) {
        AudioplayerActivity.showMediaInfo(this.player, this.item, mediaInfo);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            this.player.errorMessage = message;
        }

    }
}
