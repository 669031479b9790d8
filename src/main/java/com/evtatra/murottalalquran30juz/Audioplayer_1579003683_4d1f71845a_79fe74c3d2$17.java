package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003683_4d1f71845a_79fe74c3d2$17
  implements TrackInfoCallback
{
  final Audioplayer_1579003683_4d1f71845a_79fe74c3d2 player;
  final AudioItem item;

  Audioplayer_1579003683_4d1f71845a_79fe74c3d2$17(Audioplayer_1579003683_4d1f71845a_79fe74c3d2 paramPlayer, AudioItem paramAudioItem)
  {
    player = paramPlayer;
    item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    player.removeDialog(3);
    player.resetTrackState();
    player.itemTitle = item.title;

    if (info != null) {
      player.title = info.title;
      player.artist = info.artist;
      player.album = info.album;
    } else {
      player.title = "";
      player.artist = "";
      player.album = "";
    }

    // Genre is always cleared because TrackInfo supplies none here.
    player.genre = "";
    player.itemUrl = item.url;

    player.updateDisplay();
    player.hasInfo = true;
    player.hideLoading();
    player.showDialog(2);
  }
}
