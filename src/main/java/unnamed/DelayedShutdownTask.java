package unnamed;

/**
 * Stops the worker and closes the window after a half-second pause.
 */
final class DelayedShutdownTask implements Runnable {
    DelayedShutdownTask(Player p) {}

    public final void run() {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            // An interrupt is only printed; shutdown proceeds anyway.
            InterruptedException ex = e;
            e.printStackTrace();
        }
        if (Battle.worker != null) {
            Battle.worker.stop();
            Battle.worker = null;
        }
        Battle.window.close(true);
    }
}
