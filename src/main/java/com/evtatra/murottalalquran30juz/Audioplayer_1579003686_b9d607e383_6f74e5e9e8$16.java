/*
 * Passes loaded media info for one audio item to the activity's display method, and on error keeps
 * the message only for codes -3 and -1.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003686_b9d607e383_6f74e5e9e8$16
  implements AudioInfoLoader.LoadListener
{
  final AudioplayerActivity this$0;
  final AudioItem item;
  
  Audioplayer_1579003686_b9d607e383_6f74e5e9e8$16(AudioplayerActivity activity, AudioItem audioItem)
  {
    this$0 = activity;
    item = audioItem;
  }
  
  @Override
  public final void onLoaded(MediaInfo mediaInfo)
  {
    AudioplayerActivity.showMediaInfo(this$0, item, mediaInfo);
  }
  
  @Override
  public final void onError(String message, int code)
  {
    if ((code != -3) && (code != -1)) {
      return;
    }
    this$0.errorMessage = message;
  }
}
