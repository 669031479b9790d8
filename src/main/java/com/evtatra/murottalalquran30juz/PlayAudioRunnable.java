package com.evtatra.murottalalquran30juz;

/**
 * Shows the item without metadata: artist, album, comment and notes are always empty.
 */
final class PlayAudioRunnable implements Runnable {
  final AudioPlayer audioPlayer;
  final AudioItem item;

  PlayAudioRunnable(AudioPlayer audioPlayer, AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void run() {
    audioPlayer.removeDialog(3);
    audioPlayer.resetPlayer();
    // Unlike TrackInfoCallbackImpl, controls are updated here before the track details are
    // applied.
    audioPlayer.updateControls();
    audioPlayer.trackTitle = item.title;
    audioPlayer.trackArtist = "";
    audioPlayer.trackAlbum = "";
    audioPlayer.trackComment = "";
    audioPlayer.trackNotes = "";
    audioPlayer.trackLocation = item.location;
    audioPlayer.applyTrackDetails();
    audioPlayer.trackDialogShown = true;
    audioPlayer.showDialog(2);
  }
}
