/*
 * Track-info callback that closes dialog 3 and stops the lookup, copies the item's title and path
 * and the info's artist, album and genre into the activity (empty strings when info is null),
 * refreshes the views, then shows an interstitial and dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003683_2144fbad85_b89f4fefbe$17 implements TrackInfoCallback {
	Audioplayer_1579003683_2144fbad85_b89f4fefbe$17(AudioplayerActivity activity, AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		 outer.removeDialog(3);
		 outer.stopTrackInfoLookup(outer);
		 outer.infoTitle = item.title;
		 
		if (info != null) {
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoGenre = info.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		
		outer.infoComment = "";
		outer.infoPath = item.path;
		outer.updateTrackInfoViews(outer);
		// showingTrackInfo is set before dialog 2 is shown.
		outer.showingTrackInfo = true;
		outer.showInterstitialAds(outer);
		outer.showDialog(2);
	}
	final com.evtatra.murottalalquran30juz.AudioplayerActivity outer;
	final AudioItem item;
}
