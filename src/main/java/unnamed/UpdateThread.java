/*
 * Singleton background thread that ticks the scheduled widgets about every 50 ms. schedule adds
 * each widget once, starts the thread on first use and wakes it if idle; unschedule removes a
 * widget. Each tick runs under the lock. While AdBanner.instance exists and is enabled, widgets
 * are updated from last to first with the current time and a shared BoundsTracker, which is then
 * reset. With no widgets, the thread goes idle and waits for the next schedule.
 */
package unnamed;

import java.util.Vector;

public final class UpdateThread extends Thread
{
	private final Vector widgets = new Vector();
	private boolean idle = false;
	private static UpdateThread instance;

	private UpdateThread()
	{
	}

	static final UpdateThread getInstance()
	{
		if (instance == null)
		{
			instance = new UpdateThread();
		}
		return instance;
	}

	final void schedule(Widget widget)
	{
		synchronized (this)
		{
			// The start check runs under the same lock as the list, so two callers cannot both
			// start the thread.
			if (!isAlive())
			{
				start();
			}
			// A widget already in the list (by equals) is not added again.
			if (this.widgets.indexOf(widget) < 0)
			{
				this.widgets.addElement(widget);
				if (this.idle)
				{
					this.idle = false;
					notifyAll();
				}
			}
		}
	}

	final void unschedule(Widget widget)
	{
		synchronized (this)
		{
			this.widgets.removeElement(widget);
		}
	}

	public final void run()
	{
		BoundsTracker event = new BoundsTracker();
		int pauseCount = 0;
		long st = 0L;
		Object obj = null;
		while (true)
		{
			try
			{
				while (true)
				{
					Thread.sleep(50L);
					long ct = System.currentTimeMillis();
					synchronized (this)
					{
						if (this.idle)
						{
							// wait releases the lock until schedule calls notifyAll.
							wait();
						}
						if (AdBanner.instance != null && AdBanner.instance.enabled)
						{
							int size;
							if ((size = this.widgets.size()) <= 0)
							{
								this.idle = true;
								continue;
							}
							for (int i = size - 1; i >= 0; --i)
							{
								Widget widget = (Widget) this.widgets.elementAt(i);
								Object object = obj;
								widget.update(ct, event);
							}
							event.reset();
						}
					}
				}
			}
			catch (Throwable throwable)
			{
				// Any Throwable from a tick is printed and the outer loop restarts, so the thread
				// keeps running.
				throwable.printStackTrace();
			}
		}
	}
}
