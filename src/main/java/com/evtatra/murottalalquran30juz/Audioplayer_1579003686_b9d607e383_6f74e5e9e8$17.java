/*
 * Handles a track info lookup result for one audio item. It removes dialog 3, stops the lookup and
 * copies the item's fields and any artist, album and genre into the activity. It then refreshes
 * the views, shows ads and opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003686_b9d607e383_6f74e5e9e8$17
  implements TrackInfoCallback
{
  final AudioplayerActivity this$0;
  final AudioItem item;
  
  Audioplayer_1579003686_b9d607e383_6f74e5e9e8$17(AudioplayerActivity activity, AudioItem audioItem)
  {
    this$0 = activity;
    item = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this$0.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(this$0);
    // Title and path always come from the item, never from the lookup result.
    this$0.infoTitle = item.title;
    // Without track info, artist, album and genre become empty strings, not null. The comment is
    // always cleared.
    if (trackInfo != null)
    {
      this$0.infoArtist = trackInfo.artist;
      this$0.infoAlbum = trackInfo.album;
      this$0.infoGenre = trackInfo.genre;
    }
    else
    {
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoGenre = "";
    }
    this$0.infoComment = "";
    this$0.infoPath = item.path;
    AudioplayerActivity.updateTrackInfoViews(this$0);
    this$0.showingTrackInfo = true;
    AudioplayerActivity.showInterstitialAds(this$0);
    this$0.showDialog(2);
  }
}
