package com.evtatra.murottalalquran30juz;

/**
 * Fills the info dialog from the item alone. Artist, album, genre and comment are blanked, and title
 * and path come from the item.
 */
final class StaleTrackInfoRunnable
  implements Runnable
{
  final AudioplayerActivity outer;
  final AudioItem item;

  StaleTrackInfoRunnable(AudioplayerActivity activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(outer);
    AudioplayerActivity.showInterstitialAds(outer);
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoGenre = "";
    outer.infoComment = "";
    outer.infoPath = item.path;
    AudioplayerActivity.updateTrackInfoViews(outer);
    outer.showingTrackInfo = true;
    outer.showDialog(2);
  }
}
