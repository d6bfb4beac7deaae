package unnamed;

/**
 * Packet 110: once a turn a seat (source) makes another (target) name a suit (mode, answer 112)
 * and then take a card from the source's hand (answer 114); when the card is not of that suit the
 * target loses one point. Wire form: source, target, mode, sourceCard, targetCard.
 */
public final class PairChallenge extends StoreOp {

    public PairChallenge(byte source, byte target) {
        super(source, target);
    }

    /** The target has named a suit: it now takes a card from the source's hand. */
    public final void resolve(GameRoom room, byte suit) {
        // The suit is kept in mode for counter, which compares the taken card's tier with it.
        this.mode = suit;
        // State 89 is pushed before the target is armed or the loop is woken, so whichever runs
        // finds it on top.
        room.actions.pushStateWithData(89, this);
        RequestSlot seat = room.seatViews[this.target];
        if (seat.active) {
            seat.arm(89, this);
        } else {
            room.wakeLoop();
        }
    }

    /** The target has taken this card; a wrong suit costs it one point. */
    public final void counter(GameRoom room, int card) {
        this.targetCard = card;
        RequestSlot from = room.seatViews[this.source];
        RequestSlot to = room.seatViews[this.target];
        // A card whose tier differs from the named suit counts as a hit.
        boolean hit = Battle.catalog[card].tier != this.mode;
        // The point is taken before the card moves, so a dying target leaves here without the card
        // changing hands.
        if (hit && --to.sentCount <= 0) {
            // the dying target is rescued first, and the card stays with the source, as the phones keep it
            room.enqueueAction(this.target, this.source);
            return;
        }
        from.takeCard(card);
        to.addSlot(card);
        // This is called after the card leaves the source, which may have just emptied its hand.
        room.onHandEmptied(this.source);
        // A miss, or a hit with no answer asked, ends the challenge at once. Otherwise the answer
        // resumes it later.
        if (!hit || !this.react(room, to)) {
            this.resume(room);
        }
    }

    /** Resumes after the damaged target was saved or has died. */
    public final void applyTo(GameRoom room, RequestSlot damaged) {
        // A dead target is not asked to answer.
        if (damaged.dead || !this.react(room, damaged)) {
            this.resume(room);
        }
    }

    public final void resume(GameRoom room) {
        room.actions.popState(86);
        room.nextTurn();
    }

    // A damaged hero's own answer to the damage; true when it was asked for.
    private boolean react(GameRoom room, RequestSlot slot) {
        return room.promptDamageAnswer(slot, this.source);
    }
}
