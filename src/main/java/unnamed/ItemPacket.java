package unnamed;

/**
 * State 92: the seat with hero 12, when a group attack reaches it, may throw away a card (choice)
 * to turn its share of the attack onto another seat in its reach (target, one of targets);
 * answered with 61, or declined with 62. Wire form: owner, target, choice.
 */
public final class ItemPacket extends Packet {
    public byte owner;
    public byte target;
    public int choice;
    public BaseEntity[] targets;

    public ItemPacket(byte owner) {
        super(92);
        this.owner = owner;
        this.target = -1;
        this.choice = -1;
        this.timeout = 1800;
    }

    public final byte[] toBytes() {
        this.buffer = new byte[]{this.owner, this.target, (byte) this.choice};
        return this.buffer;
    }

    public final void execute(GameRoom room, boolean accepted) {
        // State 15 holds a single kill; any other state holds a group attack.
        if (room.actions.getCurrentState() == 15) {
            // a single kill (ActionEntry): passed on to the chosen seat, or left where it was
            ActionEntry kill = (ActionEntry) room.actions.getCurrentData();
            // A choice of -1 is a refusal: the kill keeps its target.
            if (accepted && this.choice >= 0) {
                room.seatViews[this.owner].useCard(this.choice);
                room.hand.release(this.choice);
                kill.target = this.target;
            }
            // The kill resolves whether or not it was passed on.
            kill.resolve(room);
            return;
        }
        IndexedBranch attack = (IndexedBranch) room.actions.getCurrentData();
        if (accepted && this.choice >= 0) {
            room.seatViews[this.owner].useCard(this.choice);
            room.hand.release(this.choice);
            // Every share the owner holds moves to the target, not only the first.
            for (int i = 0; i < attack.values.length; i++) {
                if (attack.values[i] == this.owner) {
                    attack.values[i] = this.target;
                }
            }
            // The slot follows as well when it was the owner.
            if (attack.slot == this.owner) {
                attack.slot = this.target;
            }
        }
        // The attack goes on whether or not it was turned.
        attack.execute(room);
    }
}
