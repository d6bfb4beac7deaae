package unnamed;

// STUB-E
public final class TargetRequest extends Packet
{
	TargetRequest()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
