package com.evtatra.murottalalquran30juz;

/**
 * Passes media info loaded for a single item to the AudioPlayer that requested it.
 */
final class AudioItemTrackListener implements MediaInfoLoader.LoadListener {
  final AudioPlayer audioPlayer;
  final AudioItem item;

  AudioItemTrackListener(AudioPlayer audioPlayer, AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void onLoaded(MediaInfo result) {
    audioPlayer.onMediaInfoLoaded(this.item, result);
  }

  @Override
  public final void onStatus(String message, int completion) {
    // Only completion values -3 and -1 store the message as the load error. Other values are
    // ignored.
    if ((completion == -3) || (completion == -1)) {
      audioPlayer.loadErrorMessage = message;
    }
  }
}
