package com.evtatra.murottalalquran30juz;

/**
 * Passes loaded media info for this one audio item back to the owner.
 */
final class Audioplayer_1579003688_948088098a_cb97b2a1fe$16 implements MediaInfoLoader.LoadListener
	{
	Audioplayer_1579003688_948088098a_cb97b2a1fe$16
			(
			Audioplayer_1579003688_948088098a_cb97b2a1fe paramAudioplayer, 
			AudioItem paramAudioItem
			) 
		{
		this.owner = paramAudioplayer;
		this.audioItem = paramAudioItem;
		}
	
	@Override
	public final void onLoaded(MediaInfo mediaInfo)
		{
		Audioplayer_1579003688_948088098a_cb97b2a1fe.access$3300(owner, audioItem, mediaInfo);
		}
	
	@Override
	public final void onMessage(String message, int type)
		{
		// Only types -3 and -1 are kept as the owner's load error message. Other types are
		// dropped.
		if (type == -3 || type == -1)
			owner.loadErrorMessage = message; 
		}
	
	final Audioplayer_1579003688_948088098a_cb97b2a1fe owner;
	final AudioItem audioItem;
	}
