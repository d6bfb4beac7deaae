package unnamed;

// 数据包头部 (两字节的 code 和一字节的 type) 与字段之间的转换
public final class Packet3
{

	public byte[] data;
	/** data under the name the battle screen reads it by (set with it). */
	public byte[] bytes;

	public int code;

	public byte type;

	public int offset;
	
	// 构造函数,从一组数据解析出头部
	public Packet3(byte[] buffer, int offset)
	{
		this.data = buffer;
		this.bytes = buffer;
		// The offset argument is not used; the header is always read from the start of the buffer.
		this.offset = 0;

		// Header is a 2-byte code then a 1-byte type, so offset is 3 once the header has been
		// read.
		this.code = BattleQueue.readInt(this.data, this.offset, 2);
		this.offset += 2;
		
		this.type = this.data[this.offset++];
	}

	// 构造函数,分配指定长度的数据并写入头部
	public Packet3(int code, byte type, int size)
	{
		this.code = code;
		this.type = type;
		this.data = new byte[size];
		this.bytes = this.data;
		this.offset = 0;

		BattleQueue.writeInt(this.code, this.data, this.offset, 2);
		this.offset += 2;
		
		this.data[this.offset++] = this.type;
	}

	// 构造函数,写入头部并在其后附加 buffer
	public Packet3(int code, byte type, byte[] buffer)
	{
		this.code = code;
		this.type = type;

		this.offset = 0;
		// Total length is the 3 header bytes plus the payload, copied in directly after the
		// header.
		this.data = new byte[1 + 2 + buffer.length];
		this.bytes = this.data;
		
		BattleQueue.writeInt(code, this.data, this.offset, 2);
		this.offset += 2;
		
		this.data[this.offset++] = this.type;
		System.arraycopy(buffer, 0, this.data, this.offset, buffer.length);
	}
}
