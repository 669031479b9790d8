/*
 * Closes dialog 3 on the owning activity and shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003688_b08147f4de_2645c0e37b$19 implements Runnable
{
	final private AudioplayerActivity owner;

	Audioplayer_1579003688_b08147f4de_2645c0e37b$19( final AudioplayerActivity owner )
	{
		this.owner = owner;
	}


	@Override
	public final void run()
	{
		owner.removeDialog( 3 );
		Toast.makeText( owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show(); 

	}


}//end final class Audioplayer_1579003688_b08147f4de_2645c0e37b$19
