package com.evtatra.murottalalquran30juz;

/**
 * Passes a loaded track's media info to the activity, along with the item it was requested for.
 */
final class AudioLoadCallback implements MediaInfoLoader.Listener {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioLoadCallback (AudioplayerActivity activity, AudioItem item) {
        player = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded (MediaInfo mediaInfo) {
        AudioplayerActivity.access$3300(
                player, item, mediaInfo
        );
    }

    @Override
    public final void onLoadError (String filename, int errorCode) {
        // Only error codes -3 and -1 record failedFilename; other codes leave it unchanged.
        if (errorCode == -3 ||
                errorCode == -1) {
            player.failedFilename = filename;
        }
    }
}
