/*
 * Pairs a packet with an int index and an int delay, all set by the constructor.
 */
package unnamed;

public final class QueuedCommand {
    int index;
    Packet packet;
    int delay;

    public QueuedCommand(int index, Packet packet, int delay) {
        this.index = index;
        this.packet = packet;
        this.delay = delay;
    }
}
