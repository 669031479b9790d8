package com.evtatra.murottalalquran30juz;

/**
 * Builds the details shown in dialog 2 after dismissing dialog 3. A null trackInfo blanks artist,
 * album and year; genre is always blank.
 */
final class AudioItemTrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1579003683_5a88133984_d2a369a79f outer;
    final AudioItem item;
    AudioItemTrackInfoCallback(Audioplayer_1579003683_5a88133984_d2a369a79f outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1579003683_5a88133984_d2a369a79f.access$5300(outer);
        outer.detailsTitle = this.item.title;
        if (trackInfo != null) {
            outer.detailsArtist = trackInfo.artist;
            outer.detailsAlbum = trackInfo.album;
            outer.detailsYear = trackInfo.year;
        } else {
            outer.detailsArtist = "";
            outer.detailsAlbum = "";
            outer.detailsYear = "";
        }
        outer.detailsGenre = "";
        outer.detailsLocation = this.item.location;
        Audioplayer_1579003683_5a88133984_d2a369a79f.access$5100(outer);
        // Set just before showDialog(2) so the dialog sees fully filled fields.
        outer.detailsReady = true;
        Audioplayer_1579003683_5a88133984_d2a369a79f.access$5500(outer);
        outer.showDialog(2);
    }
}
