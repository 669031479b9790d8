package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003685_9180f60ddc_e9d391bb0f$17
		implements TrackInfoListener {
	Audioplayer_1579003685_9180f60ddc_e9d391bb0f$17(Audioplayer_1579003685_9180f60ddc_e9d391bb0f activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// The dialog is removed before the fields are filled and dialog 2 is shown.
		activity.removeDialog(3);
		activity.stopLoadingTrackInfo();
		activity.trackTitle = this.item.title;

		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackGenre = trackInfo.genre;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}

		activity.trackComment = "";
		activity.trackPath = this.item.path;
		activity.updateTrackInfo();
		// Set only after updateTrackInfo has used the new fields.
		activity.trackInfoLoaded = true;
		activity.show_InterstitialAds();
		activity.showDialog(2);
	}

	final Audioplayer_1579003685_9180f60ddc_e9d391bb0f activity;
	final AudioItem item;
}
