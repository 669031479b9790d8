/*
 * Opens the same info dialog as the track info callback, but without a TrackInfo: only the title
 * and path come from the AudioItem, and artist, album, genre and comment are cleared.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_172e59ac34_76ee206916$18
implements Runnable {
	final AudioplayerActivity activity;
	final AudioItem item;

	Audioplayer_1579003687_172e59ac34_76ee206916$18(AudioplayerActivity audioplayer_1579003687_172e59ac34_76ee206916, AudioItem audioItem) {
		this.activity = audioplayer_1579003687_172e59ac34_76ee206916;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		AudioplayerActivity.stopTrackInfoLookup(this.activity);
		// Unlike the callback, ads are shown here before the fields are filled.
		AudioplayerActivity.showInterstitialAds(this.activity);
		this.activity.infoTitle = this.item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoGenre = "";
		this.activity.infoComment = "";
		this.activity.infoPath = this.item.path;
		AudioplayerActivity.updateTrackInfoViews(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
