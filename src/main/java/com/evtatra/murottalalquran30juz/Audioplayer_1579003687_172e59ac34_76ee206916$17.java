package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_172e59ac34_76ee206916$17
implements TrackInfoCallback {
	final Audioplayer_1579003687_172e59ac34_76ee206916 activity;
	final AudioItem item;

	Audioplayer_1579003687_172e59ac34_76ee206916$17(Audioplayer_1579003687_172e59ac34_76ee206916 audioplayer_1579003687_172e59ac34_76ee206916, AudioItem audioItem) {
		this.activity = audioplayer_1579003687_172e59ac34_76ee206916;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		this.activity.removeDialog(3);
		Audioplayer_1579003687_172e59ac34_76ee206916.access$5300(this.activity);
		this.activity.trackInfoTitle = this.item.title;
		// When trackInfo is null, artist, album and artwork are set to empty strings, so the
		// dialog shows only the item's title and URL.
		if (trackInfo != null) {
			this.activity.trackInfoArtist = trackInfo.artist;
			this.activity.trackInfoAlbum = trackInfo.album;
			this.activity.trackInfoArtwork = trackInfo.artwork;
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoArtwork = "";
		}
		this.activity.trackInfoComment = "";
		this.activity.trackInfoUrl = this.item.url;
		Audioplayer_1579003687_172e59ac34_76ee206916.access$5100(this.activity);
		// The flag is set before showDialog(2), so the dialog is built from the loaded fields.
		this.activity.trackInfoLoaded = true;
		Audioplayer_1579003687_172e59ac34_76ee206916.access$5500(this.activity);
		this.activity.showDialog(2);
	}
}
