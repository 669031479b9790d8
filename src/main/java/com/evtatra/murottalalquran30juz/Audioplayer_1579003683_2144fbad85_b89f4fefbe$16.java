/*
 * Load listener bound to one activity and AudioItem: a successful load hands the item and its
 * media info to the activity's showMediaInfo, while an error may record its message on the
 * activity.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003683_2144fbad85_b89f4fefbe$16 implements AudioInfoLoader.LoadListener {
	
	Audioplayer_1579003683_2144fbad85_b89f4fefbe$16(AudioplayerActivity activity, AudioItem item)
	{
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(MediaInfo info) {
		outer.showMediaInfo(outer, item, info);
	}
	
	@Override
	public final void onError(String message, int errorType) {
		// Only error types -3 and -1 record the message; any other type leaves errorMessage
		// unchanged.
		if (errorType == -3 || errorType == -1) {
			outer.errorMessage = message;
		}
	}
	
	final com.evtatra.murottalalquran30juz.AudioplayerActivity outer;
	final AudioItem item;
}
