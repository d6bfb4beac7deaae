package unnamed;

/**
 * Linked stack of packet nodes.
 */
public final class EntryStack {

    /**
     * Number of entries.
     */
    int count = 0;

    /**
     * Top of the stack (most recently pushed).
     */
    PacketNode head;

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------

    /**
     * Returns the top entry without removing it.
     *
     * @return top node, or null if empty
     */
    public final PacketNode peek() {
        PacketNode result = null;
        if (head != null) result = head;
        return result;
    }

    /**
     * Pops and returns the top entry.
     *
     * @return top node, or null if empty
     */
    public final PacketNode pop() {
        PacketNode result = null;
        if (head != null) {
            result = head;
            // Unlinking advances head; count only drops when a node was removed, so popping an
            // empty stack leaves count at 0.
            head = head.next;
            count--;
        }
        return result;
    }

    /**
     * Pushes a new entry with the given type and packet.
     *
     * @param type   entry type/tag
     * @param entry  the packet
     */
    public final void push(int type, Packet entry) {
        PacketNode node = new PacketNode(type, entry);
        // The new node links to the old head before becoming head, so a push onto an empty stack
        // leaves next null and pop stops there.
        node.next = head;
        head = node;
        count++;
    }

}
