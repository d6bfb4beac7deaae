package unnamed;

/**
 * Packet type 16.
 *
 * Serialized as 6 bytes: unit index, target A, target B, value, reserved,
 * timeout flag.
 */
public final class SwapUnitCommand extends Packet {

    /** Local actor index. */
    public byte unitIndex;

    /** Slot whose carried item is taken. Init -1. */
    public byte targetA = -1;

    /** Second target slot. Init -1. */
    public byte targetB = -1;

    /** Value sent with the command. */
    public int value;

    /** Reserved field. */
    private byte reserved;

    /**
     * Constructor for a local command.
     *
     * @param unitIndex actor
     * @param value value to send
     */
    public SwapUnitCommand(byte unitIndex, int value) {
        super(16);
        this.unitIndex = unitIndex;
        this.value = value;
        this.reserved = 0;
        this.timeout = -1;
    }

    /**
     * Constructor for deserialization.
     *
     * @param data serialized byte array
     * @param pos  starting offset
     */
    public SwapUnitCommand(byte[] data, int pos) {
        super(16);
        this.timeout = -1;
        this.reserved = 0;
        int idx = pos;
        byte[] src = data;
        SwapUnitCommand act = this;
        if (src != null) {
            int src_idx = idx;
            act.unitIndex = src[src_idx++];
            act.targetA = src[src_idx++];
            act.targetB = src[src_idx++];
            // The byte is sign-extended, so wire values above 127 read back negative.
            act.value = (int) src[src_idx++];
            act.reserved = src[src_idx++];
            // Any timeout byte but -1 restores the standard 1800; toBytes writes 1 for that case,
            // so the exact value is not kept.
            act.timeout = src[src_idx] == -1 ? -1 : 1800;
        }
    }

    /**
     * Serializes packet fields into a binary byte array.
     *
     * @return serialized byte array
     */
    public final byte[] toBytes() {
        if (bytes == null) {
            bytes = new byte[6];
        }
        bytes[0] = unitIndex;
        bytes[1] = targetA;
        bytes[2] = targetB;
        bytes[3] = (byte) value;
        bytes[4] = reserved;
        bytes[5] = timeout == -1 ? (byte) -1 : (byte) 1;
        return bytes;
    }

    /**
     * Arms the target slot if it is pending; wakes the game loop otherwise.
     *
     * @param room the game engine
     */
    public final void checkReady(GameRoom room) {
        RequestSlot targetActor;
        // A pending target defers the swap by arming it with this command under code 52; otherwise
        // the loop is only woken.
        if ((targetActor = room.seatViews[this.targetA]).active) {
            targetActor.arm(52, this);
        } else {
            room.wakeLoop();
        }
    }

    /**
     * Dispatches the wrapped packet and moves the target's carried item to the actor.
     *
     * @param room the game engine
     * @param d    the wrapper packet
     */
    public final void applyPacket(GameRoom room, Packet3 d) {
        BattleActions.relay(room, d);
        RequestSlot actor = room.seatViews[this.unitIndex];
        RequestSlot targetActor = room.seatViews[this.targetA];
        // The carried item is copied to the actor before the target's carry is cleared to -1.
        actor.addSlot(targetActor.markerId);
        targetActor.marker = null;
        targetActor.markerId = -1;
        room.onEquipmentLost(this.targetA);
        this.finishTurn(room);
    }

    /**
     * Finishes the turn after a swap.
     *
     * @param room the game engine
     */
    public final void finishTurn(GameRoom room) {
        room.actions.popState(51);
        RequestSlot actor;
        // A blocked actor passes the turn to the next slot in the chain instead of the normal turn
        // order.
        if ((actor = room.seatViews[this.unitIndex]).dead) {
            room.actions.popState(4);
            byte nextIdx = ShuffledTable.nextUnvisited(actor, room.seatViews);
            room.setTurn(nextIdx);
        } else {
            room.nextTurn();
        }
    }
}
