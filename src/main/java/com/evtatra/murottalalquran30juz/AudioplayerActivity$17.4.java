package com.evtatra.murottalalquran30juz;

final class AudioplayerActivity$17 implements TrackInfoCallback {
	final AudioplayerActivity activity;
	final AudioItem item;
	
	AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.cancelTrackInfoTask();
		
		activity.tagTitle = item.title;
		if (trackInfo != null) {
			activity.tagArtist = trackInfo.artist;
			activity.tagAlbum = trackInfo.album;
			activity.tagGenre = trackInfo.genre;
		}
		else {
			activity.tagArtist = "";
			activity.tagAlbum = "";
			activity.tagGenre = "";
		}
		activity.tagComment = "";
		activity.tagUri = item.uri;
		activity.processTags();
		activity.trackInfoShown = true;
		activity.removeCurrentNotification();
		activity.showDialog(2);
	}
}
