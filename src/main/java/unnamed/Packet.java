package unnamed;

/**
 * Base of every game packet. Offers: type (the packet's type id, which BoardPanel switches on),
 * timeout (how many ms the board shows it; -1 sets no limit of its own), the byte[] each subclass
 * keeps its last toBytes() result in (under the name its file uses) and the abstract toBytes()
 * that gives the packet's wire layout; each subclass reads that layout back in its (byte[], int)
 * constructor.
 */
public abstract class Packet {
    public int type;
    /**
     * The value stays -1 until a subclass sets a limit; the subclasses here set 1800 in their
     * constructors.
     */
    public int timeout = -1;
    /**
     * A subclass's toBytes assigns one of these and returns it, so the returned array also stays
     * on the packet.
     */
    byte[] buffer;
    byte[] bytes;
    byte[] cache;
    byte[] payload;
    byte[] encoded;
    byte[] data;

    Packet(int type) {
        this.type = type;
    }

    public abstract byte[] toBytes();
}
