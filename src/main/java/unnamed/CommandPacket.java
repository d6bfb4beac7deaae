/*
 * Type-70 packet that names an actor and a command type, and resolves the item the network thread
 * is currently handling. dispatch switches first on a state code (15, 17 and 18 for unit actions,
 * 29 and 30 for troop moves, 102 to 104 for production orders) and then on commandType, where 1
 * takes one branch and 2 or 3 the other; any other code or type does nothing. send reads the code
 * from netThread.readCommand and, for subtype 2 with cursor kind 20, first dispatches an
 * ItemSelectCommand.
 */
package unnamed;

public final class CommandPacket
extends Packet {
    public byte cityId;
    public int targetCity;
    public byte commandType;
    public byte subType;

    public CommandPacket(byte by, int n) {
        super(70);
        this.cityId = by;
        this.targetCity = -1;
        // The default type 3 takes the same branches as type 2 in dispatch.
        this.commandType = 3;
        this.subType = 1;
        this.timeout = 1800;
    }

    public final byte[] toBytes() {
        if (this.data == null) {
            this.data = new byte[4];
        }
        this.data[0] = this.cityId;
        // -1 goes out as byte -1.
        this.data[1] = (byte)this.targetCity;
        this.data[2] = this.commandType;
        this.data[3] = this.subType;
        return this.data;
    }

    public final void send() {
        Player player = ActorUtil.getActor(this.cityId);
        if (this.subType == 2 && player.cursor.kind == 20) {
            new ItemSelectCommand(this.cityId, this.targetCity).dispatch();
        }
        // The state code comes from the network thread, not from this packet.
        this.dispatch(Battle.room.netThread.readCommand());
    }

    /** Player's name for dispatch. */
    public final void send(int n) {
        this.dispatch(n);
    }

    public final void dispatch(int n) {
        ProductionOrder productionOrder;
        TroopMoveCommand troopMoveCommand;
        UnitAction unitAction;
        switch (n) {
            case 15:
            case 17:
            case 18: {
                // The cast assumes the current item matches the state code; any other item type
                // throws ClassCastException.
                unitAction = (UnitAction)Battle.room.netThread.currentItem();
                switch (this.commandType) {
                    case 1: {
                        unitAction.onHit();
                        break;
                    }
                    case 2: 
                    case 3: {
                        // The action's kind and slot fields are used here as actor ids.
                        unitAction.applyGuard(ActorUtil.getActor(unitAction.kind), ActorUtil.getActor(unitAction.slot));
                    }
                }
                break;
            }
            case 29: 
            case 30: {
                troopMoveCommand = (TroopMoveCommand)Battle.room.netThread.currentItem();
                switch (this.commandType) {
                    case 1: {
                        // Marks the previous step with path state 4, rewinds state to it and
                        // advances again; at step 3 this sets pathState[2] = 4 and state = 2.
                        troopMoveCommand.pathState[troopMoveCommand.step - 1] = 4;
                        troopMoveCommand.state = (byte)(troopMoveCommand.step - 1);
                        troopMoveCommand.advanceStep();
                        break;
                    }
                    case 2: 
                    case 3: {
                        troopMoveCommand.execute();
                    }
                }
                break;
            }
            case 102: 
            case 103: 
            case 104: {
                switch (this.commandType) {
                    case 1: {
                        productionOrder = (ProductionOrder)Battle.room.netThread.currentItem();
                        // Type 1 finishes the order with flag 2, while types 2 and 3 end it with
                        // state 1.
                        productionOrder.flag = 2;
                        productionOrder.finish();
                        break;
                    }
                    case 2: 
                    case 3: {
                        productionOrder = (ProductionOrder)Battle.room.netThread.currentItem();
                        productionOrder.state = 1;
                        productionOrder.end();
                        break;
                    }
                }
            }
        }
    }
}
