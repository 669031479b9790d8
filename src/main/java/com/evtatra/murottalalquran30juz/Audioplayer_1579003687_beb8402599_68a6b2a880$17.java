package com.evtatra.murottalalquran30juz;

/**
 * Fills the outer track-info fields from the item and the result, then shows dialog 2.
 */
final class Audioplayer_1579003687_beb8402599_68a6b2a880$17 implements TrackInfoCallback {
    final Audioplayer_1579003687_beb8402599_68a6b2a880 outer;
    final AudioItem item;

    Audioplayer_1579003687_beb8402599_68a6b2a880$17(Audioplayer_1579003687_beb8402599_68a6b2a880 audioplayer, AudioItem item) {
        outer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is opened at the end.
        outer.removeDialog(3);
        Audioplayer_1579003687_beb8402599_68a6b2a880.access$5300(outer);
        outer.trackInfoTitle = item.title;
        // With no track info, artist, album and genre are blank strings rather than null.
        if (trackinfo != null) {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoGenre = trackinfo.genre;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoGenre = "";
        }
        outer.trackInfoComment = "";
        outer.trackInfoPath = item.path;
        Audioplayer_1579003687_beb8402599_68a6b2a880.access$5100(outer);
        outer.showTrackInfo = true;
        Audioplayer_1579003687_beb8402599_68a6b2a880.access$5500(outer);
        outer.showDialog(2);
    }
}
