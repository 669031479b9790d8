package com.evtatra.murottalalquran30juz;

/**
 * Shows the info dialog for an audio item without additional track information.
 */
final class Audioplayer_1579003684_19cbc673fd_ce2892350f$18
    implements Runnable
{
    final AudioplayerActivity player;
    final AudioItem item;

    Audioplayer_1579003684_19cbc673fd_ce2892350f$18(AudioplayerActivity audioplayer, AudioItem audioitem) {
        super();
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(player);
        AudioplayerActivity.showInterstitialAds(player);
        // With no track info, artist, album, genre and comment are all empty. They are set before
        // showingTrackInfo and showDialog(2).
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoPath = item.path;
        AudioplayerActivity.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
