package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003683_2144fbad85_b89f4fefbe$17 implements TrackInfoCallback {
	Audioplayer_1579003683_2144fbad85_b89f4fefbe$17(Audioplayer_1579003683_2144fbad85_b89f4fefbe activity, AudioItem item) {
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		 // Dialog 3 is removed before dialog 2 is shown.
		 outer.removeDialog(3);
		 outer.access$5300(outer);
		 outer.trackTitle = item.title;
		 
		// A null info clears artist, album and genre to empty strings, so no values from the
		// previous track remain.
		if (info != null) {
			outer.trackArtist = info.artist;
			outer.trackAlbum = info.album;
			outer.trackGenre = info.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		
		outer.trackComment = "";
		outer.trackLocation = item.location;
		outer.access$5100(outer);
		// trackInfoReady is set before dialog 2 is shown.
		outer.trackInfoReady = true;
		outer.access$5500(outer);
		outer.showDialog(2);
	}
	final com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe outer;
	final AudioItem item;
}
