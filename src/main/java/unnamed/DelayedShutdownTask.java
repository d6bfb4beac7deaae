package unnamed;

/**
 * Leaves the Bluetooth session as resetSession does (the phone this one joined through is told, so
 * it takes the next phone) and stops the room after a half-second pause.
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
        Player.resetSession();
        Battle.session = null;
        Battle.network.stopRoom(true);
    }
}
