/*
 * Launches PerformStartTask on AsyncTask's shared thread-pool executor, so it does not wait behind
 * serially queued tasks, and keeps the handle in service.startTask; launch errors are swallowed.
 */
package unnamed;

import android.os.AsyncTask;

final class StartBackgroundTaskRunnable implements Runnable {
    private PositioningService service;

    StartBackgroundTaskRunnable(PositioningService service) {
        this.service = service;
    }

    public final void run() {
        try {
            this.service.startTask = new PerformStartTask(this.service).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
        }
    }
}
