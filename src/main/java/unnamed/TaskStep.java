package unnamed;

// STUB-E
public final class TaskStep extends Packet
{
	TaskStep()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
