/*
 * Receives the result of loading audio info for one item: on success it passes the item and info
 * to the activity for display, and on failure it stores the message on the activity only for
 * response codes -3 and -1.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003685_9180f60ddc_e9d391bb0f$16
		implements AudioInfoLoader.LoadListener {
	Audioplayer_1579003685_9180f60ddc_e9d391bb0f$16(AudioplayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(MediaInfo fileInfo) {
		AudioplayerActivity.showMediaInfo(activity, this.item, fileInfo);
	}

	@Override
	public final void onError(String msg, int responseCode) {
		if ((responseCode == -3) || (responseCode == -1)) {
			activity.errorMessage = msg;
		}
	}

	final AudioplayerActivity activity;
	final AudioItem item;
}
