/*
 * Runs on the activity to drop a pending track-info lookup and show the item's info from its title
 * and path alone: it removes dialog 3, stops the lookup, shows interstitial ads, fills and applies
 * the info fields, then opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

/**
 * Shows the item without metadata: artist, album, genre and comment are always empty.
 */
final class PlayAudioRunnable implements Runnable {
  final AudioplayerActivity audioPlayer;
  final AudioItem item;

  PlayAudioRunnable(AudioplayerActivity audioPlayer, AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void run() {
    audioPlayer.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(audioPlayer);
    AudioplayerActivity.showInterstitialAds(audioPlayer);
    audioPlayer.infoTitle = item.title;
    audioPlayer.infoArtist = "";
    audioPlayer.infoAlbum = "";
    audioPlayer.infoGenre = "";
    audioPlayer.infoComment = "";
    audioPlayer.infoPath = item.path;
    AudioplayerActivity.updateTrackInfoViews(audioPlayer);
    audioPlayer.showingTrackInfo = true;
    audioPlayer.showDialog(2);
  }
}
