/*
 * Closes dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003687_172e59ac34_76ee206916$19
implements Runnable {
	final AudioplayerActivity activity;

	Audioplayer_1579003687_172e59ac34_76ee206916$19(AudioplayerActivity audioplayer_1579003687_172e59ac34_76ee206916) {
		this.activity = audioplayer_1579003687_172e59ac34_76ee206916;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		// The value 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
	}
}
