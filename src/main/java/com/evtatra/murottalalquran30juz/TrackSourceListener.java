/*
 * Passes a finished media info load for one item to the activity for display. On error, only codes
 * -3 and -1 store the message in the activity's errorMessage; other codes are ignored.
 */
package com.evtatra.murottalalquran30juz;

final class TrackSourceListener
  implements AudioInfoLoader.LoadListener
{
  final AudioplayerActivity outer;
  final AudioItem item;

  TrackSourceListener(AudioplayerActivity activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }

  @Override
  public final void onLoaded(MediaInfo mediaInfo)
  {
    AudioplayerActivity.showMediaInfo(outer, item, mediaInfo);
  }

  @Override
  public final void onError(String message, int code)
  {
    if ((code == -3) || (code == -1))
      outer.errorMessage = message;
  }
}
