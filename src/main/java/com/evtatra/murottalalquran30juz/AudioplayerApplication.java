/*
 * Stores the application instance in a static field during onCreate and hands it out through
 * getContext, which returns null if called before onCreate has run.
 */
package com.evtatra.murottalalquran30juz;

import android.app.Application;
import android.content.Context;

/**
 * The app itself. It keeps its context for the helpers that have none of their own: NetworkUtils
 * and AudioCacheMap.
 */
public class AudioplayerApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    static Context getContext() {
        return context;
    }
}
