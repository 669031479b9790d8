package com.evtatra.murottalalquran30juz;

/**
 * Shows the info dialog for an audio item without additional track information.
 */
final class Audioplayer_1579003684_19cbc673fd_ce2892350f$18
    implements Runnable
{
    final Audioplayer_1579003684_19cbc673fd_ce2892350f player;
    final AudioItem item;

    Audioplayer_1579003684_19cbc673fd_ce2892350f$18(Audioplayer_1579003684_19cbc673fd_ce2892350f audioplayer, AudioItem audioitem) {
        super();
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1579003684_19cbc673fd_ce2892350f.access$5300(player);
        Audioplayer_1579003684_19cbc673fd_ce2892350f.access$5500(player);
        // With no track info, artist, album, year and comment are all empty. They are set before
        // infoDialogPending and showDialog(2).
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoComment = "";
        player.infoSource = item.source;
        Audioplayer_1579003684_19cbc673fd_ce2892350f.access$5100(player);
        player.infoDialogPending = true;
        player.showDialog(2);
    }
}
