package unnamed;

// STUB-E
public final class DefendCommand extends Packet
{
	DefendCommand()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
