/*
 * Runs when track info can't be obtained: it closes dialog 3 and shows a long toast saying the
 * info is unavailable.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003684_e1b27ab74b_f0ef3b0058$19 implements Runnable {
  final AudioplayerActivity this$0;

  Audioplayer_1579003684_e1b27ab74b_f0ef3b0058$19(AudioplayerActivity player) {
    this.this$0 = player;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
