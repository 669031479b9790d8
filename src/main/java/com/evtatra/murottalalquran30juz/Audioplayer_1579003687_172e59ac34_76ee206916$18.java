package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_172e59ac34_76ee206916$18
implements Runnable {
	final Audioplayer_1579003687_172e59ac34_76ee206916 activity;
	final AudioItem item;

	Audioplayer_1579003687_172e59ac34_76ee206916$18(Audioplayer_1579003687_172e59ac34_76ee206916 audioplayer_1579003687_172e59ac34_76ee206916, AudioItem audioItem) {
		this.activity = audioplayer_1579003687_172e59ac34_76ee206916;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Audioplayer_1579003687_172e59ac34_76ee206916.access$5300(this.activity);
		Audioplayer_1579003687_172e59ac34_76ee206916.access$5500(this.activity);
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoArtwork = "";
		this.activity.trackInfoComment = "";
		this.activity.trackInfoUrl = this.item.url;
		Audioplayer_1579003687_172e59ac34_76ee206916.access$5100(this.activity);
		this.activity.trackInfoLoaded = true;
		this.activity.showDialog(2);
	}
}
