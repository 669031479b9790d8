package com.evtatra.murottalalquran30juz;

/**
 * Fallback that still opens dialog 2 with only the title and path. Every other info field is reset
 * to empty.
 */
final class Audioplayer_1579003687_41dc4a3b6c_1eecabf36b$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    Audioplayer_1579003687_41dc4a3b6c_1eecabf36b$18(AudioplayerActivity activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioplayerActivity.access$5300(activity);
        AudioplayerActivity.access$5500(activity);
        activity.infoTitle = audioItem.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoPath = audioItem.path;
        AudioplayerActivity.access$5100(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
