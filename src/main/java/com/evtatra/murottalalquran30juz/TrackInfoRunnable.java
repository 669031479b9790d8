package com.evtatra.murottalalquran30juz;

/**
 * Fills the info fields for the item with no details: only title and path are set, the rest are
 * empty. Then it shows dialog 2.
 */
final class TrackInfoRunnable implements Runnable {
    final Audioplayer_1579003688_9ba3da9d72_f4664f5a99 player;
    final AudioItem item;

    TrackInfoRunnable(Audioplayer_1579003688_9ba3da9d72_f4664f5a99 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1579003688_9ba3da9d72_f4664f5a99.access$5300(this.player);
        Audioplayer_1579003688_9ba3da9d72_f4664f5a99.access$5500(this.player);
        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre = "";
        this.player.infoComment = "";
        this.player.infoPath = this.item.path;
        Audioplayer_1579003688_9ba3da9d72_f4664f5a99.access$5100(this.player);
        this.player.trackInfoShown = true;
        this.player.showDialog(2);
    }
}
