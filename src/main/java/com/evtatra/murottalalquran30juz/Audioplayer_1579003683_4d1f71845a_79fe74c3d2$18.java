package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003683_4d1f71845a_79fe74c3d2$18
  implements Runnable
{
  final Audioplayer_1579003683_4d1f71845a_79fe74c3d2 player;
  final AudioItem item;

  Audioplayer_1579003683_4d1f71845a_79fe74c3d2$18(Audioplayer_1579003683_4d1f71845a_79fe74c3d2 paramPlayer, AudioItem paramAudioItem)
  {
    player = paramPlayer;
    item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    // Same steps as the track-info callback with no info: metadata fields are blanked, and the
    // item title and URL are kept.
    player.removeDialog(3);
    player.resetTrackState();
    player.hideLoading();
    player.itemTitle = item.title;
    player.title = "";
    player.artist = "";
    player.album = "";
    player.genre = "";
    player.itemUrl = item.url;

    player.updateDisplay();
    player.hasInfo = true;
    player.showDialog(2);
  }
}
