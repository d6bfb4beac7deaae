/*
 * Display state for one slot: it starts visible, unselected and not dirty, with a 44 by 60 box at
 * the origin.
 */
package unnamed;

public final class SlotInfo
{
    public int index;
    public boolean visible;
    public boolean selected;
    public Rectangle bounds;

    public boolean dirty;

    public SlotInfo( final int index ) {
        this.index = index;
        this.visible = true;
        this.bounds = new Rectangle( 0, 0, 44, 60 );
    }
}
