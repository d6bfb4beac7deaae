/*
 * Packet type 30 asks a fixed list of target seats one at a time. start marks the source seat
 * targetable, relays the event, pushes state 72 with this packet and prompts the current seat.
 * Each onResponse records an answer, then either moves to the next target or calls execute.
 * execute pops state 72 and, based on the state beneath it (46, 32 or 51) and on mode, lets the
 * waiting entry continue or applies a score penalty and diverts it. toBytes and the parsing
 * constructor share one layout: seven header bytes, then one (target, response) pair per target.
 */
package unnamed;

public final class BattleStepPacket extends Packet
{
    public byte source;
    public byte current;
    /**
     * One-based position in targets: targets[step - 1] is the seat being asked, so step runs from
     * 1 to count.
     */
    private byte step;
    private byte count;
    /**
     * Stays -1 until an answer arrives, then holds the zero-based index of the last answered
     * target.
     */
    private byte lastIndex;
    private byte[] targets;
    /**
     * Runs parallel to targets; onResponse sets an entry to 1 when that target answers.
     */
    private byte[] responses;

    /**
     * Selects the branch in execute: 1 lets the waiting entry continue, 2 takes the penalty path.
     * Both constructors start it at 1.
     */
    public byte mode;

    /**
     * The third argument is not stored. responses is sized from playerIds, so playerIds must be
     * non-null.
     */
    public BattleStepPacket(byte type, byte PlayerData, byte unused, byte amount, byte[] playerIds)
    {
        super(30);
        this.lastIndex = -1;
        this.step = 1;

        this.source = type;
        this.current = PlayerData;
        this.count = amount;
        this.targets = playerIds;
        this.responses = new byte[this.targets.length];
        // A timeout of -1 is written as byte -1 by toBytes; the parsing constructor maps -1 back
        // to -1 and any other byte to 1800.
        super.timeout = -1;
        this.mode = 1;
    }

    /**
     * Reads the toBytes layout starting at offset. A null array leaves every field except
     * lastIndex, timeout and mode at its default.
     */
    public BattleStepPacket(byte[] bytes, int offset)
    {
        super(30);
        this.lastIndex = -1;
        super.timeout = -1;
        this.mode = 1;

        byte[] data = bytes;
        int i;
        if ((data != null))
        {
            i = offset;
            this.source = data[i++];
            this.current = data[i++];
            this.lastIndex = data[i++];
            this.step = data[i++];
            this.count = data[i++];
            super.timeout = (data[i++] == -1 ? -1 : 1800);
            int length;
            // The pair count is clamped to zero or more and to the pairs that fit in the bytes
            // left. For example, length 5 with 7 bytes remaining gives (7) / 2 = 3 pairs.
            length = data[i++];
            if (length < 0)
            {
                length = 0;
            }
            if (2 * length > data.length - i)
            {
                length = (data.length - i) / 2;
            }
            if (this.targets == null)
            {
                this.targets = new byte[length];
                this.responses = new byte[length];
            }
            for (int j = 0; j < length; j++)
            {
                this.targets[j] = data[i++];
                this.responses[j] = data[i++];
            }
        }
    }

    /**
     * The buffer is allocated only on the first call and then rewritten, so targets must keep its
     * length after that.
     */
    public final byte[] toBytes()
    {
        if (super.buffer == null)
        {
            super.buffer = new byte[7 + 2 * this.targets.length];
        }
        super.buffer[0] = this.source;
        super.buffer[1] = this.current;
        super.buffer[2] = this.lastIndex;
        super.buffer[3] = this.step;
        super.buffer[4] = this.count;
        super.buffer[5] = (super.timeout == -1 ? (byte) -1 : (byte) 1);
        // The target count is written as one signed byte.
        super.buffer[6] = (byte) this.targets.length;
        int i = 0;
        int j = 7;

        for (; i < this.targets.length; j += 2)
        {
            super.buffer[j] = this.targets[i];
            super.buffer[j + 1] = this.responses[i];
            i++;
        }
        return super.buffer;
    }

    /**
     * The state 72 entry pushed here is the one execute later pops before it looks at the entry
     * underneath.
     */
    public final void start(GameRoom battleContext, Packet3 event)
    {
        RequestSlot playerData = battleContext.seatViews[this.source];
        playerData.stack.targetable = true;
        BattleActions.relay(battleContext, event);
        battleContext.actions.pushEntry(72, this);
        promptCurrent(battleContext);
    }

    /**
     * An active seat is armed to answer under state 72 with this packet; an inactive seat gets no
     * prompt, and the room loop is woken instead.
     */
    private void promptCurrent(GameRoom battleContext)
    {
        RequestSlot playerData = battleContext.seatViews[this.current];
        if (playerData.active)
        {
            playerData.arm(72, this);
        }
        else
        {
            battleContext.wakeLoop();
        }
    }

    /**
     * Worked example with count 3: the first answer sets responses[0] = 1 and lastIndex 0, step
     * becomes 2 and current becomes targets[1]. After the third answer step equals count, so
     * execute runs with null slots.
     */
    public final void onResponse(GameRoom battleContext, Packet3 event)
    {
        BattleActions.relay(battleContext, event);
        this.responses[this.step - 1] = 1;
        this.lastIndex = (byte) (this.step - 1);
        GameRoom eqSc = battleContext;
        BattleStepPacket eqSp = this;
        // move on to the next target, or finish once all have answered
        if (this.step < this.count)
        {
            this.step++;
            this.current = this.targets[this.step - 1];
            promptCurrent(eqSc);
            return;
        }
        execute(eqSc, (int[]) null);
    }

    /**
     * Mode 2 records a penalty from current against source: -30 under states 46 and 32, -10 under
     * state 51. Under states 46 and 32 it also removes slots from the hand.
     */
    public final void execute(GameRoom battleContext, int[] slots)
    {
        DuelRequest counterHandler = null;
        Card card = null;

        SwapUnitCommand cardMove = null;
        battleContext.actions.popState(72);
        switch (battleContext.actions.getCurrentState())
        {
            case 46:
                card = (Card) battleContext.actions.peek();
                switch (this.mode)
                {
                    case 1:
                        card.finish(battleContext);
                        break;
                    case 2:
                        battleContext.scoreBook.record(this.current, this.source, -30);
                        battleContext.hand.removeCards(slots);
                        card.retarget(battleContext);
                }
                break;

            case 32:
                counterHandler = (DuelRequest) battleContext.actions.peek();
                switch (this.mode)
                {
                    case 1:
                        counterHandler.execute(battleContext);
                        break;
                    case 2:
                        battleContext.scoreBook.record(this.current, this.source, -30);
                        battleContext.hand.removeCards(slots);
                        // Under state 32 in mode 2, the duel request's current position gets
                        // result 2 and becomes its lastIndex before it advances.
                        counterHandler.results[counterHandler.position - 1] = 2;
                        counterHandler.lastIndex = (byte) (counterHandler.position - 1);
                        counterHandler.advance(battleContext);
                }
                break;

            case 51:
                cardMove = (SwapUnitCommand) battleContext.actions.peek();
                switch (this.mode)
                {
                    case 1:
                        cardMove.checkReady(battleContext);
                        break;

                    case 2:
                        battleContext.scoreBook.record(this.current, this.source, -10);
                        // Under state 51 in mode 2, the swap's readiness check is replaced by a
                        // new ActionEntry between targetA and targetB. It carries slots and is
                        // started at once.
                        ActionEntry action = new ActionEntry(cardMove.targetA, cardMove.targetB,
                            slots, (byte) 0, (byte) 0);
                        action.start(battleContext, null);
                }
                break;
            default:
                break;
        }
    }
}
