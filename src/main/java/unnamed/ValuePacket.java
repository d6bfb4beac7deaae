/*
 * Packet of type 3 carrying a kind byte and a value sent as one byte, with a 1800 timeout.
 */
package unnamed;

public final class ValuePacket extends Packet {

	public byte kind = 0;

	public int value;

	public ValuePacket(byte kind, int value) {
		super(3);
		this.kind  = kind;
		this.value = value;
		timeout	   = 1800;
	}

	public ValuePacket(byte[] ip, int off) {
		super(3);
		timeout	  = 1800;
		int pos = off;
		kind  = ip[pos];
		value = ip[pos+1];
	}

	public final byte[] toBytes() {
		// The array is built only once, so changing kind or value after the first toBytes call
		// leaves the returned bytes unchanged.
		if (data == null) {
			data = new byte[2];
			data[0] = kind;
			data[1] = (byte) value;
		}
		return data;
	}
}
