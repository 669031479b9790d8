package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003683_2144fbad85_b89f4fefbe$18 implements Runnable {
	Audioplayer_1579003683_2144fbad85_b89f4fefbe$18(AudioplayerActivity activity, AudioItem item)
	{
		outer = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		// This is the fallback when no track info is available: only the title and path come
		// from the item, and the other fields are always empty.
		outer.removeDialog(3);
		outer.stopTrackInfoLookup(outer);
		outer.showInterstitialAds(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoPath = item.path;
		outer.updateTrackInfoViews(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
	final com.evtatra.murottalalquran30juz.AudioplayerActivity outer;
	final AudioItem item;
}
