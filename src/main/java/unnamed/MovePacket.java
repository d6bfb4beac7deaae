/*
 * Type-18 packet with city, source, target and army bytes, plus a fifth byte that carries whether
 * the timeout is -1 or the usual 1800.
 */
package unnamed;

public final class MovePacket
extends Packet {
    public byte cityId;
    public byte sourceId;
    public int targetId;
    public byte armyType;

    public MovePacket(byte by, byte by2, int n, byte by3) {
        super(18);
        this.cityId = by;
        this.sourceId = by2;
        this.targetId = n;
        this.armyType = by3;
        this.timeout = 1800;
    }

    public MovePacket(byte[] byArray, int n) {
        super(18);
        this.timeout = 1800;
        if (byArray == null) {
            return;
        }
        int n2 = n;
        this.cityId = byArray[n2++];
        this.sourceId = byArray[n2++];
        // targetId travels as one byte, so only values from -128 to 127 come back unchanged.
        this.targetId = byArray[n2++];
        this.armyType = byArray[n2++];
        // Only -1 keeps the disabled timeout; any other byte restores 1800.
        this.timeout = byArray[n2] == -1 ? -1 : 1800;
    }

    public final byte[] toBytes() {
        if (this.data == null) {
            this.data = new byte[5];
        }
        this.data[0] = this.cityId;
        this.data[1] = this.sourceId;
        this.data[2] = (byte)this.targetId;
        this.data[3] = this.armyType;
        // The timeout itself is not sent, only a -1 or 1 marker that the reading constructor maps
        // back.
        this.data[4] = this.timeout == -1 ? (byte)-1 : (byte)1;
        return this.data;
    }

}
