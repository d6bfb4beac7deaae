/*
 * A client seat starts its client, waits on the session's monitor until roomName is set, and then
 * starts the server unless the session has closed. A host seat only starts the server unless
 * closed. Any exception is printed and ends the task.
 */
package unnamed;

final class StartupTask implements Runnable {
    private final BluetoothSession owner;

    StartupTask(BluetoothSession outer, BluetoothSession owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            if (!this.owner.isHost) {
                this.owner.client.start();
                synchronized(this.owner) {
                    // Checking inside the synchronized block means a roomName set before this
                    // point skips the wait instead of blocking.
                    if (this.owner.roomName == null) {
                        try {
                            this.owner.wait();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    // Waking without a room name ends the task without starting the server.
                    if (this.owner.roomName == null) {
                        return;
                    }
                }

                if (!this.owner.closed) {
                    this.owner.server.start();
                }
            } else {
                if (!this.owner.closed) {
                    this.owner.server.start();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
