/*
 * Fills the activity's track info fields from a lookup result for one item and opens dialog 2. It
 * first closes dialog 3 and stops the lookup.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003685_23abc4d64e_7ebe83685f$17 implements TrackInfoCallback {
	final AudioplayerActivity activity;
	final AudioItem item;
	
	Audioplayer_1579003685_23abc4d64e_7ebe83685f$17(AudioplayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo info) {
		this.activity.removeDialog(3);
		AudioplayerActivity.stopTrackInfoLookup(this.activity);
		this.activity.infoTitle = item.title;
		// A null result still opens the dialog, with artist, album and genre blanked so no values
		// from an earlier track remain.
		if (info != null) {
			this.activity.infoArtist = info.artist;
			this.activity.infoAlbum = info.album;
			this.activity.infoGenre = info.genre;
		} else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
		}
		this.activity.infoComment = "";
		this.activity.infoPath = item.path;
		// The views are refreshed and the flag is set before showDialog, so the dialog opens with
		// this track's values.
		AudioplayerActivity.updateTrackInfoViews(this.activity);
		this.activity.showingTrackInfo = true;
		AudioplayerActivity.showInterstitialAds(this.activity);
		this.activity.showDialog(2);
	}
	
}
