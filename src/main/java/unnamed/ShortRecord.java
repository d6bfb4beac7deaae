package unnamed;

// STUB-E
public final class ShortRecord extends Packet
{
	ShortRecord()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
