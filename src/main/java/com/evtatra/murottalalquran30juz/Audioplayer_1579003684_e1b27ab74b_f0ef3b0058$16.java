/*
 * Passes the result of an AudioInfoLoader lookup for one track to the activity: a successful load
 * shows the media info for that track, while an error only records its message.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003684_e1b27ab74b_f0ef3b0058$16 implements AudioInfoLoader.LoadListener {
  final AudioplayerActivity this$0;
  final AudioItem val$track;

  Audioplayer_1579003684_e1b27ab74b_f0ef3b0058$16(AudioplayerActivity player, AudioItem item) {
    this.this$0 = player;
    this.val$track = item;
  }

  @Override
  public final void onLoaded(MediaInfo info) {
    AudioplayerActivity.showMediaInfo(this$0, val$track, info);
  }

  @Override
  public final void onError(String message, int errorCode) {
    // keep the message for error codes -3 and -1
    if (errorCode == -3 || errorCode == -1) {
      // For any other error code, errorMessage keeps whatever value it had before.
      this$0.errorMessage = message;
    }
  }
}
