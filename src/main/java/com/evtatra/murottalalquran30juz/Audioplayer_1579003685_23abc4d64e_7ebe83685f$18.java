package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003685_23abc4d64e_7ebe83685f$18 implements Runnable {
	final Audioplayer_1579003685_23abc4d64e_7ebe83685f activity;
	final AudioItem item;
	
	Audioplayer_1579003685_23abc4d64e_7ebe83685f$18(Audioplayer_1579003685_23abc4d64e_7ebe83685f activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {
		this.activity.removeDialog(3);
		Audioplayer_1579003685_23abc4d64e_7ebe83685f.access$5300(this.activity);
		Audioplayer_1579003685_23abc4d64e_7ebe83685f.access$5500(this.activity);
		this.activity.infoTitle = item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoGenre = "";
		this.activity.infoDetails = "";
		this.activity.infoUrl = item.url;
		Audioplayer_1579003685_23abc4d64e_7ebe83685f.access$5100(this.activity);
		// Set before showDialog so dialog 2 reads ready fields.
		this.activity.infoReady = true;
		this.activity.showDialog(2);
	}
	
}
