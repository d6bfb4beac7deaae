package unnamed;

/**
 * Packet 73: a card that gives one point back to each listed seat in turn (targets, 1-based
 * first..last, target the seat at first); each seat's share can be cancelled on its own.
 * Wire form: source, card, count, then the targets.
 */
public final class AreaHeal extends Packet {
    public byte source;
    public int card;
    public byte target;
    public byte[] targets;
    public int first;
    public int last;

    public AreaHeal(byte[] data, int offset) {
        super(35);
        this.timeout = 1800;
        int p = offset;
        this.source = data[p++];
        this.card = data[p++];
        int count = data[p++];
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

    public final byte[] toBytes() {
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

    /** The current seat's share is done: the next seat is asked about, or all the rest heal. */
    public final void step(GameRoom room) {
        if (this.first < this.last) {
            this.first++;
            this.target = this.targets[this.first - 1];
            if (room.promptResponse(this.source, this.target, (byte) 6, this.card)) {
                return;
            }
            for (int k = this.first; k <= this.last; k++) {
                RequestSlot seat = room.seatViews[this.targets[k - 1]];
                if (seat.sentCount < seat.sizeHint) {
                    seat.sentCount++;
                }
            }
        }
        finish(room);
    }

    public static void finish(GameRoom room) {
        room.actions.popState(35);
        room.nextTurn();
    }
}
