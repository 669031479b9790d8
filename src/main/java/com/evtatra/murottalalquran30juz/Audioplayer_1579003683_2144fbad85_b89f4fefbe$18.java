package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003683_2144fbad85_b89f4fefbe$18 implements Runnable {
	Audioplayer_1579003683_2144fbad85_b89f4fefbe$18(Audioplayer_1579003683_2144fbad85_b89f4fefbe activity, AudioItem item)
	{
		outer = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		// This is the fallback when no track info is available: only the title and location come
		// from the item, and the other fields are always empty.
		outer.removeDialog(3);
		outer.access$5300(outer);
		outer.access$5500(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackLocation = item.location;
		outer.access$5100(outer);
		outer.trackInfoReady = true;
		outer.showDialog(2);
	}
	final com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe outer;
	final AudioItem item;
}
