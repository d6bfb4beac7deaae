/*
 * First-in first-out queue of ints on a singly linked list, with size kept in step by push, pop
 * and clear.
 */
package unnamed;

public final class IntQueue {
    int size;
    IntNode head;
    IntNode tail;

    public IntQueue() {
        size = 0;
    }

    public final int pop() {
        // An empty queue returns -1, which cannot be told apart from a stored -1 without checking
        // size first.
        int value = -1;
        if (head != null) {
            value = head.value;
            head = head.next;
            // Clearing tail when the last node leaves lets the next push set both head and tail.
            if (head == null) {
                tail = null;
            }
            size--;
        }
        return value;
    }

    public final void push(int value) {
        IntNode node = new IntNode(value);
        if (tail == null) {
            head = node;
            tail = node;
        } else {
            tail.next = node;
            tail = node;
        }
        size++;
    }

    public final void clear() {
        tail = null;
        head = null;
        size = 0;
    }

    /**
     * Returns null rather than an empty array when size is 0.
     */
    public final int[] toArray() {
        int[] result = null;
        if (size > 0) {
            result = new int[size];
            IntNode node = head;
            int index = 0;
            while (node != null) {
                result[index++] = node.value;
                node = node.next;
            }
        }
        return result;
    }
}
