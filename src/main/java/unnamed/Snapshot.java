/*
 * Holds arrays of ids, indices, items and values with a size and a parent packet.
 */
package unnamed;

public final class Snapshot {
    public int[] ids;
    public Packet parent;
    public int[] indices;
    public BaseEntity[] items;
    public int[] values;
    public int size;
}
