/*
 * Runnable that closes dialog 3 and stops the track-info lookup, then fills the activity's info
 * fields from the item alone. It leaves artist, album, genre and comment blank, refreshes the
 * views, sets showingTrackInfo and opens dialog 2.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003686_ff1d799789_d4747ea719$18 implements Runnable {

    final AudioplayerActivity audioPlayer;

    final AudioItem item;


    Audioplayer_1579003686_ff1d799789_d4747ea719$18(AudioplayerActivity audioPlayer, AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }


    @Override
    public final void run() {
        this.audioPlayer.removeDialog(3);


        AudioplayerActivity.stopTrackInfoLookup(this.audioPlayer);
        // Unlike the TrackInfo callback, views are refreshed before the fields and showingTrackInfo
        // change, so this refresh sees the previous values.
        AudioplayerActivity.showInterstitialAds(this.audioPlayer);
        this.audioPlayer.infoTitle = this.item.title;
        this.audioPlayer.infoArtist = "";
        this.audioPlayer.infoAlbum = "";
        this.audioPlayer.infoGenre = "";
        this.audioPlayer.infoComment = "";
        this.audioPlayer.infoPath = this.item.path;
        AudioplayerActivity.updateTrackInfoViews(this.audioPlayer);
        this.audioPlayer.showingTrackInfo = true;
        // Opened last, so the dialog sees the fields just set and showingTrackInfo already true.
        this.audioPlayer.showDialog(2);
    }
}
