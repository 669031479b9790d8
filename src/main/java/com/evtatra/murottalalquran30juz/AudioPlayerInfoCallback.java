package com.evtatra.murottalalquran30juz;

final class AudioPlayerInfoCallback
implements TrackInfoCallback
{

	/**
	 * Fills the player's info fields for one item and then shows dialog 2.
	 */
	AudioPlayerInfoCallback(Audioplayer_1579003684_681fd8518e_235ef75cdf audioplayer, AudioItem audioitem)
	{
		audioPlayer = audioplayer;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		audioPlayer.removeDialog(3);
		Audioplayer_1579003684_681fd8518e_235ef75cdf.access$5300(audioPlayer);
		audioPlayer.infoTitle = val$item.title;
		// Null track info leaves artist, album and genre as empty strings. Title and description
		// always come from the item.
		if (trackinfo != null)
		{
			audioPlayer.infoArtist = trackinfo.artist;
			audioPlayer.infoAlbum = trackinfo.album;
			audioPlayer.infoGenre = trackinfo.genre;
		} else
		{
			audioPlayer.infoArtist = "";
			audioPlayer.infoAlbum = "";
			audioPlayer.infoGenre = "";
		}
		audioPlayer.infoComment = "";
		audioPlayer.infoDescription = val$item.description;
		Audioplayer_1579003684_681fd8518e_235ef75cdf.access$5100(audioPlayer);
		// Set before showDialog(2), so the dialog sees the info as ready.
		audioPlayer.infoReady = true;
		Audioplayer_1579003684_681fd8518e_235ef75cdf.access$5500(audioPlayer);
		audioPlayer.showDialog(2);
	}

	final Audioplayer_1579003684_681fd8518e_235ef75cdf audioPlayer;
	final AudioItem val$item;
}
