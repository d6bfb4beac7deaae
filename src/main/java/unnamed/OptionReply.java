package unnamed;

/**
 * Answer 38 to state 55: the owner names one of the target's laid-out cards (choice, -1 for none)
 * to throw away; then the interrupted play goes on.
 */
public final class OptionReply extends Packet {
    public byte owner;
    public byte target;
    public int choice;

    public OptionReply(byte owner, byte target) {
        super(55);
        this.owner = owner;
        this.target = target;
        this.choice = -1;
        this.timeout = 1800;
    }

    public final byte[] toBytes() {
        // choice is sent as one byte. -1 goes out as 0xFF and reads back as -1 when read as a
        // signed byte.
        this.buffer = new byte[]{this.owner, this.target, (byte) this.choice};
        return this.buffer;
    }

    /** On the phones: the target loses the named card, then the interrupted hit goes on. */
    public final void apply() {
        // With no card named (-1), nothing is removed, but the play still resumes. The phone's
        // current play must be a UnitAction, or the cast throws ClassCastException.
        if (this.choice >= 0) {
            ActorUtil.getActor(this.target).removeItem(this.choice);
        }
        ((UnitAction) Battle.localPlayer.actionQueue.getCurrentData()).waitTurn();
    }

    public final void execute(GameRoom room) {
        if (this.choice >= 0) {
            room.seatViews[this.target].removeSlot(this.choice);
            room.hand.release(this.choice);
            room.onEquipmentLost(this.target);
        }
        // as on the phones (apply): the hit then lands
        ((ActionEntry) room.actions.getCurrentData()).apply(room);
    }
}
