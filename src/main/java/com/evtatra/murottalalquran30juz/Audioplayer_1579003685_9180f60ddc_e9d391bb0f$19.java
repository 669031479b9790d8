package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
final class Audioplayer_1579003685_9180f60ddc_e9d391bb0f$19
		implements Runnable {
	Audioplayer_1579003685_9180f60ddc_e9d391bb0f$19(AudioplayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}

	final AudioplayerActivity activity;
}
