package com.evtatra.murottalalquran30juz;

/**
 * Passes loaded media info to the activity for the given item and keeps only some error messages.
 */
final class ItemLoadListener implements MediaInfoLoader.LoadListener {

    ItemLoadListener(AudioplayerActivity audioplayer, AudioItem audioitem) {
        activity = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onLoaded(MediaInfo mediainfo) {
        AudioplayerActivity.showMediaInfo(activity, item, mediainfo);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 record the message; other codes are ignored.
        if (i == -3 || i == -1) {
            activity.errorMessage = s;
        }
    }

    final AudioplayerActivity activity;
    final AudioItem item;
}
