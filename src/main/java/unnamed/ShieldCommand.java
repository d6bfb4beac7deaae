/*
 * Packet of kind 9 that takes a slot value from one seat and releases it to the room's hand. start
 * leaves state 22, lists the target seat's cards and, when there are any, pushes state 21 with
 * this packet and either arms the acting seat or wakes the room loop; otherwise the turn passes.
 * execute then scores, removes and releases the value and passes the turn. Unlike
 * FormationCommand, the value is not added to the acting seat.
 */
package unnamed;

public final class ShieldCommand extends Packet {
    public byte fromIndex;
    public byte toIndex;
    public int amount;
    public int value;
    private byte flagA;
    private byte flagB;
    public IntPair[] targets;

    public ShieldCommand(byte fromIndex, byte toIndex, int amount, int value, byte flagA) {
        super(9);
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.amount = amount;
        this.value = value;
        this.flagA = flagA;
        this.flagB = 1;
        super.timeout = 1800;
    }

    public ShieldCommand(byte[] data, int offset) {
        super(9);
        super.timeout = 1800;
        this.fromBytes(data, offset);
    }

    public final byte[] toBytes() {
        if (super.buffer == null) {
            super.buffer = new byte[6];
        }
        super.buffer[0] = this.fromIndex;
        super.buffer[1] = this.toIndex;
        super.buffer[2] = (byte) this.amount;
        super.buffer[3] = (byte) this.value;
        super.buffer[4] = this.flagA;
        super.buffer[5] = this.flagB;
        return super.buffer;
    }

    public final void fromBytes(byte[] data, int offset) {
        if (data == null) {
            return;
        }
        int p = offset;
        this.fromIndex = data[p++];
        this.toIndex = data[p++];
        this.amount = data[p++];
        this.value = data[p++];
        this.flagA = data[p++];
        this.flagB = data[p];
    }

    public final void start(GameRoom room, boolean flag) {
        room.actions.popState(22);

        // Holds the seat at fromIndex, which is armed with state 21 when active.
        final RequestSlot target = room.seatViews[this.fromIndex];
        if (flag) {
            this.targets = room.seatViews[this.toIndex].listCards(true);
            if (this.targets == null) {
                room.nextTurn();
                return;
            }

            room.actions.pushStateWithData(21, this);
            if (target.active) {
                target.arm(21, this);
            } else {
                room.wakeLoop();
            }
        } else {
            room.nextTurn();
        }
    }

    public final void execute(GameRoom room) {
        RequestSlot to = room.seatViews[this.toIndex];
        // A value matching either chain id on the target seat lowers the weight by 30; anything
        // else raises it by 30.
        if (to.secondaryChain != null && to.secondaryChainId == this.value || to.chain != null && to.chainId == this.value) {
            room.scoreBook.adjustWeights(this.fromIndex, this.toIndex, -30);
        } else {
            room.scoreBook.adjustWeights(this.fromIndex, this.toIndex, 30);
        }

        to.removeSlot(this.value);
        room.hand.release(this.value);
        room.nextTurn();
    }
}
