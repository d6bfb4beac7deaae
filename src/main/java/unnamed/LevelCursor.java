/*
 * Lays the rows out once in the constructor, centring each row horizontally and the block
 * vertically; paint draws a marker beside the row at index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical menu of centred text rows; field index holds the highlighted row, moved by keys or by
 * touch.
 */
public final class LevelCursor extends Component {
	private ItemList[] labels;
	// index of the highlighted row
	int index;
	
	public LevelCursor(int[][] text) {
		super(0, 0);
		setVisible(true);
		labels = new ItemList[text.length];
		// Each row takes the font height plus a 2-pixel gap, with no trailing gap: height 12 and
		// three rows give 14*3-2 = 40.
		height = (Battle.font.getHeight() + 2) * text.length - 2;
		width = 0;
		int i = 0;
		for(i = 0; i < labels.length; i++) {
			int w = Battle.font.cardWidth(text[i]);
			if(width < w) {
				width = w;
			}
		}
		width += 5;
		i = (GameCanvas.screenHeight - height) >> 1;
		for(int j = 0; j < labels.length; j++) {
			labels[j] = new ItemList(text[j], Battle.font, 0, 0);
			labels[j].setVisible(true);
			((ItemList)labels[j]).x = (GameCanvas.screenWidth - Battle.font.cardWidth(text[j])) >> 1;
			((ItemList)labels[j]).y = i + (Battle.font.getHeight() + 2) * j;
		}
	}
	
	protected final void paint(Graphics g) {
		g.setColor(0);
		int i = (GameCanvas.screenHeight - height) >> 1;
		for(int j = 0; j < labels.length; j++) {
			labels[j].paint(g);
			if(j == index) {
				// Anchor 10 is VCENTER|RIGHT, so the 8-pixel marker ends at x = (screenWidth -
				// width) >> 1, about 2 pixels left of the widest row, centred on row j.
				g.drawRegion(Battle.icons, 8, 0, 8, 8, 0, (GameCanvas.screenWidth - width) >> 1, i + (Battle.font.getHeight() + 2) * j + (Battle.font.getHeight() >> 1), 10);
			}
		}
	}
	
	public final boolean handleKey(int i, int j, boolean flag) {
		if(flag) {
			switch(j) {
			case 1: 
				// Codes 1 and 6 step up and down, wrapping: with three rows, up from 0 goes to 2.
				index--;
				if(index < 0) {
					index = labels.length - 1;
				}
				break;

			case 6: 
				index++;
				if(index >= labels.length) {
					index = 0;
				}
				break;
			}
		}
		return false;
	}
	
	public final boolean handlePress(int x, int y) {
		boolean touched = false;
		// Where rows overlap the last hit wins; a miss leaves index unchanged.
		for(int i = 0; i < labels.length; i++) {
			if(labels[i].contains(x, y)) {
				this.index = i;
				touched = true;
			}
		}
		return touched;
	}
}
