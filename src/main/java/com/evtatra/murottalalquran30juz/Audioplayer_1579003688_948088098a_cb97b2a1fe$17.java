/*
 * Fills the activity's track-info fields from a finished lookup and shows dialog 2: it removes
 * dialog 3, stops the lookup, takes title and path from the item and artist, album and genre from
 * the result, then refreshes the views.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003688_948088098a_cb97b2a1fe$17 implements TrackInfoCallback
	{
	Audioplayer_1579003688_948088098a_cb97b2a1fe$17
			(
			AudioplayerActivity activity, 
			AudioItem audioItem
			) 
		{
		this.owner = activity;
		this.audioItem = audioItem;
		}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
		{
		owner.removeDialog(3);
		
		AudioplayerActivity.stopTrackInfoLookup(owner);
		owner.infoTitle = audioItem.title;
		// A null result blanks artist, album and genre, so the dialog still opens with title and
		// path.
		if (trackInfo != null)
			{
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
			}
		else
			{
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
			}
		owner.infoComment = "";
		owner.infoPath = audioItem.path;
		
		AudioplayerActivity.updateTrackInfoViews(owner);
		
		owner.showingTrackInfo = true;
		AudioplayerActivity.showInterstitialAds(owner);
		owner.showDialog(2);
		}
	
	final AudioplayerActivity owner;
	final AudioItem audioItem;
	}
