/*
 * Singly linked list node that pairs an int key with a packet; next is null until it is linked.
 */
package unnamed;

public final class PacketNode {
    public int key;
    public Packet packet;
    public PacketNode next;

    public PacketNode(int n, Packet packet) {
        this.key = n;
        this.packet = packet;
    }
}
