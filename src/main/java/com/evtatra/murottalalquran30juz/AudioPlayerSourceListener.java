package com.evtatra.murottalalquran30juz;

/**
 * Receives the result of loading media info for one AudioItem and passes it back to the player.
 */
final class AudioPlayerSourceListener implements AudioInfoLoader.LoadListener
{
	final AudioplayerActivity audioPlayer;
	final AudioItem val$item;

	AudioPlayerSourceListener(AudioplayerActivity audioplayer, AudioItem audioitem)
	{
		audioPlayer = audioplayer;
		val$item = audioitem;
	}

	@Override
	public final void onLoaded(MediaInfo mediaInfo)
	{
		AudioplayerActivity.showMediaInfo(audioPlayer, val$item, mediaInfo);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only codes -3 and -1 record the message in errorMessage. Other error codes are dropped.
		if (code == -3 || code == -1)
		{
			audioPlayer.errorMessage = message;
		}
	}
}
