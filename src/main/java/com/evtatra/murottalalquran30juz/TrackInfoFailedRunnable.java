/*
 * Removes dialog 3 and tells the user, with a long toast, that track info could not be obtained.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final AudioplayerActivity outer;

    TrackInfoFailedRunnable(AudioplayerActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
