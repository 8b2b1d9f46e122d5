/*
 * Runs service.performStart on an AsyncTask worker thread while holding service.lock, so it cannot
 * overlap other code synchronized on that lock. Any exception is swallowed, and the pre- and
 * post-execute hooks do nothing.
 */
package unnamed;

import android.os.AsyncTask;

public final class PerformStartTask extends AsyncTask<Void, Void, Void> {
    private PositioningService service;

    public PerformStartTask(PositioningService service) {
        this.service = service;
    }

    private Void runLocked() {
        try {
            synchronized (this.service.lock) {
                this.service.performStart();
            }
        } catch (Exception e) {
        }
        return null;
    }

    protected final void onPreExecute() {
    }

    protected final void onPostExecute(Void result) {
    }

    protected final Void doInBackground(Void... params) {
        return runLocked();
    }
}
