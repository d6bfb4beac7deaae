package unnamed;

/**
 * State 105: a damaged seat with hero 15 may take the cards that damaged it (tiles) into its
 * hand; accepted (45) or not (46), the interrupted play then goes on. Cards taken are kept out of
 * the pile by the play that used them.
 */
public final class PlaceCommand extends Packet {
    public byte seat;
    public int[] tiles;

    public PlaceCommand(byte seat, int[] tiles) {
        super(105);
        this.seat = seat;
        this.tiles = tiles;
        this.timeout = 1800;
    }

    public final byte[] toBytes() {
        this.buffer = new byte[2 + this.tiles.length];
        this.buffer[0] = this.seat;
        // The count and each card id take one byte apiece, so ids and count must fit in a byte.
        this.buffer[1] = (byte) this.tiles.length;
        for (int i = 0; i < this.tiles.length; i++) {
            this.buffer[2 + i] = (byte) this.tiles[i];
        }
        return this.buffer;
    }

    /**
     * On the phones, once the seat has answered (45 accepted, 46 not): the taken cards go into its
     * hand and the interrupted play (state) goes on as it would have without the question.
     */
    public final void send(int state, boolean accepted) {
        // The current play must be of the class its state names, or the casts below throw
        // ClassCastException.
        Packet played = Battle.localPlayer.actionQueue.getCurrentData();
        if (accepted) {
            // The taken cards are added before the play resumes below.
            ActorUtil.getActor(this.seat).addCards(this.tiles);
            // Only the first state of each group records the acceptance as 2. The later states of
            // a group, and any unlisted state, set nothing.
            switch (state) {
                case 15:
                    ((UnitAction) played).flag = 2;
                    break;
                case 29:
                    ((TroopMoveCommand) played).flag = 2;
                    break;
                case 32:
                    ((Route) played).flag = 2;
                    break;
                case 42:
                    ((MoveOrder) played).state = 2;
                    break;
                case 46:
                    ((Charge) played).flagged = 2;
                    break;
                default:
                    break;
            }
        }
        // This runs whether or not the seat accepted. Every state of a group resumes the same
        // play, and an unlisted state resumes nothing.
        switch (state) {
            case 15:
            case 17:
            case 18:
                ((UnitAction) played).finish();
                break;
            case 29:
            case 30:
                ((TroopMoveCommand) played).advanceStep();
                break;
            case 32:
            case 33:
                ((Route) played).advance();
                break;
            case 42:
                ((MoveOrder) played).finish();
                break;
            case 46:
            case 47:
                ((Charge) played).finishBattle();
                break;
            default:
                break;
        }
    }

    public final void execute(GameRoom room, int state, boolean accepted) {
        if (accepted) {
            // The room side marks the same states on its own classes, then always hands the state
            // to BattleAction.dispatch.
            room.seatViews[this.seat].addSlots(this.tiles);
            Packet played = room.actions.getCurrentData();
            switch (state) {
                case 29:
                    ((AttackSequence) played).showResult = 2;
                    break;
                case 32:
                    ((DuelRequest) played).flag = 2;
                    break;
                case 42:
                    ((MoveCommand) played).flag = 2;
                    break;
                case 46:
                    ((Card) played).flag = 2;
                    break;
                case 15:
                    ((ActionEntry) played).flag = 2;
                    break;
                default:
                    break;
            }
        }
        BattleAction.dispatch(room, state);
    }
}
