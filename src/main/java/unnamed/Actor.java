package unnamed;

/**
 * A player-side node whose turn flow runs through actionQueue states; most handlers push a state
 * with its packet and later pop it by the same number, so those numbers must stay paired across
 * methods.
 */
public final class Actor extends Node implements Job {

    public byte mode;
    public final ActionQueue actionQueue;
    public static long globalTimerBase;
    public boolean busy;

    private void readOrders(ActionEvent ev) {
        // The first byte is a count of card values that follow; offset advances past each one,
        // leaving ev.offset just after the last card read.
        int seq = ev.data[ev.offset++];
        for (int i = 0; i < seq; i++) {
            addCard(ev.data[ev.offset++]);
        }
        // Only a cursor of kind 11 triggers the extra message and log entry before advancing.
        if (cursor.kind == 11) {
            ActorInfo info = new ActorInfo(ordinal);
            Actor a = (Actor) Game.actors.get(info.actorId);
            Game.ui.showMessage(HitTest.decode(a.cursor.name, new int[] {69804, 85212, 46170, 60282, 522, 84618, 92124, 540}), true);
            Game.ui.log.add(info);
        }
        advance();
    }

    public final void advance() {
        // Moves the queue from state 3 to state 4 once; calling advance again while already in 4
        // skips the pop and push and repeats no message.
        if (actionQueue.getCurrentState() != 4) {
            actionQueue.popState(3);
            actionQueue.pushState(4);
            Game.ui.showMessage(HitTest.decode(cursor.name, new int[] {31986, 61578, 48348, 36342}), true);
        }
        // With stack.busy the turn stays open with all three leading buttons enabled; otherwise
        // the queue moves on to state 5 and the first button is withheld.
        if (stack.busy) {
            // Every branch that keeps the turn open restarts the timer with 30000 ms, the same
            // value used across this class.
            startTimer(30000L);
            if (Game.currentActor.ordinal == ordinal) {
                Game.ui.actionPanel.setEnabled(true);
                Game.ui.actionPanel.setButtons(true, true, true, false);
                return;
            }
        } else {
            // State 5 carries a HoldPacket for this actor with 0 as its second value; the check
            // keeps a second call from stacking another one.
            if (actionQueue.getCurrentState() != 5) {
                actionQueue.popState(4);
                HoldPacket holdData = new HoldPacket(ordinal, 0);
                actionQueue.pushStateWithData(5, holdData);
                Game.ui.showMessage(HitTest.decode(cursor.name, new int[] {64206, 61578, 48348, 36342}), true);
            }
            // Nothing left to send: the turn ends here
            if (slots.size <= sentCount) {
                finishAction(true);
                return;
            }

            if (Game.currentActor.ordinal == ordinal) {
                Game.ui.actionPanel.setEnabled(true);
                Game.ui.actionPanel.setButtons(false, true, true, false);
            }

            startTimer(30000L);
        }
    }

    public final void finishAction(boolean local) {
        // Only the local path clears the queue and stack and drops busy; the remote path just
        // sends byte 17 with this actor's ordinal and changes no local state.
        if (local) {
            // The state-5 message is shown here only if advance did not already show it.
            if (actionQueue.getCurrentState() != 5) {
                Game.ui.showMessage(HitTest.decode(cursor.name, new int[] {64206, 61578, 48348, 36342}), true);
            }
            actionQueue.clear();
            stack.clear();
            Game.ui.showMessage(HitTest.decode(cursor.name, new int[] {44982, 43128, 48528, 70938}), true);
            Game.ui.actionPanel.setEnabled(false);
            busy = false;
        } else {
            sendByte(17, ordinal);
        }

    }

    public final void rest() {
        startTimer(30000L);
        // Pushes state 134 at most once, so repeated rests do not stack it.
        if (actionQueue.getCurrentState() != 134) {
            actionQueue.pushState(134);
        }
        if (Game.currentActor.ordinal == ordinal) {
            Game.ui.chatBox.append(new int[] {70056, 38664, 69804, 85212, 46170, 60282, 522, 57060, 69120, 540, 3924});
        }
    }

    private void toggleGuard(boolean enable) {
        if (enable) {
            sendData(25, new SelectPacket(ordinal));
        } else {
            sendData(26, null);
        }
    }

    private void setDefending(boolean enable) {
        // Clearing busy happens before the send, whichever way the flag goes.
        busy = false;
        if (enable) {
            sendData(140, null);
        } else {
            sendData(141, null);
        }
    }

    private void gatherItems(boolean enable) {
        if (enable) {
            // The planned items replace stack.items, which the cancel path of sendSwap later reads
            // to rebuild the unit list.
            ActionResult result = Players.planMove(this, Game.units);
            stack.items = result.items;
            FormationPacket formationData = new FormationPacket(ordinal);
            // State 119 holds the FormationPacket until issueMove pops it, whether the move is
            // confirmed or cancelled.
            actionQueue.pushStateWithData(119, formationData);
            if (Game.currentActor.ordinal == ordinal) {
                Game.ui.units.clear();
                for (int i = 0; i < stack.items.length; i++) {
                    Game.ui.units.add(stack.items[i]);
                }
                // At most two selections are asked for
                int cnt = stack.items.length;
                if (cnt >= 2) {
                    cnt = 2;
                }
                Game.ui.units.addPrompt(new int[] {65628, 81216, 87732, 83070, 74916, 78066, 34470, 59760, 28386}, cnt);
            }
        } else {
            sendData(30, null);
        }

    }

    public final void issueMove(boolean enable, Node[] targets) {
        if (enable) {
            // Only one or two targets are accepted; any other count shows a message and leaves
            // state 119 on the queue so the player can pick again.
            if (targets.length != 1 && targets.length != 2) {
                Game.ui.showMessage(new int[] {74916, 78066, 92754, 36666, 90144, 60282, 81216, 87732, 54648, 40446, 75690, 46566}, false);
                return;
            }
            Game.ui.units.reset();
            FormationPacket formationData = (FormationPacket) actionQueue.popState(119);
            // unitType and unitIds are filled index by index in target order, so entry i of each
            // array always refers to targets[i].
            formationData.unitType = new byte[targets.length];
            for (int i = 0; i < formationData.unitType.length; i++) {
                formationData.unitType[i] = targets[i].ordinal;
            }
            formationData.unitIds = new int[targets.length];
            for (int i = 0; i < formationData.unitIds.length; i++) {
                // The id comes from the target's slot count and its position in the target's own
                // slot list is what is sent.
                int id = HitTest.toId(targets[i].slots.size);
                formationData.unitIds[i] = targets[i].slots.indexOf(id);
            }
            sendData(29, formationData);
        } else {
            Game.ui.units.reset();
            actionQueue.popState(119);
            // Cancelling pops state 119 first, then sends code 30 through gatherItems(false).
            gatherItems(false);
        }

    }

    private void requestTrade(boolean enable) {
        if (enable) {
            sendData(27, new BuildPacket(ordinal));
        } else {
            sendData(28, null);
        }
    }

    public final void performSkill(byte type, int unitId, byte target) {
        OrderPacket orderData = new OrderPacket(ordinal, type, target);
        orderData.target = unitId;
        // The packet goes on the current actor's queue, not this one's, because state 106 is read
        // later from Game.currentActor by toggleTalk.
        Game.currentActor.actionQueue.pushStateWithData(106, orderData);
        Game.ui.log.add(orderData);
        Players.clearFlags(Game.units);
        startTimer(30000L);
        if (Game.currentActor.ordinal == ordinal) {
            Actor a = Players.getActor(type);
            // Each target value 1 to 6 joins the actor name, a fixed phrase and the skill name;
            // any other value adds nothing to the chat.
            switch (target) {
                case 1:
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(a.cursor.name);
                    HitTest.parts.addElement(new int[] {61758, 35658, 53406, 29232, 71550, 70812, 3582, 70056, 38664, 69804, 85212, 46170, 60282, 41976, 29412, 3924, 61758, 35658, 61578, 76302});
                    HitTest.parts.addElement(Game.skills[unitId].getName());
                    Game.ui.chatBox.append(HitTest.join(HitTest.parts));
                    return;

                case 2:
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(a.cursor.name);
                    HitTest.parts.addElement(new int[] {61758, 35658, 68256, 35100, 3582, 70056, 38664, 69804, 85212, 46170, 60282, 41976, 29412, 3924, 61758, 35658, 61578, 76302});
                    HitTest.parts.addElement(Game.skills[unitId].getName());
                    Game.ui.chatBox.append(HitTest.join(HitTest.parts));
                    return;

                case 3:
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(a.cursor.name);
                    HitTest.parts.addElement(new int[] {61758, 35658, 26136, 93978, 89460, 3582, 70056, 38664, 69804, 85212, 46170, 60282, 41976, 29412, 3924, 61758, 35658, 61578, 76302});
                    HitTest.parts.addElement(Game.skills[unitId].getName());
                    Game.ui.chatBox.append(HitTest.join(HitTest.parts));
                    return;

                case 4:
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(a.cursor.name);
                    HitTest.parts.addElement(new int[] {61758, 35658, 74358, 64008, 3582, 70056, 38664, 69804, 85212, 46170, 60282, 41976, 29412, 3924, 61758, 35658, 61578, 76302});
                    HitTest.parts.addElement(Game.skills[unitId].getName());
                    Game.ui.chatBox.append(HitTest.join(HitTest.parts));
                    return;

                case 5:
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(a.cursor.name);
                    HitTest.parts.addElement(new int[] {61758, 35658, 57060, 69120, 3582, 70056, 38664, 69804, 85212, 46170, 60282, 41976, 29412, 3924, 61758, 35658, 61578, 76302});
                    HitTest.parts.addElement(Game.skills[unitId].getName());
                    Game.ui.chatBox.append(HitTest.join(HitTest.parts));
                    return;

                case 6:
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(a.cursor.name);
                    HitTest.parts.addElement(new int[] {61758, 35658, 39852, 55026, 3582, 70056, 38664, 69804, 85212, 46170, 60282, 41976, 29412, 3924, 61758, 35658, 61578, 76302});
                    HitTest.parts.addElement(Game.skills[unitId].getName());
                    // Case 6 is the last case, so it falls out of the switch without a return.
                    Game.ui.chatBox.append(HitTest.join(HitTest.parts));
            }

        }
    }

    private void toggleTalk(boolean enable) {
        if (enable) {
            // Reuses the packet stored under state 106, marks phase 3 and pushes it again as state
            // 107 for setSpeed to pop.
            OrderPacket orderData = (OrderPacket) Game.currentActor.actionQueue.getCurrentData();
            orderData.phase = 3;
            Game.currentActor.actionQueue.pushStateWithData(107, orderData);
            if (Game.currentActor.ordinal == ordinal) {
                Game.ui.commandBar.clear();
                Game.ui.commandBar.addCommands(slots.ids(), null);
                Game.ui.commandBar.showPrompt(new int[] {65628, 81216, 87732, 83070, 33750, 73998, 34470, 61758, 35658, 61578}, true, true, 1);
            }
        } else {
            sendData(32, null);
        }
    }

    public final void setSpeed(boolean confirm, int power) {
        Game.ui.commandBar.hide();
        if (confirm) {
            // Confirming pops state 107 and sends code 31 with a 1800 delay and the chosen power;
            // cancelling pops the same state and sends code 32.
            OrderPacket orderData = (OrderPacket) Game.currentActor.actionQueue.popState(107);
            orderData.delay = 1800;
            orderData.value = power;
            sendData(31, orderData);
        } else {
            actionQueue.popState(107);
            toggleTalk(false);
        }
    }

    public final void setStance(boolean confirm, int lane) {
        Game.ui.commandBar.hide();
        EffectPacket effect;
        if (confirm) {
            // The current data is read without popping, and is sent with code 98 whether confirmed
            // or not; only a confirm writes the lane into it.
            effect = (EffectPacket) actionQueue.getCurrentData();
            effect.value = lane;
        } else {
            effect = (EffectPacket) actionQueue.getCurrentData();
        }
        sendData(98, effect);
    }

    private static void handleAttack(ActionEvent ev) {
        ItemUsePacket attack = new ItemUsePacket(ev.data, ev.offset);
        MessageBox.getInstance().hide();
        Actor source = Players.getActor(attack.kind);
        Actor target = Players.getActor(attack.slot);
        source.playCard(attack.amount);
        Game.ui.showMessage(HitTest.decode(source.cursor.name, new int[] {31986, 522, 73638, 540}), true);
        Game.ui.log.add(attack);
        // A chip is added only while sentCount is below sizeHint, so it never pushes the target
        // past that bound.
        if (target.sentCount < target.sizeHint) {
            target.addChips(1);
        }
        int state = Game.currentActor.actionQueue.getCurrentState();
        switch (state) {
            case 12: {
                if (Players.isAdjacent(source, target)) {
                    // In state 12 an adjacent source also raises the target's sentCount, again
                    // only up to sizeHint.
                    if (target.sentCount < target.sizeHint) {
                        target.sentCount++;
                        Game.ui.showMessage(new int[] {72468, 66114, 69804, 85212, 49770, 86526, 36666, 44946, 39258, 83376, 35028, 73980, 54234}, true);
                    }
                }
                Task task = (Task) Game.currentActor.actionQueue.getCurrentData();
                // Marks the last entry of payloadB with 2 and records its index; version must be
                // at least 1 or the write goes out of bounds.
                task.payloadB[task.version - 1] = 2;
                task.extra = (byte) (task.version - 1);
                // Any sentCount above zero completes the task at once; at zero the source waits
                // with a fresh timer.
                if (target.sentCount > 0) {
                    source.busy = false;
                    if (Game.currentActor.ordinal == attack.kind) {
                        Game.ui.actionPanel.setEnabled(false);
                    }
                    task.execute();
                    return;
                }
                source.startTimer(30000L);
                if (Game.currentActor.ordinal == attack.kind) {
                    HitTest.parts.removeAllElements();
                    HitTest.parts.addElement(new int[] {60822, 92754, 36666, 44424, 80802, 83070, 69804, 85212});
                    // The count shown is 1 minus sentCount, which is 1 at this point because the
                    // zero case is the only one that reaches here.
                    HitTest.parts.addElement(HitTest.formatNumber((long) (1 - target.sentCount)));
                    HitTest.parts.addElement(new int[] {88632, 73638, 45450, 89100, 81216, 87732, 37872, 64206});
                    Game.ui.showMessage(HitTest.join(HitTest.parts), false);
                }
                return;
            }
            default:
                source.startTimer(30000L);
                return;
        }
    }

    public final void sendTarget(boolean confirm, Node[] targets) {
        if (confirm) {
            // Exactly one target is accepted; otherwise state 24 stays on the queue for another
            // pick.
            if (targets.length != 1) {
                Game.ui.showMessage(new int[] {29232, 60282, 74646, 69660, 36450, 36666, 40446, 75690, 46566, 69804, 85212, 71388, 70326, 64332, 82674}, false);
                return;
            }
            Game.ui.units.reset();
            ArrayInstruction merge = (ArrayInstruction) actionQueue.popState(24);
            merge.targetId = targets[0].ordinal;
            sendData(69, merge);
        } else {
            Game.ui.units.reset();
            actionQueue.popState(24);
        }
    }

    private void dispatchTarget(ArrayInstruction merge) {
        sendData(69, merge);
    }

    private static void handleTransfer2(ActionEvent ev) {
        MessageBox.getInstance().hide();
        ArrayInstruction attack;
        attack = new ArrayInstruction(ev.data, ev.offset);
        ArrayInstruction merge = attack;
        Actor source = Players.getActor(attack.sourceId);
        Actor target = Players.getActor(merge.targetId);
        source.playCard(merge.slot);
        // State 28 is pushed before resolveAction, and the merge runs its own execute only if
        // resolveAction returns false.
        Game.currentActor.actionQueue.pushStateWithData(28, merge);
        HitTest.parts.removeAllElements();
        HitTest.parts.addElement(source.cursor.name);
        HitTest.parts.addElement(new int[] {36450});
        HitTest.parts.addElement(target.cursor.name);
        HitTest.parts.addElement(new int[] {69804, 85212, 522, 71388, 70326, 64332, 82674, 540});
        Game.ui.showMessage(HitTest.join(HitTest.parts), true);
        source.busy = false;
        if (Game.currentActor.ordinal == source.ordinal) {
            Game.ui.actionPanel.setEnabled(false);
        }
        Game.ui.log.add(merge);
        boolean trigger = resolveAction(merge.sourceId, merge.targetId, (byte) 2, merge.slot);
        if (!trigger) {
            merge.execute(true);
        }
    }

    private static void handleMerge(ActionEvent ev) {
        Game.ui.commandBar.hide();
        MessageBox.getInstance().hide();
        // Pops the ArrayInstruction stored under state 25 and fills it from the incoming bytes, so
        // state 25 must be on the current actor's queue when this event arrives.
        ArrayInstruction deploy = (ArrayInstruction) Game.currentActor.actionQueue.popState(25);
        deploy.fromBytes(ev.data, ev.offset);
        ArrayInstruction merge = deploy;
        Actor source = Players.getActor(deploy.sourceId);
        Actor target = Players.getActor(merge.targetId);
        HitTest.parts.removeAllElements();
        HitTest.parts.addElement(source.cursor.name);
        HitTest.parts.addElement(new int[] {45432, 34452});
        HitTest.parts.addElement(target.cursor.name);
        // The skill is named only if the target holds it in one of its slots
        int id = merge.skillId;
        boolean active = false;
        // Each slot counts only if its holder is non-null and its id matches; the two chain slots
        // are checked only when none of the first four match.
        if ((target.timer != null && target.timerId == id) || (target.lockHolder != null && target.lockId == id) || (target.marker != null && target.markerId == id) || (target.waiter != null && target.waiterId == id)) {
            active = true;
        }
        if (!active) {
            id = merge.skillId;
            active = false;
            if ((target.secondaryChain != null && target.secondaryChainId == id) || (target.chain != null && target.chainId == id)) {
                active = true;
            }
            if (!active) {
                HitTest.parts.addElement(new int[] {83376, 88632, 70326, 61578});
            } else {
                HitTest.parts.addElement(Game.skills[merge.skillId].getName());
            }
        } else {
            HitTest.parts.addElement(Game.skills[merge.skillId].getName());
        }
        Game.ui.showMessage(HitTest.join(HitTest.parts), true);
        // The skill moves from target to source after the message, whether or not it was named.
        source.addCard(merge.skillId);
        target.removeItem(merge.skillId);
        source.startTimer(30000L);
        if (Game.currentActor.ordinal == source.ordinal) {
            Game.ui.actionPanel.setEnabled(true);
            Game.ui.actionPanel.setButtons(true, true, true, false);
        }
        ((Packet) merge).delay = 1800;
        Game.ui.log.add(merge);
    }

    public final void sendFollow(boolean confirm, Node[] targets) {
        if (confirm) {
            // Exactly one target is accepted; otherwise state 19 stays on the queue for another
            // pick.
            if (targets.length != 1) {
                Game.ui.showMessage(new int[] {29232, 60282, 74646, 69660, 36450, 36666, 40446, 75690, 46566, 69804, 85212, 42264, 43200, 30186, 64944}, false);
                return;
            }
            Game.ui.units.reset();
            AttackPacket move = (AttackPacket) actionQueue.popState(19);
            move.targetId = targets[0].ordinal;
            sendData(71, move);
        } else {
            Game.ui.units.reset();
            actionQueue.popState(19);
        }
    }

    private void dispatchFollow(AttackPacket move) {
        sendData(71, move);
    }

    private static void handleFollow(ActionEvent ev) {
        MessageBox.getInstance().hide();
        AttackPacket attack = new AttackPacket(ev.data, ev.offset);
        AttackPacket move = attack;
        Actor source = Players.getActor(attack.sourceId);
        Actor target = Players.getActor(move.targetId);
        source.playCard(move.troopCount);
        Game.currentActor.actionQueue.pushStateWithData(22, move);
        HitTest.parts.removeAllElements();
        HitTest.parts.addElement(source.cursor.name);
        HitTest.parts.addElement(new int[] {36450});
        HitTest.parts.addElement(target.cursor.name);
        HitTest.parts.addElement(new int[] {69804, 85212, 522, 42264, 43200, 30186, 64944, 540});
        Game.ui.showMessage(HitTest.join(HitTest.parts), true);
        source.busy = false;
        if (Game.currentActor.ordinal == source.ordinal) {
            Game.ui.actionPanel.setEnabled(false);
        }
        Game.ui.log.add(move);
        boolean trigger = resolveAction(move.sourceId, move.targetId, (byte) 1, move.troopCount);
        if (!trigger) {
            move.execute(true);
        }
    }

    private static void handleRepair2(ActionEvent ev) {
        Game.ui.commandBar.hide();
        MessageBox.getInstance().hide();
        // Pops the AttackPacket stored under state 21; here lane is used as a skill index, removed
        // from the target and named in the message.
        AttackPacket attack = (AttackPacket) Game.currentActor.actionQueue.popState(21);
        attack.fromBytes(ev.data, ev.offset);
        AttackPacket twostep = attack;
        Actor source = Players.getActor(attack.sourceId);
        Actor target = Players.getActor(twostep.targetId);
        target.removeItem(twostep.lane);
        HitTest.parts.removeAllElements();
        HitTest.parts.addElement(source.cursor.name);
        HitTest.parts.addElement(new int[] {64206, 35334});
        HitTest.parts.addElement(target.cursor.name);
        HitTest.parts.addElement(Game.skills[twostep.lane].getName());
        Game.ui.showMessage(HitTest.join(HitTest.parts), true);
        source.startTimer(30000L);
        if (Game.currentActor.ordinal == source.ordinal) {
            Game.ui.actionPanel.setEnabled(true);
            Game.ui.actionPanel.setButtons(true, true, true, false);
        }
        ((Packet) twostep).delay = 1800;
        Game.ui.log.add(twostep);
    }

    private static void handleRetreat(ActionEvent ev) {
        MessageBox.getInstance().hide();
        RetreatPacket attack = new RetreatPacket(ev.data, ev.offset);
        RetreatPacket twostep = attack;
        Actor a = Players.getActor(attack.sourceId);
        a.playCard(twostep.value);
        Game.currentActor.actionQueue.pushStateWithData(138, twostep);
        Game.ui.showMessage(HitTest.decode(a.cursor.name, new int[] {522, 77238, 90522, 69282, 85446, 540}), true);
        a.busy = false;
        Game.ui.actionPanel.setEnabled(false);
        // The source is passed as both ends of resolveAction, because a retreat has no other
        // target.
        boolean trigger = resolveAction(twostep.sourceId, twostep.sourceId, (byte) 5, twostep.value);
        if (!trigger) {
            twostep.execute(true);
        }
    }

    public final void sendSwap(boolean confirm, Node[] targets) {
        Effect entry = (Effect) actionQueue.getCurrentData();
        if (confirm) {
            if (targets.length != 1) {
                Game.ui.showMessage(new int[] {29232, 60282, 74646, 69660, 81216, 87732, 36666, 40446, 66744, 48654, 34218}, false);
            } else if (entry.firstTarget < 0) {
                entry.firstTarget = targets[0].ordinal;
            } else {
                entry.secondTarget = targets[0].ordinal;
            }
            // First target chosen but not the second: offer the candidates next to it
            if (entry.firstTarget >= 0 && entry.secondTarget < 0) {
                Node[] n;
                if ((n = Players.findNearby(Players.getActor(entry.firstTarget), Game.units)) != null) {
                    Game.ui.units.clear();
                    for (int i = 0; i < n.length; i++) {
                        Game.ui.units.add(n[i]);
                    }
                    Game.ui.units.addPrompt(new int[] {65628, 81216, 87732, 67968, 66744, 34470, 59760, 28386}, 1);
                    return;
                }
                Game.ui.units.clear();
                Game.ui.units.addPrompt(new int[] {39528, 66744, 57996, 85446, 51480, 83826, 67968, 34470, 36450, 79308}, 1);
                return;
            }
            Game.ui.units.reset();
            actionQueue.popState(49);
            Effect screenTouch = entry;
            sendData(76, screenTouch);
        } else {
            // Cancel steps back one pick: with no first target it leaves state 49 entirely,
            // otherwise it clears the first target and offers stack.items again.
            if (entry.firstTarget < 0) {
                actionQueue.popState(49);
                Game.ui.units.reset();
            } else {
                entry.firstTarget = -1;
                Game.ui.units.clear();
                for (int i = 0; i < stack.items.length; i++) {
                    Game.ui.units.add(stack.items[i]);
                }
                Game.ui.units.addPrompt(new int[] {65628, 81216, 87732, 83070, 48654, 34218, 34470, 66744}, 1);
            }
        }
    }

    private static void handleTrick(ActionEvent ev) {
        MessageBox.getInstance().hide();
        Effect attack = new Effect(ev.data, ev.offset);
        Effect effect = attack;
        Effect twostep = attack;
        Actor source = Players.getActor(attack.sourceId);
        Actor first = Players.getActor(effect.firstTarget);
        Actor second = Players.getActor(twostep.secondTarget);
        source.playCard(twostep.value);
        source.busy = false;
        HitTest.parts.removeAllElements();
        HitTest.parts.addElement(source.cursor.name);
        HitTest.parts.addElement(new int[] {48654});
        HitTest.parts.addElement(first.cursor.name);
        HitTest.parts.addElement(new int[] {34470, 34218, 522, 67968, 540});
        HitTest.parts.addElement(second.cursor.name);
        Game.ui.showMessage(HitTest.join(HitTest.parts), true);
        // The first target's stack is reopened before it gets state 52 so it can respond.
        first.stack.closed = false;
        source.actionQueue.pushStateWithData(51, twostep);
        first.actionQueue.pushStateWithData(52, twostep);
        // Every other actor gets the observer state
        Actor a = null;
        for (int i = 0; i < Game.actors.size; i++) {
            // Skips both the source and the first target, which already received states 51 and 52;
            // the second target gets state 53 like everyone else.
            if (((a = ((Actor) Game.actors.get(i))).ordinal != twostep.sourceId) && (!(a.ordinal == twostep.firstTarget))) {
                a.actionQueue.pushStateWithData(53, twostep);
            }
        }
        Game.ui.log.add(twostep);
        Game.ui.actionPanel.setEnabled(false);
        // The effect's own apply runs only when resolveAction reports nothing triggered.
        boolean triggered = resolveAction(twostep.sourceId, twostep.firstTarget, (byte) 8, twostep.value);
        if (!triggered) {
            twostep.apply();
        }
    }
}
