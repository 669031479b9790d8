package com.evtatra.murottalalquran30juz;

/**
 * Handles a finished track info lookup by removing dialog 3, stopping the lookup, filling the
 * activity's info fields from the item and the returned info, refreshing the views, showing an
 * interstitial ad and then showing dialog 2.
 */
final class Audioplayer_1579003685_9180f60ddc_e9d391bb0f$17
		implements TrackInfoCallback {
	Audioplayer_1579003685_9180f60ddc_e9d391bb0f$17(AudioplayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		AudioplayerActivity.stopTrackInfoLookup(activity);
		activity.infoTitle = this.item.title;

		// A null result clears artist, album and genre so values from an earlier track are not
		// shown.
		if (trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoGenre = trackInfo.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}

		activity.infoComment = "";
		activity.infoPath = this.item.path;
		AudioplayerActivity.updateTrackInfoViews(activity);
		// Set only after updateTrackInfoViews has used the new fields.
		activity.showingTrackInfo = true;
		AudioplayerActivity.showInterstitialAds(activity);
		activity.showDialog(2);
	}

	final AudioplayerActivity activity;
	final AudioItem item;
}
