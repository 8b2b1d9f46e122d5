/*
 * Runs service.performStop on an AsyncTask worker thread while holding service.lock, so it cannot
 * overlap PerformStartTask or the completion step of ChangeToHipriModeTask. Any exception is
 * swallowed.
 */
package unnamed;

import android.os.AsyncTask;

public final class PerformStopTask extends AsyncTask<Void, Void, Void> {
    private PositioningService service;

    public PerformStopTask(PositioningService service) {
        this.service = service;
    }

    private Void runLocked() {
        try {
            synchronized (this.service.lock) {
                this.service.performStop();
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
