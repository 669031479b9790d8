/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast over the activity.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003688_948088098a_cb97b2a1fe$19 implements Runnable
	{
	Audioplayer_1579003688_948088098a_cb97b2a1fe$19(AudioplayerActivity activity) 
		{ this.owner = activity; }
	
	@Override
	public final void run()
		{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
		}
	
	final AudioplayerActivity owner;
	}
