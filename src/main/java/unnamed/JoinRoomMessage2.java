package unnamed;

// STUB-E
public final class JoinRoomMessage2 extends Packet
{
	JoinRoomMessage2()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
