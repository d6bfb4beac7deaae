package unnamed;

/**
 * A trick card (type 5); elementType tells which trick it is.
 */
public final class ArrayEntry extends Chain
{
	/**
	 * What each trick is worth to a computer seat (Watchdog.scoreCard), by elementType, on the scale
	 * of SkillEffect.costs (kill 3, dodge 8, peach 20), where 4 or less is a card it gives up first:
	 * duel 4, dismantle 5, steal 5, the two group attacks 4, draw two 6, group heal 3, harvest 3,
	 * borrowed weapon 3, negation 8 (kept like a dodge), the two judged cards 5 and 2.
	 */
	public static final int[] costs = { 4, 5, 5, 4, 4, 6, 3, 3, 3, 8, 5, 2 };
	public final int elementType;
	/** elementType under the name Player's trick switch reads through an ArrayEntry (Chain.type stays 5). */
	public final int type;

	/**
	 * Chain's type is always 5 for a trick. The trick itself is elementType, which indexes costs
	 * (12 entries, from 0).
	 */
	public ArrayEntry(int id, int level, int elementType)
	{
		super(id, level, 5);
		this.elementType = elementType;
		this.type = elementType;
	}
}
