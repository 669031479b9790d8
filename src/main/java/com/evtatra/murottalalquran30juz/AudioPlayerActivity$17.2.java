/*
 * When track info arrives for an item, this closes dialog 3, stops the lookup, fills the
 * activity's info fields and then shows dialog 2 after the interstitial ad call.
 */
package com.evtatra.murottalalquran30juz;

final class AudioPlayerActivity$17 implements TrackInfoCallback
{
	
	final AudioplayerActivity outer;
	final AudioItem item;
	AudioPlayerActivity$17(
			final AudioplayerActivity outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		outer.removeDialog(3);
	    AudioplayerActivity.stopTrackInfoLookup(outer);
	    outer.infoTitle = item.title;
	    // A null result still opens the dialog, with artist, album and genre left blank.
	    if (info != null)
	    {
	    	outer.infoArtist = info.artist;
	    	outer.infoAlbum = info.album;
	    outer. infoGenre = info.genre;
	    } else {
	    	outer.infoArtist = "";
	    outer. infoAlbum = "";
	    outer. infoGenre = "";
	    }
	    outer.infoComment = "";
	    outer.infoPath = item.path;
	    AudioplayerActivity.updateTrackInfoViews(outer);
	    outer.showingTrackInfo = true;
	   AudioplayerActivity.showInterstitialAds(outer);
	    outer.showDialog(2);
	}
}
