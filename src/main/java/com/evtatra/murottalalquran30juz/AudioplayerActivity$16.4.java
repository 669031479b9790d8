package com.evtatra.murottalalquran30juz;

/**
 * Feeds loaded media info into the bitrate-dependent UI. On errors, only codes -3 and -1 record
 * the URI in failedUri; other codes are ignored.
 */
final class AudioplayerActivity$16 implements AudioInfoLoader.TrackInfoListener {
	final AudioplayerActivity activity;
	final AudioItem item;
	
	AudioplayerActivity$16(AudioplayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onInfoLoaded(MediaInfo mi) {
		activity.initBitrateDependentUISettings(item, mi);
	}

	@Override
	public final void onLoadError(String uri, int errnum) {
		if (errnum == -3 || errnum == -1) {
			activity.failedUri = uri;
		}
	}
}
