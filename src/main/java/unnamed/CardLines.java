package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The text of a CardListPanel: the names of the cards a seat shows, in the glyph font, one a line
 * (multiline) or side by side.
 */
final class CardLines
{
	boolean multiline;
	int offsetX, offsetY, lineCount;
	private int[] cards;
	private final BitmapFont font;
	private final int color;

	CardLines(int[] cards, BitmapFont font, int color, int width)
	{
		this.font = font;
		this.color = color;
		setLines(cards);
	}

	final void setLines(int[] cards)
	{
		this.cards = cards;
		// A null list gives no lines, so paintText never reads cards.
		lineCount = cards == null ? 0 : cards.length;
	}

	final void paintText(Graphics g)
	{
		g.setColor(color);
		int x = offsetX + 2;
		for (int i = 0; i < lineCount; i++) {
			int[] name = Battle.catalog[cards[i]].getName();
			if (multiline) {
				font.draw(name, x, offsetY + 2 + i * font.getHeight(), g);
			} else {
				font.draw(name, x, offsetY + 2, g);
				// Side by side, each name starts 4 pixels past the end of the one before.
				x += font.measureWidth(name) + 4;
			}
		}
	}
}
