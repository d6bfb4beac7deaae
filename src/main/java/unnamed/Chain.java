package unnamed;

/**
 * A card of the deck (Battle.catalog): its suit (tier: 0 and 2 red, 1 and 3 black, as BlockUtil and
 * Watchdog test it), its level (rank), its type (0 skill, 1 weapon, 2 armor, 3 defence horse,
 * 4 attack horse, 5 trick; kind is the same) and the hidden-string tables of its name (ids) and
 * its text (tiles), which each subclass picks.
 */
public class Chain
{
	public final int tier;
	public final int level;
	public final int type;
	public final int kind;
	public int[] ids;
	public int[] tiles;

	public Chain(int tier, int level, int type)
	{
		this.tier = tier;
		this.level = level;
		this.type = type;
		this.kind = type;
	}

	public final int[] getName()
	{
		return this.ids;
	}
}
