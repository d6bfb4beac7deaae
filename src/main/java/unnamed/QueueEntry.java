package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One slot of BattleScreen's message ring: a hidden-string message shown just above the board
 * from timestamp for duration ms while active.
 */
final class QueueEntry
{
	long timestamp;
	long duration;
	boolean active;
	ItemList label;

	final void load(int[] lines)
	{
		// The label is made once and refilled on later loads, so its wrapping setting is kept.
		if (label == null) {
			label = new ItemList(lines, Battle.font, 0xffffffff, Battle.panelWidth);
			label.wrapping = true;
		} else {
			label.setItems(lines);
		}
		// The shift applies after the subtraction, which centres the label. A 100-pixel label on a
		// 240-pixel screen gets x = 70.
		label.x = GameCanvas.screenWidth - label.width >> 1;
		// The board's top edge, as BattleScreen places it; older messages are moved up from here.
		label.y = (GameCanvas.screenHeight + Battle.panelHeight >> 1) - 100 - MenuBar.menuBarHeight - label.height;
	}

	final void paint(Graphics g)
	{
		if (active)
			label.paint(g);
	}
}
