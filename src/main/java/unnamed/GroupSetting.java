package unnamed;

// STUB-E
public final class GroupSetting extends Packet
{
	GroupSetting()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
