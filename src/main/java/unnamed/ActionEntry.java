package unnamed;

/**
 * The room's side of a kill (state 15), step for step the twin of the phones' UnitAction: the room
 * takes the same branches the phones take on the messages it relays, and asks a seat (arm, or the
 * loop's timeout) wherever the phones wait for one.
 */
public final class ActionEntry extends Action {
    /** kind and target under the names the room's packets read them by (kept by seats()). */
    public byte sourceIndex, fromSlot, firstSeat, targetIndex, toSlot, secondSeat;

    public ActionEntry(byte kind, byte target, int[] values, byte subMode, byte mode) {
        super(kind, target, values, subMode, mode);
        this.seats();
    }

    public ActionEntry(byte[] data, int offset) {
        super(data, offset);
        this.seats();
    }

    private void seats() {
        // kind and target can change when the kill is passed on, so resolve runs this again.
        this.sourceIndex = this.fromSlot = this.firstSeat = this.kind;
        this.targetIndex = this.toSlot = this.secondSeat = this.target;
    }

    /** The source plays (message 24, or a chain starting one with msg null): UnitAction.execute. */
    public final void apply(GameRoom room, Packet3 msg) {
        RequestSlot src = room.seatViews[this.kind];
        // This is read before the push below, which makes 15 the current state.
        boolean group = room.actions.getCurrentState() == 66;
        room.actions.pushStateWithData(15, this);
        // The played cards leave the source's hand before anyone is asked to react.
        src.removeSlots(this.values);
        if (msg != null) {
            BattleActions.relay(room, msg);
        }
        BaseEntity[] reactors;
        // Inside a group play (state 66) no seat may pass the kill on, and the target starts
        // fresh.
        if (group) {
            this.apply(room, src, this.fresh(room));
        } else if ((reactors = ShuffledTable.filterByDepthGap(room.seatViews[this.target], this.kind, room.seatViews)) != null) {
            // a hero 12 target may throw a card to pass the kill on (ItemPacket, state 92)
            room.promptReactors(this.target, reactors);
        } else {
            this.resolve(room);
        }
    }

    /** UnitAction.resolveHit: the kill stands on its (maybe new) target. */
    public final void resolve(GameRoom room) {
        // The target may be a new one passed on by a reactor, so the aliases are refreshed first.
        this.seats();
        RequestSlot src = room.seatViews[this.kind];
        RequestSlot dst = this.fresh(room);
        // twin swords against the other sex: the target gives up a card or the source draws one
        if (src.cursor.branching != dst.cursor.branching && this.subMode == 3) {
            CardSwapPacket ask = new CardSwapPacket(this.target, this.kind);
            // The state is pushed before the seat is asked, so its answer finds it on top.
            room.actions.pushStateWithData(62, ask);
            this.ask(room, dst, 62, ask);
            return;
        }
        this.apply(room, src, dst);
    }

    // The target starts this kill with no dodges and no judges counted.
    private RequestSlot fresh(GameRoom room) {
        RequestSlot dst = room.seatViews[this.target];
        dst.stack.usedCount = 0;
        dst.stack.chainCount = 0;
        dst.stack.chained = false;
        return dst;
    }

    public final void perform(GameRoom room, Packet3 msg) { this.apply(room, msg); }

    public final void start(GameRoom room, Packet3 msg) { this.apply(room, msg); }

    private void ask(GameRoom room, RequestSlot seat, int code, Packet packet) {
        // A seat that is not active is not armed. The loop is woken to answer for it.
        if (seat.active) {
            seat.arm(code, packet);
        } else {
            room.wakeLoop();
        }
    }

    /** UnitAction.checkPreCast, then checkHold: the shield stops a black kill, a mode 4 hero judges. */
    public final void apply(GameRoom room, RequestSlot src, RequestSlot dst) {
        // Shield 1 stops the kill when the weapon does not ignore armour (subMode 2) and every
        // card is 0 or 2. The kill then ends as state 5.
        if (dst.timer != null && ((ShieldSprite) dst.timer).shieldId == 1 && this.subMode != 2
                && ShuffledTable.allZeroOrTwo(this.values)) {
            this.state = 5;
            this.resume(room);
            return;
        }
        // judged once: state 4 marks the judge as made (red gives state 7 and the hit)
        if (this.mode == 4 && this.state != 4) {
            this.state = 4;
            TurnAction judge = new TurnAction(this.kind, -1);
            judge.value = room.readInt();
            // A leaf kind judges as mode 1, anything else as mode 2.
            judge.mode = ShuffledTable.isLeafKind(judge.value) ? (byte) 1 : (byte) 2;
            BattleActions.relay(room, new Packet3(104, room.msgSeq, judge.toBytes()));
            // When some seat may answer the judge, state 135 waits for it. Otherwise the judge
            // settles at once.
            byte responder = ShuffledTable.findFirstCandidate(room.seatViews);
            if (responder >= 0) {
                room.actions.pushStateWithData(135, judge);
                room.promptCounter(responder, this.kind, judge.value, (byte) 4);
                return;
            }
            judge.execute(room);
            return;
        }
        this.decline(room, src, dst);
    }

    /** UnitAction.applyGuard: the target's armour 0 judges (twice for mode 6), else it must dodge. */
    public final void decline(GameRoom room, RequestSlot src, RequestSlot dst) {
        // chainCount counts armour judges in this kill: one allowed, two for mode 6. With mode 6,
        // counts 0 and 1 judge and count 2 must dodge.
        if (dst.timer != null && ((ShieldSprite) dst.timer).shieldId == 0 && this.subMode != 2
                && (dst.stack.chainCount <= 0 || this.mode == 6 && dst.stack.chainCount <= 1)) {
            dst.stack.chainCount++;
            room.promptJudge(dst.ordinal);
            return;
        }
        this.ask(room, dst, 17, this);
    }

    /** The judge came out red: it stands for a dodge. */
    public final void confirm(GameRoom room) { this.finish(room); }

    /** A dodge was played (UnitAction.onHit); mode 6 wants two, an axe may still force the hit. */
    public final void finish(GameRoom room) {
        RequestSlot src = room.seatViews[this.kind];
        RequestSlot dst = room.seatViews[this.target];
        // Mode 6 needs two dodges. After the first one the target goes through armour and dodge
        // again.
        dst.stack.usedCount++;
        if (this.mode == 6 && dst.stack.usedCount < 2) {
            this.decline(room, src, dst);
            return;
        }
        this.state = 3;
        // The axe is offered only while the source holds at least two cards.
        if (this.subMode == 4 && src.slots.size >= 2) {
            BattleActionPacket axe = new BattleActionPacket(this.kind, this.target, null);
            room.actions.pushStateWithData(57, axe);
            this.ask(room, src, 57, axe);
            return;
        }
        this.resume(room);
    }

    /** The hit stands (state 2 no dodge, 7 red judge, 8 axe): UnitAction.dispatchMode. */
    public final void execute(GameRoom room) {
        RequestSlot dst = room.seatViews[this.target];
        RequestSlot src = room.seatViews[this.kind];
        // The bow is offered only when the target has a waiter or a lockHolder.
        if (this.subMode == 8 && (dst.waiter != null || dst.lockHolder != null)) {
            OptionReply bow = new OptionReply(this.kind, this.target);
            room.actions.pushStateWithData(55, bow);
            this.ask(room, src, 55, bow);
            return;
        }
        if (this.subMode == 9 && dst.listCards(false) != null) {
            Targeting sword = new Targeting(this.kind, this.target);
            room.actions.pushStateWithData(63, sword);
            this.ask(room, src, 63, sword);
            return;
        }
        this.apply(room);
    }

    public final void start(GameRoom room) { this.execute(room); }

    /** The damage (UnitAction.waitTurn): one point, two for mode 5; at none left the rescue starts. */
    public final void apply(GameRoom room) {
        RequestSlot src = room.seatViews[this.kind];
        RequestSlot dst = room.seatViews[this.target];
        src.stack.hitCount++;
        // sentCount is the target's remaining points. With 2 left, mode 5 brings it to 0 and the
        // rescue starts.
        dst.sentCount -= this.mode == 5 ? 2 : 1;
        if (dst.sentCount <= 0) {
            // The rescue is queued. Afterwards execute(seat, room) decides whether the hero still
            // answers.
            room.enqueueAction(this.target, this.kind);
        } else if (!this.tryPending(room, dst)) {
            this.resume(room);
        }
    }

    /** After the rescue: a living target still answers with its hero's skill. */
    public final void execute(RequestSlot seat, GameRoom room) {
        if (seat.dead || !this.tryPending(room, seat)) {
            this.resume(room);
        }
    }

    /** The hurt target's hero answers (UnitAction.tryPending); true when a seat was asked. */
    private boolean tryPending(GameRoom room, RequestSlot dst) {
        switch (dst.cursor.kind) {
            case 15:
                // Hero 15 is offered the kill's cards only while flag 1 says they are still the
                // source's.
                if (this.flag == 1) {
                    room.promptCards(dst.ordinal, this.values);
                    return true;
                }
                return false;
            case 16:
                // Hero 16 acts on the source, so a dead source gives nothing.
                if (!room.seatViews[this.kind].dead) {
                    room.promptTarget(dst.ordinal, this.kind);
                    return true;
                }
                return false;
            case 17:
                room.promptGive(dst.ordinal, this.kind);
                return true;
            case 20:
                // The count matches the damage, so ActionCommand draws two per point.
                room.promptCount(dst.ordinal, this.mode == 5 ? 2 : 1);
                return true;
        }
        return false;
    }

    public final void cancel(GameRoom room) { this.resume(room); }

    public final void release(GameRoom room) { this.resume(room); }

    /** The kill ends (UnitAction.finish): its cards go away unless taken, and play goes on. */
    public final void resume(GameRoom room) {
        // 15 is popped first, so the current state is what the kill interrupted.
        room.actions.popState(15);
        RequestSlot src = room.seatViews[this.kind];
        switch (room.actions.getCurrentState()) {
            case 66: {
                IndexedBranch branch = (IndexedBranch) room.actions.getCurrentData();
                // Inside a group play the branch gets the flag and goes on. The cards are not
                // released here.
                branch.flag = this.flag;
                branch.advance(room);
                return;
            }
        }
        // flag 1 means nobody took the cards, so they go back to the room's hand.
        if (this.flag == 1) {
            room.hand.releaseMany(this.values);
        }
        if (room.actions.getCurrentState() == 51) {
            ((SwapUnitCommand) room.actions.getCurrentData()).finishTurn(room);
        } else if (src.dead) {
            room.postInternal(Rules.buildResult(src, room.seatViews));
        } else {
            room.nextTurn();
        }
    }
}
