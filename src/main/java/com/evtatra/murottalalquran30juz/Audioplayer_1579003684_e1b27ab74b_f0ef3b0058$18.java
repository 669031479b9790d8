package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003684_e1b27ab74b_f0ef3b0058$18 implements Runnable {
  final AudioplayerActivity this$0;
  final AudioItem val$track;

  Audioplayer_1579003684_e1b27ab74b_f0ef3b0058$18(AudioplayerActivity player, AudioItem item) {
    this.this$0 = player;
    this.val$track = item;
  }

  @Override
  public final void run() {
    // Shows the info dialog with only the track's own title and path. The other fields are
    // blanked so nothing from an earlier track remains.
    this$0.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(this$0);
    AudioplayerActivity.showInterstitialAds(this$0);
    this$0.infoTitle = val$track.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoComment = "";
    this$0.infoPath = val$track.path;
    AudioplayerActivity.updateTrackInfoViews(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
