/*
 * Holds an ordered list of CharacterData records with lookup by id. toBytes writes a 4-byte record
 * count, then each record's bytes prefixed by their 4-byte length. load reads that layout back and
 * appends the records to the list.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class RecordList {
    public Vector items = new Vector();
    private byte[] data;

    public final void add(CharacterData r) {
        this.items.addElement(r);
    }

    /**
     * Linear scan that returns the first record with a matching id, or null if none matches.
     */
    public final CharacterData findById(int i) {
        CharacterData stats = null;
        int size = this.items.size();

        for(int j = 0; j < size; ++j) {
            CharacterData s;
            if ((s = (CharacterData)this.items.elementAt(j)).id == i) {
                stats = s;
                break;
            }
        }

        return stats;
    }

    public final CharacterData get(int index) {
        return (CharacterData)this.items.elementAt(index);
    }

    public final byte[] toBytes() throws UnsupportedEncodingException {
        int total = 0;
        int size = this.items.size();
        byte[][] parts = new byte[size][];
        int j = 0;

        // Every record is serialized first so the total size is known before the single output
        // array is allocated.
        for(int i = 0; i < size; ++i) {
            byte[] bytes = this.get(i).toBytes();
            total += bytes.length;
            parts[j++] = bytes;
        }

        // count, then each record prefixed with its 4-byte length
        this.data = new byte[total + (size + 1 << 2)];
        // The array above is sized total + (size + 1) * 4, since + binds tighter than <<, e.g.
        // records of 10 and 6 bytes give 16 + 12 = 28.
        int p = 0;
        BattleQueue._setFourBytes(size, this.data, 0, 4);
        p += 4;

        for(int i = 0; i < size; ++i) {
            byte[] part = parts[i];
            BattleQueue._setFourBytes(part.length, this.data, p, 4);
            p += 4;
            System.arraycopy(part, 0, this.data, p, part.length);
            p += part.length;
        }

        return this.data;
    }

    /**
     * Appends to the existing items without clearing them first.
     */
    public final void load(byte[] data, int off) throws UnsupportedEncodingException {
        int p = off;
        int count = BattleQueue.readInt(data, p, 4);
        p += 4;

        for(int i = 0; i < count; ++i) {
            CharacterData record = new CharacterData(true);
            int len = BattleQueue.readInt(data, p, 4);
            p += 4;
            record.load(data, p);
            // Advances by the stored length, not by what record.load read, so each record starts
            // exactly where its length prefix says.
            p += len;
            this.add(record);
        }

    }
}
