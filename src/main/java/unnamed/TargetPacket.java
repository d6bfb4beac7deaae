/*
 * Type-43 packet with a seat id and an optional unit-id list. apply pops action state 80 and looks
 * up that seat. If the seat is dead, it releases the ids back to the hand and posts the rule
 * result; otherwise it gives the ids to the seat and moves to the next turn.
 */
package unnamed;

public final class TargetPacket
extends Packet {
    public byte cityId;
    public int[] unitIds;

    public TargetPacket(byte by) {
        super(43);
        this.cityId = by;
        this.timeout = 1800;
    }

    public final byte[] toBytes() {
        if (this.unitIds == null) {
            // A null list encodes as the seat id followed by a zero count.
            this.data = new byte[2];
        } else if (this.unitIds != null) {
            this.data = new byte[2 + this.unitIds.length];
        }
        int n = 0;
        this.data[n++] = this.cityId;
        if (this.unitIds == null) {
            this.data[1] = 0;
        } else {
            this.data[n++] = (byte)this.unitIds.length;
            for (int i = 0; i < this.unitIds.length; ++i) {
                // Each id is cut to one byte.
                this.data[n++] = (byte)this.unitIds[i];
            }
        }
        return this.data;
    }

    public final void apply(GameRoom gameRoom) {
        gameRoom.actions.popState(80);
        RequestSlot requestSlot = gameRoom.seatViews[this.cityId];
        if (requestSlot.dead) {
            gameRoom.hand.releaseMany(this.unitIds);
            gameRoom.postInternal(Rules.buildResult(requestSlot, gameRoom.seatViews));
        } else {
            requestSlot.addSlots(this.unitIds);
            gameRoom.nextTurn();
        }
    }
}
