package unnamed;

// 两字节的消息包: type 和 value
public final class CardMessage extends Packet
{
	// type is one byte 8bit
	public byte type;
	
	// value is integer
	public int value;
	
	public CardMessage(byte type, int value)
	{
		super(2);
		
		this.type = type;
		this.value = value;
		
		// set the timeout to 1800
		this.timeout = 1800;
	}
	
	// different constructor ... create from the bytes
	public CardMessage(byte[] buffer, int offset)
	{
		super(2);

		this.timeout = 1800;
		
		this.type            = buffer[offset    ];
		// value is read as a signed byte, so stored bytes above 127 come back negative.
		this.value           = buffer[offset + 1];
	}

	// 只在第一次调用时打包, 之后返回同一个 buffer
	public final byte[] toBytes()
	{
		int offset = 0;

		// The buffer is filled only on the first call, so changes to type or value after that are
		// not sent.
		if (this.buffer == null)
		{
			this.buffer = new byte[2];

			this.buffer[offset++] = this.type;
			this.buffer[offset++] = (byte) this.value;
		}
		return this.buffer;
	}
}
