/*
 * Singly linked node carrying one int and a link to the next node, as used by IntQueue.
 */
package unnamed;

public final class IntNode {
    int value;
    IntNode next;

    public IntNode(int value) {
        this.value = value;
    }
}
