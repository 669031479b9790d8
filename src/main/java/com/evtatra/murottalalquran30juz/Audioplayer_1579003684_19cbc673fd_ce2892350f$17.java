package com.evtatra.murottalalquran30juz;

/**
 * Concrete implementation of the TrackInfoCallback interface so we can show the
 * information of an audio file once it has been fetched.
 */
final class Audioplayer_1579003684_19cbc673fd_ce2892350f$17
    implements
        TrackInfoCallback
{
    final AudioplayerActivity player;
    final AudioItem val$item;

    Audioplayer_1579003684_19cbc673fd_ce2892350f$17(AudioplayerActivity audioplayer, AudioItem audioitem) {
        super();
        player = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before the fields are filled, showingTrackInfo is set, and dialog 2
        // is shown.
        player.removeDialog(3);
        AudioplayerActivity.stopTrackInfoLookup(player);
        player.infoTitle = val$item.title;
        // A null trackinfo gives empty strings, not nulls, for artist, album and genre.
        if(trackinfo != null)
        {
            player.infoArtist = trackinfo.artist;
            player.infoAlbum = trackinfo.album;
            player.infoGenre = trackinfo.genre;
        } else
        {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }
        // The comment is always empty on this path.
        player.infoComment = "";
        player.infoPath = val$item.path;
        AudioplayerActivity.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        AudioplayerActivity.showInterstitialAds(player);
        player.showDialog(2);
    }
}
