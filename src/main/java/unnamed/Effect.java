package unnamed;

/**
 * The phones' side of a borrowed kill (type 16, SwapUnitCommand's twin and wire layout: sourceId,
 * firstTarget, secondTarget, value, mode, timeout marker): firstTarget must kill secondTarget or
 * hand its weapon to sourceId. mode tells the board how it ended: 1 weapon given, 2 kill played,
 * 3 cancelled.
 */
public final class Effect extends Packet {
    public byte sourceId;
    public byte firstTarget = -1;
    public byte secondTarget = -1;
    public int value;
    public byte mode;
    /** The seats under the names the board and the group step read: targetId and source are firstTarget, target secondTarget. */
    public byte targetId, source, target;

    public Effect(byte sourceId, int value) {
        super(16);
        this.sourceId = sourceId;
        this.value = value;
    }

    public Effect(byte[] data, int offset) {
        super(16);
        if (data != null) {
            this.sourceId = data[offset++];
            this.firstTarget = data[offset++];
            this.secondTarget = data[offset++];
            this.value = data[offset++];
            this.mode = data[offset++];
            // Any marker but -1 reads as 1800, a kill under way; toBytes writes 1 for every
            // timeout but -1, so a round trip keeps just that split.
            this.timeout = data[offset] == -1 ? -1 : 1800;
            // The alias names are filled only here; the (sourceId, value) constructor leaves them
            // 0.
            this.targetId = this.source = this.firstTarget;
            this.target = this.secondTarget;
        }
    }

    public final byte[] toBytes() {
        // value goes out as one byte and is read back signed, so values above 127 return negative.
        this.bytes = new byte[]{this.sourceId, this.firstTarget, this.secondTarget, (byte) this.value, this.mode,
                this.timeout == -1 ? (byte) -1 : (byte) 1};
        return this.bytes;
    }

    /** Nobody cancelled the card: firstTarget has 30 seconds to kill or give (SwapUnitCommand.checkReady). */
    public final void apply() {
        Player first = ActorUtil.getActor(this.firstTarget);
        // Only firstTarget's clock starts; on its own phone the menu opens with just the first and
        // last actions on.
        first.startTimer(30000L);
        if (Battle.localPlayer.ordinal == first.ordinal) {
            Battle.ui.actionMenu.setActive(true);
            Battle.ui.actionMenu.setEnabled(true, false, false, true);
        }
    }

    public final void execute() { this.apply(); }

    /** An even number of cancels: the card stands. */
    public final void activate() { this.apply(); }

    /** An odd number of cancels: the card is void. */
    public final void deactivate() {
        this.mode = 3;
        this.complete();
    }

    /**
     * The card is done (SwapUnitCommand.finishTurn): every queue is cleared and the source plays on.
     * A kill under way has set timeout 1800 (UnitAction.execute), so without a mode it was a kill,
     * else the weapon was given.
     */
    public final void complete() {
        if (this.mode == 0) {
            // The mode has to be derived before timeout is overwritten just below, or every card
            // would read as a kill.
            this.mode = this.timeout == 1800 ? (byte) 2 : (byte) 1;
        }
        this.timeout = 1800;
        Battle.ui.eventLog.record(this);
        // Every player's top queue entry is popped, not only the two targets'.
        for (int i = 0; i < Battle.playerList.size; i++) {
            Player p = (Player) Battle.playerList.get(i);
            p.actionQueue.popTopData();
            p.busy = false;
        }
        Player src = ActorUtil.getActor(this.sourceId);
        // The menu closes everywhere first, so only the source's own phone gets it back.
        Battle.ui.actionMenu.setActive(false);
        if (!src.dead) {
            src.startTimer(30000L);
            if (Battle.localPlayer.ordinal == src.ordinal) {
                Battle.ui.actionMenu.setActive(true);
                Battle.ui.actionMenu.setEnabled(true, true, true, false);
            }
        }
    }
}
