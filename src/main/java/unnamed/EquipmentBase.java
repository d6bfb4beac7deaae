package unnamed;

/**
 * A card that is laid in front of its seat as equipment instead of being played out.
 */
public class EquipmentBase extends Chain
{
	/**
	 * Passes id, level and type to Chain unchanged and adds no state.
	 */
	public EquipmentBase(int id, int level, int type)
	{
		super(id, level, type);
	}
}
