/*
 * Packet type 55 that answers a seat's pending choice: execute hides the loading tip, finds the
 * owner, clears its busy flag, then takes the current player's queued action of the class that
 * type names. In phase 3 the chosen slot is written into that action, an ActorUtil check sets a
 * 1-or-2 flag on it, and a message naming the catalog entry for that slot is sent before the
 * action runs.
 */
package unnamed;

public final class CardUsePacket extends Packet {

    // Constants: phases
    public static final byte PHASE_SELECT_COMMAND = 1;
    public static final byte PHASE_SELECT_EFFECT = 3;

    // Constants: types
    public static final byte TYPE_MOVE = 1;
    public static final byte TYPE_USE_CARD = 2;
    public static final byte TYPE_COMMAND = 3;
    public static final byte TYPE_CARD_EFFECT = 4;
    public static final byte TYPE_SELECT = 5;
    public static final byte TYPE_WAIT = 6;

    // Fields
    public byte ownerId;
    public byte targetId;
    /**
     * slot and result start at -1 and only their low byte is written by toBytes.
     */
    public int slot;
    public int result;
    public byte phase;
    public byte type;

    public CardUsePacket( byte ownerId, byte targetId, byte type ) {
        super( 55 );
        this.ownerId = ownerId;
        this.targetId = targetId;
        this.type = type;
        slot = -1;
        result = -1;
        phase = PHASE_SELECT_COMMAND;
        // A -1 timeout is later encoded as byte -1, any other value as 1.
        timeout = -1;
    }

    // Methods: public / protected / private
    public final byte[] toBytes() {
        if ( cache == null ) cache = new byte[7];
        cache[0] = ownerId;
        cache[1] = targetId;
        cache[2] = ( byte ) slot;
        cache[3] = ( byte ) result;
        cache[4] = phase;
        cache[5] = type;
        cache[6] = ( timeout == -1 ) ? ( byte ) -1 : ( byte ) 1;
        return cache;
    }

    public final void execute() {
        LoadingTipScreen.getInstance().hide();
        Player e = ActorUtil.getActor( ownerId );
        // hasCard is called for its effect; execute carries on whatever it returns.
        if ( phase == PHASE_SELECT_EFFECT ) {
            e.hasCard( slot );
        }
        // Cleared before the switch, so busy is cleared even when no case matches.
        e.busy = false;
        switch ( type ) {
            case TYPE_MOVE: {
                // poll removes the head of the current player's queue; the cast needs that head to
                // be a MoveOrder.
                MoveOrder o = ( MoveOrder ) Battle.currentPlayer.actionQueue.poll();
                if ( phase == PHASE_SELECT_EFFECT ) {
                    o.slot = slot;
                    boolean b;
                    // The phase field records the check: 1 when checkSlot holds, 2 when it does
                    // not.
                    if ( b = ActorUtil.checkSlot( o.slot ) ) {
                        o.phase = 1;
                    } else {
                        o.phase = 2;
                    }
                    // Clearing first makes the packed text hold only the fixed phrase and the
                    // catalog name; slot must be a valid catalog index here.
                    BattleQueue.messages.removeAllElements();
                    BattleQueue.messages.addElement(
                        new int[] { 71586, 57204, 100134, 39546, 61758, 522, 53406, 29232, 71550, 70812, 540, 3582, 61758, 35658, 61578, 76302 } );
                    BattleQueue.messages.addElement( Battle.catalog[slot].getName() );
                    Battle.messenger.send( BattleQueue.pack( BattleQueue.messages ), true );
                }
                o.execute();
                return;
            }
            case TYPE_USE_CARD: {
                // Same flow as the move case, with the slot stored as value and checkSeat choosing
                // seat 1 or 2.
                RoomActionMessage m = ( RoomActionMessage ) Battle.currentPlayer.actionQueue.poll();
                if ( phase == PHASE_SELECT_EFFECT ) {
                    m.value = slot;
                    boolean b;
                    if ( b = ActorUtil.checkSeat( m.value ) ) {
                        m.seat = 1;
                    } else {
                        m.seat = 2;
                    }
                    BattleQueue.messages.removeAllElements();
                    BattleQueue.messages.addElement(
                        new int[] { 71586, 57204, 100134, 39546, 61758, 522, 68256, 35100, 540, 3582, 61758, 35658, 61578, 76302 } );
                    BattleQueue.messages.addElement( Battle.catalog[slot].getName() );
                    Battle.messenger.send( BattleQueue.pack( BattleQueue.messages ), true );
                }
                m.execute();
                return;
            }
            case TYPE_COMMAND: {
                // Unlike the move and card cases, this reads its action without removing it.
                CommandPacket p = ( CommandPacket ) Battle.currentPlayer.actionQueue.getCurrentData();
                if ( phase == PHASE_SELECT_EFFECT ) {
                    p.targetCity = slot;
                    boolean b;
                    // checkCity sets commandType 1 or 2, and the command is then sent rather than
                    // executed.
                    if ( b = ActorUtil.checkCity( p.targetCity ) ) {
                        p.commandType = 1;
                    } else {
                        p.commandType = 2;
                    }
                    BattleQueue.messages.removeAllElements();
                    BattleQueue.messages.addElement(
                        new int[] { 71586, 57204, 100134, 39546, 61758, 522, 26136, 93978, 89460, 540, 3582, 61758, 35658, 61578, 76302 } );
                    BattleQueue.messages.addElement( Battle.catalog[slot].getName() );
                    Battle.messenger.send( BattleQueue.pack( BattleQueue.messages ), true );
                }
                p.send();
                return;
            }
            case TYPE_CARD_EFFECT: {
                // Card effects, like commands, stay at the head of the queue while they are
                // applied.
                TurnAction e1 = ( TurnAction ) Battle.currentPlayer.actionQueue.getCurrentData();
                if ( phase == PHASE_SELECT_EFFECT ) {
                    e1.value = slot;
                    boolean b;
                    if ( b = ActorUtil.checkTarget( e1.value ) ) {
                        e1.mode = 1;
                    } else {
                        e1.mode = 2;
                    }
                    BattleQueue.messages.removeAllElements();
                    BattleQueue.messages.addElement(
                        new int[] { 71586, 57204, 100134, 39546, 61758, 522, 74358, 64008, 540, 3582, 61758, 35658, 61578, 76302 } );
                    BattleQueue.messages.addElement( Battle.catalog[slot].getName() );
                    Battle.messenger.send( BattleQueue.pack( BattleQueue.messages ), true );
                }
                e1.apply();
                return;
            }
            case TYPE_SELECT:
                SelectPacket p = ( SelectPacket ) Battle.currentPlayer.actionQueue.getCurrentData();
                if ( phase == PHASE_SELECT_EFFECT ) {
                    // The select case stores the slot with no check and no 1-or-2 flag.
                    p.value = slot;
                    BattleQueue.messages.removeAllElements();
                    BattleQueue.messages.addElement(
                        new int[] { 71586, 57204, 100134, 39546, 61758, 522, 57060, 69120, 540, 3582, 61758, 35658, 61578, 76302 } );
                    BattleQueue.messages.addElement( Battle.catalog[slot].getName() );
                    Battle.messenger.send( BattleQueue.pack( BattleQueue.messages ), true );
                }
                p.apply();
                return;
            case TYPE_WAIT:
                WaitRequest r = ( WaitRequest ) Battle.currentPlayer.actionQueue.getCurrentData();
                if ( phase == PHASE_SELECT_EFFECT ) {
                    // Wait requests take the slot as moveId and checkFree picks phase 1 or 2; as
                    // the last case it needs no return.
                    r.moveId = slot;
                    boolean b;
                    if ( b = ActorUtil.checkFree( slot ) ) {
                        r.phase = 1;
                    } else {
                        r.phase = 2;
                    }
                    BattleQueue.messages.removeAllElements();
                    BattleQueue.messages.addElement(
                        new int[] { 71586, 57204, 100134, 39546, 61758, 522, 39852, 55026, 540, 3582, 61758, 35658, 61578, 76302 } );
                    BattleQueue.messages.addElement( Battle.catalog[slot].getName() );
                    Battle.messenger.send( BattleQueue.pack( BattleQueue.messages ), true );
                }
                r.execute();
        }
    }
}
