/*
 * Ends a failed track info lookup: it closes dialog 3 and shows a long toast saying that the track
 * info could not be retrieved.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003687_0abc9f9ca2_71b87eba1f$19
    implements Runnable
{
    final AudioplayerActivity this$0;

    Audioplayer_1579003687_0abc9f9ca2_71b87eba1f$19(AudioplayerActivity activity)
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
