package unnamed;

/**
 * The update check of the main menu under the name MainMenuScreen starts it by: it runs
 * UpdateCheckTask.
 */
final class UpdateTask implements Runnable {
    private final UpdateCheckTask check;

    UpdateTask(MainMenuScreen parent, boolean doUpdate) {
        check = new UpdateCheckTask(parent, doUpdate);
    }

    public final void run() {
        // The check runs on the calling thread. Its task is built once, in the constructor.
        check.run();
    }
}
