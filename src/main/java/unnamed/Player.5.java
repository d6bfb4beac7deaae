package unnamed;

public final class Player extends BaseEntity implements Task {
    public final StateMachine actionQueue;
    public long timeLeft;
    public long lastUpdateTime;
    public static long globalTimerBase;
    public boolean busy;
    public byte heroIndex;
    public byte hostId;
    public byte actionCounter;

    private void syncPlayers(Packet3 packet) {
        Battle.display.setCurrent(GameCanvas.getInstance());
        synchronized (this) {
            try {
                Battle.players.clear();
                RecordList other = new RecordList();
                other.load(packet.data, packet.offset);
                final int count = other.items.size();
                for (int i = 0; i < count; i++) {
                    Player entity = new Player(true);
                    entity.host = other.get(i);
                    if (entity.host.hostId == Battle.localPlayer.host.hostId) {
                        Battle.localPlayer.host.setSpeed(entity.host.getTitle(), 0);
                        Battle.players.add(Battle.localPlayer);
                    } else {
                        Battle.players.add(entity);
                    }
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            Battle.gameOver = false;
            LoadingTipScreen.getInstance().hide();
        }
    }

    private void endGame(Packet3 packet) {
        Battle.display.setCurrent(GameCanvas.getInstance());
        actionQueue.push(0x0A);
        Battle.gameOver = false;
        try {
            final Player[] players = Battle.players_array;
            for (int i = 0; i < players.length; ++i) {
                final Player player = players[i];
                player.reset();
                player.host.slotCount = player.host.lastSlot;
                players[i] = player;
            }
            Battle.players.clear();
            RecordList other = new RecordList();
            other.load(packet.data, packet.offset);
            final int count = other.items.size();
            for (int i = 0; i < count; ++i) {
                Player entity = new Player(true);
                entity.host = other.get(i);
                if (entity.host.hostId == Battle.localPlayer.host.hostId) {
                    Battle.localPlayer.host.setSpeed(entity.host.getTitle(), 0);
                    Battle.players.add(Battle.localPlayer);
                } else {
                    Battle.players.add(entity);
                }

            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        LoadingTipScreen.getInstance().showTip("\u6e38\u620f\u6ca1\u724c\u4e86\uff0c\u7ed3\u675f\u6e38\u620f",
                RoomScreen.getInstance());
    }

    public final void startTurn(byte actorIndex) {
        for (int i = 0; i < Battle.players.size; ++i) {
            ((Player) Battle.players.get(i)).busy = false;
        }
        byte[] plan = ActorUtil.planAction(actorIndex, Battle.players_array);
        ActionCommand2 command = new ActionCommand2(ordinal, actorIndex, actorIndex, (byte) 1, (byte) plan.length, plan);
        Battle.localPlayer.actionQueue.push(12, command);
        Player actor = ActorUtil.getActor(actorIndex);
        actor.startTimer(30000L);
        if (Battle.localPlayer.ordinal == actorIndex) {
            Player player = ActorUtil.getActor(command.typeCode);
            BattleQueue.list.removeAllElements();
            BattleQueue.list.addElement(new int[] { 60822, 92754, 36666, 51480, 83826, 69804, 85212 });
            BattleQueue.list.addElement((BattleQueue.make((long) (1 - player.hidden))));
            BattleQueue.list.addElement((new int[] { 88632, 73638, 45450, 89100, 81216, 87732, 37872, 64206 }));
            Battle.mainScreen.sendMessage((BattleQueue.build(BattleQueue.list)), false);
            Battle.mainScreen.actionQueue.push(true);
            Battle.mainScreen.actionQueue.push((true), (false), (false), (true));
        }
        Battle.mainScreen.stateMachine.push(command);
    }

    private void processAction() {
        LoadingTipScreen.getInstance().hide();
        ActionCommand2 command = (ActionCommand2) actionQueue.getTopData();
        command.payloadB[command.version - 1] = 1;
        command.extra = (byte) (command.version - 1);
        Player player = ActorUtil.getActor(command.subtype);
        player.busy = false;
        Battle.mainScreen.sendMessage((BattleQueue.build(player.cursor.slotMask, new int[] { 37872, 64206 })), true);
        if (Battle.localPlayer.ordinal == command.subtype) {
            Battle.mainScreen.actionQueue.push(false);
        }
        final ActionCommand2 command2 = command;
        if (command.version < command2.count) {
            ++command2.version;
            command2.subtype = command2.payloadA[command2.version - 1];
            Player player2 = ActorUtil.getActor(command2.subtype);
            player2.startTimer(0x7530L);
            if (Battle.localPlayer.ordinal == command2.subtype) {
                Player player3 = ActorUtil.getActor(command2.typeCode);
                BattleQueue.list.removeAllElements();
                BattleQueue.list.addElement(new int[] { 60822, 92754, 36666, 51480, 83826, 69804, 85212 });
                BattleQueue.list.addElement((BattleQueue.make((long) (1 - player3.hidden))));
                BattleQueue.list.addElement((new int[] { 88632, 73638, 45450, 89100, 81216, 87732, 37872, 64206 }));
                Battle.mainScreen.sendMessage((BattleQueue.build(BattleQueue.list)), false);
                Battle.mainScreen.actionQueue.push(true);
                Battle.mainScreen.actionQueue.push((true), (false), (false), (true));
            }
            Battle.mainScreen.stateMachine.push(command2);
        }
    }

    private void readAction(Packet3 packet) {
        ActionCommand2 command = (ActionCommand2) actionQueue.getTopData();
        byte[] data = packet.data;
        if (data != null) {
            // Decode the command fields in place, starting at the packet offset
            int pos = packet.offset;
            command.typeCode = data[pos++];
            command.origin = data[pos++];
            command.subtype = data[pos++];
            command.extra = data[pos++];
            command.version = data[pos++];
            command.count = data[pos++];
            command.timeout = data[pos++] == -1 ? -1 : 1800;
            byte length = data[pos++];
            if (command.payloadA == null || command.payloadB == null
                    || command.payloadA.length != length || command.payloadB.length != length) {
                command.payloadA = new byte[length];
                command.payloadB = new byte[length];
            }
            for (int i = 0; i < length; i++) {
                command.payloadA[i] = data[pos++];
            }
            for (int i = 0; i < length; i++) {
                command.payloadB[i] = data[pos++];
            }
            byte extraCount;
            if ((extraCount = data[pos++]) > 0) {
                command.extraCards = new int[extraCount];
                for (int i = 0; i < command.extraCards.length; i++) {
                    command.extraCards[i] = data[pos++];
                }
            } else {
                command.extraCards = null;
            }
        }
        command.execute();
    }

    private static void playCard(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        Route effect = new Route(packet.data, packet.offset);
        Player player = ActorUtil.getActor(effect.startX);
        BattleQueue.list.removeAllElements();
        BattleQueue.list.addElement(player.cursor.slotMask);
        BattleQueue.list.addElement((new int[] { 37242, 35784, 522, 60048, 57420, 67320, 65250, 540 }));
        Battle.mainScreen.sendMessage((BattleQueue.build(BattleQueue.list)), true);
        player.busy = false;
        player.actionQueue.push(32, effect);
        player.removeCard(effect.seed);
        if (Battle.localPlayer.ordinal == player.ordinal) {
            Battle.mainScreen.actionQueue.push(false);
        }
        for (int i = 0; i < Battle.players_array.length; ++i) {
            Player tmp = Battle.players_array[i];
            if (tmp.ordinal != effect.startX) {
                tmp.actionQueue.push(33, effect);
            }
        }
        final boolean handled = sendResponse(effect.startX, effect.startY, (byte) 4, effect.seed);
        if (!handled) {
            Player other = ActorUtil.getActor(effect.startY);
            other.responseState.attacked = false;
            effect.start();
        }
    }

    private void finishPlay() {
        LoadingTipScreen.getInstance().hide();
        Route effect = (Route) actionQueue.getTopData();
        effect.payloadB[effect.step - 1] = 1;
        effect.extra = (byte) (effect.step - 1);
        Player player = ActorUtil.getActor(effect.startY);
        Battle.mainScreen.sendMessage((BattleQueue.build(player.cursor.slotMask, new int[] { 37872, 64206 })), true);
        player.damage(1);
        player.busy = false;
        if (Battle.localPlayer.ordinal == effect.startY) {
            Battle.mainScreen.actionQueue.push(false);
        }
        Battle.mainScreen.stateMachine.push(effect);
        if (player.hidden <= 0) {
            player.startTurn(effect.startX);
            return;
        }
        final boolean handled = effect.applyEffect(player);
        if (!handled) {
            effect.advance();
        }
    }

    private static void discardCard(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        TroopMoveCommand command = new TroopMoveCommand(packet.data, packet.offset);
        Player player = ActorUtil.getActor(command.owner);
        BattleQueue.list.removeAllElements();
        BattleQueue.list.addElement(player.cursor.slotMask);
        BattleQueue.list.addElement((new int[] { 37242, 35784, 522, 75906, 47340, 63936, 37242, 540 }));
        Battle.mainScreen.sendMessage((BattleQueue.build(BattleQueue.list)), true);
        player.busy = false;
        player.actionQueue.push(29, command);
        player.removeCard(command.param);
        if (Battle.localPlayer.ordinal == player.ordinal) {
            Battle.mainScreen.actionQueue.push(false);
        }
        for (int i = 0; i < Battle.players_array.length; ++i) {
            Player tmp = Battle.players_array[i];
            if (tmp.ordinal != command.owner) {
                tmp.actionQueue.push(30, command);
            }
        }
        final boolean handled = sendResponse(command.owner, command.target, (byte) 3, command.param);
        if (!handled) {
            Player other = ActorUtil.getActor(command.target);
            other.responseState.targeted = false;
            other.responseState.count = 0;
            command.processOrder();
        }
    }

    private void finishDiscard() {
        LoadingTipScreen.getInstance().hide();
        TroopMoveCommand command = (TroopMoveCommand) actionQueue.getTopData();
        command.payloadB[command.step - 1] = 1;
        command.extra = (byte) (command.step - 1);
        Player player = ActorUtil.getActor(command.target);
        Battle.mainScreen.sendMessage((BattleQueue.build(player.cursor.slotMask, new int[] { 37872, 64206 })), true);
        player.damage(1);
        player.busy = false;
        if (Battle.localPlayer.ordinal == command.target) {
            Battle.mainScreen.actionQueue.push(false);
        }
        Battle.mainScreen.stateMachine.push(command);
        if (player.hidden <= 0) {
            player.startTurn(command.owner);
            return;
        }
        final boolean handled = command.applyEffect(player);
        if (!handled) {
            command.advanceStep();
        }
    }

    private static void handleAreaEffect(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        DeployPacket effect = new DeployPacket(packet.data, packet.offset);
        Player player = ActorUtil.getActor(effect.kind);
        player.busy = false;
        player.removeCard(effect.seed);
        if (Battle.localPlayer.ordinal == player.ordinal) {
            Battle.mainScreen.actionQueue.push(false);
        }
        for (int i = 0; i < Battle.players_array.length; ++i) {
            Player tmp = Battle.players_array[i];
            tmp.actionQueue.push(35, effect);
        }
        Battle.mainScreen.sendMessage(
                (BattleQueue.build(player.cursor.slotMask, new int[] { 69804, 85212, 522, 73638, 86562, 48528,
                        84132, 540 })),
                true);
        Battle.mainScreen.stateMachine.push(effect);
        if (effect.slots != null) {
            final boolean handled = sendResponse(effect.kind, effect.fromSlot, (byte) 6, effect.seed);
            if (handled) {
                return;
            }
            for (int i = effect.version; i <= effect.total; ++i) {
                final Player target = ActorUtil.getActor(effect.slots[i - 1]);
                if (target.hidden < target.limit) {
                    target.heal(1);
                }
            }
        }
        effect.advance();
    }

    private static void handleTrick(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        MoveOrder order = new MoveOrder(packet.data, packet.offset);
        Player player = ActorUtil.getActor(order.source);
        player.busy = false;
        player.removeCard(order.cardId);
        if (Battle.localPlayer.ordinal == player.ordinal) {
            Battle.mainScreen.actionQueue.push(false);
        }
        for (int i = 0; i < Battle.players.size; ++i) {
            Player tmp = (Player) Battle.players.get(i);
            tmp.actionQueue.push(38, order);
        }
        Battle.mainScreen.sendMessage(
                (BattleQueue.build(player.cursor.slotMask, new int[] { 69804, 85212, 522, 77364, 41310, 38376,
                        34524, 540 })),
                true);
        Battle.mainScreen.stateMachine.push(order);
        Battle.mainScreen.cardPicker.clear();
        Battle.mainScreen.cardPicker.pushState(order.slots, null);
        Battle.mainScreen.cardPicker.push(true);
        Battle.mainScreen.cardPicker.push((new int[] { 65628, 81216, 87732, 522, 77364, 41310, 38376, 34524,
                540, 34470, 61578 }), (false), (true),
                1);
        final boolean handled = sendResponse(order.source, order.target, (byte) 7, order.cardId);
        if (!handled) {
            order.start();
            return;
        }
        Battle.mainScreen.cardPicker.stop();
    }

    private void handleSkillChoice(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        final byte playerId = packet.data[packet.offset++];
        byte cardId = packet.data[packet.offset++];
        Player player = ActorUtil.getActor(playerId);
        player.addCard((int) cardId);
        player.busy = false;
        BattleQueue.list.removeAllElements();
        BattleQueue.list.addElement(player.cursor.slotMask);
        BattleQueue.list.addElement((new int[] { 45432, 34452 }));
        BattleQueue.list.addElement((Battle.cards[cardId].getName()));
        Battle.mainScreen.sendMessage((BattleQueue.build(BattleQueue.list)), true);
        MoveOrder command = (MoveOrder) actionQueue.getTopData();
        Battle.mainScreen.cardPicker.setCurrent(cardId, true);
        for (int i = 0; i < command.slots.length; ++i) {
            if (command.slots[i] == cardId) {
                command.flags[i] = 1;
                break;
            }
        }
        ++command.total;
        command.finish();
    }

    public static boolean sendResponse(byte fromId, byte toId, byte moveId, int param) {
        boolean flag = false;
        byte[] plan;
        if ((plan = ActorUtil.planMove(fromId, Battle.players_array)) != null) {
            Packet2 command = new Packet2(fromId, toId, moveId, param, plan);
            Battle.localPlayer.actionQueue.push(136, command);
            command.execute();
            flag = true;
        }
        return flag;
    }

    private static void handleResponse(Packet3 packet) {
        LoadingTipScreen.getInstance().hide();
        Battle.mainScreen.actionQueue.push(false);
        UnitPacket effect = new UnitPacket(packet.data, packet.offset);
        Player player = ActorUtil.getActor(effect.code);
        player.removeCard(effect.value);

        Packet2 request = (Packet2) Battle.localPlayer.actionQueue.getTopData();
        Player responder = ActorUtil.getActor(request.id);
        BattleQueue.list.removeAllElements();
        BattleQueue.list.addElement(player.cursor.slotMask);
        BattleQueue.list.addElement(new int[] { 36450 });
        BattleQueue.list.addElement(responder.cursor.slotMask);
        BattleQueue.list.addElement((new int[] { 69804, 85212, 522, 77238, 79938, 51480, 45540, 540 }));
        Battle.mainScreen.sendMessage((BattleQueue.build(BattleQueue.list)), true);
        Battle.mainScreen.stateMachine.push(effect);
        request.count++;

        byte[] plan;
        if ((plan = ActorUtil.planMove(effect.code, Battle.players_array)) != null) {
            request.resume(plan, effect.code, effect.value);
            request.execute();
            return;
        }
        request.finish();
    }

    private void skipResponse() {
        LoadingTipScreen.getInstance().hide();
        Battle.mainScreen.actionQueue.push(false);

        Packet2 request = (Packet2) actionQueue.getTopData();
        request.advance();
    }

    private void syncReady(Packet3 packet) {
        for (int i = 0; i < Battle.players_array.length; ++i) {
            final Player player = Battle.players_array[i];
            player.subtype = packet.data[packet.offset++];
            if (player.subtype == 0) {
                hostId = player.ordinal;
            }
        }
        SeatSelectScreen instance = SeatSelectScreen.getInstance();
        instance.reset();
        instance.refresh();
        actionQueue.push(8);
        Battle.mainScreen.showRoles((Battle.localPlayer.subtype != 0), Battle.ready);
        if (Battle.ready) {
            for (int i = 0; i < Battle.players_array.length; ++i) {
                final Player player = Battle.players_array[i];
                if (!player.host.dead) {
                    player.startTimer(0x7535L);
                }
            }
        }
    }

    private void onHeroSelected(Packet3 packet) {
        heroIndex = packet.data[packet.offset++];
        for (int i = 0; i < Battle.players_array.length; ++i) {
            final Player player = Battle.players_array[i];
            if (player.subtype == 0) {
                player.cursor = Battle.heroes[heroIndex];
                if (Battle.players_array.length >= 5) {
                    player.hidden = player.limit = player.cursor.size + 1;
                } else {
                    player.hidden = player.limit = player.cursor.size;
                }
            }
        }
        if (Battle.localPlayer.subtype == 0) {
            busy = false;
            SeatSelectScreen.getInstance().markReady(heroIndex);
            for (int i = 0; i < cursor.skills.length; ++i) {
                Battle.mainScreen.waiter.add(cursor.skills[i]);
            }
            LoadingTipScreen.getInstance().showTip(-1L, "\u7b49\u5f85\u5176\u4ed6\u73a9\u5bb6\u9009\u62e9\u6b66\u5c06",
                    (null));
        }
    }

    private void onHeroAssignment(Packet3 packet) {
        busy = false;
        for (int i = 0, size1 = Battle.players_array.length - 1; i < size1; ++i) {
            final byte val1 = packet.data[packet.offset++];
            final byte val2 = packet.data[packet.offset++];
            Player player = ActorUtil.getActor(val1);
            player.cursor = Battle.heroes[val2];
            player.hidden = player.limit = player.cursor.size;
        }
        if (subtype != 0) {
            for (int i = 0; i < cursor.skills.length; ++i) {
                if (!cursor.skills[i].lordSkill) {
                    Battle.mainScreen.waiter.add(cursor.skills[i]);
                }
            }
        }
        if (Battle.players.size == 2) {
            Battle.mainScreen.setTarget(ActorUtil.getActor(
                    ActorUtil.nextInList((BaseEntity) this, (BaseEntity[]) Battle.players_array)));
        }
    }

    private void onPlayerStats(Packet3 packet) {
        actionCounter = 0;
        actionQueue.popState(8);
        Battle.mainScreen.clear();
        int var1 = packet.offset;
        for (byte i = 0; i < Battle.players.size; ++i) {
            Player player = (Player) Battle.players.get(i);
            player.busy = false;
            for (int j = 0; j < 4; ++j) {
                player.addCard((int) packet.data[var1 + j]);
            }
            var1 += 4;
        }
    }

    public final void sendTurnState(boolean isTimeout) {
        if (actionQueue.getCurrentState() != 2) {
            actionQueue.popState(1);
            actionQueue.push(2);
            Battle.mainScreen.sendMessage(BattleQueue.build(cursor.slotMask, new int[] { 61758, 35658, 48348, 36342 }), true);
        }
        if (pendingJudgement != null && isTimeout) {
            byte self = ordinal;
            byte next = ActorUtil.nextInList((BaseEntity) this, (BaseEntity[]) Battle.players_array);
            int cardId = judgementCardId;
            JudgeOrder packet = new JudgeOrder(self, next, cardId, -1);
            Battle.localPlayer.actionQueue.push(42, packet);
            boolean handled = sendResponse(packet.unitType, packet.unitType, (byte) 11, packet.amount);
            if (!handled) {
                Player other = ActorUtil.getActor(packet.unitType);
                other.busy = false;
            }
        } else if (pendingTrick != null) {
            byte self = ordinal;
            int cardId = trickCardId;
            RoomActionMessage packet = new RoomActionMessage(self, cardId, -1);
            Battle.localPlayer.actionQueue.push(41, packet);
            boolean handled = sendResponse(packet.targetId, packet.targetId, (byte) 10, packet.value);
            if (!handled) {
                Player other = ActorUtil.getActor(packet.targetId);
                other.busy = false;
            }
        } else {
            if (actionQueue.getCurrentState() != 3) {
                actionQueue.popState(2);
                actionQueue.push(3);
                Battle.mainScreen.sendMessage(BattleQueue.build(cursor.slotMask, new int[] { 59202, 61578, 48348,
                        36342 }), true);
            }
            switch ((cursor.kind)) {
                case 18: {
                    final ActionResult result;
                    switch ((result = ActorUtil.resolveSkill(this, Battle.players_array)).type) {
                        case 1: {
                            startTimer(0x7530L);
                            actionQueue.push(118);
                            if (Battle.localPlayer.ordinal == ordinal) {
                                Battle.mainScreen.hintPanel.show(
                                        (new int[] { 70056, 38664, 69804, 85212, 46170, 60282, 74916,
                                                78066, 3924, 60408, 51480, 83826, 37872, 64206, 59202,
                                                61578, 3582, 66456, 43776, 33048, 90252, 36666, 54648,
                                                59148, 3510, 90252, 68688, 83376, 59148, 3528, 48060,
                                                67860, 34470, 70326, 61578, 53856, 40464, 72306, 45594,
                                                31752, 65988, 83376, 88632, 61578 }));
                                return;
                            }
                            break;
                        }
                        case 2: {
                            if (Battle.localPlayer.ordinal == ordinal) {
                                Battle.mainScreen.sendMessage(result.message, (false));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }

                case 19: {
                    startTimer(0x7530L);
                    actionQueue.push(124);
                    if (Battle.localPlayer.ordinal == ordinal) {
                        Battle.mainScreen.hintPanel.show(
                                (new int[] { 70056, 38664, 69804, 85212, 46170, 60282, 57024, 83502, 3924,
                                        69804, 85212, 57024, 83502, 47556, 68688, 59202, 83376, 88632,
                                        61578, 3582, 34020, 69804, 85212, 522, 67968, 540, 45450, 522,
                                        50598, 35928, 540, 87642, 31176, 34470, 68436, 42390, 46584, 3672 }));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

}
