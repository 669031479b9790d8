/*
 * Receives the result of an AudioInfoLoader load for one AudioItem for an AudioplayerActivity.
 * Loaded media info goes to showMediaInfo along with that item.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003688_b08147f4de_2645c0e37b$16 implements AudioInfoLoader.LoadListener
{
	final private AudioItem item;
	
	final private AudioplayerActivity owner;
	

	Audioplayer_1579003688_b08147f4de_2645c0e37b$16( final AudioplayerActivity owner, final AudioItem item )
	{
		this.owner = owner;
		this.item = item;
	}


	@Override
	public final void onError( final String message, final int loadStatus )
	{
		// The message is kept only for status -3 or -1; any other code leaves errorMessage
		// unchanged.
		if(
			loadStatus == -3 ||
			loadStatus == -1
		)
		{
			owner.errorMessage = message;
		}
	}
	

	@Override
	public final void onLoaded( final MediaInfo mediaInfo )
	{
		AudioplayerActivity.showMediaInfo(
			owner, item, mediaInfo
		);
	}


}//end final class Audioplayer_1579003688_b08147f4de_2645c0e37b$16
