package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports the failure with a toast, leaving the selected fields unchanged.
 */
final class AudioplayerActivity$19 implements Runnable
{
	final AudioplayerActivity owner;
	
	AudioplayerActivity$19(AudioplayerActivity arg0)
	{
		owner = arg0;
	}

	@Override
	public void run()
	{
		owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
