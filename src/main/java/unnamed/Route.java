/*
 * Packet type 12 that passes a turn along the seats listed in moves and then hands it to seat
 * startY. startX is the seat currently acting, and step counts how far along moves it is. start
 * gives that seat a 30-second timer, and controls if it is local; advance moves to the next seat,
 * and after the last one it pops each player's queued action and starts startY's turn. handleTurn
 * lets a live actor's cursor effect take the place of advancing.
 */
package unnamed;

public final class Route extends Packet {
    public byte cursor;
    public byte startY;
    public byte step;
    public int seed;
    public byte length;
    public byte startX;
    public byte[] moves;
    public byte flag;
    public byte[] results;

    /**
     * The second argument is stored as startX, the seat acting first; step starts at 1, cursor at
     * -1, and results gets one slot per move.
     */
    public Route(byte y, byte step, int seed, byte idx, byte length, byte[] moves) {
        super(12);
        this.startY = y;
        this.startX = step;
        this.seed = seed;
        this.cursor = -1;
        this.step = 1;
        this.length = length;
        this.moves = moves;
        this.results = new byte[this.moves.length];
        this.timeout = -1;
        this.flag = 1;
    }

    /**
     * Reads eight header bytes, then length move bytes and length result bytes, in the same order
     * toBytes writes them; a null source keeps the defaults set above.
     */
    public Route(byte[] src, int idx) {
        super(12);
        this.cursor = -1;
        this.timeout = -1;
        this.flag = 1;
        int i = idx;
        byte[] raw = src;
        Route route = this;
        if (raw != null) {
            int p = i;
            route.startY = raw[p++];
            route.startX = raw[p++];
            // seed travels as one signed byte, so only values in -128..127 survive a round trip.
            route.seed = raw[p++];
            route.cursor = raw[p++];
            route.step = raw[p++];
            route.length = raw[p++];
            // The timeout byte only says whether a timeout applies; any value but -1 restores
            // 1800.
            route.timeout = (raw[p++] == -1) ? -1 : 1800;
            route.flag = raw[p++];
            route.moves = new byte[route.length];
            route.results = new byte[route.length];
            int k = 0;
            while (k < route.length) {
                route.moves[k] = raw[p++];
                k++;
            }
            int m = 0;
            while (m < route.length) {
                route.results[m] = raw[p++];
                m++;
            }
        }
    }

    public final byte[] toBytes() {
        if (this.buffer == null) {
            this.buffer = new byte[8 + this.moves.length + this.results.length];
        }
        this.buffer[0] = this.startY;
        this.buffer[1] = this.startX;
        this.buffer[2] = (byte) this.seed;
        this.buffer[3] = this.cursor;
        this.buffer[4] = this.step;
        this.buffer[5] = this.length;
        this.buffer[6] = this.timeout == -1 ? (byte) -1 : (byte) 1;
        this.buffer[7] = this.flag;
        int i = 0;
        int p = 8;
        while (i < this.moves.length) {
            this.buffer[p] = this.moves[i];
            i++;
            p++;
        }
        int k = 0;
        int q = 8 + this.moves.length;
        while (k < this.results.length) {
            this.buffer[q] = this.results[k];
            k++;
            q++;
        }
        return this.buffer;
    }

    public final void start() {
        Battle.board.ui.setBusy(false);
        Player p = ActorUtil.getActor(this.startX);
        Player player = p;
        Player player2 = p;
        p.startTimer(30000L);
        // The codes are sent and the controls enabled only when the local player is the acting
        // seat.
        if (Battle.localPlayer.id == this.startX) {
            int[] codes = new int[14];
            codes[0] = 60822;
            codes[1] = 28062;
            codes[2] = 80856;
            codes[3] = 31986;
            codes[4] = 83376;
            codes[5] = 88632;
            codes[6] = 522;
            codes[7] = 67968;
            codes[8] = 540;
            codes[9] = 3582;
            codes[10] = 38664;
            codes[11] = 87750;
            codes[12] = 35334;
            codes[13] = 81378;
            Battle.board.sendCodes(codes, false);
            Battle.board.ui.setBusy(true);
            Battle.board.ui.setControls(true, false, false, true);
        }
        Battle.board.listener.notifyRoute(this);
    }

    public final void advance() {
        // For example, with length 3 and step 1, two calls move startX to moves[1] and then
        // moves[2], and the third call finishes the route.
        if (this.step < this.length) {
            this.step++;
            this.startX = this.moves[this.step - 1];
            boolean success;
            // When sendResponse returns false, the new actor is marked not ready and its turn
            // starts at once.
            if (!(success = Player.sendResponse(this.startY, this.startX, (byte) 4, this.seed))) {
                Player me;
                (me = ActorUtil.getActor(this.startX)).state.ready = false;
                start();
            }
        } else {
            Route dst = this;
            // The finished route is reported with timeout 1800, which toBytes sends as 1.
            dst.timeout = 1800;
            Battle.board.listener.notifyRoute(dst);
            Player[] players = null;
            for (int i = 0; i < Battle.players.length; i++) {
                Player obj;
                (obj = Battle.players[i]).actionQueue.popTopData();
                Player obj2 = obj;
                obj.busy = false;
            }
            Player next;
            // startY gets the turn next: if alive it gets a 30-second timer, and if dead it has
            // state 4 popped and is marked not busy.
            if (!(next = ActorUtil.getActor(dst.startY)).dead) {
                next.startTimer(30000L);
            } else {
                next.actionQueue.popState(4);
                next.busy = false;
            }
            if (Battle.localPlayer.id == next.id && !next.dead) {
                Battle.board.ui.setBusy(true);
                Battle.board.ui.setControls(true, true, true, false);
            } else {
                Battle.board.ui.setBusy(false);
            }
        }
    }

    /**
     * Returns true only when the actor's cursor kind is 15, 17 or 20, or 16 with startY still
     * alive; in those cases the effect takes the place of advancing.
     */
    public final boolean applyEffect(Player actor) {
        boolean display = false;
        switch (actor.cursor.kind) {
            case 15:
                actor.requestPath(this.startY, new int[]{this.seed});
                display = true;
                break;
            case 16:
                Player rotation;
                if (!(rotation = ActorUtil.getActor(this.startY)).dead) {
                    actor.sendSpawn(this.startY);
                    display = true;
                    break;
                }
                break;
            case 17:
                actor.sendEject(this.startY);
                display = true;
                break;
            case 20:
                actor.sendTimeSync(1);
                display = true;
                break;
        }
        return display;
    }

    public final void handleTurn(Player actor) {
        // A dead actor always advances; a live one advances only when applyEffect returns false.
        if (!actor.dead) {
            boolean has;
            if (!(has = applyEffect(actor))) {
                advance();
            }
        } else {
            advance();
        }
    }
}
