package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003687_f6d49caabb_6bd41167a2$16 implements AudioInfoLoader.LoadListener
{
  final AudioplayerActivity activity;
  final AudioItem item;

  Audioplayer_1579003687_f6d49caabb_6bd41167a2$16(AudioplayerActivity paramAudioplayer, AudioItem audioItem)
  {
    this.activity = paramAudioplayer;
    this.item = audioItem;
  }

  @Override
  public final void onLoaded(MediaInfo paramMediaInfo)
  {
    AudioplayerActivity.access$3300(this.activity, this.item, paramMediaInfo);
  }

  @Override
  public final void onError(String reason, int paramInt)
  {
    // Only codes -3 and -1 keep their reason in errorMessage. Any other code leaves the
    // previous message untouched.
    if ((paramInt == -3) || (paramInt == -1))
      this.activity.errorMessage = reason;
  }
}
