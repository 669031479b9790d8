/*
 * Failure path for the track-info lookup: closes dialog 3 and shows a long toast saying the track
 * info could not be obtained.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003687_f6d49caabb_6bd41167a2$19 implements Runnable
{
  final AudioplayerActivity activity;

  Audioplayer_1579003687_f6d49caabb_6bd41167a2$19(AudioplayerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
