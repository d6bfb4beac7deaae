package unnamed;

// STUB-E
public final class StandInPlaceAction extends Packet
{
	StandInPlaceAction()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
