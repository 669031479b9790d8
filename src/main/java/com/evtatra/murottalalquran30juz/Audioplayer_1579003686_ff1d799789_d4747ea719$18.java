package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003686_ff1d799789_d4747ea719$18 implements Runnable {

    final Audioplayer_1579003686_ff1d799789_d4747ea719 audioPlayer;

    final AudioItem item;


    Audioplayer_1579003686_ff1d799789_d4747ea719$18(Audioplayer_1579003686_ff1d799789_d4747ea719 audioPlayer, AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }


    @Override
    public final void run() {
        this.audioPlayer.removeDialog(3);


        this.audioPlayer.stopTrackInfoLookup();
        // Unlike the TrackDetails callback, views are refreshed before the fields and hasTrackInfo
        // change, so this refresh sees the previous values.
        this.audioPlayer.refreshPlayerViews();
        this.audioPlayer.infoTitle = this.item.title;
        this.audioPlayer.infoArtist = "";
        this.audioPlayer.infoAlbum = "";
        this.audioPlayer.infoGenre = "";
        this.audioPlayer.infoComment = "";
        this.audioPlayer.infoUrl = this.item.url;
        this.audioPlayer.applyTrackInfo();
        this.audioPlayer.hasTrackInfo = true;
        this.audioPlayer.showDialog(2);
    }
}
