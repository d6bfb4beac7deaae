/*
 * Frames packets, each an id, a kind byte and an optional payload, into one byte layout. It starts
 * with a 0 byte, a 4-byte length of everything after the 6-byte header and a 1-byte packet count.
 * Each packet then follows as a 4-byte length (5 plus payload size), the 4-byte id, the kind and
 * the payload. encode and encodeAll write this for one or many packets; decode reads it back from
 * a stream through readFully and readBody, checking each length against what is left.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class Packet2 {
    public byte kind;
    public int id;
    public byte[] data;
    /**
     * Bytes the packet takes after its own length field: 4 for the id, 1 for the kind, plus the
     * payload.
     */
    private int length;

    static {
        new ByteArrayOutputStream();
    }
    
    public Packet2() {
        this((byte)0, null);
    }
    
    public Packet2(final byte kind, final byte[] data) {
        this.kind = kind;
        this.data = data;
        if (data == null) {
            this.length = 5;
            return;
        }
        this.length = 5 + data.length;
    }
    
    private int computeLength() {
        // A zero length, which decode can read from the stream, is recomputed from data.
        if (this.length == 0) {
            if (this.data == null) {
                this.length = 5;
            }
            else {
                this.length = 5 + this.data.length;
            }
        }
        return this.length;
    }
    
    public static final byte[] encode(final Packet2 packet2, final byte b) {
        byte[] array;
        if (packet2.data == null) {
            // With no payload the frame is 15 bytes, 6 of header and 9 for the one packet, so the
            // header length field holds 9.
            array = new byte[15];
            array[0] = 0;
            BattleQueue.writeInt(array.length - 6, array, 1, 4);
            array[5] = 1;
            BattleQueue.writeInt(5, array, 6, 4);
            BattleQueue.writeInt(packet2.id, array, 10, 4);
            array[14] = packet2.kind;
        }
        else {
            array = new byte[15 + packet2.data.length];
            array[0] = 0;
            BattleQueue.writeInt(array.length - 6, array, 1, 4);
            array[5] = 1;
            BattleQueue.writeInt(5 + packet2.data.length, array, 6, 4);
            BattleQueue.writeInt(packet2.id, array, 10, 4);
            array[14] = packet2.kind;
            System.arraycopy(packet2.data, 0, array, 15, packet2.data.length);
        }
        return array;
    }
    
    public static final byte[] encodeAll(final Packet2[] array, final byte b) {
        // Six header bytes plus each packet's length and its 4-byte length field: one packet with
        // 3 payload bytes and one without give 6 + 12 + 9 = 27, with a length field of 21.
        int n = 6;
        for (int i = 0; i < array.length; ++i) {
            n += array[i].computeLength() + 4;
        }
        final byte[] array2 = new byte[n];
        int n2 = 0;
        array2[n2++] = 0;
        BattleQueue.writeInt(array2.length - 6, array2, n2, 4);
        n2 += 4;
        // The count is one signed byte and decode rejects negative counts, so at most 127 packets
        // round-trip.
        array2[n2++] = (byte)array.length;
        for (int j = 0; j < array.length; ++j) {
            BattleQueue.writeInt(array[j].computeLength(), array2, n2, 4);
            n2 += 4;
            BattleQueue.writeInt(array[j].id, array2, n2, 4);
            n2 += 4;
            array2[n2++] = array[j].kind;
            if (array[j].computeLength() > 5) {
                System.arraycopy(array[j].data, 0, array2, n2, array[j].data.length);
                n2 += array[j].data.length;
            }
        }
        return array2;
    }
    
    public static final Packet2[] decode(final InputStream inputStream) throws IOException {
        final byte[] array = new byte[6];
        readFully(inputStream, array, array.length);
        final int int1 = BattleQueue.readInt(array, 1, 4);
        final byte b = array[5];
        // Each packet needs at least 9 bytes, so a count times 9 above the stated length cannot be
        // valid and is refused before the body is read.
        if (int1 < 0 || b < 0 || b * 9 > int1) {
            throw new IOException("invalid packet header");
        }
        final byte[] array2 = readBody(inputStream, int1);
        final Packet2[] array3 = new Packet2[b];
        int n2 = 0;
        for (int i = 0; i < b; ++i) {
            if (array2.length - n2 < 9) {
                throw new IOException("invalid packet length");
            }
            final Packet2 packet2 = new Packet2();
            packet2.length = BattleQueue.readInt(array2, n2, 4);
            n2 += 4;
            packet2.id = BattleQueue.readInt(array2, n2, 4);
            n2 += 4;
            packet2.kind = array2[n2++];
            // Packets whose length is 5 or less keep data null.
            if (packet2.length > 5) {
                if (packet2.length - 5 > array2.length - n2) {
                    throw new IOException("invalid packet length");
                }
                System.arraycopy(array2, n2, packet2.data = new byte[packet2.length - 5], 0, packet2.data.length);
                n2 += packet2.data.length;
            }
            array3[i] = packet2;
        }
        return array3;
    }

    private static void readFully(final InputStream inputStream, final byte[] buffer, final int length) throws IOException {
        int n = 0;
        // InputStream.read may return fewer bytes than asked, so the loop repeats until the range
        // is full and treats end of stream as EOFException.
        while (n < length) {
            final int read = inputStream.read(buffer, n, length - n);
            if (read < 0) {
                throw new EOFException();
            }
            n += read;
        }
    }

    private static byte[] readBody(final InputStream inputStream, final int length) throws IOException {
        // Reads in chunks of at most 4096 bytes, so the buffer allocated up front does not grow
        // with the declared length; a length of 0 yields an empty array.
        final byte[] chunk = new byte[Math.min(length, 4096)];
        final ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            final int count = Math.min(remaining, chunk.length);
            readFully(inputStream, chunk, count);
            out.write(chunk, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }
}
