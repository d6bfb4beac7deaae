/*
 * Type-59 packet carrying a seat id and a level as two bytes; apply adds that level as a slot to
 * the seat's view in the room.
 */
package unnamed;

public final class UpgradePacket
extends Packet {
    private byte cityId;
    private int level;

    public UpgradePacket(byte by, int n) {
        super(59);
        this.cityId = by;
        this.level = n;
        this.timeout = 1800;
    }

    public final byte[] toBytes() {
        if (this.data == null) {
            this.data = new byte[2];
        }
        this.data[0] = this.cityId;
        // The level is cut to one byte.
        this.data[1] = (byte)this.level;
        return this.data;
    }

    public final void apply(GameRoom gameRoom) {
        RequestSlot requestSlot = gameRoom.seatViews[this.cityId];
        requestSlot.addSlot(this.level);
    }
}
