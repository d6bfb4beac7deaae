/*
 * Packet of type 29 holding a seat, a mode and a list of targets. It is written as seat, mode,
 * count, then one byte per target, and the byte constructor reads the same layout.
 */
package unnamed;

public final class MultiTarget extends Packet {
    public byte slot;
    public byte mode;
    public int[] targets;

    public MultiTarget( byte slot, byte mode ) {
        super( 29 );

        this.slot = slot;
        this.mode = mode;
        timeout = 1800;
    }

    public MultiTarget( byte[] buffer, int offset ) {
        super( 29 );

        timeout = 1800;

        if( buffer != null ) {
            int pos = offset;

            slot = buffer[ pos++ ];
            mode = buffer[ pos++ ];

            byte count = buffer[ pos++ ];

            // A negative count, or a count longer than the remaining bytes, throws. For example,
            // count 4 with only 3 bytes left fails.
            if( count < 0 || buffer.length - pos < count ) {
                throw new IllegalArgumentException();
            }

            if( targets == null ) {
                targets = new int[ count ];
            }

            for( int i = 0; i < count; i++ ) {
                targets[ i ] = buffer[ pos++ ];
            }
        }
    }

    /**
     * The buffer is sized from targets on the first call and reused after that. Each target is cut
     * to one byte.
     */
    public final byte[] toBytes() {
        if( bytes == null ) {
            bytes = new byte[ 3 + targets.length ];
        }

        bytes[ 0 ] = slot;
        bytes[ 1 ] = mode;
        bytes[ 2 ] = (byte)targets.length;

        for( int i = 0, pos = 3; i < targets.length; i++, pos++ ) {
            bytes[ pos ] = (byte)targets[ i ];
        }

        return bytes;
    }
}
