package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final AudioplayerActivity player;

    TrackInfoErrorRunnable (AudioplayerActivity activity) {
        player = activity;
    }

    @Override
    public final void run () {
        player.removeDialog(3);
        // The duration 1 is Toast.LENGTH_LONG; the progress dialog 3 is removed first.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
