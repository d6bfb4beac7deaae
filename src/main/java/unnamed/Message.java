package unnamed;

/**
 * A packet that carries a room message (a join, a played set of cards, a room action); it is a
 * Packet with the type id its subclass gives.
 */
public abstract class Message extends Packet {
    /**
     * Subclasses pass their type id straight through; this class adds no state of its own.
     */
    Message(int type) {
        super(type);
    }
}
