/*
 * Fills the activity's track-info fields with only the item's title and path, leaving the rest
 * blank, after removing dialog 3, stopping the lookup and showing the interstitial; it then
 * refreshes the views and opens dialog 2, matching the null-result path of the track-info
 * callback.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003689_c8c5365caa_ee14f84f9b$18 implements Runnable {
  Audioplayer_1579003689_c8c5365caa_ee14f84f9b$18(final AudioplayerActivity activity,
      final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(activity);
    AudioplayerActivity.showInterstitialAds(activity);
    activity.infoTitle = item.title;
    activity.infoArtist = "";
    activity.infoAlbum = "";
    activity.infoGenre = "";
    activity.infoComment = "";
    activity.infoPath = item.path;
    AudioplayerActivity.updateTrackInfoViews(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }

  final AudioplayerActivity activity;

  final AudioItem item;
}
