/*
 * Gets the result of a track info lookup for one item and shows it in the activity's info dialog.
 * It removes dialog 3, stops the lookup, takes the title and path from the item and the artist,
 * album and genre from the result, blanks these three when the result is null, then refreshes the
 * views and opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class TrackInfoCallbackHandler
  implements TrackInfoCallback
{
  final AudioplayerActivity outer;
  final AudioItem item;

  TrackInfoCallbackHandler(AudioplayerActivity activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    outer.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(outer);
    outer.infoTitle = item.title;
    if (trackInfo != null)
    {
      outer.infoArtist = trackInfo.artist;
      outer.infoAlbum = trackInfo.album;
      outer.infoGenre = trackInfo.genre;
    }
    else
    {
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoGenre = "";
    }
    outer.infoComment = "";
    outer.infoPath = item.path;
    AudioplayerActivity.updateTrackInfoViews(outer);
    outer.showingTrackInfo = true;
    AudioplayerActivity.showInterstitialAds(outer);
    outer.showDialog(2);
  }
}
