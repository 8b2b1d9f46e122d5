/*
 * Finishes session setup on the main handler's thread. completeSessionInit runs first, and the
 * listener hears onServiceInitialized only if it returns normally; an exception from either call
 * becomes a failure notice.
 */
package unnamed;

final class SessionInitSuccessTask implements Runnable {
    private SessionInitCallback callback;

    SessionInitSuccessTask(SessionInitCallback callback) {
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.callback.service.completeSessionInit();
            this.callback.service.alriRexListener.onServiceInitialized();
        } catch (Exception e) {
            this.callback.service.notifyFailure("Session initialization failed.");
        }
    }
}
