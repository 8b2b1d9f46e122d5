/*
 * Tells the service's listener that the service has stopped, and discards any exception the
 * listener throws.
 */
package unnamed;

final class StopServiceRunnable implements Runnable {
    private PositioningService service;

    StopServiceRunnable(PositioningService service) {
        this.service = service;
    }

    public final void run() {
        try {
            this.service.alriRexListener.onServiceStopped();
        } catch (Exception e) {
        }
    }
}
