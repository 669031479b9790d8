/*
 * Runnable that closes dialog 3 and shows a long toast (1 is Toast.LENGTH_LONG) saying track info
 * could not be obtained.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {

    final AudioplayerActivity outer;

    AudioplayerActivity$19(AudioplayerActivity activity) {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
