package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003688_a2bd4106db_d6b5a2a98f$17 implements TrackInfoCallback {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_1579003688_a2bd4106db_d6b5a2a98f$17(final AudioplayerActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Closes dialog 3 and stops any pending lookup before dialog 2 is filled. A null trackInfo
        // blanks title, artist and album. The comment is always blank.
        this.this$0.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(this.this$0);
        this.this$0.infoPath = this.val$item.path;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
        } else {
            this.this$0.infoTitle = "";
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
        }
        this.this$0.infoComment = "";
        // Must run after every dialog field above is set.
        AudioplayerActivity.updateTrackInfoViews(this.this$0);
        this.this$0.showingTrackInfo = true;
        AudioplayerActivity.showInterstitialAds(this.this$0);
        this.this$0.showDialog(2);
    }
}
