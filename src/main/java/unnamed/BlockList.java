package unnamed;

/**
 * A growable list of objects; size is the number held, count the same under the name some
 * callers read.
 */
public final class BlockList {
    private Object[] items;
    /**
     * count is set equal to size after every change.
     */
    public int size, count;

    public BlockList() {
        this(10);
    }

    public BlockList(int capacity) {
        // Capacity is at least 1, so the doubling in add never stays at 0.
        items = new Object[capacity > 0 ? capacity : 1];
    }

    public final void add(Object item) {
        if (size == items.length) {
            Object[] grown = new Object[size * 2];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
        items[size++] = item;
        count = size;
    }

    /** Puts item at index, in place of the one there (the seats re-stored in seat order). */
    public final void add(Object item, int index) {
        // An index at or past size appends at the end rather than at index: with size 2, index 5
        // stores at 2.
        if (index < size) {
            items[index] = item;
        } else {
            add(item);
        }
    }

    public final Object get(int index) {
        return items[index];
    }

    public final int indexOf(Object item) {
        for (int i = 0; i < size; i++) {
            // Items are matched by identity, not equals.
            if (items[i] == item) {
                return i;
            }
        }
        return -1;
    }

    public final void remove(int index) {
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        // The freed last slot is cleared so the list no longer holds that object.
        items[--size] = null;
        count = size;
    }

    /** Copies the items into out, which must hold at least size entries. */
    public final void toArray(Object[] out) {
        System.arraycopy(items, 0, out, 0, size);
    }

    public final void clear() {
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        size = count = 0;
    }
}
