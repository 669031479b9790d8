/*
 * Runnable that, when run, closes dialog 3 on the held activity and shows a long toast saying
 * track info could not be obtained.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class AudioPlayerErrorTask
implements Runnable
{

	AudioPlayerErrorTask(AudioplayerActivity audioplayer)
	{
		audioPlayer = audioplayer;
	}

	@Override
	public final void run()
	{
		audioPlayer.removeDialog(3);
		Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, 1).show();
	}

	final AudioplayerActivity audioPlayer;
}
