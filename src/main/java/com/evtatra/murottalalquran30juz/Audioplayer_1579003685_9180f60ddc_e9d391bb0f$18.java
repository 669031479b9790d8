package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003685_9180f60ddc_e9d391bb0f$18
		implements Runnable {
	Audioplayer_1579003685_9180f60ddc_e9d391bb0f$18(Audioplayer_1579003685_9180f60ddc_e9d391bb0f activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.stopLoadingTrackInfo();
		// The ad is shown before the fields are filled here, unlike in the track-info listener.
		activity.show_InterstitialAds();

		activity.trackTitle = this.item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackPath = this.item.path;

		activity.updateTrackInfo();
		activity.trackInfoLoaded = true;
		activity.showDialog(2);
	}

	final Audioplayer_1579003685_9180f60ddc_e9d391bb0f activity;
	final AudioItem item;
}
