package unnamed;

// STUB-E
public final class SkillEvent extends Packet
{
	SkillEvent()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
