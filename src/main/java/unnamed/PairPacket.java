/*
 * Two-byte packet of type and value; value goes out as its low byte and reads back signed, so 200
 * returns as -56.
 */
package unnamed;

public final class PairPacket extends Packet {
	public byte type;
	public int value;
	
	public PairPacket(byte data[], int start) {
		super(49);
		timeout = 1800;
		if(data != null) {
			int i = start;
			type = data[i++];
			value = data[i];
		}
	}
	
	public final byte[] toBytes() {
		if(encoded == null) {
			encoded = new byte[2];
		}
		encoded[0] = type;
		encoded[1] = (byte)value;
		return encoded;
	}
}
