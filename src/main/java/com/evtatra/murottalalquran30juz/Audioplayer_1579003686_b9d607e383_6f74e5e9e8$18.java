package com.evtatra.murottalalquran30juz;

/**
 * Fallback that fills the fields with only the item's title and path. This matches the $17 result
 * when track info is null.
 */
final class Audioplayer_1579003686_b9d607e383_6f74e5e9e8$18
  implements Runnable
{
  final AudioplayerActivity this$0;
  final AudioItem item;
  
  Audioplayer_1579003686_b9d607e383_6f74e5e9e8$18(AudioplayerActivity activity, AudioItem audioItem)
  {
    this$0 = activity;
    item = audioItem;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    AudioplayerActivity.stopTrackInfoLookup(this$0);
    AudioplayerActivity.showInterstitialAds(this$0);
    this$0.infoTitle = item.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoComment = "";
    this$0.infoPath = item.path;
    AudioplayerActivity.updateTrackInfoViews(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
