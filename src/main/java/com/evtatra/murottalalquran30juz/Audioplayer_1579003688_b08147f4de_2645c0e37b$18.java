/*
 * Closes dialog 3, stops the track-info lookup and opens dialog 2 with only the item's title and
 * path filled in.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003688_b08147f4de_2645c0e37b$18 implements Runnable
{
	final private AudioItem item;

	final private AudioplayerActivity owner;

	Audioplayer_1579003688_b08147f4de_2645c0e37b$18( final AudioplayerActivity owner, final AudioItem item )
	{
		this.owner = owner;
		this.item = item;
	}


	@Override
	public final void run()
	{
		owner.removeDialog( 3 );
		AudioplayerActivity.stopTrackInfoLookup( owner );
		// Unlike the TrackInfoCallback, this shows the ad before the fields are filled.
		AudioplayerActivity.showInterstitialAds( owner );

		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoPath = item.path;
		AudioplayerActivity.updateTrackInfoViews( owner );
		owner.showingTrackInfo = true;
		owner.showDialog( 2 );
	}


}//end final class Audioplayer_1579003688_b08147f4de_2645c0e37b$18
