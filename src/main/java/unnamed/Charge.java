/*
 * Packet type 8 describing a duel between an attacker and a defender, with activeSide marking
 * whose answer is awaited. playTurn announces the duel, posts it to every seat's queue and starts
 * the active side's timer through endCard, except when a remote turn's sendResponse returns true.
 * onTimeout retries the active side or swaps sides; onTurnEnd applies the active seat's effect by
 * cursor kind, and finishBattle pops each seat's entry and hands control on. Nine bytes on the
 * wire carry the fields in toBytes order.
 */
package unnamed;

public final class Charge extends Packet {

    // Fields
    public byte attackerId;
    public byte defenderId;
    public byte activeSide;
    /**
     * Held as an int but sent as one byte, so it round-trips only within -128..127.
     */
    private int cardIndex;
    public byte mode;
    /**
     * Set to 1 by the first constructor; only the byte constructor can change it.
     */
    private byte ready;
    public byte cost;
    byte flagged;

    // Constructors
    public Charge( byte attackerId, byte defenderId, byte activeSide, int move, byte cost ) {
        super( 8 );
        this.attackerId = attackerId;
        this.defenderId = defenderId;
        this.activeSide = activeSide;
        cardIndex = move;
        this.cost = cost;
        // Starts untimed; finishBattle sets 30 * 60 before pushing the packet again.
        timeout = -1;
        ready = 1;
        mode = 0;
        flagged = 1;
    }

    /**
     * Reads the nine bytes in toBytes order; a null buffer keeps the defaults set above.
     */
    public Charge( byte[] data, int offset ) {
        super( 8 );
        timeout = -1;
        ready = 1;
        mode = 0;
        flagged = 1;
        int i = offset;
        byte[] data1 = data;
        Charge charge1 = this;
        if ( data1 != null ) {
            i++;
            charge1.attackerId = data1[i - 1];
            i++;
            charge1.defenderId = data1[i - 1];
            i++;
            charge1.activeSide = data1[i - 1];
            i++;
            charge1.cardIndex = data1[i - 1];
            i++;
            charge1.cost = data1[i - 1];
            i++;
            charge1.mode = data1[i - 1];
            i++;
            charge1.ready = data1[i - 1];
            i++;
            // Only whether the timeout was -1 survives the wire; any other value comes back as 30
            // * 60.
            charge1.timeout = ( data1[i - 1] == -1 ) ? -1 : 30 * 60;
            i++;
            charge1.flagged = data1[i - 1];
        }
    }

    // Methods: public / protected / private
    public final byte[] toBytes() {
        if ( cache == null ) cache = new byte[9];
        cache[0] = attackerId;
        cache[1] = defenderId;
        cache[2] = activeSide;
        cache[3] = ( byte ) cardIndex;
        cache[4] = cost;
        cache[5] = mode;
        cache[6] = ready;
        cache[7] = ( timeout == -1 ) ? ( byte ) -1 : ( byte ) 1;
        cache[8] = flagged;
        return cache;
    }

    public final void playTurn( boolean local ) {
        Player p = ActorUtil.getActor( attackerId );
        Player target = ActorUtil.getActor( defenderId );
        BattleQueue.messages.removeAllElements();
        // The announcement is the attacker's name, a fixed phrase, the defender's name and a
        // closing phrase, packed and sent as one message.
        BattleQueue.messages.addElement( p.cursor.name );
        BattleQueue.messages.addElement( new int[] { 36450 } );
        BattleQueue.messages.addElement( target.cursor.name );
        BattleQueue.messages.addElement( new int[] { 522, 50598, 35928, 540 } );
        Battle.messenger.send( BattleQueue.pack( BattleQueue.messages ), true );
        // Both duellists get a kind-46 entry and every other seat a kind-47 entry, so each queue
        // holds this packet until finishBattle pops it.
        p.actionQueue.post( 46, this );
        target.actionQueue.post( 46, this );
        p.hasCard( cardIndex );
        p.busy = false;
        // Controls stay off until endCard or onTimeout turns them on for the local active seat.
        Battle.messenger.controls.setActive( false );
        for ( int i = 0; i < Battle.playerList.size; i++ ) {
            Player p1 = ( Player ) Battle.playerList.get( i );
            if ( p1.id != attackerId && p1.id != defenderId ) {
                p1.actionQueue.post( 47, this );
            }
        }
        // The packet is pushed again on each change of state: here, in onTimeout and in
        // finishBattle.
        Battle.messenger.eventQueue.push( this );
        // Resetting the defender's count lets onTimeout give it a second try.
        target.status.attempts = 0;
        target.status.waiting = false;
        // A local turn always goes to endCard; a remote one does so only when sendResponse returns
        // false.
        if ( !local ) {
            boolean b;
            if ( !( b = Player.sendResponse( attackerId, defenderId, ( byte ) 0, cardIndex ) ) ) {
                endCard();
            }
            return;
        }
        endCard();
    }

    public final void endCard() {
        Player actor = ActorUtil.getActor( activeSide );
        // 30 * 1000 ms gives the active seat 30 s; only the local seat also gets the prompt and
        // the buttons.
        actor.startTimer( 30 * 1000 );
        if ( Battle.currentPlayer.id == activeSide ) {
            Battle.messenger.send( new int[] { 60408, 28062, 80856, 31986, 522, 67968, 540, 3582, 38664, 87750, 35334, 81378 }, false );
            Battle.messenger.controls.setActive( true );
            Battle.messenger.controls.setButtons( true, false, false, true );
        }
    }

    // Retries the active side a second time if allowed, otherwise passes the turn to the other side
    public final void onTimeout() {
        Player p = ActorUtil.getActor( activeSide );
        p.status.timedOut = true;
        p.status.attempts++;
        // A retry needs isPairedReturn to hold and attempts below 2 after the increment: the first
        // timeout (attempts 1) retries, the second (2) passes the turn.
        if ( BlockUtil.isPairedReturn( attackerId, defenderId, activeSide, Battle.playerArray ) && p.status.attempts < 2 ) {
            p.status.waiting = false;
            p.startTimer( 30 * 1000 );
            if ( Battle.currentPlayer.id == p.id ) {
                Battle.messenger.send( new int[] { 60408, 28062, 80856, 87300, 31986, 83376, 88632, 522, 67968, 540, 3582, 38664, 87750,
                                                   35334, 81378 }, false );
                Battle.messenger.controls.setActive( true );
                Battle.messenger.controls.setButtons( true, false, false, true );
            }
        } else {
            p.busy = false;
            // The swap sends the turn from defender to attacker and from any other side to the
            // defender.
            if ( activeSide == defenderId ) {
                activeSide = attackerId;
            } else {
                activeSide = defenderId;
            }
            Player next = ActorUtil.getActor( activeSide );
            next.startTimer( 30 * 1000 );
            // The new side starts with a fresh count and is not waiting.
            next.status.attempts = 0;
            next.status.waiting = false;
            if ( Battle.currentPlayer.id == next.id ) {
                Battle.messenger.send( new int[] { 60408, 28062, 80856, 31986, 522, 67968, 540, 3582, 38664, 87750, 35334, 81378 }, false );
                Battle.messenger.controls.setActive( true );
                Battle.messenger.controls.setButtons( true, false, false, true );
            }
        }
        Battle.messenger.eventQueue.push( this );
    }

    public final boolean applyEffect() {
        Player p1 = ActorUtil.getActor( activeSide );
        boolean b = false;
        // Any kind other than 15, 16, 17 or 20 leaves b false, so onTurnEnd goes on to
        // finishBattle.
        switch ( p1.cursor.kind ) {
            case 15: {
                int nextKind;
                // Kind 15 does nothing when peekType(1) reports kind 131, leaving that record for
                // finishBattle to handle.
                if ( ( nextKind = Battle.currentPlayer.actionQueue.peekType( 1 ) ) == 131 ) {
                    b = false;
                    break;
                }
                byte i = 0;
                // Kinds 15 to 17 each aim at the duellist opposite activeSide.
                if ( activeSide == attackerId ) {
                    i = defenderId;
                } else {
                    i = attackerId;
                }
                p1.requestPath( i, new int[] { cardIndex } );
                b = true;
                break;
            }
            case 16: {
                byte i = 0;
                if ( activeSide == attackerId ) {
                    i = defenderId;
                } else {
                    i = attackerId;
                }
                p1.sendSpawn( i );
                b = true;
                break;
            }
            case 17: {
                byte i = 0;
                if ( activeSide == attackerId ) {
                    i = defenderId;
                } else {
                    i = attackerId;
                }
                p1.sendEject( i );
                b = true;
                break;
            }
            case 20:
                // Kind 20 sets speed 2 when cost is 1 and 1 for any other cost.
                if ( cost == 1 ) {
                    p1.setSpeedTimeSync( 2 );
                } else {
                    p1.setSpeedTimeSync( 1 );
                }
                b = true;
        }
        return b;
    }

    public final void onTurnEnd( Player player ) {
        // A dead player skips the effect; a dead player and a false applyEffect both lead to
        // finishBattle.
        if ( !player.dead ) {
            boolean b;
            if ( !( b = applyEffect() ) ) {
                finishBattle();
            }
            return;
        }
        finishBattle();
    }

    /**
     * Takes every seat's entry for the duel off its queue, then either gives the turn to the owner of a pending kind-131 record or
     * hands control back to the attacker.
     */
    /** finishBattle under the name WaitRequest uses once a damaged seat's own answer is done. */
    public final void proceed() {
        finishBattle();
    }

    public final void finishBattle() {
        Battle.messenger.controls.setActive( false );
        // The timeout is set before the push, so toBytes now writes 1 in its timeout byte.
        timeout = 30 * 60;
        Battle.messenger.eventQueue.push( this );
        for ( int i = 0; i < Battle.playerList.size; i++ ) {
            Player p = ( Player ) Battle.playerList.get( i );
            // Each seat pops its top entry, matching the single entry per seat that playTurn
            // posts.
            p.actionQueue.popTopData();
        }
        switch ( Battle.currentPlayer.actionQueue.nextKind() ) {
            case 131: {
                // The local seat takes the pending 131 record, every queue cancels its 131
                // entries, and the record's type field names the seat that gets the timer.
                ByteRecord r = ( ByteRecord ) Battle.currentPlayer.actionQueue.poll();
                for ( int i = 0; i < Battle.playerList.size; i++ ) {
                    Player p1 = ( Player ) Battle.playerList.get( i );
                    p1.actionQueue.cancel( 131 );
                }
                Battle.messenger.controls.setActive( false );
                Player actor = ActorUtil.getActor( r.type );
                actor.startTimer( 30 * 1000 );
                if ( Battle.currentPlayer.id == r.type ) {
                    Battle.messenger.controls.setActive( true );
                    Battle.messenger.controls.setButtons( true, true, true, false );
                }
                return;
            }
            default: {
                Player p = ActorUtil.getActor( attackerId );
                Player actor = ActorUtil.getActor( defenderId );
                actor.busy = false;
                Battle.messenger.controls.setActive( false );
                // A dead attacker has its kind-4 entries cancelled and no timer is started.
                if ( p.dead ) {
                    p.actionQueue.cancel( 4 );
                    return;
                }
                p.startTimer( 30 * 1000 );
                if ( Battle.currentPlayer.id == p.id ) {
                    Battle.messenger.controls.setActive( true );
                    // These buttons (true, true, true, false) differ from the duel prompt's (true,
                    // false, false, true).
                    Battle.messenger.controls.setButtons( true, true, true, false );
                }
            }
        }
    }
}
