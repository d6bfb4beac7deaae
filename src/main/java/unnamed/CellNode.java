package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One title in the help browser's title chain: its hidden-string text, followed by an arrow
 * unless it is the last of the chain.
 */
public final class CellNode
{
	public int x, y, width;
	public CellNode next;
	public boolean last;
	private int[] ids;

	public CellNode(int[] ids)
	{
		setItems(ids);
	}

	public final void setItems(int[] ids)
	{
		this.ids = ids;
		// Room for the text, then 12 pixels for the 8-pixel arrow and its margins.
		this.width = Battle.font.cardWidth(ids) + 12;
	}

	public final void paint(Graphics g)
	{
		Battle.font.drawText(ids, x, y, g);
		// The arrow sits 10 pixels in from the right edge; the last title leaves that room blank.
		if (!last)
			g.drawRegion(Battle.icons, 8, 0, 8, 8, 0, x + width - 10, y + 2, Graphics.TOP | Graphics.LEFT);
	}
}
