package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003688_a2bd4106db_d6b5a2a98f$18 implements Runnable {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_1579003688_a2bd4106db_d6b5a2a98f$18(final AudioplayerActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        // Same dialog flow as a track-info result but with no info: only the path comes from
        // the item, and all text fields are blank.
        this.this$0.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(this.this$0);
        AudioplayerActivity.showInterstitialAds(this.this$0);
        this.this$0.infoPath = this.val$item.path;
        this.this$0.infoTitle = "";
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoComment = "";
        AudioplayerActivity.updateTrackInfoViews(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
