/*
 * Represents one action from the actor of kind against the actor of slot, with catalog indices in
 * targets, serialized as an eight-byte header plus one byte per target. execute removes those
 * cards from the source and pushes this action onto every queue: type 15 for the source, 17 for
 * the target and 18 for the rest. It then runs a chain of checks: resolveHit, checkPreCast,
 * checkHold and applyGuard, which stops at a prompt or a sent command, or falls through to
 * notifyBlocked. onHit, dispatchMode, waitTurn and resume continue after outside input. finish
 * pops those entries and hands control to the entry beneath.
 */
package unnamed;

public class UnitAction extends Packet {
    
    public int[] targets;
    /**
     * mode 2 skips both timer checks, 3 allows a card swap, 4 a team command, and 8 and 9 extra
     * prompts. arg 4 stops before the guard, 5 costs two chips and 6 allows one more pending
     * guard.
     */
    public byte kind, slot, mode, arg, flag;
    public byte state;
    
    public UnitAction(byte kind, byte slot, int[] targets, byte mode, byte arg) {
        super(5);
        this.kind = kind;
        this.slot = slot;
        this.targets = targets;
        this.state = 1;
        this.mode = mode;
        this.arg = arg;
        this.flag = 1;
        this.timeout = -1;
    }
    
    public UnitAction(byte[] data, int start) {
        super(5);
        this.state = 1;
        this.timeout = -1;
        this.flag = 1;
        
        int offset = start;
        if(data != null) {
            this.kind = data[offset++];
            this.slot = data[offset++];
            this.state = data[offset++];
            this.mode = data[offset++];
            this.arg = data[offset++];
            this.flag = data[offset++];
            // Only -1 survives as a timeout: toBytes writes 1 for any other value, which reads
            // back as 1800. The target count is clamped like the other packets' counts.
            this.timeout = data[offset++] == -1? -1: 1800;
            int len = data[offset++];
            len = Math.max(0, Math.min(len, data.length - offset));
            if(this.targets == null) {
                this.targets = new int[len];
            }
            for(int i=0;i<len;++i) {
                this.targets[i] = data[offset++];
            }
        }
    }
    
    /**
     * The buffer is sized on the first call only, so targets must be non-null and keep its length
     * after it.
     */
    public final byte[] toBytes() {
        if(this.data == null) {
            this.data = new byte[8+this.targets.length];
        }
        int offset = 0;
        this.data[offset++] = this.kind;
        this.data[offset++] = this.slot;
        this.data[offset++] = this.state;
        this.data[offset++] = this.mode;
        this.data[offset++] = this.arg;
        this.data[offset++] = this.flag;
        this.data[offset++] = this.timeout == -1? (byte)-1: 1;
        this.data[offset++] = (byte)this.targets.length;
        for(int i=0;i<this.targets.length;++i) {
            this.data[offset++] = (byte)this.targets[i];
        }
        return this.data;
    }
    
    public final void execute() {
        
        int multiAction;
        
        // Read before this action is pushed, so it is the type that was current on entry. Types 51
        // to 53 give that Effect the 1800 timeout, and 66 later skips triggers.
        switch(multiAction = Battle.currentPlayer.actionQueue.currentType()) {
            case 51:
            case 52:
            case 53:
                Effect sk = (Effect)(Battle.currentPlayer.actionQueue.current());
                sk.timeout = 1800;
        }

        Player src = ActorUtil.getActor(this.kind);
        Player dst = ActorUtil.getActor(this.slot);
        
        // Each action restarts the target's hit and guard counts from zero, which onHit and
        // applyGuard count up from.
        dst.status.waitCount = 0;
        dst.status.pendingCount = 0;
        dst.status.guarded = false;

        src.removeCards(this.targets);

        for(int i=0;i<this.targets.length;++i) {
            if(this.targets[i] < 0 || this.targets[i] >= Battle.catalog.length) {
                continue;
            }
            Chain c = Battle.catalog[this.targets[i]];
            if(c.used == 0 && ((SkillEffect)c).phase == 0) {
                src.status.flagged = true;
                break;
            }
        }
        
        src.busy = false;

        if(Battle.currentPlayer.id == src.id) {
            Battle.display.controls.setActive(false);
        }

        // The first counted action from a source whose marker type is 4 records the target slot as
        // its index.
        if(src.status.index < 0 && src.status.count <= 0 && src.marker != null && src.marker.type == 4) {
            src.status.index = this.slot;
        }
        ++src.status.count;

        // finish removes these entries again with popTopData on every queue; WaitRequest.onAction
        // maps types 15, 17 and 18 back to finish.
        src.actionQueue.push(15, this);
        dst.actionQueue.push(17, this);
        for(int i=0;i<Battle.playerList.size;++i) {
            Player other = (Player) Battle.playerList.get(i);
            if(other.id != this.kind && other.id != this.slot) {
                other.actionQueue.push(18, this);
            }
        }
        
        BattleQueue.queue.removeAllElements();
        BattleQueue.queue.addElement(src.cursor.name);
        BattleQueue.queue.addElement(new int[]{522, 67968, 540});
        BattleQueue.queue.addElement(dst.cursor.name);
        Battle.display.showMessage(BattleQueue.build(BattleQueue.queue), true);
        Battle.display.log.record(this);
        
        if(multiAction == 66) {
            checkPreCast(src, dst);
            return;
        }
        
        // the hit is only resolved when the target has no triggers
        boolean triggered = false;
        BaseEntity[] triggers = BlockUtil.filterByDepthGap(dst, src.id, Battle.playerArray);
        // Any non-null array, even an empty one, counts as triggered.
        if(triggers != null) {
            triggered = true;
            dst.broadcastCommand(triggers);
        }
        if(!triggered) {
            this.resolveHit(src, dst);
        }
    }
    
    /**
     * Returns true only when the two cursors differ in branching and mode is 3. A type-62
     * CardSwapPacket then goes onto the target's queue. The target gets a 30000 timer, plus a slot
     * prompt if it is local, or a loading tip when it has no slots.
     */
    public final boolean resolveHit(Player src, Player dst) {
        boolean r = false;
            
        if(src.cursor.branching != dst.cursor.branching && this.mode == 3) {
            r = true;

            CardSwapPacket ai = new CardSwapPacket(dst.id, src.id);
            dst.actionQueue.push(62, ai);
            
            if(dst.slots.size > 0) {
                dst.startTimer(30000L);

                if(Battle.currentPlayer.id == dst.id) {
                    Battle.display.inputPanel.clear();
                    Battle.display.inputPanel.setItems(dst.slots.toArray(), null);

                    Battle.display.inputPanel.setPrompt(new int[]{65628, 81216, 87732, 83070, 64206, 34470, 61578},
                            true, true, 1);

                    
                    Battle.display.showMessage(new int[]{36450, 37728, 85212, 32814, 80568, 71244, 41328, 47412,
                            67968, 60408, 3582, 60408, 28062, 80856, 64206, 90288, 83376, 88632, 61578, 45450, 89100,
                            66600, 36450, 37728, 33048, 61578, 36396, 45432, 34452, 83376, 88632, 61578}, false);
                    
                }
            } else {
                LoadingTipScreen.getInstance().showTip(-1L, LoadingTipScreen.tipText, null);
            }
        } else {        
            this.checkPreCast(src, dst);
        }
        return r;
    }
    
    public final boolean checkPreCast(Player src, Player dst) {
        
        boolean r = false;

        // Needs a type-1 timer on the target and mode other than 2. If hasCard accepts the
        // targets, the action is logged with subType 1, set to state 5 and finished, and true is
        // returned. Otherwise it is logged with subType 2 and falls to checkHold.
        if(dst.timer != null && dst.timer.type == 1 &&
           this.mode != 2) {

            PlayCardsMessage m = new PlayCardsMessage(dst.id, this.targets);

            if(r = ActorUtil.hasCard(this.targets)) {
                Battle.display.showMessage(new int[]{66726, 75960, 36594, 61758, 35658, 69282, 79632, 3582, 77238,
                        80802, 31986, 522, 68256, 540}, true);
                this.state = 5;
                this.timeout = 1800;
                m.subType = 1;

                Battle.display.log.record(m);

                this.finish();
            } else {

                Battle.display.showMessage(new int[]{66726, 75960, 36594, 61758, 35658, 77238, 79632}, true);

                m.subType = 2;

                Battle.display.log.record(m);

                checkHold(src, dst);
            }
        } else {
            checkHold(src, dst);
        }

        return r;
    }

    private boolean checkHold(Player src, Player dst) {
        boolean r = false;

        // With arg 4 the chain stops here, with both players released and nothing sent, prompted
        // or finished.
        if(this.arg == 4) {
            r = true;
            src.busy = false;
            dst.busy = false;
        } else {
            applyGuard(src, dst);
        }
        return r;
    }
    
    public final boolean applyGuard(Player src, Player dst) {
        
        boolean r = false;
        
        // Needs a type-0 timer on the target and mode other than 2. Normally one pending guard
        // blocks the next, but under arg 6 a pendingCount of 1 gives 1 > 0 && !(true && true),
        // which is false, so the count rises to 2. A third attempt is blocked.
        if(dst.timer != null && dst.timer.type == 0 &&
           this.mode != 2) {
            
            if(dst.status.pendingCount > 0 && !(this.arg == 6 && dst.status.pendingCount <= 1)) {
                notifyBlocked(src, dst);
            } else {
                r = true;
                ++dst.status.pendingCount;

                src.busy = false;
                dst.busy = false;
                dst.sendCommand(this.slot, (byte) 1);
            }
        } else {
            notifyBlocked(src, dst);
        }

        
        return r;
    }
    
    /**
     * Releases the source and gives the target a 30000 timer. A local target gets a message chosen
     * by whether waitCount is above zero, and controls with the first and fourth buttons.
     */
    public static void notifyBlocked(Player src, Player dst) {

        src.busy = false;
        
        dst.startTimer(30000L);

        if(Battle.currentPlayer.id == dst.id) {
            if(dst.status.waitCount <= 0) {
                Battle.display.showMessage(new int[]{60822, 28062, 80856, 31986, 522, 68256, 540, 3582, 38664, 87750,
                        35334, 81378}, false);
            } else {
                Battle.display.showMessage(new int[]{60822, 28062, 80856, 87300, 31986, 83376, 88632, 68256}, false);
            }

            Battle.display.controls.setActive(true);
            Battle.display.controls.setButtons(true, false, false, true);
        }

        return;
    }
    
    public final void onHit() {
        Battle.display.controls.setActive(false);
        Player dst = ActorUtil.getActor(this.slot);
        ++dst.status.waitCount;
        
        // After the reset in execute, the first hit under arg 6 gives waitCount 1 and retries
        // applyGuard. Later hits set state 3 and either push a type-57 TeamCommandPacket for mode
        // 4 with two or more source slots, or finish.
        if(this.arg == 6 && dst.status.waitCount < 2) {
            this.applyGuard(ActorUtil.getActor(this.kind), dst);
        } else {
            this.state = 3;
            
            Player src = ActorUtil.getActor(this.kind);
            if(this.mode == 4 && src.slots.size >= 2) {
                TeamCommandPacket teamCommand = new TeamCommandPacket(this.kind, this.slot, null);
                Battle.currentPlayer.actionQueue.push(57, teamCommand);

                src.startTimer(30000L);

                if(Battle.currentPlayer.id == src.id) {
                    Battle.display.inputPanel.clear();
                    Battle.display.inputPanel.setItems(src.slots.toArray(), null);

                    Battle.display.inputPanel.setPrompt(new int[]{70056, 38664, 64206, 35334, 54648, 88632, 61578,
                            87750, 83466, 66456, 87642, 31176, 68436, 42390}, true, true, 2);
                }
            } else {
                this.finish();
            }
        }
    }
    
    /**
     * Mode 8 with a waiter or lock holder on the target pushes a type-55 OptionReply. Mode 9 with
     * choices pushes a type-63 ChoiceRequest. Neither calls waitTurn; every other case does.
     */
    public final void dispatchMode() {
        switch(this.mode) {
            case 8: {
                Player dst = ActorUtil.getActor(this.slot);
                if(dst.waiter != null || dst.lockHolder != null) {
                    dst.busy = false;
                    
                    OptionReply rallyCommand = new OptionReply(this.kind, this.slot);
                    Battle.currentPlayer.actionQueue.push(55, rallyCommand);

                    Player srcUnit = ActorUtil.getActor(this.kind);

                    srcUnit.startTimer(30000L);
                    if(Battle.currentPlayer.id == this.kind) {
                        Battle.display.inputPanel.clear();

                        if(dst.waiter != null) {
                            Battle.display.inputPanel.addItems(dst.waiterId, true);
                        }
                        if(dst.lockHolder != null) {
                            Battle.display.inputPanel.addItems(dst.lockId, true);
                        }

                        Battle.display.inputPanel.setPrompt(new int[] {522, 146790, 146844, 40824, 540, 65628, 81216,
                                87732, 83070, 64206, 34470, 57204}, true, true, 1);
                        return;
                    }
                } else {
                    this.waitTurn();
                }
                break;
            }
            case 9: {
                Player dst = ActorUtil.getActor(this.slot);
                IntPair[] list = dst.getChoices(false);
                if(list != null) {
                    Player src = ActorUtil.getActor(this.kind);
                    dst.busy = false;
                    
                    src.startTimer(30000L);
                    
                    ChoiceRequest r = new ChoiceRequest(this.kind, this.slot);
                    int len = list.length;
                    if(r.targetIds == null) {
                        r.targetIds = new int[len];
                    }
                    if(r.hitFlags == null) {
                        r.hitFlags = new boolean[len];
                    }
                    for(int i=0;i<len;++i) {
                        r.targetIds[i] = list[i].first;
                        // A choice is flagged when its second value is 0.
                        r.hitFlags[i] = list[i].second == 0;
                    }
                    
                    Battle.currentPlayer.actionQueue.push(63, r);

                    if(Battle.currentPlayer.id == src.id) {
                        Battle.display.inputPanel.clear();
                        Battle.display.inputPanel.setItems(r.targetIds, r.hitFlags);
                        Battle.display.inputPanel.setPrompt(new int[] {65628, 81216, 87732, 83070, 64206, 35334,
                                34470, 61578, 3510, 92754, 36666, 54648, 88632, 3528}
                        , true, true, 2);

                        Battle.display.showMessage(new int[]{64206, 35334, 36450, 37728, 54648, 88632, 61578, 34470,
                                44262, 36450, 37728, 47556, 29232, 68688, 81378, 3582, 38664, 87750, 67968, 34470,
                                48528, 42228, 83466, 66456, 69282, 79632}, false);
                    }
                    return;
                } else {
                    this.waitTurn();
                    break;
                }
            }
            
            default:
              this.waitTurn();
        }      
    }
    
    /**
     * A target with sentCount of zero or less starts its turn against the source; otherwise the
     * action finishes unless tryPending sends a command.
     */
    public final void waitTurn() {
        Player src = ActorUtil.getActor(this.kind);
        ++src.status.depth;
        Player dst = ActorUtil.getActor(this.slot);
        
        if(this.arg == 5) {
            dst.subtractChips(2);
        } else {
            dst.subtractChips(1);
        }
        if(dst.sentCount <= 0) {
            dst.startTurn(this.kind);
        } else if(!this.tryPending()) {
            this.finish();
        }
    }
    
    /**
     * The command depends on the target's cursor kind. 15 requests a path when flag is 1, 16
     * spawns unless the source is hidden, 17 ejects, and 20 syncs with 2 under arg 5 or 1
     * otherwise. The return value tells callers whether to finish.
     */
    private boolean tryPending() {
        boolean r = false;
        Player dst = ActorUtil.getActor(this.slot);
        switch(dst.cursor.kind) {
            case 15: {
                if(this.flag == 1) {
                    dst.requestPath(this.kind, this.targets);
                    r = true;
                }
                break;
            }
            case 16: {
                Player src = ActorUtil.getActor(this.kind);
                if(!src.hidden) {
                    dst.sendSpawn(this.kind);
                    r = true;
                }
                break;
            }
            case 17: {
                dst.sendEject(this.kind);
                r = true;
                break;
            }
            case 20: {
                if(this.arg == 5) {
                    dst.sendTimeSync(2);
                } else {
                    dst.sendTimeSync(1);
                }
                r = true;
                break;
            }
        }
        return r;
    }
    
    public final void resume(Player player) {
        if(!player.hidden) {
            if(!this.tryPending()) {
                this.finish();
            }
        } else {
            this.finish();
        }
    }
    
    /**
     * The timeout and log entry are set before the pops remove the entries pushed in execute.
     */
    public final void finish() {
        
        this.timeout = 1800;
        Battle.display.log.record(this);

        for(int i=0;i<Battle.playerList.size;++i) {
            Player player = (Player) Battle.playerList.get(i);
            player.actionQueue.popTopData();
        }
        Player src = ActorUtil.getActor(this.kind);
        Player dst = ActorUtil.getActor(this.slot);
        src.busy = false;
        dst.busy = false;

        // A type 51 to 53 entry left on top completes and a type 66 entry proceeds, leaving the
        // controls untouched.
        switch(Battle.currentPlayer.actionQueue.currentType()) {
            case 51:
            case 52:
            case 53: {
                Effect sk = (Effect)(Battle.currentPlayer.actionQueue.current());
                sk.complete();
                return;
            }
            case 66: {
                IndexedBranch groupCommand = (IndexedBranch)(Battle.currentPlayer.actionQueue.current());
                groupCommand.proceed();
                return;
            }
        }

        Battle.display.controls.setActive(false);
            
        // A hidden source pops its queue to state 4. A visible one gets a 30000 timer and, when
        // local, controls with the first three buttons.
        if(src.hidden) {
            src.actionQueue.popState(4);
            return;
        } else {
            src.startTimer(30000L);
            if(Battle.currentPlayer.id == src.id) {
                Battle.display.controls.setActive(true);
                Battle.display.controls.setButtons(true, true, true, false);
            }
        }
    }
}
