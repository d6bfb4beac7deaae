package unnamed;

/**
 * One action of the ad's detail screen, in the order of its items: the kind (0 call, 1 SMS,
 * 2 address, 3 download, 4 link, 5 search, -1 none), the record it works on, and whether it has
 * been reported once.
 */
public final class Entry {
    final int kind;
    final Object data;
    /**
     * False for each new entry; kind and data never change once built.
     */
    boolean done;

    Entry(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }
}
