/*
 * Handles a finished track-info lookup: closes dialog 3, stops the lookup, fills the activity's
 * info fields from the result and the item, refreshes the views and shows dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_f6d49caabb_6bd41167a2$17 implements TrackInfoCallback
{
  final AudioplayerActivity activity;
  final AudioItem item;

  Audioplayer_1579003687_f6d49caabb_6bd41167a2$17(AudioplayerActivity activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(this.activity);
    this.activity.infoTitle = this.item.title;
    // A null result still opens dialog 2, with artist, album and genre left blank.
    if (trackInfo != null)
    {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoGenre = trackInfo.genre;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    // The comment field is cleared in every case, whatever the lookup returned.
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.path;
    AudioplayerActivity.updateTrackInfoViews(this.activity);
    // showingTrackInfo is set before showInterstitialAds, so the refreshed views and dialog 2 see the new
    // fields.
    this.activity.showingTrackInfo = true;
    AudioplayerActivity.showInterstitialAds(this.activity);
    this.activity.showDialog(2);
  }
}
