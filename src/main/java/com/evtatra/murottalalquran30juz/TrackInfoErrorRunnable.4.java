package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1579003688_9ba3da9d72_f4664f5a99 player;

    TrackInfoErrorRunnable(Audioplayer_1579003688_9ba3da9d72_f4664f5a99 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
