/*
 * Receives the result of an audio info load for one item. A success goes to the activity for
 * display, and only two error codes leave a message behind.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003685_23abc4d64e_7ebe83685f$16 implements AudioInfoLoader.LoadListener {
	final AudioplayerActivity activity;
	final AudioItem item;
	
	Audioplayer_1579003685_23abc4d64e_7ebe83685f$16(AudioplayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onLoaded(MediaInfo info) {
		AudioplayerActivity.showMediaInfo(this.activity, item, info);
	}
	
	@Override
	public void onError(String message, int code) {
		// Codes other than -3 and -1 are ignored, so errorMessage keeps its old value.
		if (code == -3 || code == -1) this.activity.errorMessage = message;
	}
	
}
