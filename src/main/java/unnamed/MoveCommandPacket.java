/*
 * Packet type 69 carries the serialized form and the outcome handling for a source seat against a
 * target seat. apply pops state 12 and checks the source seat's sentCount. At zero or below, the
 * seat is marked dead and paired with the target. The round ends with event 53 if it was the last
 * candidate. Otherwise the seat's slots are cleared, team consequences applied, event 53 relayed,
 * and the waiting entry on the action stack resumed. A positive sentCount only resumes the waiting
 * entry. toBytes writes a header, all targets, all responses and any drawn cards.
 */
package unnamed;

public final class MoveCommandPacket extends Packet
{
    public byte source;
    /**
     * The seat that receives the consequences in apply.
     */
    private byte target;
    public byte type;
    public byte step;
    public byte count;
    public byte lastIndex;
    public byte[] targets;
    public byte[] responses;
    /**
     * Set only in apply, when the fallen seat has kind 2; toBytes then appends these cards.
     */
    private int[] drawnCards;

    /**
     * command becomes source, targetA target, targetB type, and targetD count; targetC is not
     * stored.
     */
    public MoveCommandPacket(byte command, byte targetA, byte targetB, byte targetC, byte targetD, byte[] targetsList)
    {
        super(69);
        this.source = command;
        this.target = targetA;
        this.type = targetB;
        this.lastIndex = -1;
        this.step = 1;
        this.count = targetD;
        this.targets = targetsList;
        this.responses = new byte[this.targets.length];
        super.timeout = -1;
    }

    /**
     * The buffer is rebuilt on every call because drawnCards can be set after an earlier call.
     * Layout: 8 header bytes, all targets, all responses, a drawn-card count, then the cards. For
     * 2 targets and 3 drawn cards that is 8 + 2 + 2 + 1 + 3 = 16 bytes.
     */
    public final byte[] toBytes()
    {
        if (this.drawnCards == null)
        {
            super.buffer = new byte[9 + 2 * this.targets.length];
        }
        else
        {
            super.buffer = new byte[9 + (2 * this.targets.length) + this.drawnCards.length];
        }
        int i = 0;
        super.buffer[i++] = this.source;
        super.buffer[i++] = this.target;
        super.buffer[i++] = this.type;
        super.buffer[i++] = this.lastIndex;
        super.buffer[i++] = this.step;
        super.buffer[i++] = this.count;
        super.buffer[i++] = (super.timeout == -1 ? (byte) -1 : (byte) 1);
        super.buffer[i++] = (byte) this.targets.length;
        for (int j = 0; j < this.targets.length; j++)
        {
            super.buffer[i++] = this.targets[j];
        }
        for (int j = 0; j < this.responses.length; j++)
        {
            super.buffer[i++] = this.responses[j];
        }
        if (this.drawnCards == null)
        {
            super.buffer[i++] = 0;
        }
        else
        {
            super.buffer[i++] = (byte) this.drawnCards.length;
            for (int j = 0; j < this.drawnCards.length; j++)
            {
                // Each drawn card is written as its low byte only.
                super.buffer[i++] = (byte) this.drawnCards[j];
            }
        }
        return super.buffer;
    }

    public final void apply(GameRoom battleContext)
    {
        BattleAction give = null;
        PairChallenge storeOp = null;
        DuelRequest counterHandler = null;
        AttackSequence priest = null;
        Card card = null;
        ActionEntry action = null;
        TargetPacket targetPacket = null;

        // State 12 is popped first, so getCurrentState below sees the entry that was waiting
        // underneath it.
        battleContext.actions.popState(12);
        RequestSlot playerData = battleContext.seatViews[this.target];
        RequestSlot playerData2 = battleContext.seatViews[this.source];
        if (playerData2.sentCount <= 0)
        {
            playerData2.dead = true;
            Rules.applyPairing(playerData2, playerData);
            // For the last remaining candidate, event 53 is relayed and the room state broadcast.
            // The method returns without resetting scores or resuming the waiting entry.
            if (BlockUtil.isLastCandidate(playerData2, battleContext.seatViews))
            {
                Packet3 event = new Packet3(53, battleContext.msgSeq, toBytes());
                BattleActions.relay(battleContext, event);
                battleContext.broadcastRoomState();
                return;
            }
            battleContext.scoreBook.reset();
            // The waiting state is read before the relay and used after it to resume the right
            // entry.
            int opCode = battleContext.actions.getCurrentState();
            int[] slots;
            if ((slots = playerData2.clearSlots()) != null)
            {
                battleContext.hand.removeCards(slots);
            }
            playerData2.active = false;
            boolean rewarded = false;
            // role-dependent consequences when the seat fell to another team
            if (playerData.team != playerData2.team && !playerData.dead)
            {
                // Kind 1 against a kind 0 target clears the target's slots and flags the target
                // for rewardKill. Kind 2 draws three cards into the target's slots and keeps them
                // in drawnCards.
                switch (playerData2.kind)
                {
                    case 1:
                        if (playerData.kind == 0)
                        {
                            int[] targetSlots;
                            if ((targetSlots = playerData.clearSlots()) != null)
                            {
                                battleContext.hand.removeCards(targetSlots);
                            }
                            rewarded = true;
                        }
                        break;
                    case 2:
                        this.drawnCards = battleContext.drawCards(3);
                        playerData.addSlots(this.drawnCards);
                        break;
                    default:
                        break;
                }
            }
            // toBytes runs after the consequences, so the relayed event carries any drawn cards.
            Packet3 event = new Packet3(53, battleContext.msgSeq, toBytes());
            BattleActions.relay(battleContext, event);
            if (rewarded)
            {
                // The reward is applied only after the event has been relayed.
                battleContext.rewardKill(this.target);
            }
            // Each state resumes the matching entry type with the fallen seat. State 42 instead
            // pops states 42 and 2 and hands the turn to the next unvisited seat after the source.
            switch (opCode)
            {
                default: break;
                case 15:
                    action = (ActionEntry) battleContext.actions.getCurrentData();
                    action.execute(playerData2, battleContext);
                    break;
                case 29:
                    priest = (AttackSequence) battleContext.actions.getCurrentData();
                    priest.resolve(playerData2, battleContext);
                    break;
                case 32:
                    counterHandler = (DuelRequest) battleContext.actions.getCurrentData();
                    counterHandler.resolve(playerData2, battleContext);
                    break;
                case 42:
                    battleContext.actions.popState(42);
                    battleContext.actions.popState(2);
                    battleContext.setTurn(ShuffledTable.nextUnvisited(playerData2, battleContext.seatViews));
                    break;
                case 46:
                    card = (Card) battleContext.actions.getCurrentData();
                    card.onStep(playerData2, battleContext);
                    break;
                case 80:
                    targetPacket = (TargetPacket) battleContext.actions.getCurrentData();
                    targetPacket.apply(battleContext);
                    break;
                case 86:
                    storeOp = (PairChallenge) battleContext.actions.getCurrentData();
                    storeOp.applyTo(battleContext, playerData2);
                    break;
                case 114:
                    give = (BattleAction) battleContext.actions.getCurrentData();
                    give.tryEffect(playerData2, battleContext);
                    break;
            }
        }
        else
        {
            // The seat is left unchanged. Under state 42 the MoveCommand is applied to its target,
            // and it finishes only when that returns false.
            int opCode = battleContext.actions.getCurrentState();
            switch (opCode)
            {
                case 86:
                    storeOp = (PairChallenge) battleContext.actions.getCurrentData();
                    storeOp.applyTo(battleContext, playerData2);
                    return;

                case 32:
                    counterHandler = (DuelRequest) battleContext.actions.getCurrentData();
                    counterHandler.resolve(playerData2, battleContext);
                    return;

                case 42:
                    MoveCommand knight = (MoveCommand) battleContext.actions.getCurrentData();
                    boolean var = knight.applyToTarget(battleContext);
                    if (!var)
                    {
                        knight.finish(battleContext);
                    }
                    return;

                case 114:
                    give = (BattleAction) battleContext.actions.getCurrentData();
                    give.tryEffect(playerData2, battleContext);
                    return;

                case 29:
                    priest = (AttackSequence) battleContext.actions.getCurrentData();
                    priest.resolve(playerData2, battleContext);
                    return;

                case 80:
                    targetPacket = (TargetPacket) battleContext.actions.getCurrentData();
                    targetPacket.apply(battleContext);
                    return;

                case 15:
                    action = (ActionEntry) battleContext.actions.getCurrentData();
                    action.execute(playerData2, battleContext);
                    return;

                case 46:
                    card = (Card) battleContext.actions.getCurrentData();
                    card.onStep(playerData2, battleContext);
                    return;
                default: return;
            }
        }
    }
}
