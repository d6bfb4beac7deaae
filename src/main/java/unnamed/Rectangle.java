/*
 * A mutable axis-aligned rectangle given by its top-left corner and size, with a point test.
 */
package unnamed;

public final class Rectangle {
    public int x, y, width, height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The right and bottom edges are excluded: with x=10 and width=5, px 10 to 14 match, 15 does
     * not.
     */
    public final boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}
