package com.evtatra.murottalalquran30juz;

/**
 * Shows the info dialog with only the item's title and path. Artist, album, genre and
 * comment are left empty.
 */
final class AudioPlayerActivity$18 implements Runnable
{
	final AudioplayerActivity outer;
	final AudioItem item;
	AudioPlayerActivity$18(final AudioplayerActivity outer,
			final AudioItem item){
		this.outer = outer;
		this.item = item;
	}

	
	@Override
	public final void run() {
	    outer.removeDialog(3);
	    AudioplayerActivity.stopTrackInfoLookup(outer);
	    AudioplayerActivity.showInterstitialAds(outer);
	    outer.infoTitle = item.title;
	    outer.infoArtist = "";
	    outer.infoAlbum = "";
	    outer.infoGenre = "";
	    outer.infoComment = "";
	    outer.infoPath = item.path;
	    AudioplayerActivity.updateTrackInfoViews(outer);
	    outer.showingTrackInfo = true;
	    // Fields are filled first so the dialog opens with this item's values.
	    outer.showDialog(2);
	}
}
