package unnamed;

/**
 * Packet 74: a card that turns up one card per participant; the participants take one each in
 * turn (picker is the one choosing, pickCount how many have had their turn). Wire form, as the
 * phones' DeployPacket reads and writes it: source, picker, pickCount + 1, count, card, count and
 * the participants, then the number of cards turned up (0 for none), the cards and which are taken.
 */
public final class SharedPick extends Packet {
    public byte source;
    public byte picker;
    public int card;
    public int pickCount;
    public byte[] participants;
    public int[] cards;
    public byte[] taken;

    /** The user's own play (Watchdog): position is the picker's 1-based turn among participants. */
    public SharedPick(byte source, byte picker, byte position, byte count, int card, int[] cards, byte[] participants) {
        super(38);
        this.timeout = 1800;
        this.source = source;
        this.picker = picker;
        // pickCount is 0-based and position is 1-based.
        this.pickCount = position - 1;
        this.card = card;
        this.cards = cards;
        this.participants = participants;
    }

    public SharedPick(byte[] data, int offset) {
        super(38);
        this.timeout = 1800;
        int p = offset;
        this.source = data[p++];
        this.picker = data[p++];
        // The wire carries pickCount + 1.
        this.pickCount = data[p++] - 1;
        // Skips the first of the two count bytes that toBytes writes.
        p++;
        this.card = data[p++];
        int count = data[p++];
        this.participants = new byte[count];
        // Reading stops after the participants; cards and taken are not read here.
        for (int i = 0; i < count; i++) {
            this.participants[i] = data[p++];
        }
    }

    public final byte[] toBytes() {
        int count = this.participants.length;
        // 7 fixed bytes plus one per participant, and two more per participant when cards are set.
        // For example, 4 participants give 7 + 12 = 19 bytes, or 11 without cards.
        this.buffer = new byte[7 + (this.cards == null ? 1 : 3) * count];
        int p = 0;
        this.buffer[p++] = this.source;
        this.buffer[p++] = this.picker;
        this.buffer[p++] = (byte) (this.pickCount + 1);
        this.buffer[p++] = (byte) count;
        this.buffer[p++] = (byte) this.card;
        this.buffer[p++] = (byte) count;
        for (int i = 0; i < count; i++) {
            this.buffer[p++] = this.participants[i];
        }
        // 0 marks no cards; nothing follows it then.
        this.buffer[p++] = (byte) (this.cards == null ? 0 : count);
        for (int i = 0; this.cards != null && i < count; i++) {
            this.buffer[p++] = (byte) this.cards[i];
        }
        for (int i = 0; this.cards != null && i < count; i++) {
            // A null taken sends every card as untaken.
            this.buffer[p++] = this.taken == null ? 0 : this.taken[i];
        }
        return this.buffer;
    }

    /** Asks the picker to take a card; the last card left goes to the picker unasked, as the phones' DeployPacket gives it. */
    public final void execute(GameRoom room) {
        int left = -1, count = 0;
        for (int i = 0; i < this.taken.length; i++) {
            if (this.taken[i] == 0) {
                left = i;
                count++;
            }
        }
        // Exactly one card left: the picker gets it unasked. pickCount jumps to the end so that
        // next closes the round.
        if (count == 1) {
            this.taken[left] = 1;
            room.seatViews[this.picker].addSlot(this.cards[left]);
            this.pickCount = this.participants.length;
            this.next(room);
            return;
        }
        RequestSlot seat = room.seatViews[this.picker];
        if (seat.active) {
            seat.arm(38, this);
        } else {
            room.wakeLoop();
        }
    }

    /** Used when the picker's share stands. */
    public final void step(GameRoom room) {
        this.execute(room);
    }

    /** Used when the picker's share was cancelled: it takes nothing. */
    public final void abort(GameRoom room) {
        // Counting the cancelled picker's turn first keeps next from asking the same seat again.
        this.pickCount++;
        this.next(room);
    }

    /** Moves to the next participant; when all have had their turn the cards left go to the pile. */
    public final void next(GameRoom room) {
        if (this.pickCount < this.participants.length) {
            this.picker = this.participants[this.pickCount];
            // When promptResponse returns false, the picker is asked directly.
            if (!room.promptResponse(this.source, this.picker, (byte) 7, this.card)) {
                this.execute(room);
            }
            return;
        }
        // Untaken cards go back; popState(38) matches the state this packet was made with.
        for (int i = 0; i < this.cards.length; i++) {
            if (this.taken[i] == 0) {
                room.hand.release(this.cards[i]);
            }
        }
        room.actions.popState(38);
        room.nextTurn();
    }
}
