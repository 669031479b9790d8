/*
 * Handles the answer to a track-info lookup for one track: it closes dialog 3, stops the lookup,
 * fills the activity's info fields, refreshes their views and then opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003684_e1b27ab74b_f0ef3b0058$17 implements TrackInfoCallback {
  final AudioplayerActivity this$0;
  final AudioItem val$track;

  Audioplayer_1579003684_e1b27ab74b_f0ef3b0058$17(AudioplayerActivity player, AudioItem item) {
    this.this$0 = player;
    this.val$track = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    this$0.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(this$0);
    this$0.infoTitle = val$track.title;
    if (info != null) {
      this$0.infoArtist = info.artist;
      this$0.infoAlbum = info.album;
      this$0.infoGenre = info.genre;
    } else {
      // With no result, artist, album and genre are blanked so values from an earlier track do not
      // stay.
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoGenre = "";
    }
    // The comment field is cleared in both cases.
    this$0.infoComment = "";
    this$0.infoPath = val$track.path;
    AudioplayerActivity.updateTrackInfoViews(this$0);
    this$0.showingTrackInfo = true;
    AudioplayerActivity.showInterstitialAds(this$0);
    this$0.showDialog(2);
  }
}
