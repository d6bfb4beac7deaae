package unnamed;

// STUB-E
public final class ChoicePrompt extends Packet
{
	ChoicePrompt()
	{
		super(0);
	}

	public final byte[] toBytes()
	{
		return null;
	}
}
