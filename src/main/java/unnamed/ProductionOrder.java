package unnamed;

/**
 * The phones' side of a call for help (packet 82, ClaimCommand's twin and wire layout: owner,
 * value, step, flag, length, then the stages): owner, who must dodge, asks the seats in stages in
 * turn (value is the one asked, step counts from 1) to dodge for it. states keeps each one's
 * answer (1 declined, 2 dodged), state the last one answered; flag 2 means a dodge came.
 */
public final class ProductionOrder extends Packet {
    public byte owner;
    public byte value;
    public byte step;
    /**
     * Stays -1 until a seat has answered; afterwards it holds the index in stages of the last seat
     * that answered.
     */
    public byte state = -1;
    public byte length;
    public byte flag;
    public byte[] stages;
    public byte[] states;
    /** The same under the names the board reads (kept by shown()). */
    public byte actorId, targetId, leftCount, rightCount, current;
    public byte[] unitIds, kinds;

    public ProductionOrder(byte owner, byte value, byte step, byte length, byte[] stages) {
        super(53);
        this.timeout = -1;
        this.owner = owner;
        this.value = value;
        this.step = step;
        this.length = length;
        this.stages = stages;
        // Every entry starts at 0, meaning not yet answered, beside 1 for declined and 2 for
        // dodged.
        this.states = new byte[stages.length];
        // unitIds and kinds are the same arrays as stages and states, so their contents follow on
        // their own. The byte fields are copies and need shown() again after each change.
        this.shown();
    }

    public ProductionOrder(byte[] data, int offset) {
        super(53);
        this.timeout = -1;
        this.owner = data[offset++];
        this.value = data[offset++];
        this.step = data[offset++];
        // The wire order puts flag before length. The other constructor leaves flag at 0.
        this.flag = data[offset++];
        this.length = data[offset++];
        // length is a signed byte, so at most 127 stages can be read.
        this.stages = new byte[this.length];
        for (int i = 0; i < this.length; i++) {
            this.stages[i] = data[offset++];
        }
        this.states = new byte[this.length];
        this.shown();
    }

    public final byte[] toBytes() {
        this.buffer = new byte[5 + this.stages.length];
        int p = 0;
        this.buffer[p++] = this.owner;
        this.buffer[p++] = this.value;
        this.buffer[p++] = this.step;
        this.buffer[p++] = this.flag;
        // The count comes from stages.length, not from the length field.
        this.buffer[p++] = (byte) this.stages.length;
        for (int i = 0; i < this.stages.length; i++) {
            this.buffer[p++] = this.stages[i];
        }
        return this.buffer;
    }

    /** The room took the call (ClaimCommand.apply): every phone marks it, the first seat is asked. */
    public final void start() {
        this.step = 1;
        this.flag = 1;
        // stages must hold at least one seat, or this index fails.
        this.value = this.stages[0];
        Player src = ActorUtil.getActor(this.owner);
        src.busy = false;
        for (int i = 0; i < Battle.playerList.size; i++) {
            Player p = (Player) Battle.playerList.get(i);
            // The code is 104 for bystanders, 102 for the owner and 103 for an asked seat. An
            // owner that is also in stages gets 103.
            int code = 104;
            if (p.ordinal == this.owner) {
                code = 102;
            }
            for (int j = 0; j < this.stages.length; j++) {
                if (p.ordinal == this.stages[j]) {
                    code = 103;
                }
            }
            // One state is pushed on every phone's queue here, and finish pops one from each, so
            // the two must stay paired.
            p.actionQueue.pushStateWithData(code, this);
        }
        Battle.ui.eventLog.record(this);
        this.advance();
    }

    /** The seat at value has 30 seconds to dodge for the owner. */
    public final void advance() {
        this.shown();
        ActorUtil.getActor(this.value).startTimer(30000L);
        // The menu is shut on every phone first, then opened only on the asked seat's own phone.
        Battle.ui.actionMenu.setActive(false);
        if (Battle.localPlayer.ordinal == this.value) {
            Battle.ui.actionMenu.setActive(true);
            Battle.ui.actionMenu.setEnabled(true, false, false, true);
        }
    }

    private void shown() {
        this.actorId = this.owner;
        this.targetId = this.value;
        this.leftCount = this.step;
        this.rightCount = this.length;
        this.current = this.state;
        this.unitIds = this.stages;
        this.kinds = this.states;
    }

    /** The seat asked judged black: as if it declined (ClaimCommand.resolve). */
    public final void end() {
        // Example: with length 3 and step 2, states[1] becomes 1, state becomes 1, then step 3
        // asks stages[2]. At step 3 the call finishes instead.
        this.states[this.step - 1] = 1;
        this.state = (byte) (this.step - 1);
        if (this.step < this.length) {
            this.step++;
            this.value = this.stages[this.step - 1];
            Battle.ui.eventLog.record(this);
            this.advance();
            return;
        }
        this.finish();
    }

    /**
     * The call is over (ClaimCommand.finish or the end of resolve): with flag 2 the dodge stands
     * for the owner's own, else the owner must answer itself.
     */
    public final void finish() {
        // Only a dodge marks the current stage; otherwise its entry stays as end or start left it.
        if (this.flag == 2) {
            this.states[this.step - 1] = 2;
            this.state = (byte) (this.step - 1);
        }
        // Once the call is over, the board shows it for 1800 ms instead of without limit.
        this.timeout = 1800;
        this.shown();
        Battle.ui.eventLog.record(this);
        for (int i = 0; i < Battle.playerList.size; i++) {
            ((Player) Battle.playerList.get(i)).actionQueue.popTopData();
        }
        // After the pops, the interrupted play is back on top, and its state decides how the
        // result applies. Any other state does nothing here.
        Packet asked = Battle.localPlayer.actionQueue.getCurrentData();
        switch (Battle.localPlayer.actionQueue.getCurrentState()) {
            case 15:
            case 17:
            case 18: {
                UnitAction kill = (UnitAction) asked;
                if (this.flag == 2) {
                    kill.onHit();
                } else {
                    UnitAction.notifyBlocked(ActorUtil.getActor(kill.kind), ActorUtil.getActor(kill.slot));
                }
                break;
            }
            case 29:
            case 30: {
                TroopMoveCommand attack = (TroopMoveCommand) asked;
                if (this.flag == 2) {
                    // The dodge is written into the attack's own record at its current step before
                    // the attack moves on.
                    attack.pathState[attack.step - 1] = 2;
                    attack.state = (byte) (attack.step - 1);
                    attack.advanceStep();
                } else {
                    UnitAction.notifyBlocked(ActorUtil.getActor(attack.owner), ActorUtil.getActor(attack.target));
                }
                break;
            }
        }
    }
}
