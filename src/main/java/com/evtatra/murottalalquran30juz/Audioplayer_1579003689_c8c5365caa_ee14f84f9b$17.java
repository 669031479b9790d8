/*
 * Handles a track-info result for one AudioItem by removing dialog 3, stopping the lookup and
 * filling the activity's info fields: title and path come from the item, artist, album and genre
 * from the result or blank when it is null, and the comment is always cleared. The views are then
 * refreshed, the interstitial shown and dialog 2 opened.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003689_c8c5365caa_ee14f84f9b$17 implements TrackInfoCallback {
  Audioplayer_1579003689_c8c5365caa_ee14f84f9b$17(final AudioplayerActivity activity,
      final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo info) {
    activity.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(activity);
    activity.infoTitle = item.title;
    if (info != null) {
      activity.infoArtist = info.artist;
      activity.infoAlbum = info.album;
      activity.infoGenre = info.genre;
    } else {
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoGenre = "";
    }
    activity.infoComment = "";
    activity.infoPath = item.path;
    AudioplayerActivity.updateTrackInfoViews(activity);
    activity.showingTrackInfo = true;
    AudioplayerActivity.showInterstitialAds(activity);
    activity.showDialog(2);
  }

  final AudioplayerActivity activity;

  final AudioItem item;
}
