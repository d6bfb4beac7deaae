/*
 * Vibrates 200 ms and sleeps 300 ms per round. The counter starts at 3 and the loop runs again
 * while it stays at 0 or above after each decrement, so the first run pulses four times. The
 * counter is never reset, so a later run pulses once.
 */
package unnamed;

import javax.microedition.lcdui.Display;

/**
 * 震动任务
 */
final class VibrateTask implements Runnable
{
	private int vibrateCount = 3;

	public final void run()
	{
		do
		{
			Display.getDisplay(Battle.midlet).vibrate(200);

			try
			{
				Thread.sleep(300);
			}
			catch (final InterruptedException e)
			{
				e.printStackTrace();
			}

			--vibrateCount;
		}
		while (vibrateCount >= 0);
	}
}
