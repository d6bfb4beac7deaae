/*
 * Timer task that requests garbage collection on every run, then, unless MenuBar shows a message,
 * sets the next tip on the current screen. Tips come from pointerTips on touch devices and keyTips
 * otherwise. One index serves both lists, and it advances only when a screen is present.
 */
package unnamed;

import java.util.TimerTask;

/**
 * 提示轮换定时器
 */
final class TipRotationTask extends TimerTask
{
	private int tipIndex = 0;

	public final void run()
	{
		System.gc();

		final GameCanvas gc = GameCanvas.getInstance();

		// 有消息显示时不轮换
		if (MenuBar.currentMessage != null)
		{
			return;
		}

		final Widget3 mb = gc.currentScreen;

		if (mb != null)
		{
			// 轮换显示提示
			String tip = null;

			if (gc.hasPointerEvents())
			{
				tip = Battle.pointerTips[tipIndex];

				++tipIndex;

				// Wraps at the list's own length, so three tips show in the order 0, 1, 2, 0.
				if (tipIndex >= Battle.pointerTips.length)
				{
					tipIndex = 0;
				}
			}
			else
			{
				tip = Battle.keyTips[tipIndex];

				++tipIndex;

				if (tipIndex >= Battle.keyTips.length)
				{
					tipIndex = 0;
				}
			}

			mb.setText(tip);
		}
	}
}
