package unnamed;

// Order and command handlers that build packets, queue states and send them to
// the battle, plus the matching response handlers.
public final class Player extends BaseEntity implements Task {
    public byte heroIndex;
    public final StateMachine actionQueue;
    public static long globalTimerBase;
    public boolean busy;

    /**
     * Moves the target's marker to the source as a card, then clears the target's marker fields
     * and completes the effect; addCard runs before markerId is reset to -1.
     */
    private void swapItems() {
        LoadingTipScreen.getInstance().hide();
        Effect effect = (Effect) this.actionQueue.getCurrentData();
        Player source = ActorUtil.getActor(effect.sourceId);
        Player target = ActorUtil.getActor(effect.targetId);
        target.busy = false;
        // The shared entries list is cleared before each message is built, because the previous
        // message's parts are still in it.
        BattleQueue.entries.removeAllElements();
        BattleQueue.entries.addElement(target.cursor.id);
        BattleQueue.entries.addElement(new int[]{37872, 64206});
        Battle.hud.showMessage(BattleQueue.flatten(BattleQueue.entries), true);
        BattleQueue.entries.removeAllElements();
        BattleQueue.entries.addElement(source.cursor.id);
        BattleQueue.entries.addElement(new int[]{45432, 34452});
        BattleQueue.entries.addElement(target.cursor.id);
        BattleQueue.entries.addElement(new int[]{34470, 77346, 64152});
        BattleQueue.entries.addElement(Battle.labels[target.markerId].getText());
        Battle.hud.showMessage(BattleQueue.flatten(BattleQueue.entries), true);
        source.addCard(target.markerId);
        target.marker = null;
        target.markerId = -1;
        effect.complete();
    }

    /**
     * Move confirmation: accepting with more than one target only shows a message and leaves state
     * 44 queued, so the player can pick again; zero targets would fail at targets[0].
     */
    public final void handleMove(boolean accepted, BaseEntity[] targets) {
        if(accepted == true) {
            Battle.hud.log.clear();

            if(targets.length > 1) {
                Battle.hud.showMessage(new int[]{29232, 60282, 74646, 69660, 36450, 36666, 40446, 75690, 46566, 69804, 85212, 50598, 35928}, false);
            } else {
                // Both second and target get the same ordinal here; processMove later reads target
                // to find the moving player and compares it with first to choose whose turn
                // follows.
                Packet20 command = (Packet20) this.actionQueue.popState(44);
                command.second = targets[0].ordinal;
                command.target = targets[0].ordinal;
                this.sendMoveOrder(command);
            }
        } else {
            Battle.hud.log.clear();
            this.actionQueue.popState(44);
        }
    }

    private void sendMoveOrder(Packet20 command) {
        this.sendData(80, command);
    }

    private static void applyMoveOrder(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        Packet20 command = new Packet20(packet.data, packet.offset);
        command.apply(false);
    }

    /**
     * Fixes mode to 1 and timeout to 1800 before recording, so the recorded command carries these
     * values.
     */
    private void processMove() {
        LoadingTipScreen.getInstance().hide();
        Packet20 command = (Packet20) this.actionQueue.getCurrentData();
        command.mode = 1;
        command.timeout = 1800;
        Battle.hud.panel.setEnabled(false);
        Battle.hud.events.record(command);
        Player player = ActorUtil.getActor(command.target);
        player.busy = false;

        // Kind 1 costs two chips unless the target's cursor type is 19; every other case costs
        // one.
        if(command.kind == 1 && player.cursor.type != 19) {
            player.subtractChips(2);
        } else {
            player.subtractChips(1);
        }

        // When the target has no sends left, the turn passes to whichever of first and second is
        // not the target, and the retry check below is skipped.
        if(player.sentCount <= 0) {
            byte nextPlayer;

            // Example: first = 2, second = 5, target = 2 gives the next turn to 5; target = 5
            // gives it to 2.
            if(command.target == command.first) {
                nextPlayer = command.second;
            } else {
                nextPlayer = command.first;
            }

            player.startTurn(nextPlayer);
            return;
        }

        // Only reached while the target still has sends left; a command that is not ready is
        // retried instead of dropped.
        if(!command.isReady()) {
            command.retry();
        }
    }

    /**
     * Attack confirmation: exactly one target is required, otherwise a message is shown and state
     * 39 stays on the queue so the choice can be repeated.
     */
    public final void handleAttack(boolean accepted, BaseEntity[] targets) {
        if(accepted == true) {
            Battle.hud.log.clear();

            if(targets.length != 1) {
                Battle.hud.showMessage(new int[]{29232, 60282, 74646, 69660, 36450, 36666, 40446, 75690, 46566, 69804, 85212, 53406, 29232, 71550, 70812}, false);
            } else {
                Packet7 command = (Packet7) this.actionQueue.popState(39);
                command.sourceId = targets[0].ordinal;
                this.sendAttackOrder(command);
            }
        } else {
            Battle.hud.log.clear();
            this.actionQueue.popState(39);
        }
    }

    private void sendAttackOrder(Packet7 command) {
        this.sendData(22, command);
    }

    public final void handleStop(boolean accepted2, BaseEntity[] targets) {
        if(accepted2 == true) {
            if(targets.length != 1) {
                Battle.hud.showMessage(new int[]{29232, 60282, 74646, 69660, 36450, 36666, 40446, 75690, 46566, 69804, 85212, 67968}, false);
                return;
            }

            Battle.hud.log.clear();
            UnitAction action = (UnitAction) this.actionQueue.popState(13);
            action.target = targets[0].ordinal;
            this.sendUnitData(action);
        } else {
            Battle.hud.log.clear();
            this.actionQueue.popState(13);
        }
    }

    /**
     * Picks the packet by the state left on top after popping 13: states 33, 46 and 73 wrap the
     * action in a SquadData and send code 57, states 4 and 52 send the action itself with code 24,
     * and any other state sends nothing.
     */
    private void sendUnitData(UnitAction action) {
        int stateIndex = this.actionQueue.getCurrentState();

        switch(stateIndex) {
            case 33: {
                SquadData squad = new SquadData(null, 0);
                squad.copyFrom(action);
                this.sendData(57, squad);
                return;
            }
            case 4: {
                this.sendData(24, action);
                return;
            }
            case 46: {
                SquadData squad = new SquadData(null, 0);
                squad.copyFrom(action);
                this.sendData(57, squad);
                return;
            }
            case 52: {
                // State 52 fills a zero target3 from ActorUtil.modeFor before sending; a nonzero
                // value is kept.
                if(action.target3 == 0) {
                    action.target3 = ActorUtil.modeFor(this);
                }

                this.sendData(24, action);
                return;
            }
            case 73: {
                SquadData squad = new SquadData(null, 0);
                squad.copyFrom(action);
                this.sendData(57, squad);
            }
        }
    }

    private void sendBuildOrder(GroupCommand2 command) {
        this.sendData(102, command);
    }

    public final void handleBuild(boolean accepted, BaseEntity[] targets) {
        if(accepted == true) {
            // Up to three targets are accepted, including none, in which case an empty id array is
            // sent.
            if(targets.length <= 3) {
                Battle.hud.log.clear();
                GroupCommand2 command = (GroupCommand2) this.actionQueue.popState(65);
                byte[] ids = new byte[targets.length];

                for(int i = 0; i < ids.length; ++i) {
                    ids[i] = targets[i].ordinal;
                }

                command.setData(ids);
                this.sendBuildOrder(command);
            } else {
                Battle.hud.showMessage(new int[]{37728, 74106, 44208, 123678, 92754, 36666, 90144, 60282, 67968, 67644, 40446, 75690, 46566}, false);
            }
        } else {
            Battle.hud.log.clear();
            this.actionQueue.popState(65);
        }
    }

    public final void setRallyPoint(boolean apply, int rallyPoint) {
        Battle.hud.cmd.reset();
        RallyOrder order = (RallyOrder) this.actionQueue.getCurrentData();

        if(apply == true) {
            order.point = rallyPoint;
            this.sendData(38, order);
        } else {
            this.sendData(40, null);
        }
    }

    /**
     * Exactly two ids are required; null, empty, one and more than two each get their own message
     * and nothing is sent.
     */
    public final void setGroup(boolean apply, int[] ids) {
        if(apply == true) {
            if(ids == null || ids.length <= 0) {
                Battle.hud.showMessage(new int[]{65628, 81216, 87732, 83070, 64206, 90288, 34470, 61578}, false);
                return;
            }

            // Cancelling sends code 34 with no data, and unlike the accept path it does not read
            // the current queue data.
            if(ids.length == 1) {
                Battle.hud.showMessage(new int[]{60822, 28062, 80856, 81216, 87732, 54648, 88632, 61578}, false);
                return;
            }

            if(ids.length == 2) {
                Battle.hud.cmd.reset();
                TeamCommandPacket command = (TeamCommandPacket) this.actionQueue.getCurrentData();
                command.ids = ids;
                this.sendData(33, command);
            } else {
                Battle.hud.showMessage(new int[]{60822, 29232, 60282, 81216, 87732, 36666, 85626, 54648, 88632, 34470, 61578}, false);
            }
        } else {
            Battle.hud.cmd.reset();
            this.sendData(34, null);
        }
    }

    public final void setWaypoints(boolean apply, int[] waypointIds) {
        if(apply == true) {
            if(waypointIds != null && waypointIds.length > 0) {
                // One or two waypoint ids are accepted; the nested checks reject only lengths of
                // three or more.
                if(waypointIds.length != 1) {
                    if(waypointIds.length != 2) {
                        Battle.hud.showMessage(new int[]{60822, 29232, 60282, 81216, 87732, 36666, 85626, 54648, 88632, 34470, 61578}, false);
                        return;
                    }
                }

                Battle.hud.cmd.reset();
                Packet36 command = (Packet36) this.actionQueue.getCurrentData();
                command.skills = waypointIds;
                this.sendData(41, command);
            } else {
                Battle.hud.showMessage(new int[]{65628, 81216, 87732, 83070, 64206, 90288, 34470, 61578}, false);
            }
        } else {
            Battle.hud.cmd.reset();
            this.sendData(43, null);
        }
    }

    /**
     * State 76 is always popped first; on accept, state 77 is pushed with a fresh Packet14 that
     * setPath later pops and fills.
     */
    private void sendSelectionInfo(boolean apply) {
        this.actionQueue.popState(76);

        if(apply == true) {
            Packet14 data = new Packet14(this.ordinal, null);
            this.actionQueue.pushStateWithData(77, data);
            Battle.hud.cmd.begin();
            Battle.hud.cmd.add(this.slots.describe(), null);
            // Counts only the marker, timer, lock and waiter entries that are both set and have a
            // non-negative id; the total is added to slots.count to give the emit limit.
            int total = 0;

            if(this.marker != null && this.markerId >= 0) {
                Battle.hud.cmd.add(this.markerId, true);
                total = total + 1;
            }

            if(this.timer != null && this.timerId >= 0) {
                Battle.hud.cmd.add(this.timerId, true);
                total = total + 1;
            }

            if(this.lockHolder != null && this.lockId >= 0) {
                Battle.hud.cmd.add(this.lockId, true);
                total = total + 1;
            }

            if(this.waiter != null && this.waiterId >= 0) {
                Battle.hud.cmd.add(this.waiterId, true);
                total = total + 1;
            }

            Battle.hud.cmd.emit(new int[]{65628, 81216, 87732, 83070, 73998, 44460, 34470, 61578, 3510, 51480, 83826, 81216, 87732, 36666, 88632, 3528}, true, true, total + this.slots.count);
        }
    }

    public final void setPath(boolean selectionMode, int[] selectionIds) {
        if(selectionMode == true) {
            if(selectionIds != null && selectionIds.length > 0) {
                Battle.hud.cmd.reset();
                Packet14 command = (Packet14) this.actionQueue.popState(77);
                command.unitIds = selectionIds;
                this.sendData(106, command);
            } else {
                Battle.hud.showMessage(new int[]{65628, 81216, 87732, 83070, 64206, 90288, 34470, 61578}, false);
            }
        } else {
            Battle.hud.cmd.reset();
            this.actionQueue.popState(77);
        }
    }

    /**
     * State 101 is popped before anything else, so on cancel the state beneath decides what is
     * shown: 17 and 30 reopen the panel and re-record the current data.
     */
    private void requestCancel(boolean accepted) {
        this.actionQueue.popState(101);

        if(accepted == true) {
            // Assumes stack.targets has at least one entry, since targets[0] is read as the first
            // id.
            byte[] targets = new byte[this.stack.targets.length];
            int index = 0;

            while(index < targets.length) {
                targets[index] = this.stack.targets[index].ordinal;
                ++index;
            }

            // The count is stored as a byte, so more than 127 targets would wrap around.
            ProductionOrder order = new ProductionOrder(this.ordinal, targets[0], ((byte)1), ((byte)targets.length), targets);
            this.sendData(82, order);
        } else {
            int stateIndex = this.actionQueue.getCurrentState();

            switch(stateIndex) {
                case 17:
                case 30: {
                    Battle.hud.panel.setEnabled(true);
                    Battle.hud.panel.configure(true, false, false, true);
                    Battle.hud.showMessage(new int[]{60822, 51480, 83826, 31986, 522, 68256, 540, 3582, 38664, 87750, 35334, 81378}, false);
                    Battle.hud.events.record(this.actionQueue.getCurrentData());
                }
            }
        }
    }

    /**
     * Same structure as requestCancel, but it pops 71, sends code 84 and reopens the panel for
     * states 33, 46 and 52.
     */
    private void requestRepair(boolean accepted) {
        this.actionQueue.popState(71);

        if(accepted == true) {
            byte[] targets = new byte[this.stack.targets.length];
            int index = 0;

            while(index < targets.length) {
                targets[index] = this.stack.targets[index].ordinal;
                ++index;
            }

            GroupCommand command = new GroupCommand(this.ordinal, targets[0], ((byte)1), ((byte)targets.length), targets);
            this.sendData(84, command);
        } else {
            int stateIndex = this.actionQueue.getCurrentState();

            switch(stateIndex) {
                case 33:
                case 46: {
                    Battle.hud.panel.setEnabled(true);
                    Battle.hud.panel.configure(true, false, false, true);
                    Battle.hud.showMessage(new int[]{60822, 51480, 83826, 31986, 522, 67968, 540, 3582, 38664, 87750, 35334, 81378}, false);
                    Battle.hud.events.record(this.actionQueue.getCurrentData());
                    return;
                }
                case 52: {
                    Battle.hud.panel.setEnabled(true);
                    Battle.hud.panel.configure(true, false, false, true);
                    Battle.hud.showMessage(new int[]{60822, 51480, 83826, 31986, 522, 67968, 540, 3582, 38664, 87750, 36450, 37728, 45432, 34452, 60822, 34470, 77346, 64152}, false);
                    Battle.hud.events.record(this.actionQueue.getCurrentData());
                }
            }
        }
    }

    /**
     * On accept, pushes state 85 with a RepairOrder whose target is -1 until sendGather fills it
     * from the chosen target.
     */
    private void requestStop(boolean accepted) {
        this.actionQueue.popState(84);

        if(accepted == true) {
            RepairOrder command = new RepairOrder(this.ordinal, ((byte)-1));
            this.actionQueue.pushStateWithData(85, command);
            Battle.hud.log.flush();
            int i = 0;

            while(i < this.stack.targets.length) {
                Battle.hud.log.add(this.stack.targets[i]);
                ++i;
            }

            Battle.hud.log.add(new int[]{65628, 81216, 87732, 37566, 46890, 34470, 36450, 79308}, 1);
        }
    }

    public final void sendGather(boolean accepted, BaseEntity[] targets) {
        if(accepted == true) {
            if(targets.length != 1) {
                Battle.hud.showMessage(new int[]{29232, 60282, 74646, 69660, 81216, 87732, 36666, 40446, 66744, 69804, 85212, 37566, 46890}, false);
                return;
            }

            Battle.hud.log.clear();
            RepairOrder command = (RepairOrder) this.actionQueue.popState(85);
            command.target = targets[0].ordinal;
            this.sendData(110, command);
        } else {
            Battle.hud.log.clear();
            this.actionQueue.popState(85);
        }
    }

    /**
     * Pushes state 92 onto the network queue and starts a 30-second timer; only the local player
     * stores the targets and sees the status text.
     */
    public final void broadcastCommand(BaseEntity[] targets) {
        ExchangePacket req = new ExchangePacket(this.ordinal);
        Battle.network.actionQueue.pushStateWithData(92, req);
        this.startTimer(30000L);

        if(Battle.network.ordinal == this.ordinal) {
            this.stack.targets = targets;
            Battle.hud.status.show(new int[]{70056, 38664, 69804, 85212, 46170, 60282, 55692, 53784, 3510, 55692, 53784, 51480, 83826, 26244, 68436, 42390, 91530, 83574, 40482, 28494, 66744, 3528});
        }
    }

    /**
     * Accepting moves the same request object on to state 93 without popping the current state;
     * declining sends code 62.
     */
    private void onTransfer(boolean accepted) {
        if(accepted == true) {
            ExchangePacket req = (ExchangePacket) this.actionQueue.getCurrentData();
            this.actionQueue.pushStateWithData(93, req);

            if(Battle.network.ordinal == this.ordinal) {
                Battle.hud.cmd.begin();
                Battle.hud.cmd.add(this.slots.describe(), null);
                Battle.hud.cmd.emit(new int[]{65628, 81216, 87732, 83070, 64206, 35334, 34470, 61578}, true, true, 1);
            }
        } else {
            this.sendData(62, null);
        }
    }

    /**
     * State 93 is replaced by 94 with the same request, now holding the slot count; onTransfer
     * emits with a limit of 1.
     */
    public final void setStance2(boolean apply, int slotCount2) {
        if(apply == true) {
            Battle.hud.cmd.reset();
            ExchangePacket req = (ExchangePacket) this.actionQueue.popState(93);
            req.slotCount = slotCount2;
            this.actionQueue.pushStateWithData(94, req);
            Battle.hud.log.flush();
            int i = 0;

            while(i < this.stack.targets.length) {
                Battle.hud.log.add(this.stack.targets[i]);
                ++i;
            }

            Battle.hud.log.add(new int[]{65628, 81216, 87732, 55692, 53784, 34470, 59760, 28386}, 1);
        } else {
            Battle.hud.cmd.reset();
            this.actionQueue.popState(93);
            this.sendData(62, null);
        }
    }

    public final void handleHold(boolean accepted, BaseEntity[] targets) {
        if(accepted == true) {
            if(targets.length != 1) {
                Battle.hud.showMessage(new int[]{29232, 60282, 74646, 69660, 81216, 87732, 36666, 40446, 66744, 69804, 85212, 55692, 53784}, false);
                return;
            }

            Battle.hud.log.clear();
            ExchangePacket req = (ExchangePacket) this.actionQueue.popState(94);
            req.targetId = targets[0].ordinal;
            this.sendData(61, req);
        } else {
            Battle.hud.log.clear();
            this.actionQueue.popState(94);
            this.sendData(62, null);
        }
    }

    /**
     * With no packet data the request is applied without being changed; when data is present,
     * three bytes are read in order: source, target and slot count.
     */
    private void readStance(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        ExchangePacket req = (ExchangePacket) this.actionQueue.popState(92);

        if(packet.data != null) {
            int offset = packet.offset;
            req.sourceId = packet.data[offset++];
            req.targetId = packet.data[offset++];
            req.slotCount = packet.data[offset];
        }

        req.apply(true);
    }

    private void sendStance() {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        ExchangePacket req = (ExchangePacket) this.actionQueue.popState(92);
        req.apply(false);
    }

    public final void sendTimeSync(int timeoutSeconds) {
        Pattern req = new Pattern(this.ordinal);
        // The timeout is cast to a byte, so values above 127 wrap around when stored in subtype.
        req.subtype = ((byte)timeoutSeconds);
        Battle.network.actionQueue.pushStateWithData(125, req);
        this.startTimer(30000L);

        if(Battle.network.ordinal == this.ordinal) {
            BattleQueue.entries.removeAllElements();
            BattleQueue.entries.addElement(new int[]{60408, 35334, 54900});
            BattleQueue.entries.addElement(BattleQueue.encodeValue(((long)timeoutSeconds)));
            BattleQueue.entries.addElement(new int[]{34650, 81378, 3582, 70056, 38664, 37242, 35784, 46170, 60282, 83556, 46350, 3924});
            Battle.hud.status.show(BattleQueue.flatten(BattleQueue.entries));
        }
    }

    private void togglePatrol(boolean cancelMode) {
        if(cancelMode == true) {
            this.sendData(47, null);
        } else {
            this.sendData(48, null);
        }
    }

    /**
     * The pattern comes from the packet, but state 125 must still be popped so that dispatch sees
     * the state underneath.
     */
    private void applyPatrol(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        Pattern req = new Pattern(packet.data, packet.offset);
        this.actionQueue.popState(125);
        req.dispatch(this.actionQueue.getCurrentState(), true);
    }

    private void sendPatrol() {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        Pattern req = (Pattern) this.actionQueue.popState(125);
        req.dispatch(this.actionQueue.getCurrentState(), false);
    }

    public final void startTurnWithSpawn(byte holder) {
        MoveCardPacket req = new MoveCardPacket(this.ordinal, holder, -1);
        Battle.network.actionQueue.pushStateWithData(110, req);
        this.startTimer(30000L);

        if(Battle.network.ordinal == this.ordinal) {
            Player holderPlayer = ActorUtil.getActor(holder);
            BattleQueue.entries.removeAllElements();
            BattleQueue.entries.addElement(holderPlayer.cursor.id);
            BattleQueue.entries.addElement(new int[]{36450, 60408, 87642, 31176, 68436, 42390, 3582, 70056, 38664, 37242, 35784, 46170, 60282, 37566, 52452, 3924});
            Battle.hud.status.show(BattleQueue.flatten(BattleQueue.entries));
        }
    }

    /**
     * A null handle list means the holder has nothing to offer: the local player gets a message
     * and code 51 is sent, the same as declining.
     */
    private void onLoadTargets(boolean accepted) {
        if(accepted == true) {
            MoveCardPacket req = (MoveCardPacket) this.actionQueue.getCurrentData();
            Player holder = ActorUtil.getActor(req.toSlot);
            Pair[] handles = holder.buildHandles(false);

            if(handles != null) {
                this.actionQueue.pushStateWithData(111, req);

                if(Battle.network.ordinal == this.ordinal) {
                    Battle.hud.cmd.begin();

                    int i = 0;

                    while(i < handles.length) {
                        Battle.hud.cmd.add(handles[i].first, handles[i].second);
                        ++i;
                    }

                    Battle.hud.cmd.emit(new int[]{65628, 81216, 87732, 37566, 52452, 34470, 61578}, true, true, 1);
                }
            } else {
                if(Battle.network.ordinal == this.ordinal) {
                    Battle.hud.showMessage(new int[]{36450, 37728, 57996, 61578, 54900, 3582, 29232, 60282, 37242, 35784, 37566, 52452, 3924}, false);
                }

                this.sendData(51, null);
            }
        } else {
            this.sendData(51, null);
        }
    }

    public final void setPriority(boolean accepted, int cardIndex) {
        if(accepted == true) {
            Battle.hud.cmd.reset();
            MoveCardPacket req = (MoveCardPacket) this.actionQueue.popState(111);
            req.cardIndex = cardIndex;
            this.sendData(50, req);
        } else {
            Battle.hud.cmd.reset();
            this.actionQueue.popState(111);
            this.sendData(51, null);
        }
    }

    /**
     * Reads the same three-byte layout as readStance, here as from slot, to slot and card index;
     * execute receives the state left after 110 is popped.
     */
    private void applyPriority(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        MoveCardPacket req = (MoveCardPacket) this.actionQueue.popState(110);

        if(packet.data != null) {
            int offset = packet.offset;
            req.fromSlot = packet.data[offset++];
            req.toSlot = packet.data[offset++];
            req.cardIndex = packet.data[offset];
        }

        req.execute(this.actionQueue.getCurrentState(), true);
    }

    private void sendPriority() {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        MoveCardPacket req = (MoveCardPacket) this.actionQueue.popState(110);
        req.execute(this.actionQueue.getCurrentState(), false);
    }

    public final void sendEject(byte target) {
        WaitRequest req = new WaitRequest(this.ordinal, target);
        Battle.network.actionQueue.pushStateWithData(113, req);
        this.startTimer(30000L);

        if(Battle.network.ordinal == this.ordinal) {
            Player targetPlayer = ActorUtil.getActor(target);
            BattleQueue.entries.removeAllElements();
            BattleQueue.entries.addElement(targetPlayer.cursor.id);
            BattleQueue.entries.addElement(new int[]{36450, 60408, 87642, 31176, 68436, 42390, 3582, 70056, 38664, 37242, 35784, 39852, 55026, 3924});
            Battle.hud.status.show(BattleQueue.flatten(BattleQueue.entries));
        }
    }

    private void onRelease(boolean accepted) {
        if(accepted == true) {
            this.sendByte(121, this.ordinal);
        } else {
            this.sendByte(122, this.ordinal);
        }
    }

    /**
     * The request stays on top of the network queue because getTopData does not pop it; the source
     * gets state 114, the target 115, and everyone else 116.
     */
    private static void applyTransfer(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        WaitRequest req = (WaitRequest) Battle.network.actionQueue.getTopData();
        req.parse(packet.data, packet.offset);
        Player role1 = ActorUtil.getActor(req.sourceSlot);
        Player role2 = ActorUtil.getActor(req.targetSlot);
        role1.busy = false;
        Battle.hud.panel.setEnabled(false);
        BattleQueue.entries.removeAllElements();
        BattleQueue.entries.addElement(role1.cursor.id);
        BattleQueue.entries.addElement(new int[]{36450});
        BattleQueue.entries.addElement(role2.cursor.id);
        BattleQueue.entries.addElement(new int[]{37242, 35784, 46170, 60282, 522, 39852, 55026, 540});
        Battle.hud.showMessage(BattleQueue.flatten(BattleQueue.entries), true);
        role1.actionQueue.pushStateWithData(114, req);
        role2.actionQueue.pushStateWithData(115, req);
        int i = 0;

        // every other player only watches the exchange
        while(i < Battle.units.count) {
            Player u = (Player) Battle.units.get(i);

            if(u.ordinal != req.sourceSlot && u.ordinal != req.targetSlot) {
                u.actionQueue.pushStateWithData(116, req);
            }

            ++i;
        }

        // Phase 1 and every other phase show different text, each followed by the label for
        // moveId.
        if(req.phase == 1) {
            BattleQueue.entries.removeAllElements();
            BattleQueue.entries.addElement(role1.cursor.id);
            BattleQueue.entries.addElement(new int[]{522, 39852, 55026, 540, 61758, 35658, 31176, 40698, 3582, 61758, 35658, 61578, 76302});
            BattleQueue.entries.addElement(Battle.labels[req.moveId].getText());
            Battle.hud.showMessage(BattleQueue.flatten(BattleQueue.entries), true);
        } else {
            BattleQueue.entries.removeAllElements();
            BattleQueue.entries.addElement(role1.cursor.id);
            BattleQueue.entries.addElement(new int[]{522, 39852, 55026, 540, 61758, 35658, 69480, 26442, 3582, 61758, 35658, 61578, 76302});
            BattleQueue.entries.addElement(Battle.labels[req.moveId].getText());
            Battle.hud.showMessage(BattleQueue.flatten(BattleQueue.entries), true);
        }

        Battle.hud.events.record(req);
        byte emptySlot;

        // With a free slot, 114 is also pushed on the network queue and the new hero performs the
        // skill; without one, the request runs directly.
        if((emptySlot = ActorUtil.findFreeSlot(Battle.pendingSlot)) >= 0) {
            Battle.network.actionQueue.pushStateWithData(114, req);
            Player newHero = ActorUtil.getActor(emptySlot);
            newHero.performSkill(req.sourceSlot, req.moveId, ((byte)6));
        } else {
            req.execute();
        }
    }

    private static void sendTransfer() {
        LoadingTipScreen.getInstance().hide();
        Battle.hud.status.clear();
        WaitRequest req = (WaitRequest) Battle.network.actionQueue.getTopData();
        req.onAction(Battle.network.actionQueue.getCurrentState());
    }
}
