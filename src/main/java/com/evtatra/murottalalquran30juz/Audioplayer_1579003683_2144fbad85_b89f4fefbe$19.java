/*
 * Runnable for a failed track-info lookup: it removes dialog 3 and shows a long toast saying track
 * info is unavailable.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003683_2144fbad85_b89f4fefbe$19 implements Runnable {
	Audioplayer_1579003683_2144fbad85_b89f4fefbe$19(AudioplayerActivity activity)
	{
		outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
	final com.evtatra.murottalalquran30juz.AudioplayerActivity outer;
}
