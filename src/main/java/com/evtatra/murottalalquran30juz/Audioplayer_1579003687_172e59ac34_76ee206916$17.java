/*
 * Handles a finished track info lookup. It closes dialog 3, stops the lookup, fills the activity's
 * info fields from the AudioItem and the TrackInfo, refreshes the views, shows interstitial ads
 * and then opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_172e59ac34_76ee206916$17
implements TrackInfoCallback {
	final AudioplayerActivity activity;
	final AudioItem item;

	Audioplayer_1579003687_172e59ac34_76ee206916$17(AudioplayerActivity audioplayer_1579003687_172e59ac34_76ee206916, AudioItem audioItem) {
		this.activity = audioplayer_1579003687_172e59ac34_76ee206916;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		AudioplayerActivity.stopTrackInfoLookup(this.activity);
		this.activity.infoTitle = this.item.title;
		// When trackInfo is null, artist, album and genre are set to empty strings, so the
		// dialog shows only the item's title and path.
		if (trackInfo != null) {
			this.activity.infoArtist = trackInfo.artist;
			this.activity.infoAlbum = trackInfo.album;
			this.activity.infoGenre = trackInfo.genre;
		} else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
		}
		// The comment is cleared in both branches, so text left over from an earlier item is never
		// shown.
		this.activity.infoComment = "";
		this.activity.infoPath = this.item.path;
		AudioplayerActivity.updateTrackInfoViews(this.activity);
		// The flag is set before showDialog, so the activity treats the info dialog as open while
		// it builds it.
		this.activity.showingTrackInfo = true;
		AudioplayerActivity.showInterstitialAds(this.activity);
		this.activity.showDialog(2);
	}
}
