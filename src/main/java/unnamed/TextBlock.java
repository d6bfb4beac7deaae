package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBlock {
	private int width;
	private int style;
	private int[] firstLine;
	private int[][] extraLines;
	public int height;
	/**
	 * Shared by every TextBlock; each layout clears it and then copies its lines out into new
	 * arrays.
	 */
	private static final BlockList lineBuilder = new BlockList();

	public TextBlock(int width) {
		this.width = width;
	}

	public final void layout(int style, int[] combinedCodes) {
		this.style = style;
		int firstLineWidth = width - 54, lineWidth = width - 4;

		BitmapFont bitmapFont = Battle.bitmapFont;
		lineBuilder.clear();
		int splitPoint = 1;
		int segmentStart = 0;
		int accumulated = 0;
		// With width 100 and cell size 10 the first line holds up to 46 pixels: codes 0 to 3 fill
		// 40, code 4 makes 50 and splits, so a six-code array ends as lines of 4 and 2 codes.
		int i = 0, len = combinedCodes.length;
		// After a split the same index is measured again as the start of the next line.
		while (i < len) {
			accumulated += bitmapFont.getCellSize();
			if (i == combinedCodes.length - 1) {
				// When the last code overflows, i steps back one, so the line ends two codes early
				// and the last two codes start the next line.
				if (splitPoint == 1 && accumulated > firstLineWidth) {
					i--;
					accumulated = 0;

					int[] segment = new int[i - segmentStart];
					System.arraycopy(combinedCodes, segmentStart, segment, 0, segment.length);
					lineBuilder.add(segment);
					++splitPoint;
					segmentStart = i;
				} else if (accumulated > lineWidth) {
					i--;
					accumulated = 0;

					int[] segment = new int[i - segmentStart];
					System.arraycopy(combinedCodes, segmentStart, segment, 0, segment.length);
					lineBuilder.add(segment);
					++splitPoint;
					segmentStart = i;
				} else {
					int[] segment = new int[len - segmentStart];
					System.arraycopy(combinedCodes, segmentStart, segment, 0, segment.length);
					lineBuilder.add(segment);
					break;
				}
			} else if (splitPoint == 1 && accumulated > firstLineWidth) {
				// If the first line cannot fit even one cell, as with width 60 and cell 10, a
				// multi-code array gets an empty segment as its first line.
				accumulated = 0;

				int[] segment = new int[i - segmentStart];
				System.arraycopy(combinedCodes, segmentStart, segment, 0, segment.length);
				lineBuilder.add(segment);
				++splitPoint;
				segmentStart = i;
			} else if (accumulated > lineWidth) {
				accumulated = 0;

				int[] segment = new int[i - segmentStart];
				System.arraycopy(combinedCodes, segmentStart, segment, 0, segment.length);
				lineBuilder.add(segment);
				++splitPoint;
				segmentStart = i;
			} else {
				++i;
			}
		}

		firstLine = (int[]) lineBuilder.get(0);
		if (lineBuilder.size > 1) {
			extraLines = new int[lineBuilder.size - 1][];
			for (int line = 0; line < extraLines.length; ++line)
				extraLines[line] = (int[]) lineBuilder.get(line + 1);
		} else
			extraLines = null;

		// 16 pixels for the first line, plus the font height and one spacing pixel for each
		// further line.
		height = 16;
		if (extraLines != null)
			height += extraLines.length * (Battle.bitmapFont.getHeight() + 1);
	}

	protected final void paint(Graphics graphics, int x, int y) {
		Battle.drawFrame(style, graphics, x + 2, y);

		if (firstLine != null) {
			// -16777216 is 0xFF000000, opaque black.
			graphics.setColor(-16777216);
			Battle.bitmapFont.draw(firstLine, x + 55, y + 1, graphics);
		}

		if (extraLines != null) {
			graphics.setColor(-16777216);
			int lineHeight = Battle.bitmapFont.getHeight() + 1;
			for (int i = 0; i < extraLines.length; ++i)
				Battle.bitmapFont.draw(extraLines[i], x + 2, y + 16 + i * lineHeight, graphics);
		}
	}
}
