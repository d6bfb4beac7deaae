package unnamed;

/**
 * run performs the work; isDone reports whether the task is finished.
 */
public interface Task
{
	void run();
	
	boolean isDone();
}
