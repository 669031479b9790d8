/*
 * Fallback that opens the track-info display without lookup data, after removing dialog 3 and
 * stopping the lookup.
 */
package com.evtatra.murottalalquran30juz;

/**
 * Shows dialog 2 with only the title and path. Every other info field is cleared.
 */
final class Audioplayer_1579003688_948088098a_cb97b2a1fe$18 implements Runnable
	{
	Audioplayer_1579003688_948088098a_cb97b2a1fe$18
			(
			AudioplayerActivity activity, 
			AudioItem audioItem
			) 
		{
		this.owner = activity;
		this.audioItem = audioItem;
		}
	
	@Override
	public final void run()
		{
		owner.removeDialog(3);
		
		AudioplayerActivity.stopTrackInfoLookup(owner);
		
		// Unlike the lookup callback, the interstitial is shown here before the fields are filled
		// and the views refreshed.
		AudioplayerActivity.showInterstitialAds(owner);
		owner.infoTitle = audioItem.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoPath = audioItem.path;
		
		AudioplayerActivity.updateTrackInfoViews(owner);
		
		// showingTrackInfo is set before showDialog(2), the same order the lookup callback uses.
		owner.showingTrackInfo = true;
		
		owner.showDialog(2);
		}
	
	final AudioplayerActivity owner;
	final AudioItem audioItem;
	}
