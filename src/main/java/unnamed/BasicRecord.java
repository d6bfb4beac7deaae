/*
 * Reads and writes a packet body laid out as a kind byte, a count byte, then count one-byte
 * values.
 */
package unnamed;

public final class BasicRecord
extends Packet
{
    public byte kind;
    public int[] values;

    /**
     * A null buffer leaves the fields unset. Values are read as signed bytes, so {7, 2, 5, -1}
     * gives kind 7 and values {5, -1}; toBytes keeps only each value's low byte.
     */
    public BasicRecord( byte[] buf, int offset)
    {
        super( 51);
        timeout = 1800;
        int pos = offset;
        if (buf != null)
        {
            kind = buf[pos++];

            byte len = buf[pos++];
            if (values == null)
            values = new int[len];

            for (int i = 0; i < len; ++i)
            values[i] = buf[pos++];
        }
    }

    public final byte[] toBytes()
    {
        if (encoded == null)
        {
            encoded = new byte[2 + values.length];
        }
        encoded[0] = kind;

        encoded[1] = (byte)values.length;
        int i = 0;
        int pos = 2;
        while (i < values.length)
        {
            encoded[pos] = ((byte)values[i]);
            i += 1;
            pos += 1;
        }
        return encoded;
    }
}
