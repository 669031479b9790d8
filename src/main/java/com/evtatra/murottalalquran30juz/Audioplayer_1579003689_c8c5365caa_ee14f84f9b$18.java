package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003689_c8c5365caa_ee14f84f9b$18 implements Runnable {
  Audioplayer_1579003689_c8c5365caa_ee14f84f9b$18(final Audioplayer_1579003689_c8c5365caa_ee14f84f9b activity,
      final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    Audioplayer_1579003689_c8c5365caa_ee14f84f9b.access$5300(activity);
    Audioplayer_1579003689_c8c5365caa_ee14f84f9b.access$5500(activity);
    activity.trackTitle = item.title;
    activity.trackArtist = "";
    activity.trackAlbum = "";
    activity.trackGenre = "";
    activity.trackComment = "";
    activity.trackPath = item.path;
    Audioplayer_1579003689_c8c5365caa_ee14f84f9b.access$5100(activity);
    activity.trackInfoRequested = true;
    activity.showDialog(2);
  }

  final Audioplayer_1579003689_c8c5365caa_ee14f84f9b activity;

  final AudioItem item;
}
