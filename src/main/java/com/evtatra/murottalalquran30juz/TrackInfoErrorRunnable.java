/*
 * Removes dialog 3 on the activity and shows a long toast saying track info could not be obtained.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
  final AudioplayerActivity audioPlayer;

  TrackInfoErrorRunnable(AudioplayerActivity audioPlayer) {
    this.audioPlayer = audioPlayer;
  }

  @Override
  public final void run() {
    audioPlayer.removeDialog(3);

    Toast.makeText(audioPlayer,
            R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
  }
}
