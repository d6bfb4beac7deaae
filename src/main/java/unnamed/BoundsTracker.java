/*
 * Grows a bounding box over added rectangles. reset starts from inverted extremes, so the first
 * include sets all four edges, and dirty records that include ran since then.
 */
package unnamed;

public final class BoundsTracker {

	int minX;
	int minY;
	int maxX;
	int maxY;
	boolean dirty;

	BoundsTracker() {
		reset();
	}

	final void reset() {
		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		maxY = Integer.MIN_VALUE;
		dirty = false;
	}

	final void include(int x1, int y1, int x2, int y2) {
		if (minX > x1) minX = x1;
		if (minY > y1) minY = y1;
		if (maxX < x2) maxX = x2;
		if (maxY < y2) maxY = y2;
		dirty = true;
	}
}
