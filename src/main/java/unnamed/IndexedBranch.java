/*
 * Packet 26 records one seat (opType) playing card arg against a list of target seats held in
 * values. A 1-based cursor (index, with slot = values[index - 1]) walks that list up to count. On
 * the phones, execute pushes state 66, and dispatch and proceed then play each target in turn. On
 * the host, execute(room) and advance(room) run the same walk on a GameRoom, then pop state 66 and
 * move the game on. toBytes and the byte-array constructor write and read an 8-byte header
 * followed by values and then extra.
 */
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

    /**
     * values must hold at least one seat, since values[0] becomes the first slot; extra starts
     * zero-filled at the same length.
     */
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

    /**
     * Decodes the toBytes layout starting at off; a null array leaves the defaults (aux -1, flag
     * 1) and no arrays.
     */
    public IndexedBranch(byte[] b, int off) {
        super(26);
        this.aux = -1;
        this.flag = 1;
        if (b != null) {
            int p = off;
            this.opType = b[p++];
            this.slot = b[p++];
            // arg travels as one signed byte, so only -128..127 survives a round trip.
            this.arg = b[p++];
            this.index = b[p++];
            this.count = b[p++];
            this.aux = b[p++];
            this.flag = b[p++];
            this.mode = b[p++];
            // Both values and extra take count bytes each, hence half the remaining length, e.g.
            // 14 bytes from off 0 leave 6 after the header, allowing count ≤ 3.
            if (this.count < 0 || this.count > (b.length - p) / 2) {
                throw new IllegalArgumentException("invalid count: " + this.count);
            }

            // index is 1-based and must lie in 1..count; when count is 0 it is not checked.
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
        // The buffer is allocated on the first call only and overwritten on later calls.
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

    /** The seats the card goes against, as the seat picked them (none, one or more). */
    public final void setData(byte[] ids) {
        this.values = ids;
        this.extra = new byte[ids.length];
        this.count = (byte) ids.length;
        this.index = 1;
        // -1 marks "no target", which dispatch treats as a seat to skip.
        this.slot = ids.length > 0 ? ids[0] : (byte) -1;
    }

    /**
     * Packet 102 on the phones, as the host plays it: opType spends card arg on the seats in values
     * one by one (state 66); a seat with hero 12 that can turn its share away is asked first.
     */
    public final void execute() {
        ActorUtil.getActor(this.opType).hasCard(this.arg);
        // State 66 stays on the local action queue until proceed pops it after the last target.
        Battle.localPlayer.actionQueue.pushStateWithData(66, this);
        boolean prompted = false;
        for (int i = 0; i < this.values.length; i++) {
            Player target = ActorUtil.getActor(this.values[i]);
            BaseEntity[] reactors;
            // A target with cursor kind 12 is prompted only when filterByDepthGap returns a
            // non-null list; if any target was prompted, dispatch is not started here.
            if (target.cursor.kind == 12 && (reactors = BlockUtil.filterByDepthGap(target, this.opType, Battle.playerArray)) != null) {
                target.broadcastCommand(reactors);
                prompted = true;
            }
        }
        if (!prompted) {
            dispatch();
        }
    }

    /** The card against the current seat, or the next seat if this one is dead or there is none. */
    public final void dispatch() {
        if (this.slot < 0 || ActorUtil.getActor(this.slot).dead) {
            proceed();
        } else {
            // The card id travels as a one-element array with type 10, and this packet's flag is
            // copied onto the action.
            UnitAction cmd = new Scene(this.opType, this.slot, new int[]{this.arg}, (byte) 10, this.mode);
            cmd.flag = this.flag;
            cmd.execute();
        }
    }

    /** The next seat's turn, or, after the last, the playing seat goes on with its turn. */
    public final void proceed() {
        // Example: values {3,5} start at index 1, slot 3; the first proceed moves to index 2, slot
        // 5; the next finds index == count and finishes.
        if (this.index < this.count) {
            ++this.index;
            this.slot = this.values[this.index - 1];
            dispatch();
        } else {
            Battle.localPlayer.actionQueue.popState(66);
            Player player = ActorUtil.getActor(this.opType);
            if (!player.dead) {
                // Unless the acting seat is dead, it gets a 30-second timer, and its action menu
                // is re-enabled only on the phone that owns that seat.
                player.startTimer(30000L);
                if (Battle.localPlayer.ordinal == player.ordinal) {
                    Battle.battleScreen.actionMenu.setActive(true);
                    Battle.battleScreen.actionMenu.setEnabled(true, true, true, false);
                }
            }
        }
    }

    public final void execute(GameRoom room) {
        // Same skip rule as dispatch: a negative slot or a dead seat moves straight on to the next
        // target.
        if (this.slot < 0 || room.seatViews[this.slot].dead) {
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
            // With flag 1, the card at position arg is released from the room's hand.
            if (this.flag == 1) {
                room.hand.release(index);
            }

            room.actions.popState(66);
            RequestSlot s = room.seatViews[seat];
            // A dead acting seat posts a result built from the seat views instead of passing the
            // turn.
            if (s.dead) {
                room.postInternal(Rules.buildResult(s, room.seatViews));
            } else {
                room.nextTurn();
            }
        }

    }
}
