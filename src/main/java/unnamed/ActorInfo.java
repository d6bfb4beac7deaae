package unnamed;

// STUB-E
public final class ActorInfo extends Packet
{
	ActorInfo()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
