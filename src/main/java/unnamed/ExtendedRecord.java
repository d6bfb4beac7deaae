/*
 * Reads and writes a packet body laid out as kind, variant, count, then count one-byte values, and
 * can also fill itself from an Action.
 */
package unnamed;

public final class ExtendedRecord
extends Packet
{
    public byte kind;
    private byte variant;
    public int[] values;

    public ExtendedRecord( byte[] buf, int offset)
    {
        super( 120);
        timeout = 1800;
        int pos = offset;
        if (buf != null)
        {
            kind = buf[pos++];

            variant = buf[pos++];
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
            encoded = new byte[3 + values.length];
        }
        encoded[0] = kind;

        encoded[1] = variant;
        encoded[2] = (byte)values.length;
        int i = 0;
        int pos = 3;
        while (i < values.length)
        {
            encoded[pos] = ((byte)values[i]);
            i += 1;
            pos += 1;
        }
        return encoded;
    }

    /**
     * Copies the kind and shares the Action's values array, then derives variant: mode 1 gives 2,
     * mode 3 gives 1, and any other mode gives 3 when subMode is 6, else 0. Mode takes priority,
     * so mode 1 with subMode 6 still gives 2.
     */
    public final void loadFrom( Action e )
    {
        kind = e.kind;
        values = e.values;
        switch (e.mode)
        {
            case 1:
            variant = 2;
            return;
            case 3:
            variant = 1;
            return;
            default:
            switch (e.subMode)
            {
                case 6:
                variant = 3;
                return;
            }
            variant = 0;
            return;
        }
    }
}
