package com.evtatra.murottalalquran30juz;

/**
 * Passes media info loaded for a single item to the AudioplayerActivity that requested it.
 */
final class AudioItemTrackListener implements AudioInfoLoader.LoadListener {
  final AudioplayerActivity audioPlayer;
  final AudioItem item;

  AudioItemTrackListener(AudioplayerActivity audioPlayer, AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void onLoaded(MediaInfo result) {
    AudioplayerActivity.showMediaInfo(audioPlayer, this.item, result);
  }

  @Override
  public final void onError(String message, int completion) {
    // Only completion values -3 and -1 store the message as the load error. Other values are
    // ignored.
    if ((completion == -3) || (completion == -1)) {
      audioPlayer.errorMessage = message;
    }
  }
}
