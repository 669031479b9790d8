/*
 * Relays one item's audio info lookup to the activity, passing loaded media info to showMediaInfo.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003688_948088098a_cb97b2a1fe$16 implements AudioInfoLoader.LoadListener
	{
	Audioplayer_1579003688_948088098a_cb97b2a1fe$16
			(
			AudioplayerActivity activity, 
			AudioItem audioItem
			) 
		{
		this.owner = activity;
		this.audioItem = audioItem;
		}
	
	@Override
	public final void onLoaded(MediaInfo mediaInfo)
		{
		AudioplayerActivity.showMediaInfo(owner, audioItem, mediaInfo);
		}
	
	@Override
	public final void onError(String message, int type)
		{
		// Only error types -3 and -1 keep their message; every other type is ignored.
		if (type == -3 || type == -1)
			owner.errorMessage = message; 
		}
	
	final AudioplayerActivity owner;
	final AudioItem audioItem;
	}
