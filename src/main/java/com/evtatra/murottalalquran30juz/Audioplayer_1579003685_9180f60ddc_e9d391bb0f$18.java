package com.evtatra.murottalalquran30juz;

/**
 * Shows the track info dialog using only the item's title and path, with every other field blank.
 * It follows the same steps as the lookup callback, except that the interstitial ad is shown
 * before the fields are set.
 */
final class Audioplayer_1579003685_9180f60ddc_e9d391bb0f$18
		implements Runnable {
	Audioplayer_1579003685_9180f60ddc_e9d391bb0f$18(AudioplayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		AudioplayerActivity.stopTrackInfoLookup(activity);
		AudioplayerActivity.showInterstitialAds(activity);

		activity.infoTitle = this.item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoPath = this.item.path;

		AudioplayerActivity.updateTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final AudioplayerActivity activity;
	final AudioItem item;
}
