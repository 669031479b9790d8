/*
 * Passes the loaded media info, together with its audio item, to
 * AudioplayerActivity.showMediaInfo.
 */
package com.evtatra.murottalalquran30juz;

final class ItemLoadListener
  implements AudioInfoLoader.LoadListener
{
  ItemLoadListener(AudioplayerActivity outer, AudioItem item)
  {
    this.outer = outer;
    this.audioItem = item;
  }
  
  @Override
public final void onLoaded(MediaInfo mediaInfo)
  {
	  AudioplayerActivity.showMediaInfo(outer, audioItem, mediaInfo);
  }
  
  @Override
public final void onError(String error, int log)
  {
    // Only error codes -3 and -1 store the message on the activity; other codes are ignored.
    if ((log == -3) || (log == -1)) {
      outer.errorMessage = error;
    }
  }
  
  final AudioplayerActivity outer;
  final AudioItem audioItem;
}
