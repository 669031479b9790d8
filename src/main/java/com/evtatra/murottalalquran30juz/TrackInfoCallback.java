package com.evtatra.murottalalquran30juz;

/**
 * Fills the activity's track-info fields from the item and the result, removes dialog 3, then
 * shows dialog 2.
 */
final class TrackInfoCallback implements TrackInfoListener {
    final AudioplayerActivity player;
    final AudioItem item;

    TrackInfoCallback (AudioplayerActivity activity, AudioItem item) {
        player = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReady (TrackInfo trackInfo) {
        player.removeDialog(3);
        AudioplayerActivity.access$5300(player);
        player.trackInfoTitle = item.title;

        // A null result blanks artist, album and year, so no earlier track's values are left
        // behind.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.artist;
            player.trackInfoAlbum = trackInfo.album;
            player.trackInfoYear = trackInfo.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }

        player.trackInfoComment = "";
        player.trackInfoPath = item.path;
        AudioplayerActivity.access$5100(player);
        player.showingTrackInfo = true;
        AudioplayerActivity.access$5500(player);
        player.showDialog(2);
    }
}
