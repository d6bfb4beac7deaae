/*
 * Packet of type 66 that carries type, group, level and an index as four bytes, with a 1800
 * timeout. It is built from fields or parsed from a byte array at off.
 */
package unnamed;

public final class ByteRecord extends Packet {

	public byte type = 0;

	public byte group = -1;

	public byte level = -1;

	public int index;

	public ByteRecord(byte type, int index) {
		super(66);
		this.type = type;
		// The index argument is stored as given.
		this.index = index;
		timeout	  = 1800;
	}

	public ByteRecord(byte[] ip, int off) {
		super(66);
		timeout	  = 1800;
		// A null array leaves type 0, group and level -1, and index 0.
		if (ip != null) {
			int pos = off;
			type = ip[pos++];
			group = ip[pos++];
			level = ip[pos++];
			index = ip[pos];
		}
	}

	public final byte[] toBytes() {
		if (data == null)
			data = new byte[4];
		int pos = 0;
		data[pos++] = type;
		data[pos++] = group;
		data[pos++] = level;
		// index is written as one byte, so 300 becomes 44.
		data[pos]   = (byte) index;
		return data;
	}
}
