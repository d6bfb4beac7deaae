package unnamed;

/**
 * One page of the help browser (Battle.cursors): its title, shown in the title chain, and the
 * cards it explains, each drawn beside its text by ScrollingItemList.
 */
public final class Cursor
{
	public int[] levels;
	public Chain[] entries;
}
