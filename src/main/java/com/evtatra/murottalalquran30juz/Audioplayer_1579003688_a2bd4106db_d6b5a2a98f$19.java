/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a toast instead of opening the
 * info dialog.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003688_a2bd4106db_d6b5a2a98f$19 implements Runnable {
    final AudioplayerActivity this$0;

    Audioplayer_1579003688_a2bd4106db_d6b5a2a98f$19(final AudioplayerActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
