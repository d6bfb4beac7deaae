package unnamed;

// STUB-E
public final class ResourceState extends Packet
{
	ResourceState()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
