/*
 * Receives the result of a track-info lookup for one item and shows it in the activity: it removes
 * dialog 3, stops the lookup, fills the info fields from the item and the result, applies them,
 * shows interstitial ads and opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class TrackInfoCallbackImpl implements TrackInfoCallback {
  final AudioplayerActivity audioPlayer;
  final AudioItem item;

  TrackInfoCallbackImpl(AudioplayerActivity audioPlayer, AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    audioPlayer.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(audioPlayer);
    audioPlayer.infoTitle = item.title;
    // A null result leaves artist, album and genre empty, as PlayAudioRunnable does.
    if (info != null) {
      audioPlayer.infoArtist = info.artist;
      audioPlayer.infoAlbum = info.album;
      audioPlayer.infoGenre = info.genre;
    } else {
      audioPlayer.infoArtist = "";
      audioPlayer.infoAlbum = "";
      audioPlayer.infoGenre = "";
    }
    audioPlayer.infoComment = "";
    audioPlayer.infoPath = item.path;
    // The fields must be set first, because updateTrackInfoViews applies whatever they hold.
    AudioplayerActivity.updateTrackInfoViews(audioPlayer);
    audioPlayer.showingTrackInfo = true;
    AudioplayerActivity.showInterstitialAds(audioPlayer);
    audioPlayer.showDialog(2);
  }
}
