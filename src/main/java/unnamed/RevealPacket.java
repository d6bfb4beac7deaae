package unnamed;

// STUB-E
public final class RevealPacket extends Packet
{
	RevealPacket()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
