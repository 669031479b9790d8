package com.evtatra.murottalalquran30juz;

/**
 * Shows dialog 2 with only the item's title and path; the other fields are blank. Unlike the
 * callback, access$5500 runs here before the fields are filled.
 */
final class Audioplayer_1579003687_beb8402599_68a6b2a880$18 implements Runnable {
    final Audioplayer_1579003687_beb8402599_68a6b2a880 outer;
    final AudioItem item;

    Audioplayer_1579003687_beb8402599_68a6b2a880$18(Audioplayer_1579003687_beb8402599_68a6b2a880 audioplayer, AudioItem item) {
        outer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1579003687_beb8402599_68a6b2a880.access$5300(outer);
        Audioplayer_1579003687_beb8402599_68a6b2a880.access$5500(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoGenre = "";
        outer.trackInfoComment = "";
        outer.trackInfoPath = item.path;
        Audioplayer_1579003687_beb8402599_68a6b2a880.access$5100(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
}
