package unnamed;

/**
 * run performs the work; isRunning reports whether the task still runs (false once it is finished).
 */
public interface Task
{
	void run();
	
	boolean isRunning();
}
