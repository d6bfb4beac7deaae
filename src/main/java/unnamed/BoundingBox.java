/*
 * Grows the smallest rectangle enclosing every rectangle passed to include; reset puts minimums at
 * Integer.MAX_VALUE and maximums at MIN_VALUE so the first include sets all four outright.
 */
package unnamed;

public final class BoundingBox {
    public int minX;
    public int minY;
    public int maxY;
    public boolean dirty;
    public int maxX;

    public BoundingBox() {
        reset();
    }

    public final void reset() {
        this.minX = Integer.MAX_VALUE;
        this.minY = Integer.MAX_VALUE;
        this.maxX = Integer.MIN_VALUE;
        this.maxY = Integer.MIN_VALUE;
        this.dirty = false;
    }

    /**
     * x1 and y1 can only lower the minimums and x2 and y2 only raise the maximums; dirty marks
     * that something was added.
     */
    public final void include(int x1, int y1, int x2, int y2) {
        if (this.minX > x1) {
            this.minX = x1;
        }
        if (this.minY > y1) {
            this.minY = y1;
        }
        if (this.maxX < x2) {
            this.maxX = x2;
        }
        if (this.maxY < y2) {
            this.maxY = y2;
        }
        this.dirty = true;
    }
}
