/*
 * Three-byte packet of type 67 holding a seat, a value cut to one byte, and a lifetime flag: -1
 * when timeout is -1, and 1 otherwise. timeout starts at 1800.
 */
package unnamed;

public final class Guard extends Packet {
    public byte slot;
    public int value;

    public Guard( byte slot, int value ) {
        super( 67 );

        this.slot = slot;
        this.value = value;
        timeout = 1800;
    }

    public final byte[] toBytes() {
        if( bytes == null ) {
            bytes = new byte[ 3 ];
        }

        bytes[ 0 ] = slot;
        bytes[ 1 ] = (byte)value;
        bytes[ 2 ] = timeout == -1 ? (byte)-1 : (byte)1;

        return bytes;
    }
}
