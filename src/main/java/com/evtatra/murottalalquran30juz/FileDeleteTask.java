/*
 * Runs a batch of deletions in doInBackground and hands one combined result to the callback from
 * onPostExecute.
 */
package com.evtatra.murottalalquran30juz;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread, then tells its callback on the main thread whether every
 * file went.
 */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    interface DeleteCallback {
        void onComplete(boolean success);
    }

    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        for (String path : paths) {
            // Every path is still tried after a failure; a single failed delete makes the whole
            // result false, and an empty batch gives true.
            if (!new File(path).delete()) success = false;
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onComplete(success);
    }
}
