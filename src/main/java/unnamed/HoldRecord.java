package unnamed;

// STUB-E
public final class HoldRecord extends Packet
{
	HoldRecord()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
