package unnamed;

/**
 * State 110: a damaged seat with hero 16 (owner) may take one card (choice) from the seat that
 * damaged it (target); accepted (50) or not (51), the interrupted play then goes on.
 */
public final class TargetReply extends Packet {
    public byte owner;
    public byte target;
    public int choice;

    public TargetReply(byte owner, byte target, int choice) {
        super(110);
        this.owner = owner;
        this.target = target;
        this.choice = choice;
        this.timeout = 1800;
    }

    public final byte[] toBytes() {
        this.buffer = new byte[]{this.owner, this.target, (byte) this.choice};
        return this.buffer;
    }

    public final void execute(GameRoom room, int state, boolean accepted) {
        // A negative choice moves no card.
        if (accepted && this.choice >= 0) {
            room.seatViews[this.target].removeSlot(this.choice);
            room.seatViews[this.owner].addSlot(this.choice);
        }
        // Runs whether or not the take was accepted, so the interrupted play always resumes.
        BattleAction.dispatch(room, state);
    }
}
