package unnamed;

/**
 * The host's view of one seat (GameRoom.seatViews): the seat's BaseEntity state plus the room it
 * belongs to (owner).
 */
public final class RequestSlot extends BaseEntity {
    GameRoom owner;

    RequestSlot(GameRoom owner, CharacterData host, byte ordinal) {
        this.owner = owner;
        this.host = host;
        this.ordinal = ordinal;
        this.slots = new IntList(50);
        this.stack = new Stack();
    }
}
