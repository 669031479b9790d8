package com.evtatra.murottalalquran30juz;

/**
 * Hands a loaded MediaInfo back to the activity through showMediaInfo, together with the captured
 * item.
 */
final class Audioplayer_1579003686_fcdc10c95e_17984e959b$16 implements AudioInfoLoader.LoadListener
{

    final AudioplayerActivity this$0;
    final AudioItem val$a;

    Audioplayer_1579003686_fcdc10c95e_17984e959b$16(AudioplayerActivity activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onLoaded(MediaInfo mediainfo)
    {
        AudioplayerActivity.showMediaInfo(this$0, val$a, mediainfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 keep their message
        if (i == -3 || i == -1)
        {
            // Other codes leave errorMessage as it was; it is not cleared.
            this$0.errorMessage = s;
        }
    }
}
