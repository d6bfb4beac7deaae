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
	// type under the name the packets test before taking a card as a SkillEffect
	public final int used;
	public int[] ids;
	public int[] tiles;
	/** The text the card lists show (tiles; CardTable sets it once the subclass picked its tables). */
	public int[] values;

	public Chain(int tier, int level, int type)
	{
		this.tier = tier;
		this.level = level;
		this.type = type;
		// kind and used always equal type; being final, no subclass can change them.
		this.kind = type;
		this.used = type;
	}

	public final int[] getName()
	{
		return this.ids;
	}

	/** The name under the form a battle report adds it by. */
	public final int[] toBytes()
	{
		// The same array as getName, not a copy: writing into it changes the name.
		return this.ids;
	}
}
