/*
 * Waits half a second and then closes the owning session; if the wait is interrupted, the trace is
 * printed and close still runs.
 */
package unnamed;

final class DelayedCallTask implements Runnable {
    private final BluetoothSession owner;

    DelayedCallTask(BluetoothSession owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.owner.close();
    }
}
