package com.evtatra.murottalalquran30juz;

final class ItemLoadListener
  implements AudioInfoLoader.LoadListener
{
  ItemLoadListener(Audioplayer_Activity outer, AudioItem item)
  {
    this.outer = outer;
    this.audioItem = item;
  }
  
  @Override
public final void onLoaded(MediaInfo mediaInfo)
  {
	  outer.onMediaInfoLoaded(audioItem, mediaInfo);
  }
  
  @Override
public final void onError(String error, int log)
  {
    // Only codes -3 and -1 record the error message; any other code is ignored.
    if ((log == -3) || (log == -1)) {
      outer.loadError = error;
    }
  }
  
  final Audioplayer_Activity outer;
  final AudioItem audioItem;
}
