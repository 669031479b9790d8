package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_f6d49caabb_6bd41167a2$16 implements AudioInfoLoader.LoadListener
{
  final AudioplayerActivity activity;
  final AudioItem item;

  Audioplayer_1579003687_f6d49caabb_6bd41167a2$16(AudioplayerActivity activity, AudioItem audioItem)
  {
    this.activity = activity;
    this.item = audioItem;
  }

  @Override
  public final void onLoaded(MediaInfo info)
  {
    AudioplayerActivity.showMediaInfo(this.activity, this.item, info);
  }

  @Override
  public final void onError(String reason, int code)
  {
    // Only codes -3 and -1 keep their reason in errorMessage. Any other code leaves the
    // previous message untouched.
    if ((code == -3) || (code == -1))
      this.activity.errorMessage = reason;
  }
}
