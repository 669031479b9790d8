package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003683_4d1f71845a_79fe74c3d2$16
  implements AudioInfoLoader.LoadListener
{
  final Audioplayer_1579003683_4d1f71845a_79fe74c3d2 player;
  final AudioItem item;

  Audioplayer_1579003683_4d1f71845a_79fe74c3d2$16(Audioplayer_1579003683_4d1f71845a_79fe74c3d2 paramPlayer, AudioItem paramAudioItem)
  {
    player = paramPlayer;
    item = paramAudioItem;
  }

  @Override
  public final void onMediaInfo(MediaInfo info) {
    player.applyTrackInfo(item, info);
  }

  @Override
  public final void onLoadError(String message, int errorCode) {
    // Only codes -3 and -1 store the message. Any other code leaves errorMessage unchanged.
    if ((errorCode == -3) || (errorCode == -1))
      player.errorMessage = message;
  }
}
