/*
 * Closes dialog 3 and tells the user the track info could not be obtained.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003685_23abc4d64e_7ebe83685f$19 implements Runnable {
	final AudioplayerActivity activity;
	
	Audioplayer_1579003685_23abc4d64e_7ebe83685f$19(AudioplayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, 1);
		toast.show();
	}
	
}
