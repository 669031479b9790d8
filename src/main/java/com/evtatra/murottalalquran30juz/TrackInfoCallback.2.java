package com.evtatra.murottalalquran30juz;

final class TrackInfoCallback implements TrackDetailsListener {
    final Audioplayer_1579003688_9ba3da9d72_f4664f5a99 player;
    final AudioItem item;

    TrackInfoCallback(Audioplayer_1579003688_9ba3da9d72_f4664f5a99 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown.
     */
    @Override
    public final void onTrackDetails(TrackDetails details) {
        this.player.removeDialog(3);
        Audioplayer_1579003688_9ba3da9d72_f4664f5a99.access$5300(this.player);
        this.player.infoTitle = this.item.title;
        // With null details, artist, album and genre are set to empty strings so no earlier
        // track's values remain. The comment is always cleared.
        if (details != null) {
            this.player.infoArtist = details.artist;
            this.player.infoAlbum = details.album;
            this.player.infoGenre = details.genre;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoGenre = "";
        }

        this.player.infoComment = "";
        this.player.infoPath = this.item.path;
        Audioplayer_1579003688_9ba3da9d72_f4664f5a99.access$5100(this.player);
        this.player.trackInfoShown = true;
        Audioplayer_1579003688_9ba3da9d72_f4664f5a99.access$5500(this.player);
        this.player.showDialog(2);
    }
}
