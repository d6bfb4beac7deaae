/*
 * Resolves the action waiting in an action queue, on the phones through apply and on the host
 * through execute. Types 1 and 2 read the current entry with getCurrentData and leave it in place,
 * while types 3 to 6 take it off with popTopData; any other type does nothing. When state is 3,
 * param replaces the pending action's value, and a test on that value picks branch 1 or 2 before
 * the action runs; in other states the action runs unchanged.
 */
package unnamed;

/**
 * Packet type 55. Its 7-byte wire order is x, y, type, param, state, extra, lifetime flag.
 */
public final class Command2 extends Packet {
    public byte type;
    public byte x;
    public int param;
    public byte state;
    public byte y;
    public int extra;

    public Command2(byte x, byte y, byte type) {
        super(55);
        this.x = x;
        this.y = y;
        this.type = type;
        // param and extra start at -1 and state at 1, and timeout -1 makes the last wire byte -1.
        this.param = -1;
        this.extra = -1;
        this.state = 1;
        this.timeout = -1;
    }

    public final byte[] toBytes() {
        if (this.buffer == null) {
            this.buffer = new byte[7];
        }
        this.buffer[0] = this.x;
        this.buffer[1] = this.y;
        this.buffer[2] = this.type;
        // param and extra are cut to their low byte, so only values in -128..127 arrive intact;
        // for example, 200 is sent as -56.
        this.buffer[3] = (byte) this.param;
        this.buffer[4] = this.state;
        this.buffer[5] = (byte) this.extra;
        // Only whether a timeout is set is sent: -1 stays -1 and any other timeout becomes 1.
        this.buffer[6] = this.timeout == -1 ? (byte) -1 : (byte) 1;
        return this.buffer;
    }

    /**
     * On the phones, the same as execute: in state 3 the seat x gave card param in place of the
     * judged card, which decides the waiting play again by the same rule as the host; then that
     * play goes on.
     */
    public final void apply() {
        StateMachine actions = Battle.localPlayer.actionQueue;
        // In state 3 the card param is first removed from seat x's items, before the pending
        // action is changed.
        if (this.state == 3) {
            ActorUtil.getActor(this.x).removeItem(this.param);
        }
        switch (this.type) {
            case 1:
                RoomActionMessage useItem = (RoomActionMessage) actions.getCurrentData();
                if (this.state == 3) {
                    useItem.value = this.param;
                    // For example, if BlockUtil.isNotJump(param) is true, seat becomes 1,
                    // otherwise 2; types 2, 3, 4 and 6 follow the same pattern with their own
                    // test, and type 5 only stores the value.
                    useItem.seat = BlockUtil.isNotJump(this.param) ? (byte) 1 : (byte) 2;
                }
                useItem.execute();
                return;
            case 2:
                MoveOrder move = (MoveOrder) actions.getCurrentData();
                if (this.state == 3) {
                    move.slot = this.param;
                    move.phase = BlockUtil.isStackable(this.param) ? (byte) 1 : (byte) 2;
                }
                move.execute();
                return;
            case 3:
                CommandPacket unit = (CommandPacket) actions.popTopData();
                if (this.state == 3) {
                    unit.targetCity = this.param;
                    unit.commandType = BlockUtil.isTypeZeroOrTwo(this.param) ? (byte) 1 : (byte) 2;
                }
                unit.send();
                return;
            case 4:
                TurnAction turn = (TurnAction) actions.popTopData();
                if (this.state == 3) {
                    turn.value = this.param;
                    turn.mode = BlockUtil.isLeafKind(this.param) ? (byte) 1 : (byte) 2;
                }
                turn.apply();
                return;
            case 5:
                SelectPacket link = (SelectPacket) actions.popTopData();
                if (this.state == 3) {
                    link.value = this.param;
                }
                link.apply();
                return;
            case 6:
                WaitRequest battleAction = (WaitRequest) actions.popTopData();
                if (this.state == 3) {
                    battleAction.moveId = this.param;
                    battleAction.phase = BlockUtil.isNotCallSite(this.param) ? (byte) 1 : (byte) 2;
                }
                battleAction.execute();
                return;
            default:
                return;
        }
    }

    public final void execute(GameRoom board, Packet3 packet3) {
        // BattleActions.relay is called first, before any change to board.
        BattleActions.relay(board, packet3);
        // In state 3, seat x's view uses card param and board.hand.release is called with extra,
        // all before the action resolves.
        if (this.state == 3) {
            RequestSlot caster;
            (caster = board.seatViews[this.x]).useCard(this.param);
            board.hand.release(this.extra);
        }
        boolean obstacle;
        switch (this.type) {
            case 1:
                UseItemCommand useItem;
                if (this.state == 3) {
                    useItem = (UseItemCommand) board.actions.getCurrentData();
                    useItem.sourceId = this.param;
                    if (obstacle = ShuffledTable.isNotJump(useItem.sourceId)) {
                        useItem.phase = 1;
                        // scoreBook weights between x and y depend on type and test: types 1 and 2
                        // give +30 when the test holds and -30 when not, type 3 the reverse, and
                        // types 4 to 6 give -10 when it holds and +20 when not.
                        board.scoreBook.adjustWeights(this.x, this.y, 30);
                    } else {
                        useItem.phase = 2;
                        board.scoreBook.adjustWeights(this.x, this.y, -30);
                    }
                } else {
                    // Outside state 3 the pending action resumes with its value unchanged, and no
                    // weights move.
                    useItem = (UseItemCommand) board.actions.getCurrentData();
                }
                useItem.resume(board);
                return;
            case 2:
                MoveCommand move;
                if (this.state == 3) {
                    move = (MoveCommand) board.actions.getCurrentData();
                    move.sourceId = this.param;
                    if (obstacle = ShuffledTable.isStackable(move.sourceId)) {
                        move.phase = 1;
                        board.scoreBook.adjustWeights(this.x, this.y, 30);
                    } else {
                        move.phase = 2;
                        board.scoreBook.adjustWeights(this.x, this.y, -30);
                    }
                } else {
                    move = (MoveCommand) board.actions.getCurrentData();
                }
                move.resume(board);
                return;
            case 3:
                UnitCommand unit;
                if (this.state == 3) {
                    unit = (UnitCommand) board.actions.popTopData();
                    unit.target = this.param;
                    if (obstacle = ShuffledTable.isTypeZeroOrTwo(unit.target)) {
                        unit.action = 1;
                        board.scoreBook.adjustWeights(this.x, this.y, -30);
                    } else {
                        unit.action = 2;
                        board.scoreBook.adjustWeights(this.x, this.y, 30);
                    }
                } else {
                    unit = (UnitCommand) board.actions.popTopData();
                }
                unit.execute(board);
                return;
            case 4:
                TurnAction turn;
                if (this.state == 3) {
                    turn = (TurnAction) board.actions.popTopData();
                    turn.value = this.param;
                    if (obstacle = ShuffledTable.isLeafKind(turn.value)) {
                        turn.mode = 1;
                        board.scoreBook.adjustWeights(this.x, this.y, -10);
                    } else {
                        turn.mode = 2;
                        board.scoreBook.adjustWeights(this.x, this.y, 20);
                    }
                } else {
                    turn = (TurnAction) board.actions.popTopData();
                }
                turn.execute(board);
                return;
            case 5:
                TurnJudge link;
                if (this.state == 3) {
                    link = (TurnJudge) board.actions.popTopData();
                    link.card = this.param;
                    // Type 5 only sets the card and adjusts weights; it has no branch field, and
                    // finish runs either way.
                    if (obstacle = ShuffledTable.isTypeOneOrThree(link.card)) {
                        board.scoreBook.adjustWeights(this.x, this.y, -10);
                    } else {
                        board.scoreBook.adjustWeights(this.x, this.y, 20);
                    }
                } else {
                    link = (TurnJudge) board.actions.popTopData();
                }
                link.finish(board);
                return;
            case 6:
                BattleAction battleAction;
                if (this.state == 3) {
                    battleAction = (BattleAction) board.actions.popTopData();
                    battleAction.value = this.param;
                    if (obstacle = ShuffledTable.isNotCallSite(this.param)) {
                        battleAction.state = 1;
                        board.scoreBook.adjustWeights(this.x, this.y, -10);
                    } else {
                        battleAction.state = 2;
                        board.scoreBook.adjustWeights(this.x, this.y, 20);
                    }
                } else {
                    battleAction = (BattleAction) board.actions.popTopData();
                }
                battleAction.execute(board);
                return;
            default:
                return;
        }
    }
}
