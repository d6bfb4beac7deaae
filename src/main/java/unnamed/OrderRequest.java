package unnamed;

// STUB-E
public final class OrderRequest extends Packet
{
	OrderRequest()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
