/*
 * Packet type 0x36 that moves one card between two players and then advances whatever action is on
 * top of the local player's queue. toBytes writes fromSlot, toSlot and the card index as three
 * bytes. execute applies the move, announces it and sends the packet when apply is set, then
 * advances the queued action chosen by stage.
 */
package unnamed;

public final class MoveCardPacket extends Packet
{
    public byte fromSlot;
    public byte toSlot;
    public int cardIndex;
    
    /**
     * cardIndex starts at the given index argument.
     */
    public MoveCardPacket(final byte fromSlot, final byte toSlot, final int index) {
        super(0x36);
        this.fromSlot = fromSlot;
        this.toSlot = toSlot;
        this.cardIndex = index;
        this.timeout = 1800;
    }
    
    public final byte[] toBytes() {
        if (this.buffer == null) {
            this.buffer = new byte[3];
        }
        this.buffer[0] = this.fromSlot;
        this.buffer[1] = this.toSlot;
        // The card index is cut to one byte, so only values from -128 to 127 travel intact.
        this.buffer[2] = (byte)this.cardIndex;
        return this.buffer;
    }
    
    public final void execute(final int stage, final boolean apply) {
        if (apply) {
            final Player actor;
            (actor = ActorUtil.getActor(this.toSlot)).removeItem(this.cardIndex);
            final Player actor2;
            (actor2 = ActorUtil.getActor(this.fromSlot)).addCard(this.cardIndex);
            BattleQueue.pending.removeAllElements();
            BattleQueue.pending.addElement(actor2.cursor.name);
            BattleQueue.pending.addElement(new int[] { 36450 });
            BattleQueue.pending.addElement(actor.cursor.name);
            BattleQueue.pending.addElement(new int[] { 69804, 85212, 46170, 60282, 522, 37566, 52452, 540 });
            Battle.table.send(BattleQueue.serialize(BattleQueue.pending), true);
            Battle.table.sender.send(this);
        }
        // Runs whether or not apply is set. Each stage group casts the top of the local queue to
        // its own action type, so a different type there throws ClassCastException; unlisted
        // stages do nothing.
        switch (stage) {
            case 15:
            case 17:
            case 18: {
                final UnitAction unitAction;
                (unitAction = (UnitAction)Battle.localPlayer.actionQueue.peek()).finish();
                return;
            }
            case 86:
            case 87:
            case 90: {
                final RepairOrder repairOrder;
                (repairOrder = (RepairOrder)Battle.localPlayer.actionQueue.peek()).advance();
                // break and return end the same way here, since nothing follows the switch.
                break;
            }
            case 114:
            case 115:
            case 116: {
                final WaitRequest waitRequest;
                (waitRequest = (WaitRequest)Battle.localPlayer.actionQueue.peek()).finishTurn();
                return;
            }
            case 29:
            case 30: {
                final TroopMoveCommand troopMoveCommand;
                (troopMoveCommand = (TroopMoveCommand)Battle.localPlayer.actionQueue.peek()).advanceStep();
                return;
            }
            case 32:
            case 33: {
                final Route route;
                (route = (Route)Battle.localPlayer.actionQueue.peek()).advance();
                return;
            }
            case 46:
            case 47: {
                final Charge charge;
                (charge = (Charge)Battle.localPlayer.actionQueue.peek()).finishBattle();
                return;
            }
            default: {}
        }
    }
}
