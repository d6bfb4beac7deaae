/*
 * Packet built with code 76 holding frame bytes and flags; toBytes returns null.
 */
package unnamed;

public final class StackMapFrame extends Packet {

	public byte kind;
	public byte[] payload;
	public byte[] operands;
	public byte[][] table;

	public byte flags;

	public StackMapFrame() {
		super(76);
		flags = 0;
	}

	public final byte[] toBytes() {
		return null;
	}

}
