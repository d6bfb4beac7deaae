package unnamed;

/**
 * A position within a panel.
 */
public final class Point {
    /**
     * The fields are mutable; callers change x and y in place.
     */
    public int x, y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
