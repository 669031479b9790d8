/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast with duration 1,
 * Toast.LENGTH_LONG.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003689_c8c5365caa_ee14f84f9b$19 implements Runnable {
  Audioplayer_1579003689_c8c5365caa_ee14f84f9b$19(final AudioplayerActivity activity) {this.activity = activity;}

  @Override
  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }

  final AudioplayerActivity activity;
}
