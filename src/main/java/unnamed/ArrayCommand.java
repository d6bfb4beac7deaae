package unnamed;

/**
 * The wire part of AreaHeal (packet 73: source, card, count, then the targets); computer seats build
 * it to play the card, the room runs it as AreaHeal.
 */
public class ArrayCommand extends Packet {
    public byte source;
    public int card;
    public byte target;
    public byte[] targets;
    public int first;
    public int last;

    public ArrayCommand(byte[] data, int offset) {
        // Read from the wire the packet is 35. Built by a computer seat it is 14.
        super(35);
        this.timeout = 1800;
        int p = offset;
        this.source = data[p++];
        this.card = data[p++];
        int count = data[p++];
        // A count of 0 or less leaves targets null and first and last at 0, so step finishes at
        // once.
        if (count > 0) {
            this.targets = new byte[count];
            for (int i = 0; i < count; i++) {
                this.targets[i] = data[p++];
            }
            this.first = 1;
            this.last = count;
            this.target = this.targets[0];
        }
    }

    /** The playing seat's order (planner kind 14): the card and the wounded seats it heals, or null. */
    public ArrayCommand(byte source, int card, byte[] targets) {
        super(14);
        this.source = source;
        this.card = card;
        this.targets = targets;
    }

    public final byte[] toBytes() {
        // Null targets go out as count 0.
        int count = this.targets == null ? 0 : this.targets.length;
        this.buffer = new byte[3 + count];
        this.buffer[0] = this.source;
        this.buffer[1] = (byte) this.card;
        this.buffer[2] = (byte) count;
        for (int i = 0; i < count; i++) {
            this.buffer[3 + i] = this.targets[i];
        }
        return this.buffer;
    }
}
