/*
 * Carries one multi-target attack through a room. It is written as an eight-byte header followed
 * by the in-range seat list and a per-seat hit flag list, and the byte constructor reads the same
 * layout back. On the room side, beginAttack starts work on the current target. hit marks that
 * target struck and then either hands over to the dying seat or applies the target's effect.
 * nextTarget moves index through slotsInRange until total is reached, then pops state 29 and ends
 * the turn. index is one-based, so index i refers to slotsInRange[i - 1] and targeted[i - 1].
 */
package unnamed;

public final class AttackSequence extends Packet {
    public byte        attackerSlot;
    public byte        targetSlot;
    public int        amount;
    public byte        succeeded;
    public byte        index;
    private byte    total;
    private byte[]    slotsInRange;
    public byte[]    targeted;
    public byte showResult;

    /**
     * index starts at 1, so the first target is slotsInRange[0]. succeeded of -1 means no target
     * has been hit yet, and a timeout of -1 is written as -1 by toBytes. targeted gets one zeroed
     * flag per in-range seat.
     */
    public AttackSequence( byte attackerSlot, byte targetSlot, int amount, byte totalAttacks, byte total, byte[] slotsInRange ) {
        super( 11 );

        this.attackerSlot   = attackerSlot;
        this.targetSlot        = targetSlot;
        this.amount         = amount;
        this.succeeded         = -1;
        this.index            = 1;
        this.total          = total;
        this.slotsInRange   = slotsInRange;
        this.targeted       = new byte[ this.slotsInRange.length ];
        this.timeout         = -1;
        this.showResult      = 1;
    }

    /**
     * Each field is read as one byte from offset, in the order toBytes writes them. amount comes
     * back as a signed byte, so a value above 127 reads as negative. A null buffer leaves only the
     * defaults set above.
     */
    public AttackSequence( byte[] buffer, int offset ) {
        super( 11 );

        succeeded      = -1;
        timeout      = -1;
        showResult   = 1;

        if( buffer != null ) {
            int pos = offset;

            attackerSlot   = buffer[ pos++ ];
            targetSlot        = buffer[ pos++ ];
            amount         = buffer[ pos++ ];
            succeeded      = buffer[ pos++ ];
            index         = buffer[ pos++ ];
            total       = buffer[ pos++ ];
            // Any flag byte other than -1 restores the 1800 lifetime, matching the 1 that toBytes
            // writes.
            timeout      = buffer[ pos++ ] == -1 ? -1 : 1800;
            showResult   = buffer[ pos++ ];

            // Both arrays of total bytes must fit in what follows the header. For example, total 3
            // needs 6 more bytes; with only 5 left, this throws IllegalArgumentException.
            if( total < 0 || buffer.length - pos < total * 2 ) {
                throw new IllegalArgumentException();
            }

            slotsInRange   = new byte[ total ];
            targeted    = new byte[ total ];

            for( int i = 0; i < total; i++ ) {
                slotsInRange[ i ] = buffer[ pos++ ];
            }

            for( int i = 0; i < total; i++ ) {
                targeted[ i ] = buffer[ pos++ ];
            }
        }
    }

    /**
     * The buffer is sized on the first call and reused after that, so the list lengths must not
     * change between calls.
     */
    public final byte[] toBytes() {
        if( bytes == null ) {
            bytes = new byte[ 8 + slotsInRange.length + targeted.length ];
        }

        bytes[ 0 ] = attackerSlot;
        bytes[ 1 ] = targetSlot;
        // Only the low 8 bits of amount are kept; for example, 300 is written as 44.
        bytes[ 2 ] = (byte)amount;
        bytes[ 3 ] = succeeded;
        bytes[ 4 ] = index;
        bytes[ 5 ] = total;
        bytes[ 6 ] = timeout == -1 ? (byte)-1 : (byte)1;
        bytes[ 7 ] = showResult;

        for( int i = 0, pos = 8; i < slotsInRange.length; i++, pos++ ) {
            bytes[ pos ] = slotsInRange[ i ];
        }

        for( int i = 0, pos = 8 + slotsInRange.length; i < targeted.length; i++, pos++ ) {
            bytes[ pos ] = targeted[ i ];
        }

        return bytes;
    }

    public final void beginAttack( GameRoom battle ) {
        RequestSlot slot = battle.seatViews[ targetSlot ];

        // A target wearing armor 0 that has not yet judged for this card judges first.
        if( slot.timer != null && ( (ShieldSprite)slot.timer ).shieldId == 0 && slot.stack.chainCount <= 0 ) {
            // Counting the judge here makes a second call skip this branch and go on to arm the
            // seat.
            slot.stack.chainCount++;
            battle.promptJudge( slot.ordinal );
            return;
        }

        // A seat that is not active gets no request; the room loop is woken instead.
        if( slot.active ) {
            slot.arm( 30, this );
        }
        else {
            battle.wakeLoop();
        }
    }

    public final void hit( GameRoom battle ) {
        // With index 2, this sets targeted[1] to 1 and succeeded to 1.
        targeted[ index - 1 ] = 1;
        succeeded = (byte)( index - 1 );

        // A type 60 packet carrying the target seat is relayed to the room before the seat's count
        // is lowered.
        Packet3 packet = new Packet3( 60, battle.msgSeq, 4 );
        packet.data[ packet.offset++ ] = targetSlot;
        BattleActions.relay( battle, packet );

        RequestSlot slot = battle.seatViews[ targetSlot ];
        // A target left with no point hands the action over to the dying seat's rescue, and no
        // effect is applied.
        slot.sentCount--;

        if( slot.sentCount <= 0 ) {
            battle.enqueueAction( targetSlot, attackerSlot );
        }
        else {
            // A queued effect leaves the advance to resolve, once the seat has answered; otherwise
            // the next target starts at once.
            if( !applyEffect( battle, slot ) ) {
                nextTarget( battle );
            }
        }
    }

    /**
     * With total 3, successive calls move index from 1 to 2 to 3, reading slotsInRange[1] and then
     * slotsInRange[2]. The call made at index 3 finishes the sequence.
     */
    public final void nextTarget( GameRoom battle ) {
        if( index < total ) {
            index++;
            targetSlot = slotsInRange[ index - 1 ];

            // When no seat can cancel the card for this target, the target's answer flags are
            // reset before the attack begins on it.
            if( !battle.promptResponse( attackerSlot, targetSlot, (byte)3, amount ) ) {
                RequestSlot target = battle.seatViews[ targetSlot ];
                target.stack.chained = false;
                target.stack.chainCount = 0;
                beginAttack( battle );
            }
        }
        else {
            // Pops state 29 from the room's action stack before the attack's card is released and
            // the turn moves on.
            battle.actions.popState( 29 );

            // Only when showResult is 1 is amount released from the hand.
            if( showResult == 1 ) {
                battle.hand.release( amount );
            }

            RequestSlot slot = battle.seatViews[ attackerSlot ];
            // A dead attacker ends the sequence with a result built from every seat, instead of
            // passing the turn.
            if( slot.dead ) {
                battle.postInternal( Rules.buildResult( slot, battle.seatViews ) );
            }
            else {
                battle.nextTurn();
            }
        }
    }

    /**
     * Returns true only when an effect was queued; the caller then waits for it instead of
     * advancing. Code 16 queues nothing once the attacker is dead.
     */
    private boolean applyEffect( GameRoom battle, RequestSlot slot ) {
        boolean result = false;

        // Any kind other than 20, 15, 16 or 17 queues nothing, so the caller advances.
        switch( slot.cursor.kind ) {
            case 20:
                battle.promptCount( slot.ordinal, 1 );
                result = true;
                break;

            case 15:
                battle.promptCards( slot.ordinal, new int[] { amount } );
                result = true;
                break;

            case 16:
                if( !battle.seatViews[ attackerSlot ].dead ) {
                    battle.promptTarget( slot.ordinal, attackerSlot );
                    result = true;
                }

                break;

            case 17:
                battle.promptGive( slot.ordinal, attackerSlot );
                result = true;
                break;
        }

        return result;
    }

    /**
     * A dead setter skips its own effect and always advances.
     */
    public final void resolve( RequestSlot setter, GameRoom battle ) {
        if( !setter.dead ) {
            if( !applyEffect( battle, setter ) ) {
                nextTarget( battle );
            }
        }
        else {
            nextTarget( battle );
        }
    }
}
