/*
 * Passes the result of loading an audio item's info back to its player activity: a successful load
 * hands the item and its MediaInfo to showMediaInfo, and some failures record an error.
 */
package com.evtatra.murottalalquran30juz;

final class AudioLoadCallback implements AudioInfoLoader.LoadListener {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioLoadCallback (AudioplayerActivity activity, AudioItem item) {
        player = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded (MediaInfo mediaInfo) {
        AudioplayerActivity.showMediaInfo(
                player, item, mediaInfo
        );
    }

    @Override
    public final void onError (String filename, int errorCode) {
        // Only error codes -3 and -1 record errorMessage; other codes leave it unchanged.
        if (errorCode == -3 ||
                errorCode == -1) {
            // errorMessage receives the filename, not a message text.
            player.errorMessage = filename;
        }
    }
}
