/*
 * Handles a finished track-info lookup for one AudioItem: it closes dialog 3, stops the lookup,
 * fills the activity's info fields, refreshes the views and opens dialog 2 after showing an
 * interstitial ad.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003688_b08147f4de_2645c0e37b$17 implements TrackInfoCallback
{
	final private AudioItem item;
	
	final private AudioplayerActivity owner;
	
	Audioplayer_1579003688_b08147f4de_2645c0e37b$17( AudioplayerActivity owner, AudioItem item )
	{
		this.owner = owner;
		this.item = item;
	}


	@Override
	public final void onTrackInfo( TrackInfo trackInfo )
	{
		owner.removeDialog( 3 );
		AudioplayerActivity.stopTrackInfoLookup( owner );
		
		owner.infoTitle = item.title;

		// A null trackInfo still opens the dialog, with artist, album and genre left blank; title
		// and path come from the item either way.
		if( trackInfo != null ){
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
		}
		else{
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoPath = item.path;
		AudioplayerActivity.updateTrackInfoViews( owner );
		owner.showingTrackInfo = true;
		AudioplayerActivity.showInterstitialAds( owner );
		owner.showDialog( 2 );
	}


}//end final class Audioplayer_1579003688_b08147f4de_2645c0e37b$17
