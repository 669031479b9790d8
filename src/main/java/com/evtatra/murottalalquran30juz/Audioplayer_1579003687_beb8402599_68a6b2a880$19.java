/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; no info dialog is
 * opened.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003687_beb8402599_68a6b2a880$19 implements Runnable {
    final AudioplayerActivity outer;

    Audioplayer_1579003687_beb8402599_68a6b2a880$19(AudioplayerActivity audioplayer) {
        outer = audioplayer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
