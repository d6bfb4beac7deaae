package unnamed;

final class StartupTask implements Runnable {
    private final BluetoothSession owner;

    StartupTask(BluetoothSession outer, BluetoothSession owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            if (!this.owner.isHost) {
                this.owner.connectThread.start();
                synchronized(this.owner) {
                    if (this.owner.connection == null) {
                        try {
                            this.owner.wait();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    if (this.owner.connection == null) {
                        return;
                    }
                }

                if (!this.owner.stopped) {
                    this.owner.workerThread.start();
                }
            } else {
                if (!this.owner.stopped) {
                    this.owner.workerThread.start();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
