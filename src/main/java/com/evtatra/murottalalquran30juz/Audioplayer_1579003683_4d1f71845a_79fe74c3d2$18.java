package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003683_4d1f71845a_79fe74c3d2$18
  implements Runnable
{
  final AudioplayerActivity player;
  final AudioItem item;

  Audioplayer_1579003683_4d1f71845a_79fe74c3d2$18(AudioplayerActivity player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // Same steps as the track-info callback with no info: metadata fields are blanked, and the
    // item title and path are kept.
    player.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(player);
    AudioplayerActivity.showInterstitialAds(player);
    player.infoTitle = item.title;
    player.infoArtist = "";
    player.infoAlbum = "";
    player.infoGenre = "";
    player.infoPath = item.path;

    AudioplayerActivity.updateTrackInfoViews(player);
    player.showingTrackInfo = true;
    player.showDialog(2);
  }
}
