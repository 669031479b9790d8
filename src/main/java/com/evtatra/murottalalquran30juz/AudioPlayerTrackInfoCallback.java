/*
 * Takes the result of a track-info lookup for one audio item, copies it into the player's info
 * fields and opens dialog 2. It first removes dialog 3 and stops the lookup. A null result leaves
 * artist, album and genre blank. The title and path come from the audio item, and the comment is
 * set blank in every case.
 */
package com.evtatra.murottalalquran30juz;

final class AudioPlayerTrackInfoCallback implements TrackInfoCallback {
    final AudioplayerActivity player;
    final AudioItem audioItem;

    AudioPlayerTrackInfoCallback(
            AudioplayerActivity player, final AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        AudioplayerActivity             .
                stopTrackInfoLookup(this.player);
        this.player.infoTitle = audioItem.title;
        if (trackInfo != null) {
            this.player.infoArtist = trackInfo.artist;
            this.player.infoAlbum = trackInfo.album;
            this.player.infoGenre     = trackInfo.genre;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoGenre     = "";
        }
        this.player.infoComment = "";
        this.player.infoPath       = this.audioItem.path;
        AudioplayerActivity             .
                updateTrackInfoViews(this.player);
        this.player.showingTrackInfo = true;
        // Ads are shown only after the fields are filled and the views updated, just before dialog
        // 2 opens.
        AudioplayerActivity             .
                showInterstitialAds(this.player);
        this.player.showDialog(2);
    }
}
