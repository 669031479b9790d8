package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003686_ff1d799789_d4747ea719$17 implements TrackInfoCallback {

    final AudioplayerActivity audioPlayer;

    final AudioItem item;


    Audioplayer_1579003686_ff1d799789_d4747ea719$17(AudioplayerActivity audioPlayer, AudioItem item) {
        this.audioPlayer = audioPlayer;
        this.item = item;
    }


    @Override
    public final void onTrackInfo(TrackInfo trackDetails) {
        // Dialog 3 is removed and the lookup stopped before the fields are filled. Title and path
        // always come from the item.
        this.audioPlayer.removeDialog(3);


        AudioplayerActivity.stopTrackInfoLookup(this.audioPlayer);
        this.audioPlayer.infoTitle = this.item.title;
        // Null details leave artist, album and genre empty rather than null.
        if (trackDetails != null) {
            this.audioPlayer.infoArtist = trackDetails.artist;
            this.audioPlayer.infoAlbum = trackDetails.album;
            this.audioPlayer.infoGenre = trackDetails.genre;
        } else {
            this.audioPlayer.infoArtist = "";
            this.audioPlayer.infoAlbum = "";
            this.audioPlayer.infoGenre = "";
        }
        this.audioPlayer.infoComment = "";
        this.audioPlayer.infoPath = this.item.path;
        AudioplayerActivity.updateTrackInfoViews(this.audioPlayer);
        this.audioPlayer.showingTrackInfo = true;
        AudioplayerActivity.showInterstitialAds(this.audioPlayer);


        // Shown only after showingTrackInfo is true and the views are refreshed with the new values.
        this.audioPlayer.showDialog(2);


    }
}
