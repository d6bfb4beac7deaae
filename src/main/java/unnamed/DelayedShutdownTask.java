package unnamed;

/**
 * Closes the Bluetooth session and stops the room after a half-second pause.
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
        if (Battle.session != null) {
            Battle.session.close();
            Battle.session = null;
        }
        Battle.network.stopRoom(true);
    }
}
