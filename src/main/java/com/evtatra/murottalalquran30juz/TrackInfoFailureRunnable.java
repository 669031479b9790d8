/*
 * Removes the activity's dialog 3, then shows a long toast saying that track info could not be
 * obtained.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class TrackInfoFailureRunnable
  implements Runnable
{
  TrackInfoFailureRunnable(AudioplayerActivity outer)
  {
    this.outer = outer;
  }
  
  @Override
public final void run()
  {
	  outer.removeDialog(3);
	  Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
  }
  
  final AudioplayerActivity outer;
}
