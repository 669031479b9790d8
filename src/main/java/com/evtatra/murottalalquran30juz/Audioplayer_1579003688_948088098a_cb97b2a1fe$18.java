package com.evtatra.murottalalquran30juz;

/**
 * Shows dialog 2 with only the title and url. Every other info field is cleared.
 */
final class Audioplayer_1579003688_948088098a_cb97b2a1fe$18 implements Runnable
	{
	Audioplayer_1579003688_948088098a_cb97b2a1fe$18
			(
			Audioplayer_1579003688_948088098a_cb97b2a1fe paramAudioplayer, 
			AudioItem paramAudioItem
			) 
		{
		this.owner = paramAudioplayer;
		this.audioItem = paramAudioItem;
		}
	
	@Override
	public final void run()
		{
		owner.removeDialog(3);
		
		Audioplayer_1579003688_948088098a_cb97b2a1fe.access$5300(owner);
		
		// Unlike the track-info callback, this call runs before the fields are filled.
		Audioplayer_1579003688_948088098a_cb97b2a1fe.access$5500(owner);
		owner.infoTitle = audioItem.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoUrl = audioItem.url;
		
		Audioplayer_1579003688_948088098a_cb97b2a1fe.access$5100(owner);
		
		owner.trackInfoShown = true;
		
		owner.showDialog(2);
		}
	
	final Audioplayer_1579003688_948088098a_cb97b2a1fe owner;
	final AudioItem audioItem;
	}
