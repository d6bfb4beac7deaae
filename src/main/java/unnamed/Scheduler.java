package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Runs the queued tasks (the seats' turn timers) every 100 ms; a task whose isRunning reports false
 * has finished and leaves the queue.
 */
final class Scheduler extends TimerTask {
    private static final Vector tasks = new Vector();
    private static Timer timer;

    static synchronized void enqueue(Task task) {
        if (!tasks.contains(task)) {
            tasks.addElement(task);
        }
        if (timer == null) {
            timer = new Timer();
            // One Timer, started on the first enqueue, runs every 100 ms and is never cancelled.
            timer.schedule(new Scheduler(), 100L, 100L);
        }
    }

    static synchronized void dequeue(Task task) {
        tasks.removeElement(task);
    }

    public final void run() {
        Task[] queued;
        synchronized (Scheduler.class) {
            // Copied under the class lock, while the tasks run outside it, so a task may enqueue
            // or dequeue itself.
            queued = new Task[tasks.size()];
            tasks.copyInto(queued);
        }
        for (int i = 0; i < queued.length; i++) {
            queued[i].run();
            // Asked after run, so a task that finishes in run leaves on the same tick.
            if (!queued[i].isRunning()) {
                dequeue(queued[i]);
            }
        }
    }
}
