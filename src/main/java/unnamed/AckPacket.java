/*
 * Carries one state byte as packet type 58, built either from a value or by reading the byte at an
 * offset; toBytes writes it into a reused one-byte cache.
 */
package unnamed;

public final class AckPacket extends Packet {

    // Fields
    public byte state;

    // Constructors
    public AckPacket( byte state ) {
        super( 58 );
        this.state = state;
        timeout = 30 * 60;
    }

    public AckPacket( byte[] data, int offset ) {
        super( 58 );
        timeout = 30 * 60;
        int i = offset;
        byte[] data1 = data;
        AckPacket packet1 = this;
        // A null buffer leaves state at its default of zero.
        if ( data1 != null ) {
            i++;
            packet1.state = data1[i - 1];
        }
    }

    // Methods: public / protected / private
    public final byte[] toBytes() {
        if ( cache == null ) cache = new byte[1];
        cache[0] = state;
        return cache;
    }
}
