package com.evtatra.murottalalquran30juz;

/**
 * Fills the info dialog from the item alone. Artist, album, genre and extra are blanked, and title
 * and description come from the item.
 */
final class StaleTrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1579003684_6958741413_6ce019bf2b outer;
  final AudioItem item;

  StaleTrackInfoRunnable(Audioplayer_1579003684_6958741413_6ce019bf2b activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    Audioplayer_1579003684_6958741413_6ce019bf2b.access$5300(outer);
    Audioplayer_1579003684_6958741413_6ce019bf2b.access$5500(outer);
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoGenre = "";
    outer.infoExtra = "";
    outer.infoDescription = item.description;
    Audioplayer_1579003684_6958741413_6ce019bf2b.access$5100(outer);
    outer.infoDialogShown = true;
    outer.showDialog(2);
  }
}
