package unnamed;

/**
 * A kill as it travels (type 5, UnitAction's wire layout): kind (source seat), target, state,
 * subMode (the weapon's way: 2 ignores armour, 3 twin swords, 4 axe, 6 two cards, 8 bow, 9 ice
 * sword), mode (the hero's way: 4 judges first, 5 hits for two, 6 needs two dodges), flag (1 while
 * the cards are still the source's), timeout marker, count, then one byte per card. Computer seats
 * build it to play; the room runs it as ActionEntry.
 */
public class Action extends Packet {
    public byte kind, target, state, subMode, mode, flag;
    public int[] values;

    public Action(byte kind, byte target, int[] values, byte subMode, byte mode) {
        super(5);
        this.kind = kind;
        this.target = target;
        this.values = values;
        this.state = 1;
        this.subMode = subMode;
        this.mode = mode;
        this.flag = 1;
    }

    public Action(byte[] data, int offset) {
        super(5);
        this.state = 1;
        this.flag = 1;
        if (data != null) {
            this.kind = data[offset++];
            this.target = data[offset++];
            this.state = data[offset++];
            this.subMode = data[offset++];
            this.mode = data[offset++];
            this.flag = data[offset++];
            // The wire keeps only a marker: -1 stays -1, and any other byte becomes 1800.
            this.timeout = data[offset++] == -1 ? -1 : 1800;
            // The count is clamped to the bytes left, so a negative or too large count never reads
            // past the end. With length 10 and offset 8, a count of 5 gives 2 values.
            int len = Math.max(0, Math.min(data[offset++], data.length - offset));
            this.values = new int[len];
            for (int i = 0; i < len; i++) {
                this.values[i] = data[offset++];
            }
        }
    }

    public final byte[] toBytes() {
        // There are 8 header bytes plus one per card, and each card is cut to one byte.
        byte[] out = new byte[8 + this.values.length];
        int p = 0;
        out[p++] = this.kind;
        out[p++] = this.target;
        out[p++] = this.state;
        out[p++] = this.subMode;
        out[p++] = this.mode;
        out[p++] = this.flag;
        out[p++] = this.timeout == -1 ? (byte) -1 : 1;
        out[p++] = (byte) this.values.length;
        for (int i = 0; i < this.values.length; i++) {
            out[p++] = (byte) this.values[i];
        }
        // The bytes are kept in data as well as returned.
        this.data = out;
        return out;
    }
}
