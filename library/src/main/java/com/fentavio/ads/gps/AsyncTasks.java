package com.fentavio.ads.gps;

import android.os.AsyncTask;

import com.fentavio.ads.mraid.Background;

/**
 * Runs the SDK's AsyncTasks on its own background executor, one at a time.
 */
public class AsyncTasks {
    @SafeVarargs
    public static <P> void safeExecuteOnExecutor(AsyncTask<P, ?, ?> asyncTask, P... params) {
        // An AsyncTask runs only once, so passing a task that has already been executed throws
        // IllegalStateException.
        asyncTask.executeOnExecutor(Background.getExecutor(), params);
    }
}
