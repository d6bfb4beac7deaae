/*
 * Packet of kind 30 that runs a group step among the battle's players: an owner, a current target,
 * and player ids in keys with one byte per id in values. execute queues action 72 on the owner, 73
 * on each listed player and 74 on every other player, then sends the packet and calls advanceStep
 * to start the target's timer. executeWith closes the step, clears every actor's top queue entry
 * and resumes the Route, Charge or Effect found on the current actor's queue, as chosen by flag.
 */
package unnamed;

public final class GroupCommand extends Packet {
    public byte owner;
    public byte target;
    public byte mode;
    public byte flagA;
    public byte flagB;
    public byte[] keys;
    public byte[] values;
    public byte flag;

    /**
     * keys is kept as passed and must not be null; values starts as zeros of the same length, and
     * timeout -1 is what toBytes writes as a -1 byte.
     */
    public GroupCommand(byte owner, byte target, byte direction, byte value, byte[] items) {
        super(30);
        this.owner = owner;
        this.target = target;
        this.mode = -1;
        this.flagA = 1;
        this.flagB = value;
        this.keys = items;
        this.values = new byte[this.keys.length];
        this.timeout = -1;
        this.flag = 1;
    }

    public GroupCommand(byte[] data, int offset) {
        super(30);
        this.mode = -1;
        this.timeout = -1;
        this.flag = 1;
        if (data != null) {
            int p = offset;
            this.owner = data[p++];
            this.target = data[p++];
            this.mode = data[p++];
            this.flagA = data[p++];
            this.flagB = data[p++];
            // The sixth byte tells only whether timeout is -1; any other byte, including the 1
            // that toBytes writes, restores 1800.
            this.timeout = data[p++] == (byte) -1 ? -1 : 1800;

            int count = data[p++];
            // Each entry takes two bytes, so the declared count is clamped to what remains: 11
            // bytes left with a count of 9 gives 5 pairs.
            int available = (data.length - p) / 2;
            if (count < 0) {
                count = 0;
            } else if (count > available) {
                count = available;
            }
            if (this.keys == null) {
                this.keys = new byte[count];
                this.values = new byte[count];
            }

            for (int i = 0; i < count; ++i) {
                this.keys[i] = data[p++];
                this.values[i] = data[p++];
            }

        }
    }

    /**
     * Seven header bytes, then key and value pairs, so three keys give a 13-byte buffer; the
     * buffer is sized on first call and reused, so keys must keep its length afterward.
     */
    public final byte[] toBytes() {
        if (this.buffer == null) {
            this.buffer = new byte[7 + 2 * this.keys.length];
        }
        this.buffer[0] = this.owner;
        this.buffer[1] = this.target;
        this.buffer[2] = this.mode;
        this.buffer[3] = this.flagA;
        this.buffer[4] = this.flagB;
        this.buffer[5] = this.timeout == -1 ? (byte) -1 : (byte) 1;
        this.buffer[6] = (byte) this.keys.length;

        for (int i = 0; i < this.keys.length; ++i) {
            this.buffer[7 + 2 * i] = this.keys[i];
            this.buffer[8 + 2 * i] = this.values[i];
        }

        return this.buffer;
    }

    public final void execute() {
        Player src = ActorUtil.getActor(this.owner);
        src.busy = false;
        src.actionQueue.add(72, this);
        Battle.engine.controls.setLocked(false);
        Battle.engine.showMessage(HitTest.resolve(src.cursor.name, new int[]{69804, 85212, 46170, 60282, 522, 45738, 47556, 540}), true);
        src.entity.kind = true;

        int i;
        Player other;
        for (i = 0; i < this.keys.length; ++i) {
            other = (Player) Battle.actorList.get(this.keys[i]);
            other.actionQueue.add(73, this);
        }

        // Players other than the owner that are not in keys get action 74; the inner search stops
        // at the first matching key.
        for (i = 0; i < Battle.actorList.size; ++i) {
            other = (Player) Battle.actorList.get(i);
            if (other.id != this.owner) {
                boolean found = false;
                for (int j = 0; j < this.keys.length; ++j) {
                    if (other.id == this.keys[j]) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    other.actionQueue.add(74, this);
                }
            }
        }

        Battle.engine.sender.send(this);
        this.advanceStep();
    }

    /** Player's name for advanceStep. */
    public final void advance() {
        advanceStep();
    }

    /**
     * Runs at the end of execute and through advance; controls are locked with the first and
     * fourth buttons on only when the target is Battle.currentActor.
     */
    public final void advanceStep() {
        Battle.engine.controls.setLocked(false);
        Player actor = ActorUtil.getActor(this.target);
        actor.startTimer(30000L);
        if (Battle.currentActor.id == this.target) {
            Battle.engine.showMessage(new int[]{60822, 51480, 83826, 31986, 83376, 88632, 522, 67968, 540}, false);
            Battle.engine.controls.setLocked(true);
            Battle.engine.controls.setButtons(true, false, false, true);
        }

        Battle.engine.sender.send(this);
    }

    /**
     * timeout goes back to 1800 before the send, and every actor's queue is popped and busy
     * cleared before the current actor's queue kind picks what resumes.
     */
    public final void executeWith(int[] params) {
        this.timeout = 1800;
        Battle.engine.sender.send(this);
        Battle.engine.controls.setLocked(false);

        for (int i = 0; i < Battle.actorList.size; ++i) {
            Player actor = (Player) Battle.actorList.get(i);
            actor.actionQueue.popTopData();
            actor.busy = false;
        }

        switch (Battle.currentActor.actionQueue.peekKind()) {
            case 32:
            case 33:
                Route route = (Route) Battle.currentActor.actionQueue.getCurrentData();
                // With flag 2 the route records result 2 for the step just taken and moves its
                // cursor there: at step 3 that is results[2] and cursor 2, before the route is
                // sent and advanced.
                switch (this.flag) {
                    case 1:
                        route.start();
                        break;
                    case 2:
                        route.results[route.step - 1] = 2;
                        route.cursor = (byte) (route.step - 1);
                        Battle.engine.sender.send(route);
                        route.advance();
                }
                break;
            case 46:
            case 47:
                Charge charge = (Charge) Battle.currentActor.actionQueue.getCurrentData();
                Battle.engine.sender.send(charge);
                switch (this.flag) {
                    case 1:
                        charge.endCard();
                        break;
                    case 2:
                        charge.onTimeout();
                }
                break;
            case 51:
            case 52:
            case 53:
                Effect effect = (Effect) Battle.currentActor.actionQueue.getCurrentData();
                // Flag 1 runs the stored effect; flag 2 builds a new EffectCommand from the
                // effect's source and target with the given params and runs that instead.
                switch (this.flag) {
                    case 1:
                        effect.execute();
                        return;
                    case 2:
                        new EffectCommand(effect.source, effect.target, params, (byte) 0, (byte) 0).execute();
                }
        }

    }
}
