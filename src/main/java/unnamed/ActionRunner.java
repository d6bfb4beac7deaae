package unnamed;

final class ActionRunner implements Runnable {
    private final BluetoothSearch target;

    ActionRunner(BluetoothSearch target) {
        this.target = target;
    }

    public final void run() {
        this.target.connect();
    }
}
