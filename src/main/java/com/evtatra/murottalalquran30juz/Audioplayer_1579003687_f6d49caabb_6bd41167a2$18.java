/*
 * Shows dialog 2 without lookup data: it closes dialog 3, stops the lookup, and fills only title
 * and path from the item, clearing the other info fields.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_f6d49caabb_6bd41167a2$18 implements Runnable
{
  final AudioplayerActivity activity;
  final AudioItem item;

  Audioplayer_1579003687_f6d49caabb_6bd41167a2$18(AudioplayerActivity activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.item = audioItem;
  }

  @Override
  public final void run()
  {
    // Dialog 3 is removed before dialog 2 is shown, as in the lookup callback.
    this.activity.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(this.activity);
    // This refresh runs before showingTrackInfo is set, so it still sees the previous state.
    AudioplayerActivity.showInterstitialAds(this.activity);
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.path;
    AudioplayerActivity.updateTrackInfoViews(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
