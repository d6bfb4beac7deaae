/*
 * Packet of kind 11 that carries an order from owner along a path of player ids, one target at a
 * time. advanceStep moves step forward, makes the next path entry the target and asks
 * Player.sendResponse to deliver it, falling back to execute when that fails. Once step reaches
 * stepCount the packet is closed with timeout 1800, every actor's top queue data is popped and the
 * owner regains control if alive. processOrder lets a living target act on its cursor kind before
 * the path advances.
 */
package unnamed;

public final class TroopMoveCommand extends Packet {
    public byte owner;
    public byte target;
    public int param;
    public byte state;
    public byte step;
    public byte stepCount;
    public byte[] path;
    public byte[] pathState;
    public byte flag;

    /**
     * step starts at 1, so the first advanceStep targets path[1]; pathState begins as zeros.
     */
    public TroopMoveCommand(byte owner, byte target, int param, byte type, byte stepCount, byte[] path) {
        super(11);
        this.owner = owner;
        this.target = target;
        this.param = param;
        this.state = (byte) -1;
        this.step = (byte) 1;
        this.stepCount = stepCount;
        this.path = path;
        this.pathState = new byte[this.path.length];
        this.timeout = -1;
        this.flag = (byte) 1;
    }

    public TroopMoveCommand(byte[] data, int offset) {
        super(11);
        this.state = (byte) -1;
        this.timeout = -1;
        this.flag = (byte) 1;
        if (data != null) {
            int p = offset;
            this.owner = data[p++];
            this.target = data[p++];
            this.param = data[p++];
            this.state = data[p++];
            this.step = data[p++];
            this.stepCount = data[p++];
            // Any byte but -1 restores a timeout of 1800, so the 1 that toBytes writes maps back
            // to 1800.
            this.timeout = data[p++] == -1 ? -1 : 1800;
            this.flag = data[p++];

            int count = this.stepCount;
            // Path and state bytes come in two runs of equal length, so the count is capped at
            // half the bytes left: 8 header bytes in a 14-byte array allow at most 3 entries, and
            // stepCount is rewritten to that cap.
            int available = (data.length - p) / 2;
            if (count < 0) {
                count = 0;
            } else if (count > available) {
                count = available;
            }
            this.stepCount = (byte) count;

            this.path = new byte[count];
            this.pathState = new byte[count];

            for (int i = 0; i < count; i++) {
                this.path[i] = data[p++];
            }
            for (int j = 0; j < count; j++) {
                this.pathState[j] = data[p++];
            }
        }
    }

    /**
     * Eight header bytes, then every path byte, then every pathState byte; the buffer is sized on
     * first use and reused, so the arrays must keep their lengths.
     */
    public final byte[] toBytes() {
        if (this.buffer == null) {
            this.buffer = new byte[8 + this.path.length + this.pathState.length];
        }
        this.buffer[0] = this.owner;
        this.buffer[1] = this.target;
        this.buffer[2] = (byte) this.param;
        this.buffer[3] = this.state;
        this.buffer[4] = this.step;
        this.buffer[5] = this.stepCount;
        this.buffer[6] = this.timeout == -1 ? (byte) -1 : (byte) 1;
        this.buffer[7] = this.flag;

        int p = 8;
        for (int i = 0; i < this.path.length; i++) {
            this.buffer[p++] = this.path[i];
        }
        int q = 8 + this.path.length;
        for (int i = 0; i < this.pathState.length; i++) {
            this.buffer[q++] = this.pathState[i];
        }
        return this.buffer;
    }

    public final void execute() {
        Battle.engine.controls.setLocked(false);

        Player actor = ActorUtil.getActor(this.target);
        // A target with a type 0 timer and a stack count of 0 or less gets its count raised and a
        // command 2 sent to itself; otherwise it gets a 30000 timer, and the prompt and locked
        // controls appear only when it is Battle.currentActor.
        if (actor.timer != null && actor.timer.type == 0 && actor.stack.count <= 0) {
            ++actor.stack.count;
            actor.sendCommand(actor.id, (byte) 2);
        } else {
            actor.startTimer(30000L);
            if (Battle.currentActor.id == this.target) {
                Battle.engine.showMessage(new int[]{60822, 28062, 80856, 31986, 83376, 88632, 522, 68256, 540, 3582, 38664, 87750, 35334, 81378}, false);
                Battle.engine.controls.setLocked(true);
                Battle.engine.controls.setButtons(true, false, false, true);
            }
            Battle.engine.sender.send(this);
        }
    }

    public final void advanceStep() {
        // step is 1-based against path: moving from step 2 to 3 reads path[2].
        if (this.step < this.stepCount) {
            ++this.step;
            this.target = this.path[this.step - 1];
            boolean success = Player.sendResponse(this.owner, this.target, (byte) 3, this.param);
            // On a failed send the target is unhidden and its stack count zeroed before execute
            // runs on it.
            if (!success) {
                Player next = ActorUtil.getActor(this.target);
                next.entity.hidden = false;
                next.stack.count = 0;
                this.execute();
            }
        } else {
            this.timeout = 1800;
            Battle.engine.sender.send(this);
            for (int i = 0; i < Battle.actors.length; ++i) {
                Player actor = Battle.actors[i];
                actor.actionQueue.popTopData();
                actor.busy = false;
            }

            Player ownerActor = ActorUtil.getActor(this.owner);
            // A living owner gets a 30000 timer; a dead owner instead has action 4 pushed and is
            // freed from busy.
            if (!ownerActor.dead) {
                ownerActor.startTimer(30000L);
            } else {
                ownerActor.actionQueue.push(4);
                ownerActor.busy = false;
            }

            // Controls are locked with the first three buttons only for a living owner who is
            // Battle.currentActor; otherwise they are unlocked.
            if (Battle.currentActor.id == ownerActor.id && !ownerActor.dead) {
                Battle.engine.controls.setLocked(true);
                Battle.engine.controls.setButtons(true, true, true, false);
            } else {
                Battle.engine.controls.setLocked(false);
            }
        }
    }

    /**
     * Cursor kinds 15, 17 and 20 always count as handled, kind 16 only when the owner is alive;
     * any other kind returns false.
     */
    public final boolean dispatchOrder(Player actor) {
        boolean handled = false;
        switch (actor.cursor.kind) {
            case 15:
                actor.requestPath(this.owner, new int[]{this.param});
                handled = true;
                break;
            case 16:
                Player ownerActor = ActorUtil.getActor(this.owner);
                if (!ownerActor.dead) {
                    actor.sendSpawn(this.owner);
                    handled = true;
                }
                break;
            case 17:
                actor.sendEject(this.owner);
                handled = true;
                break;
            case 20:
                actor.sendTimeSync(1);
                handled = true;
        }
        return handled;
    }

    /**
     * Dead actors and unhandled cursor kinds both move straight to the next path step.
     */
    public final void processOrder(Player actor) {
        if (!actor.dead) {
            boolean handled = this.dispatchOrder(actor);
            if (!handled) {
                this.advanceStep();
            }
        } else {
            this.advanceStep();
        }
    }
}
