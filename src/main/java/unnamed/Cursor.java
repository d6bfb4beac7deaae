package unnamed;

/**
 * A page of the help browser (Battle.cursors): its title (levels), shown in the title chain, and
 * its paragraphs (entries). A paragraph is a Cursor too: its tag (id, the skill whose label
 * Battle.drawFrame draws) and its text (values), laid out by ScrollingItemList. CardTable fills them.
 */
public final class Cursor
{
	public int[] levels;
	public Cursor[] entries;
	/**
	 * A paragraph uses only id and values; its levels and entries stay null.
	 */
	public int id;
	public int[] values;
}
