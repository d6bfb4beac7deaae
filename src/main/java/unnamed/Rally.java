/*
 * Three-byte packet of type 19 holding a seat, a value cut to one byte, and a lifetime flag. The
 * byte constructor reads them in the same order toBytes writes them.
 */
package unnamed;

public final class Rally extends Packet {
    public byte slot;
    public int value;

    public Rally( byte slot, int value ) {
        super( 19 );

        this.slot = slot;
        this.value = value;
        timeout = 1800;
    }

    public Rally( byte[] buffer, int offset ) {
        super( 19 );

        timeout = 1800;

        if( buffer != null ) {
            int pos = offset;

            slot = buffer[ pos++ ];
            value = buffer[ pos++ ];
            // Any flag other than -1 restores the default 1800, matching the 1 that toBytes
            // writes.
            timeout = buffer[ pos ] == -1 ? -1 : 1800;
        }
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
