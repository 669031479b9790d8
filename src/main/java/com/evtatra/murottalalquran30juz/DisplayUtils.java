/*
 * Answers two questions from the context's resources: whether the current orientation calls for a
 * new column count, and which width the initial count was set for.
 */
package com.evtatra.murottalalquran30juz;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * What ColumnGridLayoutManager needs to know of the display.
 */
final class DisplayUtils {
    private DisplayUtils() {
    }

    /** Columns follow the width only away from portrait, where the initial count is meant for. */
    static boolean shouldAdjustSpanCount(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    /** The display's width in portrait, in pixels: the width the initial column count is for. */
    static int getReferenceWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The smaller side is the portrait width in either orientation; for example, a 1080 by
        // 1920 display gives 1080 both upright and on its side.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
