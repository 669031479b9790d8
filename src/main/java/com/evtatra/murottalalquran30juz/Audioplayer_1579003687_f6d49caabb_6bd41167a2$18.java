package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_f6d49caabb_6bd41167a2$18 implements Runnable
{
  final Audioplayer_1579003687_f6d49caabb_6bd41167a2 activity;
  final AudioItem item;

  Audioplayer_1579003687_f6d49caabb_6bd41167a2$18(Audioplayer_1579003687_f6d49caabb_6bd41167a2 paramAudioplayer, AudioItem paramAudioItem)
  {
    this.activity = paramAudioplayer;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    // Fallback path that shows only the title and path, with the other fields empty.
    this.activity.removeDialog(3);
    Audioplayer_1579003687_f6d49caabb_6bd41167a2.finishTrackInfoRequest(this.activity);
    // This refresh runs before infoReady is set, so it still sees the previous state.
    Audioplayer_1579003687_f6d49caabb_6bd41167a2.refreshViews(this.activity);
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.path;
    Audioplayer_1579003687_f6d49caabb_6bd41167a2.applyTrackInfo(this.activity);
    this.activity.infoReady = true;
    this.activity.showDialog(2);
  }
}
