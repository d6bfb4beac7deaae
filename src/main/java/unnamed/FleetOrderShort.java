package unnamed;

// STUB-E
public final class FleetOrderShort extends Packet
{
	FleetOrderShort()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
