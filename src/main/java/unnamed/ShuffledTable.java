/*
 * Keeps an int table of the values 0 to n-1 and reshuffles it through BattleQueue.shuffle.
 * initTable rebuilds the table only when the size changes, but shuffles on every call.
 * encodeRecord makes a 5-byte record: three fixed leading bytes, then two values taken from the
 * middle of the table that differ from them. splitRows reshuffles and cuts the table into rows of
 * three, leaving out the first occurrence of one value.
 */
package unnamed;

public final class ShuffledTable
extends BlockUtil {
    private int[] table;

    public final void initTable(int n) {
        if (this.table == null || this.table.length != n) {
            this.table = new int[n];
            for (int n2 = 0; n2 < n; ++n2) {
                // Values are cast to byte, so entries above 127 wrap to negative numbers.
                this.table[n2] = (byte)n2;
            }
        }
        BattleQueue.shuffle(this.table);
    }

    public final byte[] encodeRecord(int n) {
        byte[] byArray = new byte[5];
        byArray[0] = 15;
        byArray[1] = 0;
        byArray[2] = 7;
        int n2 = 3;
        // Starts at the middle entry and moves forward, so the table must hold at least two usable
        // values from there on.
        int n5 = this.table.length >> 1;
        // fill the remaining slots from the middle of the table, skipping the fixed values
        while (n2 < 5) {
            byte by = (byte)this.table[n5++];
            if (by == 15 || by == 0 || by == 7) continue;
            byArray[n2++] = by;
        }
        return byArray;
    }

    /**
     * With a table starting {4, n, 9, 2, ...}, row 0 becomes {4, 9, 2} and every later row is
     * shifted by one. The table needs at least 3 * n2 + 1 entries when n is in range.
     */
    public final byte[][] splitRows(int n, int n2, int n3) {
        BattleQueue.shuffle(this.table);
        byte[][] byArray = new byte[n2][3];
        // becomes 1 once the excluded value has been skipped
        int n7 = 0;
        int n4 = 0;
        while (n4 < n2) {
            int n5 = 0 + n4 * 3;
            int n6 = 0;
            while (n6 < 3) {
                if (n7 == 0 && this.table[n5 + n6] == n) {
                    n7 = 1;
                    // Retries the same column, now reading one entry further on.
                    --n6;
                } else {
                    byArray[n4][n6] = (byte)this.table[n5 + n6 + n7];
                }
                ++n6;
            }
            ++n4;
        }
        return byArray;
    }
}
