package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

/**
 * Closes the progress dialog and reports that the track info could not be fetched.
 */
final class Audioplayer_1579003684_19cbc673fd_ce2892350f$19
    implements Runnable
{
    final AudioplayerActivity player;

    Audioplayer_1579003684_19cbc673fd_ce2892350f$19(AudioplayerActivity audioplayer) {
        super();
        player = audioplayer;
    }

    @Override
    public final void run() {
        // The dialog is removed on failure as well, so it does not stay open.
        player.removeDialog(3);
        // 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
