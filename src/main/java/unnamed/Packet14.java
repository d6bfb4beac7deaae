package unnamed;

// STUB-E
public final class Packet14 extends Packet
{
	Packet14()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
