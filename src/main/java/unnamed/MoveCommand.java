package unnamed;

/**
 * Packet type 73.
 *
 * Serialized as 7 bytes: unit index, target index, path value, source id,
 * phase, mode, flag.
 */
public final class MoveCommand extends Packet {

    /** Actor index. */
    public byte unitIndex;

    /** Target slot index. */
    private byte targetIndex;

    /** Card index placed first along the target chain. */
    public int pathValue;

    /** Source id read from the room (-1 = not set). */
    public int sourceId;

    /** Resume phase: 1, 2 or 3. */
    public byte phase;

    /** Action mode: 1=normal, 2=entity type 20. */
    private byte mode;

    /** 1 = remove pathValue from the hand on finish, 2 = keep it. */
    public byte flag;

    /**
     * Constructs the command.
     *
     * @param unitIndex  actor index
     * @param targetIndex   target slot index
     * @param pathValue   card index
     * @param extra  unused
     */
    public MoveCommand(byte unitIndex, byte targetIndex, int pathValue, int extra) {
        super(73);
        this.unitIndex = unitIndex;
        this.targetIndex = targetIndex;
        this.pathValue = pathValue;
        this.sourceId = -1;
        this.phase = 2;
        this.mode = 1;
        this.flag = 1;
        super.timeout = 1800;
    }

    /**
     * Serializes fields to a 7-byte array.
     *
     * @return serialized byte array
     */
    public final byte[] toBytes() {
        // The byte array is reused across calls, so each call overwrites the bytes returned by the
        // previous one.
        if (bytes == null) {
            bytes = new byte[7];
        }
        bytes[0] = unitIndex;
        bytes[1] = targetIndex;
        // Only the low 8 bits of pathValue and sourceId go on the wire; sourceId -1 serializes as
        // 0xFF.
        bytes[2] = (byte) pathValue;
        bytes[3] = (byte) sourceId;
        bytes[4] = phase;
        bytes[5] = mode;
        bytes[6] = flag;
        return bytes;
    }

    /**
     * Reads the source id, sets phase and mode, dispatches the wrapped packet,
     * then either queues a meld for a free slot or resumes directly.
     *
     * @param room the game engine
     */
    public final void execute(GameRoom room) {
        // Phase and mode must be set before toBytes() below, since the dispatched packet carries
        // them.
        sourceId = room.readInt();

        boolean mapped;
        if (mapped = ShuffledTable.isStackable(sourceId)) {
            phase = 1;
        } else {
            phase = 2;
        }

        RequestSlot actor;
        if ((actor = room.seatViews[unitIndex]).cursor.kind == 20) {
            mode = 2;
        }

        BattleActions.relay(room, new Packet3(90, room.msgSeq, toBytes()));

        GameRoom room2 = room;
        MoveCommand move = this;
        byte spawnResult;
        // A free slot defers the resume through the meld queue; only when none is found does the
        // command resume at once.
        if ((spawnResult = ShuffledTable.findFirstCandidate(room2.seatViews)) >= 0) {
            room2.promptCounter(spawnResult, move.unitIndex, move.sourceId, (byte) 2);
        } else {
            move.resume(room2);
        }
    }

    /**
     * Continues the command according to its phase.
     *
     * @param room the game engine
     */
    public final void resume(GameRoom room) {
        switch (this.phase) {
            case 1: {
                RequestSlot actor = room.seatViews[this.unitIndex];
                if (this.mode == 2 && actor.cursor.kind == 20) {
                    new UpgradePacket(this.unitIndex, this.sourceId).apply(room);
                } else if (this.mode == 1) {
                    room.hand.release(this.sourceId);
                }

                actor.chain = null;
                actor.chainId = -1;
                // Each resume in phase 1 costs the actor 3; at or below zero the actor's own
                // action is queued instead of the target follow-up.
                actor.sentCount -= 3;
                if (actor.sentCount <= 0) {
                    room.enqueueAction(this.unitIndex, this.unitIndex);
                } else {
                    boolean ok;
                    // finish only runs here when no follow-up was queued, so a queued selection or
                    // drop leaves the turn open.
                    if (!(ok = this.applyToTarget(room))) {
                        this.finish(room);
                    }
                }
                break;
            }
            case 2: {
                RequestSlot actor = room.seatViews[this.unitIndex];
                if (this.mode == 2 && actor.cursor.kind == 20) {
                    new UpgradePacket(this.unitIndex, this.sourceId).apply(room);
                } else if (this.mode == 1) {
                    room.hand.release(this.sourceId);
                }

                actor.chain = null;
                actor.chainId = -1;
                RequestSlot targetMark = room.seatViews[this.targetIndex];
                int from = this.pathValue, to = 0;
                // Shift the linked cards along the slot chain until an empty link is reached
                do {
                    byte nextIdx = ShuffledTable.nextUnvisited(targetMark, room.seatViews);
                    RequestSlot next = room.seatViews[nextIdx];
                    to = targetMark.chainId;
                    targetMark.chainId = from;
                    targetMark.chain = Battle.catalog[from];
                    from = to;
                    targetMark = next;
                } while (to >= 0);
                // Flag 2 keeps pathValue in the hand, because the chain shift has just placed it
                // on the table.
                this.flag = 2;
                this.finish(room);
                break;
            }
            case 3: {
                RequestSlot actor;
                (actor = room.seatViews[this.unitIndex]).chain = null;
                actor.chainId = -1;
                RequestSlot targetMark = room.seatViews[this.targetIndex];
                int from = this.pathValue, to = 0;
                do {
                    byte nextIdx = ShuffledTable.nextUnvisited(targetMark, room.seatViews);
                    RequestSlot next = room.seatViews[nextIdx];
                    to = targetMark.chainId;
                    targetMark.chainId = from;
                    targetMark.chain = Battle.catalog[from];
                    from = to;
                    targetMark = next;
                } while (to >= 0);
                this.flag = 2;
                this.finish(room);
                break;
            }
        }
    }

    /**
     * Queues a follow-up action depending on the actor's entity type.
     *
     * @param room the game engine
     * @return true if a follow-up action was queued
     */
    public final boolean applyToTarget(GameRoom room) {
        boolean queued = false;
        RequestSlot actor;
        switch ((actor = room.seatViews[this.unitIndex]).cursor.kind) {
            case 15:
                room.promptCards(this.unitIndex, new int[]{this.pathValue});
                queued = true;
                break;
            case 20:
                room.promptCount(this.unitIndex, 3);
                queued = true;
                break;
        }
        return queued;
    }

    /**
     * Finishes the command.
     *
     * @param room the game engine
     */
    public final void finish(GameRoom room) {
        if (this.flag == 1) {
            room.hand.release(this.pathValue);
        }
        room.actions.popState(42);
        room.resolveTurn(false);
    }
}
