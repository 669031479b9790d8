/*
 * Load listener for one activity and AudioItem: on success it passes the MediaInfo to
 * AudioplayerActivity.showMediaInfo, and for error codes -3 and -1 it stores the message in
 * errorMessage. Other codes are ignored.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_172e59ac34_76ee206916$16
implements AudioInfoLoader.LoadListener {
	final AudioplayerActivity activity;
	final AudioItem item;

	Audioplayer_1579003687_172e59ac34_76ee206916$16(AudioplayerActivity audioplayer_1579003687_172e59ac34_76ee206916, AudioItem audioItem) {
		this.activity = audioplayer_1579003687_172e59ac34_76ee206916;
		this.item = audioItem;
	}

	@Override
	public final void onLoaded(MediaInfo mediaInfo) {
		AudioplayerActivity.showMediaInfo(this.activity, this.item, mediaInfo);
	}

	@Override
	public final void onError(String string, int n) {
		if (n == -3 || n == -1) {
			this.activity.errorMessage = string;
		}
	}
}
