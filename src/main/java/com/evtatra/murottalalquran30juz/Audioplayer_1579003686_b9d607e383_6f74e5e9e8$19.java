/*
 * Removes dialog 3 from the activity and shows a long toast saying that track info could not be
 * obtained.
 */
package com.evtatra.murottalalquran30juz;

import android.widget.Toast;

final class Audioplayer_1579003686_b9d607e383_6f74e5e9e8$19
  implements Runnable
{
  final AudioplayerActivity this$0;
  
  Audioplayer_1579003686_b9d607e383_6f74e5e9e8$19(AudioplayerActivity activity)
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
