package unnamed;

/**
 * A card played by one seat on another (or on itself): wire form source, target, card. Packet 36
 * itself is a healing card: in the player's own turn it gives the target one point back, and
 * while a seat is dying (state 12) the seat asked may use it to save the dying seat.
 */
public final class FreePlay extends Packet {
    public byte source;
    public byte target;
    public int card;

    public FreePlay(byte[] data, int offset) {
        super(36);
        this.timeout = 1800;
        this.source = data[offset];
        this.target = data[offset + 1];
        this.card = data[offset + 2];
    }

    /** The asked seat's own rescue before it picks the card (Player sets card and sends it as 131). */
    public FreePlay(byte source, byte target, int card) {
        super(36);
        this.source = source;
        this.target = target;
        this.card = card;
    }

    public final byte[] toBytes() {
        this.buffer = new byte[]{this.source, this.target, (byte) this.card};
        return this.buffer;
    }

    public final void execute(GameRoom room, Packet3 msg) {
        RequestSlot user = room.seatViews[this.source];
        RequestSlot healed = room.seatViews[this.target];
        // While a seat is dying only the seat asked (type) may play, and only on the dying seat
        // (source).
        if (room.actions.getCurrentState() == 12) {
            MoveCommandPacket chainMove = (MoveCommandPacket) room.actions.getCurrentData();
            if (this.source != chainMove.type || this.target != chainMove.source) {
                BattleActions.reject(room, this.source);
                return;
            }
            user.useCard(this.card);
            room.hand.release(this.card);
            healed.sentCount++;
            // a lord of hero kind 7 saved by a hero of group 2 gets a second point (as the phones count it)
            if (BlockUtil.isDirectChain(user, healed) && healed.sentCount < healed.sizeHint) {
                healed.sentCount++;
            }
            BattleActions.relay(room, msg);
            if (this.source != this.target) {
                // Weights move by -30 only between two different seats, not for a seat healing
                // itself.
                room.scoreBook.adjustWeights(this.source, this.target, -30);
            }
            // Marks the asked step as answered with 2 so the chain knows who saved the seat.
            chainMove.responses[chainMove.step - 1] = 2;
            chainMove.lastIndex = (byte) (chainMove.step - 1);
            // Alive again: the chain goes on. Still at 0: an active seat is asked again, otherwise
            // the loop moves to the next seat.
            if (healed.sentCount > 0) {
                chainMove.apply(room);
            } else if (user.active) {
                user.arm(12, chainMove);
            } else {
                room.wakeLoop();
            }
            return;
        }
        // In a turn only the current seat may play, and only on a seat below sizeHint.
        if (room.currentSeat.ordinal != this.source || healed.sentCount >= healed.sizeHint) {
            BattleActions.reject(room, this.source);
            return;
        }
        user.useCard(this.card);
        room.hand.release(this.card);
        healed.sentCount++;
        BattleActions.relay(room, msg);
        if (this.source != this.target) {
            room.scoreBook.adjustWeights(this.source, this.target, -30);
        }
        room.nextTurn();
    }
}
