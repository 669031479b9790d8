/*
 * Handles a finished track info lookup for one item by closing dialog 3, stopping the lookup, and
 * filling the activity's info fields from the item and the result. It then refreshes the views,
 * shows interstitial ads and opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003683_4d1f71845a_79fe74c3d2$17
  implements TrackInfoCallback
{
  final AudioplayerActivity player;
  final AudioItem item;

  Audioplayer_1579003683_4d1f71845a_79fe74c3d2$17(AudioplayerActivity player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    player.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(player);
    player.infoTitle = item.title;

    // A null result blanks artist and album so values from an earlier item are not shown.
    if (info != null) {
      player.infoArtist = info.artist;
      player.infoAlbum = info.album;
    } else {
      player.infoArtist = "";
      player.infoAlbum = "";
    }

    // Genre is always blank, whatever the result holds.
    player.infoGenre = "";
    player.infoPath = item.path;

    AudioplayerActivity.updateTrackInfoViews(player);
    player.showingTrackInfo = true;
    AudioplayerActivity.showInterstitialAds(player);
    player.showDialog(2);
  }
}
