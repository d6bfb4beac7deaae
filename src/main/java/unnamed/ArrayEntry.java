package unnamed;

/**
 * A trick card (type 5); elementType tells which trick it is.
 */
public final class ArrayEntry extends Chain
{
	public final int elementType;

	public ArrayEntry(int id, int level, int elementType)
	{
		super(id, level, 5);
		this.elementType = elementType;
	}
}
