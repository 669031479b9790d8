package com.evtatra.murottalalquran30juz;

/**
 * Concrete implementation of the LoadListener interface so we can handle callbacks when the
 * load of audio file has ended.
 */
final class Audioplayer_1579003684_19cbc673fd_ce2892350f$16
    implements
        AudioInfoLoader.LoadListener
{
    final AudioplayerActivity player;
    final AudioItem item;

    Audioplayer_1579003684_19cbc673fd_ce2892350f$16(AudioplayerActivity audioplayer, AudioItem audioitem) {
        super();
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onLoaded(MediaInfo mediainfo) {
        AudioplayerActivity.showMediaInfo(player, item, mediainfo);
    }

    // Called when loading an audio file fails; the message is kept for error codes -3 and -1
    @Override
    public final void onError(String s, int i) {
        // Any other code leaves errorMessage unchanged, and nothing else is done here.
        if (i == -3 || i == -1)
            player.errorMessage = s;
    }
}
