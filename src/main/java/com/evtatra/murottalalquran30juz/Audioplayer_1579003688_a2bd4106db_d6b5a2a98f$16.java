/*
 * Hands media info loaded for one AudioItem to the activity for display, and keeps an error
 * message on the activity only for some codes.
 */
package com.evtatra.murottalalquran30juz;

final class Audioplayer_1579003688_a2bd4106db_d6b5a2a98f$16 implements AudioInfoLoader.LoadListener {
    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_1579003688_a2bd4106db_d6b5a2a98f$16(final AudioplayerActivity this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onLoaded(final MediaInfo enclosing$mediaInfo) {
        AudioplayerActivity.showMediaInfo(this.this$0, this.val$item, enclosing$mediaInfo);
    }

    @Override
    public final void onError(final String message, final int n) {
        // Only codes -3 and -1 store their message; any other code is dropped.
        if (n == -3 || n == -1) {
            this.this$0.errorMessage = message;
        }
    }
}
