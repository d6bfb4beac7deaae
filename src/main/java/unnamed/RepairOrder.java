package unnamed;

/**
 * The phones' side of a suit challenge (packet 110, PairChallenge's twin and wire layout: ownerId,
 * targetId, tier, value, counter): the target names a suit (88, answer 112), then takes a card from
 * the owner's hand (89, answer 114); counter 1 means the suit matched, 2 that the target was hurt.
 */
public final class RepairOrder extends ProcessAction {
    public byte ownerId;
    public byte targetId;
    public byte tier;
    public int value;
    public byte counter;
    /** ownerId and counter under the names the board reads (kept by shown()). */
    public byte actorId, mode;

    public RepairOrder(byte ownerId, byte targetId) {
        super(45);
        this.ownerId = ownerId;
        this.targetId = targetId;
        // -1 marks value and counter as not yet set.
        this.value = -1;
        this.counter = -1;
        this.timeout = 1800;
    }

    public final byte[] toBytes() {
        // Five bytes in the wire order above. value is cut to its low byte, so only -128 to 127
        // survive.
        this.buffer = new byte[]{this.ownerId, this.targetId, this.tier, (byte) this.value, this.counter};
        return this.buffer;
    }

    /** The room took the challenge: every phone marks it, the target has 30 seconds to name a suit. */
    public final void start() {
        Player owner = ActorUtil.getActor(this.ownerId);
        Player target = ActorUtil.getActor(this.targetId);
        // Called first so actorId and mode are current when the event log records this.
        this.shown();
        owner.stack.count++;
        owner.busy = false;
        Battle.ui.eventLog.record(this);
        owner.actionQueue.pushStateWithData(86, this);
        target.actionQueue.pushStateWithData(87, this);
        for (int i = 0; i < Battle.playerList.size; i++) {
            Player other = (Player) Battle.playerList.get(i);
            if (other.ordinal != this.ownerId && other.ordinal != this.targetId) {
                other.actionQueue.pushStateWithData(90, this);
            }
        }
        // Every phone, owner and target included, also gets 88, the state that waits for the suit.
        Battle.localPlayer.actionQueue.pushStateWithData(88, this);
        // The target gets 30 seconds; only the target's phone opens the notice.
        target.startTimer(30000L);
        if (Battle.localPlayer.ordinal == this.targetId) {
            Battle.ui.notice.open();
        }
    }

    /** The suit is named (112): the target now takes one of the owner's cards, face down. */
    public final void setLevel(byte suit) {
        this.tier = suit;
        Battle.localPlayer.actionQueue.pushStateWithData(89, this);
        ActorUtil.getActor(this.targetId).startTimer(30000L);
        if (Battle.localPlayer.ordinal == this.targetId) {
            int[] cards = ActorUtil.getActor(this.ownerId).slots.toArray();
            Battle.ui.cmd.begin();
            // Every flag is false, so no card starts out picked.
            Battle.ui.cmd.add(cards, new boolean[cards.length]);
            Battle.ui.cmd.emit(new int[0], false, true, 1);
        }
    }

    /** The hurt target's hero answers (PairChallenge.react); true when it was asked. */
    public final boolean tryRepair(Player target) {
        this.shown();
        switch (target.cursor.kind) {
            case 16:
                // Case 16 is asked only while the owner lives; false makes process cancel.
                if (!ActorUtil.getActor(this.ownerId).dead) {
                    target.sendSpawn(this.ownerId);
                    return true;
                }
                return false;
            case 17:
                target.sendEject(this.ownerId);
                return true;
            case 20:
                target.sendTimeSync(1);
                return true;
        }
        return false;
    }

    /** The challenge is over (PairChallenge.resume): every queue is cleared and the owner plays on. */
    public final void cancel() {
        this.shown();
        Battle.ui.eventLog.record(this);
        // One pop and one busy reset for each player, on every phone.
        for (int i = 0; i < Battle.playerList.size; i++) {
            Player p = (Player) Battle.playerList.get(i);
            p.actionQueue.popTopData();
            p.busy = false;
        }
        Player owner = ActorUtil.getActor(this.ownerId);
        // The menu goes off everywhere and comes back only on the owner's phone, with the last
        // switch off; a dead owner gets no timer.
        Battle.ui.actionMenu.setActive(false);
        if (!owner.dead) {
            owner.startTimer(30000L);
            if (Battle.localPlayer.ordinal == this.ownerId) {
                Battle.ui.actionMenu.setActive(true);
                Battle.ui.actionMenu.setEnabled(true, true, true, false);
            }
        }
    }

    /** After the rescue (PairChallenge.applyTo): a living target still answers with its hero. */
    public final void process(Player damaged) {
        // A dead target is not asked. A target whose hero gives no answer ends the challenge here.
        if (damaged.dead || !this.tryRepair(damaged)) {
            this.cancel();
        }
    }

    private void shown() {
        this.actorId = this.ownerId;
        this.mode = this.counter;
    }

    /**
     * Each of these entries ends the challenge the same way.
     */
    public final void resolve() { this.cancel(); }

    public final void advance() { this.cancel(); }

    public final void apply() { this.cancel(); }
}
