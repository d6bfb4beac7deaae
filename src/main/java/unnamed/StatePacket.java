/*
 * Packet type 6 carrying a kind byte, a value and an extra byte, with a 30 * 60 timeout whether
 * built from values or read from three bytes at an offset.
 */
package unnamed;

public final class StatePacket extends Packet {

    // Fields
    public byte kind;
    public int value;
    private byte extra;

    // Constructors
    public StatePacket( byte kind, int seat, byte extra ) {
        super( 6 );
        this.kind = kind;
        value = seat;
        this.extra = extra;
        timeout = 30 * 60;
    }

    public StatePacket( byte[] data, int offset ) {
        super( 6 );
        timeout = 30 * 60;
        int i = offset;
        byte[] data1 = data;
        StatePacket packet1 = this;
        if ( data1 != null ) {
            i++;
            packet1.kind = data1[i - 1];
            i++;
            // value is read as a signed byte, so a seat above 127 comes back negative; 200 returns
            // -56.
            packet1.value = data1[i - 1];
            i++;
            packet1.extra = data1[i - 1];
        }
    }

    // Methods: public / protected / private
    public final byte[] toBytes() {
        if ( cache == null ) cache = new byte[3];
        cache[0] = kind;
        cache[1] = ( byte ) value;
        cache[2] = extra;
        return cache;
    }
}
