/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a toast.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003687_41dc4a3b6c_1eecabf36b$19 implements Runnable {
    final AudioplayerActivity activity;

    Audioplayer_1579003687_41dc4a3b6c_1eecabf36b$19(AudioplayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

}
