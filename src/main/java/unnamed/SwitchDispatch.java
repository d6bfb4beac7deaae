/*
 * Packet 82, run on the host, asks each seat in values in turn by arming state 136 on that seat,
 * and each reply is relayed. After the last seat, dispatch pops 136 and resumes whichever command
 * lies underneath on the room's action stack. That command is resumed on one of two branches,
 * chosen by whether phase is even or odd.
 */
package unnamed;

public final class SwitchDispatch extends Packet {
    public byte opType;
    public byte pairIndex;
    public byte flag;
    public int arg;
    public byte slot;
    public byte phase;
    public byte index;
    public byte count;
    public byte[] values;

    /**
     * values must be non-empty; the cursor starts at index 1 on values[0], and phase starts at 0.
     */
    public SwitchDispatch(byte opType, byte pairIndex, byte flag, int arg, byte[] values) {
        super(82);
        this.opType = opType;
        this.pairIndex = pairIndex;
        this.flag = flag;
        this.arg = arg;
        this.slot = values[0];
        this.phase = 0;
        this.index = 1;
        this.count = (byte)values.length;
        this.values = values;
        // A timeout of -1 is set on every packet of this type.
        super.timeout = -1;
    }

    public final byte[] toBytes() {
        // Rebuilt on each call, so the buffer always matches the current values length.
        this.buffer = new byte[8 + this.values.length];
        // 8-byte header, then the values
        int p = 0;
        this.buffer[p++] = this.opType;
        this.buffer[p++] = this.pairIndex;
        this.buffer[p++] = this.flag;
        // arg is truncated to its low byte.
        this.buffer[p++] = (byte)this.arg;
        this.buffer[p++] = this.slot;
        this.buffer[p++] = this.phase;
        this.buffer[p++] = this.index;
        this.buffer[p++] = this.count;

        for(int i = 0; i < this.values.length; ++i) {
            this.buffer[p++] = this.values[i];
        }

        return this.buffer;
    }

    public final void execute(GameRoom room) {
        RequestSlot s = room.seatViews[this.slot];
        if (s.active) {
            // Only an active seat is armed; the loop is woken in every case.
            s.arm(136, this);
        }

        room.wakeLoop();
    }

    /**
     * Example: for values {2,4,6}, the replies at index 1 and 2 move to seats 4 and 6; the reply
     * at index 3 reaches dispatch.
     */
    public final void executeWith(GameRoom room, Packet3 msg) {
        BattleActions.relay(room, msg);
        if (this.index < this.count) {
            ++this.index;
            this.slot = this.values[this.index - 1];
            RequestSlot s = room.seatViews[this.slot];
            if (s.active) {
                s.arm(136, this);
            } else {
                // An inactive next seat is not armed, and the cursor stays on it until the next
                // call.
                room.wakeLoop();
            }
        } else {
            this.dispatch(room);
        }

    }

    public final void dispatch(GameRoom room) {
        // State 136 is popped before reading the current state, so the switch sees the command
        // that was waiting beneath it.
        room.actions.popState(136);
        switch(room.actions.getCurrentState()) {
            case 22:
                ShieldCommand cmd = (ShieldCommand)room.actions.getCurrentData();
                // Even phase (0, 2, …) takes the first branch and odd phase the second; this split
                // repeats in each case below.
                if (this.phase % 2 == 0) {
                    cmd.start(room, true);
                } else {
                    cmd.start(room, false);
                }
                break;
            case 28:
                FormationCommand formationCmd = (FormationCommand)room.actions.getCurrentData();
                if (this.phase % 2 == 0) {
                    formationCmd.start(room, true);
                } else {
                    formationCmd.start(room, false);
                }
                break;
            case 29:
                AttackSequence seq = (AttackSequence)room.actions.getCurrentData();
                RequestSlot s = room.seatViews[seq.targetSlot];
                // The target seat's chain flags are cleared before either branch.
                s.stack.chained = false;
                s.stack.chainCount = 0;
                if (this.phase % 2 == 0) {
                    seq.beginAttack(room);
                } else {
                    // The odd branch marks the current target's entry as 3 and records its 0-based
                    // position before moving to the next target.
                    seq.targeted[seq.index - 1] = 3;
                    seq.succeeded = (byte)(seq.index - 1);
                    seq.nextTarget(room);
                }
                break;
            case 32:
                DuelRequest h = (DuelRequest)room.actions.getCurrentData();
                if (this.phase % 2 == 0) {
                    h.execute(room);
                } else {
                    h.results[h.position - 1] = 3;
                    h.lastIndex = (byte)(h.position - 1);
                    h.advance(room);
                }
                break;
            case 35:
                AreaHeal arrayCmd = (AreaHeal)room.actions.getCurrentData();
                if (this.phase % 2 == 0) {
                    RequestSlot s2 = room.seatViews[arrayCmd.target];
                    // sentCount goes up on the even branch only, capped at sizeHint; both branches
                    // then step.
                    if (s2.sentCount < s2.sizeHint) {
                        ++s2.sentCount;
                    }

                    arrayCmd.step(room);
                } else {
                    arrayCmd.step(room);
                }
                break;
            case 38:
                SharedPick activationCmd = (SharedPick)room.actions.getCurrentData();
                if (this.phase % 2 == 0) {
                    activationCmd.step(room);
                } else {
                    activationCmd.abort(room);
                }
                break;
            case 41:
                UseItemCommand itemCmd = (UseItemCommand)room.actions.getCurrentData();
                if (this.phase % 2 == 0) {
                    itemCmd.execute(room);
                } else {
                    itemCmd.phase = 3;
                    itemCmd.resume(room);
                }
                break;
            case 42:
                MoveCommand moveCmd = (MoveCommand)room.actions.getCurrentData();
                if (this.phase % 2 == 0) {
                    moveCmd.execute(room);
                } else {
                    moveCmd.phase = 3;
                    moveCmd.resume(room);
                }
                break;
            case 46:
                Card card = (Card)room.actions.getCurrentData();
                if (this.phase % 2 == 0) {
                    card.finish(room);
                } else {
                    card.handleEnd(room);
                }
                break;
            case 51:
                SwapUnitCommand swapCmd = (SwapUnitCommand)room.actions.getCurrentData();
                if (this.phase % 2 == 0) {
                    swapCmd.checkReady(room);
                } else {
                    swapCmd.finishTurn(room);
                }
                break;
            case 138:
                ValuePacket2 pendingCmd = (ValuePacket2)room.actions.getCurrentData();
                if (this.phase % 2 == 0) {
                    pendingCmd.apply(room, true);
                } else {
                    pendingCmd.apply(room, false);
                }
        }

    }
}
