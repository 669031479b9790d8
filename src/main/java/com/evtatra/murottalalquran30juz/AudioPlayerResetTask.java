package com.evtatra.murottalalquran30juz;

final class AudioPlayerResetTask
implements Runnable
{

	/**
	 * Same result as AudioPlayerInfoCallback with no track info: only title and description come
	 * from the item.
	 */
	AudioPlayerResetTask(Audioplayer_1579003684_681fd8518e_235ef75cdf audioplayer, AudioItem audioitem)
	{
		audioPlayer = audioplayer;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		audioPlayer.removeDialog(3);
		Audioplayer_1579003684_681fd8518e_235ef75cdf.access$5300(audioPlayer);
		// Runs before the info fields are filled, unlike AudioPlayerInfoCallback, which calls it
		// after infoReady.
		Audioplayer_1579003684_681fd8518e_235ef75cdf.access$5500(audioPlayer);
		audioPlayer.infoTitle = val$item.title;
		audioPlayer.infoArtist = "";
		audioPlayer.infoAlbum = "";
		audioPlayer.infoGenre = "";
		audioPlayer.infoComment = "";
		audioPlayer.infoDescription = val$item.description;
		Audioplayer_1579003684_681fd8518e_235ef75cdf.access$5100(audioPlayer);
		audioPlayer.infoReady = true;
		audioPlayer.showDialog(2);
	}

	final Audioplayer_1579003684_681fd8518e_235ef75cdf audioPlayer;
	final AudioItem val$item;
}
