/*
 * Packet type 82 that walks a list of seat numbers one step at a time, prompting the local player
 * when the current step's seat is theirs, then resolving the entry at the front of the current
 * player's action queue. The constructor or reset loads the steps with current set to the first
 * seat and position 1. sendMove shows the first prompt, and each advance moves to the next seat
 * until position reaches length, when it calls handleResponse. The parity byte picks which of two
 * outcomes handleResponse applies: even takes the first, odd the second.
 */
package unnamed;

public final class StepSequencePacket extends Packet {
    public byte sourceId;
    public byte targetId;
    public byte phase;
    /**
     * This field hides Packet.timeout: it holds the value passed in and sent by toBytes, while the
     * inherited timeout is set through super.timeout.
     */
    public int timeout;
    /**
     * Set to steps[position - 1] by the constructor, reset and advance.
     */
    byte current;
    public byte parity;
    /**
     * One-based count of steps reached; it starts at 1 and equals length once the last seat has
     * had its turn.
     */
    private byte position;
    private byte length;
    private byte[] steps;
    /**
     * Built in the static block and indexed by phase; phase 9 never reads it, because both prompt
     * builders use a fixed sequence for that phase.
     */
    private static int[][] codeTable;

    public StepSequencePacket(byte id1, byte id2, byte type, int t, byte[] steps) {
        super(82);
        this.sourceId = id1;
        this.targetId = id2;
        this.phase = type;
        this.timeout = t;
        // steps must hold at least one entry, since its first element becomes the current seat.
        this.current = steps[0];
        this.parity = 0;
        this.position = 1;
        this.length = (byte) steps.length;
        this.steps = steps;
        // The inherited timeout starts at -1 here; handleResponse later sets it to 1800.
        super.timeout = -1;
    }

    public final byte[] toBytes() {
        // Eight header bytes followed by every step. Timeout is written as its low eight bits
        // only, so 300 goes out as 44, and length is likewise a single byte.
        this.bytes = new byte[8 + this.steps.length];
        int idx = 0;
        this.bytes[idx++] = this.sourceId;
        this.bytes[idx++] = this.targetId;
        this.bytes[idx++] = this.phase;
        this.bytes[idx++] = (byte) this.timeout;
        this.bytes[idx++] = this.current;
        this.bytes[idx++] = this.parity;
        this.bytes[idx++] = this.position;
        this.bytes[idx++] = this.length;
        for (int i = 0; i < this.steps.length; i++) this.bytes[idx++] = this.steps[i];
        return this.bytes;
    }

    /**
     * Restarts the walk with new steps. Both ids become the same actor and phase becomes 9, so
     * prompts use the fixed sequence with no target name. Parity is left as it was.
     */
    public final void reset(byte[] s, byte id, int t) {
        this.sourceId = id;
        this.targetId = id;
        this.phase = 9;
        this.timeout = t;
        this.current = s[0];
        this.position = 1;
        this.length = (byte) s.length;
        this.steps = s;
    }

    /** Player's names: execute asks the current seat, resume restarts the round for a counter-card, finish resolves. */
    public final void execute() {
        sendMove();
    }

    public final void resume(byte[] s, byte id, int t) {
        reset(s, id, t);
    }

    public final void finish() {
        handleResponse();
    }

    public final void sendMove() {
        ActorUtil.waitEach(Battle.actors);
        Battle.view.pending.add(this);
        // Only the client whose seat matches the current step builds and shows a prompt; the
        // others only queue the packet.
        if (Battle.currentPlayer.seat == this.current) {
            Player src = ActorUtil.getActor(this.sourceId);
            Player dst = ActorUtil.getActor(this.targetId);
            if (this.phase == 9) {
                BattleQueue.items.removeAllElements();
                BattleQueue.items.addElement(src.cursor.name);
                BattleQueue.items.addElement((new int[] {69804, 85212, 522, 77238, 79938, 51480, 45540, 540, 3582, 70056, 38664, 69804, 85212, 522, 77238, 79938, 51480, 45540, 540}));
                Battle.view.show(BattleQueue.build(BattleQueue.items), false);
            } else {
                BattleQueue.items.removeAllElements();
                BattleQueue.items.addElement(src.cursor.name);
                BattleQueue.items.addElement((new int[] {69804, 85212, 522}));
                // For any phase other than 9, the phase indexes codeTable, so it must be 0 to 11.
                // The text is the source name, codes, the phase's codes, more codes, then the
                // target name.
                BattleQueue.items.addElement(codeTable[this.phase]);
                BattleQueue.items.addElement((new int[] {540, 3582, 70056, 38664, 36450, 34128, 64566, 92916, 85212, 89100}));
                BattleQueue.items.addElement(dst.cursor.name);
                BattleQueue.items.addElement((new int[] {69804, 85212, 522, 77238, 79938, 51480, 45540, 540}));
                Battle.view.show(BattleQueue.build(BattleQueue.items), false);
            }
            Battle.view.animator.enable(true);
            Battle.view.animator.configure(true, false, false, true);
        }
    }

    public final void advance() {
        // With steps {2, 0, 1}, position starts at 1 on seat 2. The first call moves to position 2
        // and seat 0, the second to position 3 and seat 1, and the third finds position equal to
        // length and resolves.
        if (this.position < this.length) {
            ActorUtil.waitEach(Battle.actors);
            this.position++;
            this.current = this.steps[this.position - 1];
            // The prompt matches sendMove's, but advance does not add the packet to the pending
            // list again.
            if (Battle.currentPlayer.seat == this.current) {
                Player src = ActorUtil.getActor(this.sourceId);
                Player dst = ActorUtil.getActor(this.targetId);
                if (this.phase == 9) {
                    BattleQueue.items.removeAllElements();
                    BattleQueue.items.addElement(src.cursor.name);
                    BattleQueue.items.addElement((new int[] {69804, 85212, 522, 77238, 79938, 51480, 45540, 540, 3582, 70056, 38664, 69804, 85212, 522, 77238, 79938, 51480, 45540, 540}));
                    Battle.view.show(BattleQueue.build(BattleQueue.items), false);
                } else {
                    BattleQueue.items.removeAllElements();
                    BattleQueue.items.addElement(src.cursor.name);
                    BattleQueue.items.addElement((new int[] {69804, 85212, 522}));
                    BattleQueue.items.addElement(codeTable[this.phase]);
                    BattleQueue.items.addElement((new int[] {540, 3582, 70056, 38664, 36450, 34128, 64566, 92916, 85212, 89100}));
                    BattleQueue.items.addElement(dst.cursor.name);
                    BattleQueue.items.addElement((new int[] {69804, 85212, 522, 77238, 79938, 51480, 45540, 540}));
                    Battle.view.show(BattleQueue.build(BattleQueue.items), false);
                }
                Battle.view.animator.enable(true);
                Battle.view.animator.configure(true, false, false, true);
                return;
            }
        } else {
            this.handleResponse();
        }
    }

    public final void handleResponse() {
        // Pops state 136, clears the actors' flags and resets the inherited timeout from -1 to
        // 1800 before the packet is queued again.
        Battle.currentPlayer.actionQueue.popState(136);
        ActorUtil.clearFlags(Battle.actors);
        super.timeout = 1800;
        Battle.view.pending.add(this);
        // The type of the queue's current entry selects the class its data is cast to; a type not
        // listed here changes nothing further.
        switch (Battle.currentPlayer.actionQueue.readType()) {
            case 38:
                if (this.parity % 2 == 0) ((DeployPacket) Battle.currentPlayer.actionQueue.getCurrentData()).execute();
                else ((DeployPacket) Battle.currentPlayer.actionQueue.getCurrentData()).execute3();
                break;

            case 35:
                if (this.parity % 2 == 0) {
                    AreaHeal m;
                    Player p = ActorUtil.getActor((m = (AreaHeal) Battle.currentPlayer.actionQueue.getCurrentData()).target);
                    // The target gains one chip only while its sentCount is below sizeHint.
                    if (p.sentCount < p.sizeHint) p.addChips(1);
                    Battle.view.pending.add(m);
                    m.execute();
                } else ((AreaHeal) Battle.currentPlayer.actionQueue.getCurrentData()).execute();
                break;

            case 32:
            case 33:
                Route route = (Route) Battle.currentPlayer.actionQueue.getCurrentData();
                if (this.parity % 2 == 0) route.start();
                else {
                    // The odd outcome marks the route's last result as 3 and points its cursor at
                    // the zero-based index of the final step, so position 3 gives cursor 2, before
                    // the route advances.
                    route.results[route.step - 1] = 3;
                    route.cursor = (byte) (this.position - 1);
                    Battle.view.pending.add(route);
                    route.advance();
                }
                break;

            case 29:
            case 30:
                TroopMoveCommand cmd = (TroopMoveCommand) Battle.currentPlayer.actionQueue.getCurrentData();
                Player v = ActorUtil.getActor(cmd.target);
                // The target's movement is stopped and its step index cleared on both outcomes.
                v.status.moving = false;
                v.status.stepIndex = 0;
                if (this.parity % 2 == 0) cmd.execute();
                else {
                    // As in the route case, the last path state becomes 3 and state becomes
                    // position - 1.
                    cmd.pathState[cmd.step - 1] = 3;
                    cmd.state = (byte) (this.position - 1);
                    Battle.view.pending.add(cmd);
                    cmd.advanceStep();
                }
                break;

            case 41:
                RoomActionMessage msg = (RoomActionMessage) Battle.currentPlayer.actionQueue.getCurrentData();
                if (this.parity % 2 == 0) ActorUtil.getActor(msg.ownerId).busy = false;
                else {
                    msg.kind = 3;
                    msg.execute();
                }
                break;

            case 28:
                if (this.parity % 2 == 0) ((ArrayInstruction) Battle.currentPlayer.actionQueue.getCurrentData()).join(true);
                else ((ArrayInstruction) Battle.currentPlayer.actionQueue.getCurrentData()).join(false);
                break;

            case 22:
                if (this.parity % 2 == 0) ((AttackPacket) Battle.currentPlayer.actionQueue.getCurrentData()).execute(true);
                else ((AttackPacket) Battle.currentPlayer.actionQueue.getCurrentData()).execute(false);
                break;

            case 138:
                if (this.parity % 2 == 0) ((ValuePacket2) Battle.currentPlayer.actionQueue.getCurrentData()).execute(true);
                else ((ValuePacket2) Battle.currentPlayer.actionQueue.getCurrentData()).execute(false);
                break;

            case 46:
            case 47:
                if (this.parity % 2 == 0) ((Charge) Battle.currentPlayer.actionQueue.getCurrentData()).endCard();
                else ((Charge) Battle.currentPlayer.actionQueue.getCurrentData()).finishBattle();
                break;

            case 42:
                MoveOrder mo = (MoveOrder) Battle.currentPlayer.actionQueue.getCurrentData();
                if (this.parity % 2 == 0) ActorUtil.getActor(mo.unitType).busy = false;
                else {
                    mo.phase = 3;
                    mo.execute();
                }
                break;

            case 51:
            case 52:
            case 53:
                if (this.parity % 2 == 0) ((Effect) Battle.currentPlayer.actionQueue.getCurrentData()).activate();
                else ((Effect) Battle.currentPlayer.actionQueue.getCurrentData()).deactivate();
                break;
        }
    }
    static {
        // Twelve entries, so phases 0 to 11 are the only ones sendMove and advance can index;
        // entries 0 and 11 hold two codes and the rest four.
        int[][] tmp = new int[12][];
        tmp[0] = new int[] {50598, 35928};
        tmp[1] = new int[] {42264, 43200, 30186, 64944};
        tmp[2] = new int[] {71388, 70326, 64332, 82674};
        tmp[3] = new int[] {75906, 47340, 63936, 37242};
        tmp[4] = new int[] {60048, 57420, 67320, 65250};
        tmp[5] = new int[] {77238, 90522, 69282, 85446};
        tmp[6] = new int[] {73638, 86562, 48528, 84132};
        tmp[7] = new int[] {77364, 41310, 38376, 34524};
        tmp[8] = new int[] {48654, 34218, 67968, 66744};
        tmp[9] = new int[] {77238, 79938, 51480, 45540};
        tmp[10] = new int[] {53406, 29232, 71550, 70812};
        tmp[11] = new int[] {68256, 35100};
        codeTable = tmp;
    }
}
