package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003689_c8c5365caa_ee14f84f9b$17 implements MusicTracks.TrackInfoCallback {
  Audioplayer_1579003689_c8c5365caa_ee14f84f9b$17(final Audioplayer_1579003689_c8c5365caa_ee14f84f9b activity,
      final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo info) {
    activity.removeDialog(3);
    Audioplayer_1579003689_c8c5365caa_ee14f84f9b.access$5300(activity);
    activity.trackTitle = item.title;
    if (info != null) {
      activity.trackArtist = info.artist;
      activity.trackAlbum = info.album;
      activity.trackGenre = info.genre;
    } else {
      activity.trackArtist = "";
      activity.trackAlbum = "";
      activity.trackGenre = "";
    }
    activity.trackComment = "";
    activity.trackPath = item.path;
    Audioplayer_1579003689_c8c5365caa_ee14f84f9b.access$5100(activity);
    activity.trackInfoRequested = true;
    Audioplayer_1579003689_c8c5365caa_ee14f84f9b.access$5500(activity);
    activity.showDialog(2);
  }

  final Audioplayer_1579003689_c8c5365caa_ee14f84f9b activity;

  final AudioItem item;
}
