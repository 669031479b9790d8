package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class TrackInfoErrorRunnable
  implements Runnable
{
  final Audioplayer_1579003684_6958741413_6ce019bf2b outer;

  TrackInfoErrorRunnable(Audioplayer_1579003684_6958741413_6ce019bf2b activity)
  {
    outer = activity;
  }

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is dismissed first.
    Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
  }
}
