/*
 * Three-byte packet of type, value and a flag for timeout: -1 is sent as -1 and anything else as
 * 1, and reading maps it back to -1 or 1800.
 */
package unnamed;

public final class SettingsPacket extends Packet {
	public byte type;
	public int value;
	
	public SettingsPacket(byte type, int value) {
		super(19);
		this.type = type;
		this.value = value;
		timeout = 1800;
	}
	
	public SettingsPacket(byte data[], int start) {
		super(19);
		timeout = 1800;
		if(data != null) {
			int i = start;
			type = data[i++];
			value = data[i++];
			timeout = data[i] == -1 ? -1 : 1800;
		}
	}
	
	public final byte[] toBytes() {
		if(encoded == null) {
			encoded = new byte[3];
		}
		encoded[0] = type;
		encoded[1] = (byte)value;
		encoded[2] = timeout == -1 ? -1 : (byte)1;
		return encoded;
	}
}
