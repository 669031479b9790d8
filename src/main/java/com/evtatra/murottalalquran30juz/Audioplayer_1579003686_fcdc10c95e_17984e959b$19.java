/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info message as a long toast,
 * since 1 is Toast.LENGTH_LONG.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003686_fcdc10c95e_17984e959b$19 implements Runnable
{

    final AudioplayerActivity this$0;

    Audioplayer_1579003686_fcdc10c95e_17984e959b$19(AudioplayerActivity activity)
    {
        this$0 = activity;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
