package com.evtatra.murottalalquran30juz;

final class TrackInfoCallbackHandler
  implements TrackInfoCallback
{
  final Audioplayer_1579003684_6958741413_6ce019bf2b outer;
  final AudioItem item;

  TrackInfoCallbackHandler(Audioplayer_1579003684_6958741413_6ce019bf2b activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is dismissed before the info dialog 2 is shown. A null trackInfo leaves artist,
    // album and genre blank.
    outer.removeDialog(3);
    Audioplayer_1579003684_6958741413_6ce019bf2b.access$5300(outer);
    outer.infoTitle = item.title;
    if (trackInfo != null)
    {
      outer.infoArtist = trackInfo.artist;
      outer.infoAlbum = trackInfo.album;
      outer.infoGenre = trackInfo.genre;
    }
    else
    {
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoGenre = "";
    }
    // Always cleared, so text from an earlier track never shows.
    outer.infoExtra = "";
    outer.infoDescription = item.description;
    Audioplayer_1579003684_6958741413_6ce019bf2b.access$5100(outer);
    outer.infoDialogShown = true;
    Audioplayer_1579003684_6958741413_6ce019bf2b.access$5500(outer);
    outer.showDialog(2);
  }
}
