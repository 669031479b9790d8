package com.evtatra.murottalalquran30juz;

final class AudioplayerActivity$18 implements Runnable {
	final AudioplayerActivity activity;
	final AudioItem item;

	AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.cancelTrackInfoTask();
		activity.removeCurrentNotification();
		activity.tagTitle = item.title;
		activity.tagArtist = "";
		activity.tagAlbum = "";
		activity.tagGenre = "";
		activity.tagComment = "";
		activity.tagUri = item.uri;
		activity.processTags();
		activity.trackInfoShown = true;
		activity.showDialog(2);
	}
}
