package unnamed;

/**
 * The wire part of PairChallenge (packet 110: source, target, mode, sourceCard, targetCard);
 * computer seats build it to start one, the room runs it as PairChallenge.
 */
public class StoreOp extends Packet {
    public byte source;
    public byte target;
    public byte mode;
    public int sourceCard;
    public int targetCard;

    public StoreOp(byte source, byte target) {
        super(86);
        this.source = source;
        this.target = target;
        // -1 means no card chosen yet; it goes on the wire as byte -1.
        this.sourceCard = -1;
        this.targetCard = -1;
        this.timeout = 1800;
    }

    public final byte[] toBytes() {
        // Five bytes in fixed order. The card ids are cut to one byte each.
        this.buffer = new byte[]{this.source, this.target, this.mode, (byte) this.sourceCard, (byte) this.targetCard};
        return this.buffer;
    }
}
