package com.evtatra.murottalalquran30juz;

final class TrackSourceListener
  implements ItemCallbacks.TrackInfoListener
{
  final Audioplayer_1579003684_6958741413_6ce019bf2b outer;
  final AudioItem item;

  TrackSourceListener(Audioplayer_1579003684_6958741413_6ce019bf2b activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }

  @Override
  public final void onMediaInfo(MediaInfo mediaInfo)
  {
    // Passes the media info on together with the item this listener was created for.
    Audioplayer_1579003684_6958741413_6ce019bf2b.access$3300(outer, item, mediaInfo);
  }

  @Override
  public final void onMessage(String message, int code)
  {
    // Only codes -3 and -1 store the message; other codes are ignored.
    if ((code == -3) || (code == -1))
      outer.errorMessage = message;
  }
}
