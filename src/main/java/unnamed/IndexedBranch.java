package unnamed;

public final class IndexedBranch extends Packet {
    public byte opType;
    public byte slot;
    public int arg;
    private byte index;
    private byte count;
    private byte aux;
    public byte[] values;
    private byte[] extra;
    public byte flag;
    private byte mode;

    public IndexedBranch(byte opType, int arg, byte[] values, byte mode) {
        super(26);
        this.aux = -1;
        this.flag = 1;
        this.opType = opType;
        this.arg = arg;
        this.mode = mode;
        this.slot = values[0];
        this.index = 1;
        this.count = (byte)values.length;
        this.values = values;
        this.extra = new byte[this.values.length];
    }

    public IndexedBranch(byte[] b, int off) {
        super(26);
        this.aux = -1;
        this.flag = 1;
        if (b != null) {
            int p = off;
            this.opType = b[p++];
            this.slot = b[p++];
            this.arg = b[p++];
            this.index = b[p++];
            this.count = b[p++];
            this.aux = b[p++];
            this.flag = b[p++];
            this.mode = b[p++];
            if (this.count < 0 || this.count > (b.length - p) / 2) {
                throw new IllegalArgumentException("invalid count: " + this.count);
            }

            if (this.count > 0 && (this.index < 1 || this.index > this.count)) {
                throw new IllegalArgumentException("invalid index: " + this.index);
            }

            this.values = new byte[this.count];
            this.extra = new byte[this.count];

            for(int i = 0; i < this.count; ++i) {
                this.values[i] = b[p++];
            }

            for(int i = 0; i < this.count; ++i) {
                this.extra[i] = b[p++];
            }

        }
    }

    public final byte[] toBytes() {
        if (this.buffer == null) {
            this.buffer = new byte[8 + this.values.length + this.extra.length];
        }

        // 8-byte header, then the values and the extra bytes
        int p = 0;
        this.buffer[p++] = this.opType;
        this.buffer[p++] = this.slot;
        this.buffer[p++] = (byte)this.arg;
        this.buffer[p++] = this.index;
        this.buffer[p++] = this.count;
        this.buffer[p++] = this.aux;
        this.buffer[p++] = this.flag;
        this.buffer[p++] = this.mode;

        int i;
        for(i = 0; i < this.values.length; ++i) {
            this.buffer[p++] = this.values[i];
        }

        for(i = 0; i < this.extra.length; ++i) {
            this.buffer[p++] = this.extra[i];
        }

        return this.buffer;
    }

    public final void execute(GameRoom room) {
        RequestSlot slot = room.seatViews[this.slot];
        if (slot.dead) {
            this.advance(room);
        } else {
            ActionEntry cmd = new ActionEntry(this.opType, this.slot, new int[]{this.arg}, (byte)10, this.mode);
            cmd.flag = this.flag;
            cmd.perform(room, (Packet3)null);
        }

    }

    public final void advance(GameRoom room) {
        if (this.index < this.count) {
            ++this.index;
            this.slot = this.values[this.index - 1];
            this.execute(room);
        } else {
            byte seat = this.opType;
            int index = this.arg;
            if (this.flag == 1) {
                room.hand.release(index);
            }

            room.actions.popState(66);
            RequestSlot s = room.seatViews[seat];
            if (s.dead) {
                room.postInternal(Rules.buildResult(s, room.seatViews));
            } else {
                room.nextTurn();
            }
        }

    }
}
