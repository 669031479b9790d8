package com.evtatra.murottalalquran30juz;

/**
 * Shows dialog 2 without track info. Only title and location come from the item; every other
 * details field is blank.
 */
final class AudioItemResetRunnable implements Runnable {
    final Audioplayer_1579003683_5a88133984_d2a369a79f outer;
    final AudioItem item;
    AudioItemResetRunnable(Audioplayer_1579003683_5a88133984_d2a369a79f outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1579003683_5a88133984_d2a369a79f.access$5300(outer);
        Audioplayer_1579003683_5a88133984_d2a369a79f.access$5500(outer);
        outer.detailsTitle = this.item.title;
        outer.detailsArtist = "";
        outer.detailsAlbum = "";
        outer.detailsYear = "";
        outer.detailsGenre = "";
        outer.detailsLocation = this.item.location;
        Audioplayer_1579003683_5a88133984_d2a369a79f.access$5100(outer);
        outer.detailsReady = true;
        outer.showDialog(2);
    }
}
