/*
 * Stand-in for androidx.work.Worker (WorkManager is not served here): what runs doWork() is the
 * caller's part, as WorkManager's would be.
 */
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {
    /**
     * Both arguments are dropped here, unlike the library, which keeps them for
     * getApplicationContext() and the work's parameters.
     */
    public Worker(Context appContext, WorkerParameters params) {
    }

    public abstract Result doWork();
}
