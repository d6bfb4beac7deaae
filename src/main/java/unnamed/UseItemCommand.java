package unnamed;

/**
 * Packet type 72.
 *
 * Serialized as 5 bytes: unit index, message id, source id, phase, mode.
 */
public final class UseItemCommand extends Packet {

    /** Actor index. */
    public byte unitIndex;

    /** Id removed from the hand when the command finishes. */
    public int messageId;

    /** Source id read from the room (-1 = not set). */
    public int sourceId;

    /** Resume phase: 1 or 2. */
    public byte phase;

    /** Action mode: 1=normal, 2=entity type 20. */
    private byte mode;

    /**
     * Constructs the command.
     *
     * @param unitIndex    actor index
     * @param messageId   id to remove from the hand
     * @param source unused
     */
    public UseItemCommand(byte unitIndex, int messageId, int source) {
        super(72);
        this.unitIndex = unitIndex;
        this.messageId = messageId;
        this.sourceId = -1;
        this.timeout = 1800;
        this.mode = 1;
    }

    /**
     * Serializes fields to a 5-byte array.
     *
     * @return serialized byte array
     */
    public final byte[] toBytes() {
        if (bytes == null) {
            bytes = new byte[5];
        }
        bytes[0] = unitIndex;
        bytes[1] = (byte) messageId;
        bytes[2] = (byte) sourceId;
        bytes[3] = phase;
        bytes[4] = mode;
        return bytes;
    }

    /**
     * Reads the source id, sets phase and mode, dispatches the wrapped packet,
     * then either queues a meld for a free slot or resumes directly.
     *
     * @param room the game engine
     */
    public final void execute(GameRoom room) {
        this.sourceId = room.readInt();

        boolean weak;
        // Phase is fixed before toBytes() so the dispatched packet carries it.
        if (weak = ShuffledTable.isNotJump(this.sourceId)) {
            this.phase = 1;
        } else {
            this.phase = 2;
        }

        RequestSlot actor;
        if ((actor = room.seatViews[this.unitIndex]).cursor.kind == 20) {
            this.mode = 2;
        }

        BattleActions.relay(room, new Packet3(89, room.msgSeq, toBytes()));

        GameRoom room2 = room;
        UseItemCommand skill = this;
        byte spawnResult;
        // When a free slot exists the resume is deferred through the meld queue with kind 1;
        // otherwise it runs now.
        if ((spawnResult = ShuffledTable.findFirstCandidate(room2.seatViews)) >= 0) {
            room2.promptCounter(spawnResult, skill.unitIndex, skill.sourceId, (byte) 1);
        } else {
            skill.resume(room2);
        }
    }

    /**
     * Continues the command according to its phase, then finishes the turn.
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
                // Only phase 1 clears the actor's waiting flag; both phases then finish the turn
                // the same way.
                actor.stack.busy = false;
                break;
            }
            case 2: {
                RequestSlot actor2 = room.seatViews[this.unitIndex];
                if (this.mode == 2 && actor2.cursor.kind == 20) {
                    new UpgradePacket(this.unitIndex, this.sourceId).apply(room);
                } else if (this.mode == 1) {
                    room.hand.release(this.sourceId);
                }
                break;
            }
        }

        room.actions.popState(41);
        // messageId is removed from the hand on every finish, separately from the sourceId removal
        // above.
        room.hand.release(this.messageId);
        RequestSlot actor3;
        (actor3 = room.seatViews[this.unitIndex]).secondaryChain = null;
        actor3.secondaryChainId = -1;
        room.resolveTurn(false);
    }
}
