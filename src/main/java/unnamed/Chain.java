package unnamed;

/**
 * A card of the deck (Battle.catalog): its id, its level, its type (0 skill, 1 weapon, 2 armor,
 * 3 defence horse, 4 attack horse, 5 trick) and the hidden-string tables of its name (ids) and
 * its text (values), which each subclass picks.
 */
public class Chain
{
	public final int id;
	public final int level;
	public final int type;
	public int[] ids;
	public int[] values;

	public Chain(int id, int level, int type)
	{
		this.id = id;
		this.level = level;
		this.type = type;
	}

	public final int[] getName()
	{
		return this.ids;
	}
}
