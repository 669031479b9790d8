package com.evtatra.murottalalquran30juz;

final class ShowTrackInfoRunnable
  implements Runnable
{
  ShowTrackInfoRunnable(Audioplayer_Activity outer, AudioItem item)
  {
    this.outer = outer;
    this.audioItem = item;
  }
  
  @Override
public final void run()
  {
	  // This is the same as TrackInfoLoadCallback without track data. Here the dialog is reset
	  // before the fields are set.
	  outer.removeDialog(3);
	  outer.stopTrackInfoLoading();
	  outer.resetTrackInfoDialog();
	  outer.infoTitle = audioItem.title;
	  outer.infoArtist = "";
	  outer.infoAlbum = "";
	  outer.infoGenre = "";
	  outer.infoComment = "";
	  outer.infoDescription = audioItem.description;
	  outer.updateTrackInfoViews();
	  outer.trackInfoDialogShown = true;
	  outer.showDialog(2);
  }
  
  final Audioplayer_Activity outer;
  final AudioItem audioItem;
}
