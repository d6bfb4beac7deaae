package unnamed;

/**
 * Packet 73: a card that gives one point back to each listed seat in turn (targets, 1-based
 * first..last, target the seat at first); each seat's share can be cancelled on its own.
 * Wire form: source, card, count, then the targets.
 */
public final class AreaHeal extends ArrayCommand {

    public AreaHeal(byte[] data, int offset) {
        super(data, offset);
    }

    public AreaHeal(byte source, int card, byte[] targets) {
        super(source, card, targets);
    }

    /** The current seat's share is done: the next seat is asked about, or all the rest heal. */
    public final void step(GameRoom room) {
        // first is 1-based, so targets[first - 1] is the seat whose share comes next.
        if (this.first < this.last) {
            this.first++;
            this.target = this.targets[this.first - 1];
            // true means a seat was asked about this share, so the rest waits for its answer.
            if (room.promptResponse(this.source, this.target, (byte) 6, this.card)) {
                return;
            }
            // With nobody to ask, every seat left (first to last) gains one point, never above its
            // sizeHint. A seat at 3 of 4 goes to 4, and one at 4 stays.
            for (int k = this.first; k <= this.last; k++) {
                RequestSlot seat = room.seatViews[this.targets[k - 1]];
                if (seat.sentCount < seat.sizeHint) {
                    seat.sentCount++;
                }
            }
        }
        // This is also reached straight away when the current share was the last (first == last).
        finish(room);
    }

    /**
     * On the phones, after the current seat's share (healed or turned away): the next seat is
     * asked about, or all the rest heal, as step does on the host.
     */
    public final void execute() {
        if (this.first < this.last) {
            this.first++;
            this.target = this.targets[this.first - 1];
            if (Player.sendResponse(this.source, this.target, (byte) 6, this.card)) {
                return;
            }
            for (int k = this.first; k <= this.last; k++) {
                Player seat = ActorUtil.getActor(this.targets[k - 1]);
                if (seat.sentCount < seat.sizeHint) {
                    seat.addChips(1);
                }
            }
        }
        advance();
    }

    /**
     * On the phones, once every seat's share is done: the board shows the card, every seat leaves
     * the card's state and the playing seat goes on with its turn.
     */
    public final void advance() {
        // The timeout is reset before the board shows the card.
        this.timeout = 1800;
        Battle.battleScreen.timelinePanel.setState(this);
        for (int i = 0; i < Battle.playerArray.length; i++) {
            // Every seat leaves the card's state, not just the ones healed.
            Battle.playerArray[i].actionQueue.popTopData();
            Battle.playerArray[i].busy = false;
        }
        Player player = ActorUtil.getActor(this.source);
        // The source gets a fresh 30 s turn timer.
        player.startTimer(30000L);
        if (Battle.localPlayer.ordinal == player.ordinal) {
            Battle.battleScreen.actionMenu.setActive(true);
            Battle.battleScreen.actionMenu.setEnabled(true, true, true, false);
        } else {
            Battle.battleScreen.actionMenu.setActive(false);
        }
    }

    /**
     * 35 is the type of a packet read from the wire, which is the state this card ran in.
     */
    public static void finish(GameRoom room) {
        room.actions.popState(35);
        room.nextTurn();
    }
}
