package com.evtatra.murottalalquran30juz;

final class AudioPlayerResetTask
implements Runnable
{

	/**
	 * Same result as AudioPlayerInfoCallback with no track info: only title and path come
	 * from the item.
	 */
	AudioPlayerResetTask(AudioplayerActivity audioplayer, AudioItem audioitem)
	{
		audioPlayer = audioplayer;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		audioPlayer.removeDialog(3);
		AudioplayerActivity.stopTrackInfoLookup(audioPlayer);
		// Runs before the info fields are filled, unlike AudioPlayerInfoCallback, which calls it
		// after showingTrackInfo.
		AudioplayerActivity.showInterstitialAds(audioPlayer);
		audioPlayer.infoTitle = val$item.title;
		audioPlayer.infoArtist = "";
		audioPlayer.infoAlbum = "";
		audioPlayer.infoGenre = "";
		audioPlayer.infoComment = "";
		audioPlayer.infoPath = val$item.path;
		AudioplayerActivity.updateTrackInfoViews(audioPlayer);
		audioPlayer.showingTrackInfo = true;
		audioPlayer.showDialog(2);
	}

	final AudioplayerActivity audioPlayer;
	final AudioItem val$item;
}
