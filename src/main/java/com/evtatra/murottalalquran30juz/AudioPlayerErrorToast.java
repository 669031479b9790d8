/*
 * Runnable that, when run, removes the player activity's dialog 3 and then shows a long toast
 * saying the track info could not be obtained.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class AudioPlayerErrorToast implements Runnable {
    final  AudioplayerActivity player;

    AudioPlayerErrorToast
            (AudioplayerActivity
                     player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }
}
