package unnamed;

/**
 * The same static helpers as BattleQueue (its parts, queue, flatten, shuffle and random are
 * reached through this name too), plus: join (the parts of a vector one after another) and
 * decode/resolve (two texts one after the other), both carrying the int[] texts as they are;
 * formatNumber (a number in digit glyphs); randomBelow and toId (a random number in [0, n));
 * ensureVisible (forgets the last room's seats).
 */
public final class HitTest extends BattleQueue {

    static int[] join(java.util.Vector v) { return build(v); }
    static int[] decode(int[] a, int[] b) { return combine(a, b); }
    static int[] resolve(int[] a, int[] b) { return combine(a, b); }
    static int[] formatNumber(long n) { return encodeNumber(n); }

    static int randomBelow(int n) {
        // random.nextInt throws IllegalArgumentException for n of 0 or below.
        return random.nextInt(n);
    }

    /**
     * The same as randomBelow under another name.
     */
    static int toId(int n) { return randomBelow(n); }

    // Forgets the last room's seats (the array and Battle.playerList) before a new room fills them.
    static void ensureVisible(Object[] array) {
        // A null array is allowed; playerList is cleared either way.
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                array[i] = null;
            }
        }
        Battle.playerList.clear();
    }
}
