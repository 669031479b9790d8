/*
 * Runnable that closes dialog 3 and shows a long toast with unable_to_get_track_info; unlike the
 * other two handlers, it sets no info fields and opens no dialog.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003686_ff1d799789_d4747ea719$19 implements Runnable {

    final AudioplayerActivity audioPlayer;


    Audioplayer_1579003686_ff1d799789_d4747ea719$19(AudioplayerActivity audioPlayer) {
        this.audioPlayer = audioPlayer;
    }


    @Override
    public final void run() {
        this.audioPlayer.removeDialog(3);

        Toast.makeText(this.audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
