/*
 * Receives an audio info load result for one item: success hands the item and info to the activity
 * for display, and failure may store the message.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003683_4d1f71845a_79fe74c3d2$16
  implements AudioInfoLoader.LoadListener
{
  final AudioplayerActivity player;
  final AudioItem item;

  Audioplayer_1579003683_4d1f71845a_79fe74c3d2$16(AudioplayerActivity player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onLoaded(MediaInfo info) {
    AudioplayerActivity.showMediaInfo(player, item, info);
  }

  @Override
  public final void onError(String message, int errorCode) {
    // Only error codes -3 and -1 store the message on the activity; any other code is dropped.
    if ((errorCode == -3) || (errorCode == -1))
      player.errorMessage = message;
  }
}
