/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003683_4d1f71845a_79fe74c3d2$19
  implements Runnable
{
  final AudioplayerActivity player;

  Audioplayer_1579003683_4d1f71845a_79fe74c3d2$19(AudioplayerActivity player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
  }
}
