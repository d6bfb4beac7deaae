/*
 * Wraps an ActionHandler as a Runnable, so that each run call forwards to the handler's handle
 * method.
 */
package unnamed;

final class ActionRunner implements Runnable {
    private final ActionHandler target;

    ActionRunner(ActionHandler target) {
        this.target = target;
    }

    public final void run() {
        this.target.handle();
    }
}
