package com.evtatra.murottalalquran30juz;

/**
 * Resets the player, fills the track fields for one item from the loaded info, then shows dialog
 * 2.
 */
final class TrackInfoCallbackImpl implements TrackInfoCallback {
  final AudioPlayer audioPlayer;
  final AudioItem item;

  TrackInfoCallbackImpl(AudioPlayer audioPlayer, AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    audioPlayer.removeDialog(3);
    audioPlayer.resetPlayer();
    audioPlayer.trackTitle = item.title;
    // A null info clears the fields so that values from the previous track do not carry over.
    if (info != null) {
      audioPlayer.trackArtist = info.artist;
      audioPlayer.trackAlbum = info.album;
      audioPlayer.trackComment = info.comment;
    } else {
      audioPlayer.trackArtist = "";
      audioPlayer.trackAlbum = "";
      audioPlayer.trackComment = "";
    }
    audioPlayer.trackNotes = "";
    audioPlayer.trackLocation = item.location;
    // The fields must be set first, because applyTrackDetails applies whatever they hold.
    audioPlayer.applyTrackDetails();
    audioPlayer.trackDialogShown = true;
    audioPlayer.updateControls();
    audioPlayer.showDialog(2);
  }
}
