package unnamed;

// STUB-E
public final class RewardPacket extends Packet
{
	RewardPacket()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
