package com.evtatra.murottalalquran30juz;

/**
 * Passes track info for the item it was created with back to the activity.
 */
final class AudioplayerActivity$16 implements ItemCallbacks.TrackInfoListener
{
	final AudioItem audioItem;
	final AudioplayerActivity owner;
	
	AudioplayerActivity$16(AudioplayerActivity arg0, AudioItem nf)
	{
		owner = arg0;
		audioItem = nf;
	}

	@Override
	public void onItemInfo(TrackInfo info)
	{
		this.owner.onItemInfo(audioItem, info);
	}
	
	@Override
	public void onError(String message, int code)
	{
		// Only codes -3 and -1 record the message; every other code is dropped.
		if ((code == -3) || (code == - 1))
		{
			owner.lastErrorMessage = message;
		}
	}
}
