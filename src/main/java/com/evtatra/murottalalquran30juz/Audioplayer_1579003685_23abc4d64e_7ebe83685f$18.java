/*
 * Opens dialog 2 for one item with only the title and path known, clearing the other info fields.
 * Like the lookup callback, it first closes dialog 3 and stops the lookup.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003685_23abc4d64e_7ebe83685f$18 implements Runnable {
	final AudioplayerActivity activity;
	final AudioItem item;
	
	Audioplayer_1579003685_23abc4d64e_7ebe83685f$18(AudioplayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {
		this.activity.removeDialog(3);
		AudioplayerActivity.stopTrackInfoLookup(this.activity);
		AudioplayerActivity.showInterstitialAds(this.activity);
		// Blank strings replace values left from a previous track before the views are updated.
		this.activity.infoTitle = item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoGenre = "";
		this.activity.infoComment = "";
		this.activity.infoPath = item.path;
		AudioplayerActivity.updateTrackInfoViews(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
	
}
