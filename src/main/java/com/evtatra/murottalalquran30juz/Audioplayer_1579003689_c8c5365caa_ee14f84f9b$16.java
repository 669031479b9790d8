/*
 * Passes the result of loading media info for one AudioItem back to AudioplayerActivity: a loaded
 * result is shown for that item, and an error keeps its message only when the code is -3 or -1,
 * while other errors are dropped.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003689_c8c5365caa_ee14f84f9b$16 implements AudioInfoLoader.LoadListener {
  Audioplayer_1579003689_c8c5365caa_ee14f84f9b$16(final AudioplayerActivity activity,
      final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onLoaded(final MediaInfo info) {
    AudioplayerActivity.showMediaInfo(activity, item, info);
  }

  @Override
  public final void onError(final String msg, final int errCode) {
    if (errCode == -3 || errCode == -1) {
      activity.errorMessage = msg;
    }
  }

  final AudioplayerActivity activity;

  final AudioItem item;
}
