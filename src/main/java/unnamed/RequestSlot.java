package unnamed;

/**
 * The host's view of one seat (GameRoom.seatViews): the seat's BaseEntity state, the room it
 * belongs to (owner) and, while the computer plays the seat (active), the Watchdog that answers
 * each request arm passes on. The answer comes after the think time the game settings' speed picks
 * (TimerConfig.speeds by Battle.timerConfig.mode, SettingsScreen) measured from startTime,
 * which GameRoom.resumeRound moves on by the time the round was paused; the seat's Task is run by
 * the Scheduler. Offers the hand and table moves the rules make on the seat.
 */
public final class RequestSlot extends BaseEntity implements Task {
    /**
     * Not final so a test can change it; the wait is the shorter of this and the chosen speed.
     */
    static long THINK_MS = 1000L; // the longest think time; a test shortens it

    GameRoom owner;
    long startTime;
    private Watchdog brain;
    private int armedCode;
    private Packet armedPacket;
    private boolean thinking;
    // The turn state and the ordinal under the names Card and MoveCommandPacket use.
    Stack turn;
    byte team;

    RequestSlot(GameRoom owner, CharacterData host, byte ordinal) {
        this.owner = owner;
        this.host = host;
        this.ordinal = ordinal;
        this.slots = new IntList(50);
        this.stack = new Stack();
        // turn and stack are the same object, so clearing one clears the other.
        this.turn = this.stack;
        this.team = ordinal;
    }

    // A new round, as Player.reset does for a seat's own side: no role, hero, cards or turn state.
    public final void reset() {
        this.clearSlots();
        this.stack.clear();
        this.kind = -1;
        this.cursor = null;
        this.sentCount = -1;
        this.hidden = false;
        this.closed = false;
        this.dead = false;
        this.depth = 0;
        this.limit = 0;
        this.thinking = false;
    }

    // Hands the seat to the computer (true) or back to its player (false).
    public final void setActive(boolean on) {
        this.active = on;
        if (on) {
            if (this.brain == null) {
                // Made once and kept when the seat is handed back and forth.
                this.brain = new Watchdog(this);
            }
        } else {
            this.thinking = false;
            // Off the Scheduler, so a pending request is never answered for a player who has taken
            // the seat back.
            Scheduler.dequeue(this);
        }
    }

    // Passes the request code and its packet to the seat's Watchdog once the think time is over.
    public final void arm(int code, Packet packet) {
        this.armedCode = code;
        this.armedPacket = packet;
        // A second arm before the first is answered replaces it and restarts the wait.
        this.startTime = System.currentTimeMillis();
        this.thinking = true;
        // enqueue ignores a seat already queued.
        Scheduler.enqueue(this);
        if (Battle.gameInProgress && !Battle.paused) {
            this.owner.wakeLoop(); // the room's turn timer runs anew for each request, as for a player's
        }
    }

    public final void run() {
        // With THINK_MS 1000 and a speed of 3000 ms the seat answers after 1 s. Paused time
        // doesn't count, since resumeRound moves startTime on.
        if (this.thinking && !Battle.paused && System.currentTimeMillis() - this.startTime >= Math.min(THINK_MS, TimerConfig.speeds[Battle.timerConfig.mode])) {
            // Cleared before handle, so an arm made inside handle stays armed, and isRunning keeps
            // the task queued.
            this.thinking = false;
            if (this.active) {
                // A seat handed back meanwhile drops the request unanswered.
                this.brain.handle(this.armedCode, this.armedPacket);
            }
        }
    }

    public final boolean isRunning() {
        return this.thinking;
    }

    public final void addSlot(int card) {
        // Negative ids are ignored.
        if (card >= 0) {
            this.slots.add(card);
        }
    }

    public final void addSlots(int[] cards) {
        if (cards != null) {
            for (int i = 0; i < cards.length; i++) {
                this.addSlot(cards[i]);
            }
        }
    }

    // Takes a card from the seat: a card a skill lets it use from its equipment too (as Player.removeItem).
    public final void takeCard(int card) {
        this.useCard(card);
    }

    public final void playCard(int card) { this.takeCard(card); }

    public final void takeCard(int[] cards) { this.takeCards(cards); }

    public final void takeCards(int[] cards) {
        for (int i = 0; cards != null && i < cards.length; i++) {
            this.takeCard(cards[i]);
        }
    }

    // Takes a card from wherever the seat holds it: a judged card, an equipment card or the hand.
    public final void useCard(int card) {
        // Judged and equipment cards are checked first and in this order. Only the first match is
        // cleared, and a card found there is not taken from the hand.
        if (this.secondaryChain != null && this.secondaryChainId == card) {
            this.secondaryChain = null;
            this.secondaryChainId = -1;
        } else if (this.chain != null && this.chainId == card) {
            this.chain = null;
            this.chainId = -1;
        } else if (this.waiter != null && this.waiterId == card) {
            this.waiter = null;
            this.waiterId = -1;
        } else if (this.lockHolder != null && this.lockId == card) {
            this.lockHolder = null;
            this.lockId = -1;
        } else if (this.timer != null && this.timerId == card) {
            this.timer = null;
            this.timerId = -1;
        } else if (this.marker != null && this.markerId == card) {
            this.marker = null;
            this.markerId = -1;
        } else {
            this.slots.remove(card);
        }
    }

    public final void removeSlot(int card) { this.useCard(card); }
    public final void releaseSlot(int card) { this.useCard(card); }

    public final void removeSlots(int[] cards) {
        for (int i = 0; cards != null && i < cards.length; i++) {
            this.useCard(cards[i]);
        }
    }

    public final void cancelAll(int[] cards) { this.removeSlots(cards); }

    /** Whether this seat plays its own turn (the room closes the seat whose turn it is); see refresh. */
    boolean endTurn;

    /** Before the computer decides on a request (Watchdog.handle): it notes whether the turn is its own. */
    public final void refresh() {
        // closed is set by the room on the seat whose turn it is.
        this.endTurn = this.closed;
    }

    // The ids of the cards the seat holds, in listCards order, or null when it holds none.
    public final int[] buildIds(boolean withJudged) {
        IntPair[] held = this.listCards(withJudged);
        if (held == null) {
            return null;
        }
        int[] ids = new int[held.length];
        for (int i = 0; i < held.length; i++) {
            ids[i] = held[i].first;
        }
        return ids;
    }

    // Empties hand and table and returns the cards they held, or null when there were none.
    public final int[] clearSlots() {
        // Collected before clearing, since buildIds reads the slots emptied below.
        int[] all = this.buildIds(true);
        this.slots.clear();
        this.waiter = null;
        this.lockHolder = null;
        this.marker = null;
        this.timer = null;
        this.secondaryChain = null;
        this.chain = null;
        // -1 marks each slot as empty.
        this.waiterId = this.lockId = this.markerId = this.timerId = this.secondaryChainId = this.chainId = -1;
        return all;
    }
}
