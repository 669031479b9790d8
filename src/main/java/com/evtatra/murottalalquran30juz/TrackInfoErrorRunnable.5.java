package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    TrackInfoErrorRunnable(AudioplayerActivity audioplayer) {
        activity = audioplayer;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final AudioplayerActivity activity;
}
