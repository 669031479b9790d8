/*
 * Handles a finished track info lookup: closes dialog 3, stops the lookup, fills the activity's
 * info fields from the audio item and the track info, refreshes the views, shows interstitial ads,
 * sets showingTrackInfo and opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class TrackInfoLoadCallback
  implements TrackInfoCallback
{
  TrackInfoLoadCallback(AudioplayerActivity outer, AudioItem item)
  {
    this.outer = outer;
    this.audioItem = item;
  }
  
  @Override
public final void onTrackInfo(TrackInfo trackInfo)
  {
	  outer.removeDialog(3);
	  AudioplayerActivity.stopTrackInfoLookup(outer);
	  // Title and path always come from the audio item; the comment is always cleared.
	  outer.infoTitle = audioItem.title;

    if (trackInfo != null) {
      outer.infoArtist = trackInfo.artist;
      outer.infoAlbum = trackInfo.album;
      outer.infoGenre = trackInfo.genre;
    }
    else {
    	outer.infoArtist = "";
    	outer.infoAlbum = "";
    	outer.infoGenre = "";
    }
    outer.infoComment = "";
    outer.infoPath = audioItem.path;
    
    AudioplayerActivity.updateTrackInfoViews(outer);
    outer.showingTrackInfo = true;
    AudioplayerActivity.showInterstitialAds(outer);
    outer.showDialog(2);
  }
  
  final AudioplayerActivity outer;
  final AudioItem audioItem;
}
