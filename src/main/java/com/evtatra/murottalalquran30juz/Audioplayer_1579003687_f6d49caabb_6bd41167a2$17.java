package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_f6d49caabb_6bd41167a2$17 implements TrackInfoCallback
{
  final AudioplayerActivity activity;
  final AudioItem item;

  Audioplayer_1579003687_f6d49caabb_6bd41167a2$17(AudioplayerActivity paramAudioplayer, AudioItem audioItem)
  {
    this.activity = paramAudioplayer;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    // The progress dialog is closed and the request finished before the fields are filled.
    this.activity.removeDialog(3);
    AudioplayerActivity.access$5300(this.activity);
    this.activity.infoTitle = this.item.title;
    // Null info leaves the artist, album and genre empty rather than stale.
    if (paramTrackInfo != null)
    {
      this.activity.infoArtist = paramTrackInfo.artist;
      this.activity.infoAlbum = paramTrackInfo.album;
      this.activity.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    this.activity.infoComment = "";
    this.activity.infoPath = this.item.path;
    AudioplayerActivity.access$5100(this.activity);
    // showingTrackInfo is set before access$5500, so the refreshed views and dialog 2 see the new
    // fields.
    this.activity.showingTrackInfo = true;
    AudioplayerActivity.access$5500(this.activity);
    this.activity.showDialog(2);
  }
}
