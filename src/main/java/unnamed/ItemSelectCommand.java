package unnamed;

/**
 * Packet type 59.
 *
 * Serialized as 2 bytes: unit index, selected value.
 */
public final class ItemSelectCommand extends Packet {

    /** Actor index. */
    public byte unitIndex;

    /** Value added to the actor. */
    private int selectedValue;

    /**
     * Constructs the command.
     *
     * @param unitIndex       actor
     * @param selectedValue value added to the actor
     */
    public ItemSelectCommand(byte unitIndex, int selectedValue) {
        super(59);
        this.unitIndex = unitIndex;
        this.selectedValue = selectedValue;
        this.timeout = 1800;
    }

    /**
     * Serializes fields to a 2-byte array.
     *
     * @return serialized byte array
     */
    public final byte[] toBytes() {
        if (bytes == null) {
            bytes = new byte[2];
        }
        bytes[0] = unitIndex;
        // Only the low 8 bits of selectedValue are sent.
        bytes[1] = (byte) selectedValue;
        return bytes;
    }

    /**
     * Adds the value to the actor, enqueues a display entry and registers
     * this command as pending.
     */
    public final void dispatch() {
        Player actor;
        (actor = ActorUtil.getActor(unitIndex)).addCard(selectedValue);
        Battle.queue.enqueue(BattleQueue.lookup(actor.cursor.name, new int[] {
            69804, 85212, 46170, 60282, 522, 74106, 36270, 540
        }), true);
        Battle.queue.pending.add(this);
    }

    // dispatch under the name RoomActionMessage uses.
    public final void execute() {
        dispatch();
    }
}
