/*
 * Closes dialog 3 and shows the unable_to_get_track_info string in a toast.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class AudioPlayerActivity$19 implements Runnable
{
	final AudioplayerActivity outer;

	AudioPlayerActivity$19(final AudioplayerActivity outer){
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		// The duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
