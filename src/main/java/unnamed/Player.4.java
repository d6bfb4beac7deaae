package unnamed;

public final class Player
  extends BaseEntity
  implements Task
{
  public Player activePlayer;
  public byte heroIndex;
  public int lastTurn;
  public final StateMachine actionQueue;
  public static long globalTimerBase;
  public byte actionCounter;
  
  public final void handleMessage(Packet2 packet2)
  {
    switch (packet2.kind)
    {
    case 2: 
      onPlayerList(packet2);
      return;
    case 3: 
      onEnterRoomError(packet2);
      return;
    case 4: 
      try
      {
        CharacterData characterData = new CharacterData(true);
        characterData.load(packet2.data, 0);
        Player newPlayer = new Player(true);
        newPlayer.host = characterData;
        Battle.players.add(newPlayer);
        break;
      }
      catch (Throwable throwable)
      {
        throwable.printStackTrace();
        LoadingTipScreen.getInstance().showTip("获取新加入玩家信息失败", null);
        return;
      }
    case 8: 
    {
      byte leftId = packet2.data[0];
      Player leaving = null;
      for (int i = 0; i < Battle.players.size; i++)
      {
        Player candidate = (Player)Battle.players.get(i);
        if (candidate.host.id == leftId)
        {
          leaving = candidate;
          break;
        }
      }
      if (leaving.host.connected)
      {
        if (Battle.btSession != null) {
          BluetoothSession.markConnected(true);
        }
        if ((!Battle.hostLeft) && (leaving.host.id != this.host.id)) {
          LoadingTipScreen.getInstance().showTip("玩家退出，请重新连接", new MainMenuScreen(0));
        } else {
          new MainMenuScreen(0).show();
        }
        new Thread(new LeaveTask(this)).start();
        break;
      }
      ActorUtil.removeActorById(leftId);
      return;
    }
    case 9: 
      if (Battle.forcedExit)
      {
        Battle.forcedExit = false;
        Battle.gameLoop.setRunning(false);
        LoadingTipScreen.getInstance().showTip("玩家强制退出，游戏结束", RoomScreen.getInstance());
      }
      return;
    case 10: 
      onSeatStatus(packet2);
      return;
    case 14: 
      onGameStart();
      return;
    case 15: 
      switch (packet2.data[0])
      {
      case 1: 
        LoadingTipScreen.getInstance().showTip("请等所有玩家都准备好", null);
        break;
      case 2: 
        LoadingTipScreen.getInstance().showTip("人数不够，不能开始游戏", null);
        break;
      default: 
        LoadingTipScreen.getInstance().showTip("开始游戏失败，请稍候再试", null);
        return;
      }
      break;
    case 17: 
      LoadingTipScreen.getInstance().hide();
      break;
    case 19: 
      synchronized (this)
      {
        // relayed in-game message; its own sub-code picks the handler
        Packet3 packet3 = new Packet3(packet2.data, 0);
        int state;
        if ((Battle.forcedExit) && ((state = this.actionQueue.getCurrentState()) != 11) && (state != 10)) {
          switch (packet3.code)
          {
          case 1: 
            syncPlayers(packet3);
            break;
          case 5: 
            syncReady(packet3);
            break;
          case 6: 
          {
            startDefaultTimer();
            byte[] options = new byte[5];
            System.arraycopy(packet3.data, packet3.offset, options, 0, options.length);
            SeatSelectScreen.getInstance().setOptions(options);
            break;
          }
          case 7: 
            onHeroSelected(packet3);
            break;
          case 8: 
          {
            startDefaultTimer();
            byte[] options = new byte[3];
            System.arraycopy(packet3.data, packet3.offset, options, 0, options.length);
            SeatSelectScreen.getInstance().setOptions(options);
            break;
          }
          case 9: 
            onHeroAssignment(packet3);
            break;
          case 11: 
            onPlayerStats(packet3);
            break;
          case 12: 
          {
            this.actionCounter++;
            LoadingTipScreen.getInstance().hide();
            Battle.ui.busy.setBusy(false);
            Player next = ActorUtil.getActor(packet3.data[packet3.offset]);
            if (Battle.players.size > 2) {
              Battle.ui.setTurnOrder(next);
            }
            if (this.activePlayer != null)
            {
              this.activePlayer.closed = false;
              this.activePlayer.stopTimer();
            }
            this.activePlayer = next;
            this.activePlayer.closed = true;
            this.activePlayer.stack.clear();
            this.activePlayer.actionQueue.pushState(1);
            Battle.ui.show(BattleQueue.formatLine(this.activePlayer.cursor.name, 
              new int[] { 44982, 43128, 50922, 69858 }), true);
            switch (this.activePlayer.cursor.kind)
            {
            case 3: 
            {
              Player current = this.activePlayer;
              current.startDefaultTimer();
              current.actionQueue.pushState(139);
              if (Battle.currentPlayer.seatId == current.seatId) {
                Battle.ui.statusPanel.show(new int[] { 70056, 38664, 69804, 85212, 46170, 60282, 
                  41652, 80208, 3924 });
              }
              break;
            }
            case 21: 
              this.activePlayer.rest();
              break;
            default: 
              this.activePlayer.sendTurnState(true);
              break;
            }
            break;
          }
          case 13: 
            this.activePlayer.readOrders(packet3);
            break;
          case 14: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            active.actionQueue.popState(4);
            ChipUpdate update = new ChipUpdate(packet3.data, packet3.offset);
            active.actionQueue.pushStateWithData(5, update);
            Battle.ui.show(BattleQueue.formatLine(active.cursor.name, 
              new int[] { 64206, 61578, 48348, 36342 }), true);
            active.startDefaultTimer();
            if (Battle.currentPlayer.seatId == active.seatId)
            {
              Battle.ui.busy.setBusy(true);
              Battle.ui.busy.setBusy(false, true, true, false);
            }
            if (update.count > 0)
            {
              active.subtractChips(update.amount);
              Battle.ui.eventLog.record(update);
              active.finishAction(true);
              break;
            }
            if (active.sentCount >= active.slots.size) {
              active.finishAction(true);
            }
            break;
          }
          case 15: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            ChipUpdate update = (ChipUpdate)active.actionQueue.getCurrentData();
            update.decode(packet3.data, packet3.offset);
            active.startDefaultTimer();
            if (update.count > 0)
            {
              active.subtractChips(update.amount);
              Battle.ui.eventLog.record(update);
              active.finishAction(true);
              break;
            }
            if (active.sentCount >= active.slots.size) {
              active.finishAction(true);
            }
            break;
          }
          case 17: 
          {
            Player active = this.activePlayer;
            if (active.actionQueue.getCurrentState() != 5) {
              Battle.ui.show(BattleQueue.formatLine(active.cursor.name, 
                new int[] { 64206, 61578, 48348, 36342 }), true);
            }
            active.actionQueue.pop();
            active.stack.clear();
            Battle.ui.show(BattleQueue.formatLine(active.cursor.name, 
              new int[] { 44982, 43128, 48528, 70938 }), true);
            Battle.ui.busy.setBusy(false);
            break;
          }
          case 18: 
          {
            KeyValuePacket packet = new KeyValuePacket(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(packet.code);
            owner.removeItem(packet.value);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(owner.cursor.name);
            BattleQueue.parts.addElement(new int[] { 91638, 27486 });
            BattleQueue.parts.addElement(Battle.catalog[packet.value].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            owner.waiter = ((AttackHorse)Battle.catalog[packet.value]);
            owner.waiterId = packet.value;
            Battle.ui.eventLog.record(packet);
            LoadingTipScreen.getInstance().hide();
            owner.startDefaultTimer();
            break;
          }
          case 19: 
          {
            ArmorPacket packet = new ArmorPacket(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(packet.playerId);
            owner.removeItem(packet.itemId);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(owner.cursor.name);
            BattleQueue.parts.addElement(new int[] { 91638, 27486 });
            BattleQueue.parts.addElement(Battle.catalog[packet.itemId].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            owner.armor = ((Armor)Battle.catalog[packet.itemId]);
            owner.armorId = packet.itemId;
            Battle.ui.eventLog.record(packet);
            LoadingTipScreen.getInstance().hide();
            owner.startDefaultTimer();
            break;
          }
          case 20: 
          {
            ValuePacket packet = new ValuePacket(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(packet.kind);
            owner.removeItem(packet.value);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(owner.cursor.name);
            BattleQueue.parts.addElement(new int[] { 91638, 27486 });
            BattleQueue.parts.addElement(Battle.catalog[packet.value].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            owner.timer = ((ShieldSprite)Battle.catalog[packet.value]);
            owner.timerId = packet.value;
            Battle.ui.eventLog.record(packet);
            LoadingTipScreen.getInstance().hide();
            owner.startDefaultTimer();
            break;
          }
          case 21: 
          {
            SlotPacket packet = new SlotPacket(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(packet.slot);
            owner.removeItem(packet.itemId);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(owner.cursor.name);
            BattleQueue.parts.addElement(new int[] { 91638, 27486 });
            BattleQueue.parts.addElement(Battle.catalog[packet.itemId].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            owner.marker = ((Weapon)Battle.catalog[packet.itemId]);
            owner.markerId = packet.itemId;
            Battle.ui.eventLog.record(packet);
            LoadingTipScreen.getInstance().hide();
            owner.startDefaultTimer();
            break;
          }
          case 22: 
          {
            MovePacket packet = new MovePacket(packet3.data, packet3.offset);
            Player giver = (Player)Battle.players.get(packet.cityId);
            Player receiver = (Player)Battle.players.get(packet.sourceId);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(giver.cursor.name);
            BattleQueue.parts.addElement(new int[] { 36450 });
            BattleQueue.parts.addElement(receiver.cursor.name);
            BattleQueue.parts.addElement(new int[] { 25686, 91638, 522, 53406, 
              29232, 71550, 70812, 540, 3582, 61578, 76302 });
            BattleQueue.parts.addElement(Battle.catalog[packet.targetId].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            giver.discardCard(packet.targetId);
            receiver.secondaryChain = Battle.catalog[packet.targetId];
            receiver.secondaryChainId = packet.targetId;
            Battle.ui.eventLog.record(packet);
            LoadingTipScreen.getInstance().hide();
            giver.startDefaultTimer();
            break;
          }
          case 23: 
          {
            Rally packet = new Rally(packet3.data, packet3.offset);
            Player owner = (Player)Battle.players.get(packet.slot);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(owner.cursor.name);
            BattleQueue.parts.addElement(new int[] { 25686, 91638, 522, 68256, 
              35100, 540, 3582, 61578, 76302 });
            BattleQueue.parts.addElement(Battle.catalog[packet.value].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            owner.discardCard(packet.value);
            owner.chain = Battle.catalog[packet.value];
            owner.chainId = packet.value;
            Battle.ui.eventLog.record(packet);
            LoadingTipScreen.getInstance().hide();
            owner.startDefaultTimer();
            break;
          }
          case 24: 
            LoadingTipScreen.getInstance().hide();
            new Scene(packet3.data, packet3.offset).execute();
            break;
          case 25: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            SelectPacket packet = new SelectPacket(packet3.data, packet3.offset);
            Player owner = (Player)Battle.players.get(packet.color);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(owner.cursor.name);
            BattleQueue.parts.addElement(new int[] { 69804, 85212, 46170, 60282, 522, 
              57060, 69120, 540, 3582, 61758, 35658, 61578, 76302 });
            BattleQueue.parts.addElement(Battle.catalog[packet.value].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            Battle.ui.eventLog.record(packet);
            byte responderIndex = ActorUtil.findIndex(Battle.pendingSlots);
            if (responderIndex >= 0)
            {
              Battle.currentPlayer.actionQueue.pushStateWithData(134, packet);
              ActorUtil.getActor(responderIndex).performSkill(packet.color, packet.value, (byte)5);
              break;
            }
            packet.apply();
            break;
          }
          case 26: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            active.actionQueue.popState(134);
            active.sendTurnState(true);
            break;
          }
          case 27: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            BuildingClaim claim = new BuildingClaim(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(claim.targetId);
            owner.stack.ready = true;
            owner.actionQueue.popState(124);
            Battle.ui.show(BattleQueue.formatLine(owner.cursor.name, 
              new int[] { 69804, 85212, 46170, 60282, 522, 57024, 83502, 540 }), true);
            Battle.ui.eventLog.record(claim);
            break;
          }
          case 28: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            active.actionQueue.popState(124);
            break;
          }
          case 29: 
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            new FormationPacket(packet3.data, packet3.offset).sendFormation();
            break;
          case 30: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            active.actionQueue.popState(118);
            break;
          }
          case 31: 
          {
            Battle.ui.statusPanel.hide();
            ResourceState resource = (ResourceState)Battle.currentPlayer.actionQueue.popState(106);
            byte[] data = packet3.data;
            int offset = packet3.offset;
            if (data != null)
            {
              int i = offset;
              resource.playerId = data[i++];
              resource.targetId = data[i++];
              resource.resourceType = data[i++];
              resource.amount = data[i++];
              resource.count = data[i++];
              resource.mode = data[i++];
              resource.limit = data[i] == -1 ? -1 : 1800;
            }
            resource.limit = 1800;
            resource.apply();
            break;
          }
          case 32: 
          {
            Battle.ui.statusPanel.hide();
            ResourceState resource = (ResourceState)Battle.currentPlayer.actionQueue.popState(106);
            resource.count = 2;
            resource.limit = 1800;
            resource.apply();
            break;
          }
          case 33: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.chatPanel.hide();
            OrderRequest request = (OrderRequest)this.actionQueue.pop();
            request.decode(packet3.data, packet3.offset);
            request.start();
            break;
          }
          case 34: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.chatPanel.hide();
            OrderRequest request = (OrderRequest)this.actionQueue.pop();
            request.start();
            break;
          }
          case 35: 
          {
            CardUsePacket packet = new CardUsePacket(packet3.data, packet3.offset);
            LoadingTipScreen.getInstance().hide();
            Player owner = ActorUtil.getActor(packet.owner);
            Battle.ui.show(BattleQueue.formatLine(owner.cursor.name, new int[] { 31986, 522, 68256, 540 }), true);
            Battle.ui.eventLog.record(packet);
            owner.discardCard(packet.param);
            owner.stopTimer();
            switch (Battle.currentPlayer.actionQueue.getCurrentState())
            {
            case 15: 
            case 17: 
            case 18: 
              ((Scene)Battle.currentPlayer.actionQueue.getCurrentData()).onHit();
              break;
            case 29: 
            case 30: 
            {
              TroopMoveCommand command = (TroopMoveCommand)Battle.currentPlayer.actionQueue.getCurrentData();
              command.pathState[(command.step - 1)] = 2;
              command.state = ((byte)(command.step - 1));
              Battle.ui.eventLog.record(command);
              command.advanceStep();
              break;
            }
            case 102: 
            case 103: 
            case 104: 
            {
              ProductionOrder order = (ProductionOrder)Battle.currentPlayer.actionQueue.getCurrentData();
              order.flag = 2;
              order.finish();
              break;
            }
            default: 
              break;
            }
            break;
          }
          case 36: 
            handleAttack(packet3);
            break;
          case 37: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.busy.setBusy(false);
            Scene scene = (Scene)this.actionQueue.getCurrentData();
            scene.state = 2;
            scene.dispatchMode();
            break;
          }
          case 38: 
          {
            LoadingTipScreen.getInstance().hide();
            GroupSetting setting = (GroupSetting)this.actionQueue.popState(55);
            byte[] data = packet3.data;
            int offset = packet3.offset;
            if (data != null)
            {
              int i = offset;
              setting.groupId = data[i++];
              setting.option = data[i++];
              setting.value = data[i];
            }
            setting.apply();
            break;
          }
          case 40: 
          {
            LoadingTipScreen.getInstance().hide();
            GroupSetting setting = (GroupSetting)this.actionQueue.popState(55);
            setting.apply();
            break;
          }
          case 41: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.chatPanel.hide();
            ChoiceRequest request = (ChoiceRequest)this.actionQueue.pop();
            request.parse(packet3.data, packet3.offset);
            request.execute();
            break;
          }
          case 43: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.chatPanel.hide();
            ChoiceRequest request = (ChoiceRequest)this.actionQueue.pop();
            request.execute();
            break;
          }
          case 45: 
            startPatrol();
            break;
          case 46: 
            stopPatrol();
            break;
          case 47: 
            applyPatrol(packet3);
            break;
          case 48: 
            sendPatrol();
            break;
          case 50: 
            applyPriority(packet3);
            break;
          case 51: 
            sendPriority();
            break;
          case 52: 
            processAction();
            break;
          case 53: 
            readAction(packet3);
            break;
          case 54: 
            playCard(packet3);
            break;
          case 55: 
            finishPlay();
            break;
          case 57: 
          {
            LoadingTipScreen.getInstance().hide();
            SquadData squad = new SquadData(packet3.data, packet3.offset);
            Player commander = ActorUtil.getActor(squad.commander);
            commander.removeCards(squad.units);
            Battle.ui.show(BattleQueue.formatLine(commander.cursor.name, new int[] { 31986, 522, 67968, 540 }), true);
            Battle.ui.eventLog.record(squad);
            commander.stopTimer();
            if (Battle.currentPlayer.seatId == commander.seatId) {
              Battle.ui.busy.setBusy(false);
            }
            switch (Battle.currentPlayer.actionQueue.getCurrentState())
            {
            case 32: 
            case 33: 
            {
              Route route = (Route)Battle.currentPlayer.actionQueue.getCurrentData();
              route.pathState[(route.step - 1)] = 2;
              route.cursor = ((byte)(route.step - 1));
              Battle.ui.eventLog.record(route);
              route.advance();
              break;
            }
            case 46: 
            case 47: 
              ((Charge)Battle.currentPlayer.actionQueue.getCurrentData()).advance();
              break;
            case 72: 
            case 73: 
            case 74: 
            {
              GroupCommand command = (GroupCommand)Battle.currentPlayer.actionQueue.getCurrentData();
              command.phase = 2;
              command.executeWith(squad.units);
              break;
            }
            default: 
              break;
            }
            break;
          }
          case 59: 
            handleDraw(packet3);
            break;
          case 60: 
            skipDraw();
            break;
          case 61: 
            handleExchange(packet3);
            break;
          case 62: 
            skipExchange();
            break;
          case 63: 
            handleResponse(packet3);
            break;
          case 64: 
            skipResponse();
            break;
          case 65: 
            handleDiscard(packet3);
            break;
          case 66: 
            skipDiscard();
            break;
          case 67: 
            handleRetreat(packet3);
            break;
          case 69: 
            handleJudge(packet3);
            break;
          case 70: 
            handleMerge(packet3);
            break;
          case 71: 
            handleFollow(packet3);
            break;
          case 72: 
            handleRepair2(packet3);
            break;
          case 73: 
            handleSwap(packet3);
            break;
          case 74: 
            handleSteal(packet3);
            break;
          case 75: 
            handleSkillChoice(packet3);
            break;
          case 76: 
            handleDuel(packet3);
            break;
          case 79: 
            skipDuel();
            break;
          case 80: 
            applyMoveOrder(packet3);
            break;
          case 81: 
            processMove();
            break;
          case 82: 
            LoadingTipScreen.getInstance().hide();
            new ProductionOrder(packet3.data, packet3.offset).start();
            break;
          case 83: 
          {
            LoadingTipScreen.getInstance().hide();
            ProductionOrder order = (ProductionOrder)this.actionQueue.getCurrentData();
            order.states[(order.step - 1)] = 1;
            order.state = ((byte)(order.step - 1));
            if (order.step < order.length)
            {
              order.step++;
              order.value = order.stages[(order.step - 1)];
              Battle.ui.eventLog.record(order);
              order.advance();
              break;
            }
            order.finish();
            break;
          }
          case 84: 
            LoadingTipScreen.getInstance().hide();
            new GroupCommand(packet3.data, packet3.offset).execute();
            break;
          case 85: 
          {
            LoadingTipScreen.getInstance().hide();
            GroupCommand command = (GroupCommand)this.actionQueue.getCurrentData();
            command.values[(command.flagA - 1)] = 1;
            command.mode = ((byte)(command.flagA - 1));
            if (command.flagA < command.flagB)
            {
              command.flagA++;
              command.target = command.keys[(command.flagA - 1)];
              Battle.ui.eventLog.record(command);
              command.advance();
              break;
            }
            command.executeWith(null);
            break;
          }
          case 86: 
            handleMoveOrder(packet3);
            break;
          case 89: 
          {
            RoomActionMessage message = (RoomActionMessage)Battle.currentPlayer.actionQueue.getCurrentData();
            byte[] data = packet3.data;
            int offset = packet3.offset;
            if (data != null)
            {
              int i = offset;
              message.targetId = data[i++];
              message.sourceId = data[i++];
              message.seat = data[i++];
              message.kind = data[i++];
              message.result = data[i];
            }
            Player owner = ActorUtil.getActor(message.targetId);
            if (message.kind == 1)
            {
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(owner.cursor.name);
              BattleQueue.parts.addElement(new int[] { 522, 53406, 29232, 71550, 70812, 540, 61758, 35658, 
                31176, 40698, 3582, 61758, 35658, 61578, 76302 });
              BattleQueue.parts.addElement(Battle.catalog[message.seat].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            else
            {
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(owner.cursor.name);
              BattleQueue.parts.addElement(new int[] { 522, 53406, 29232, 71550, 70812, 540, 61758, 35658, 
                69480, 26442, 3582, 61758, 35658, 61578, 76302 });
              BattleQueue.parts.addElement(Battle.catalog[message.seat].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            byte responderIndex = ActorUtil.findIndex(Battle.pendingSlots);
            if (responderIndex >= 0)
            {
              ActorUtil.getActor(responderIndex).performSkill(message.targetId, message.seat, (byte)1);
              break;
            }
            message.execute();
            break;
          }
          case 90: 
          {
            MoveOrder order = (MoveOrder)Battle.currentPlayer.actionQueue.getCurrentData();
            byte[] data = packet3.data;
            int offset = packet3.offset;
            if (data != null)
            {
              int i = offset;
              order.unitType = data[i++];
              order.targetId = data[i++];
              order.sourceId = data[i++];
              order.slot = data[i++];
              order.phase = data[i++];
              order.count = data[i++];
              order.flag = data[i];
            }
            Player owner = ActorUtil.getActor(order.unitType);
            if (order.phase == 1)
            {
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(owner.cursor.name);
              BattleQueue.parts.addElement(new int[] { 522, 68256, 35100, 540, 61758, 35658, 31176, 40698, 
                3582, 61758, 35658, 61578, 76302 });
              BattleQueue.parts.addElement(Battle.catalog[order.slot].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            else
            {
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(owner.cursor.name);
              BattleQueue.parts.addElement(new int[] { 522, 68256, 35100, 540, 61758, 35658, 69480, 26442, 
                3582, 61758, 35658, 61578, 76302 });
              BattleQueue.parts.addElement(Battle.catalog[order.slot].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            byte responderIndex = ActorUtil.findIndex(Battle.pendingSlots);
            if (responderIndex >= 0)
            {
              ActorUtil.getActor(responderIndex).performSkill(order.unitType, order.slot, (byte)2);
              break;
            }
            order.execute();
            break;
          }
          case 98: 
          {
            Battle.ui.chatPanel.hide();
            AttackInfo info = new AttackInfo(packet3.data, packet3.offset);
            Player attacker = ActorUtil.getActor(info.attackerId);
            Player target = ActorUtil.getActor(info.targetId);
            if (info.mode == -1)
            {
              target.addCard(info.value);
              Battle.ui.show(BattleQueue.formatLine(target.cursor.name, new int[] { 45432, 34452, 83376, 88632, 70326, 61578 }), 
                true);
            }
            else
            {
              attacker.discardCard(info.mode);
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(attacker.cursor.name);
              BattleQueue.parts.addElement(new int[] { 64206, 35334, 83376, 88632, 70326, 61578 });
              BattleQueue.parts.addElement(Battle.catalog[info.mode].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            attacker.stopTimer();
            attacker.actionQueue.popState(62);
            LoadingTipScreen.getInstance().hide();
            Scene scene = (Scene)target.actionQueue.getCurrentData();
            Player sceneAttacker = ActorUtil.getActor(scene.kind);
            scene.resume(sceneAttacker, ActorUtil.getActor(scene.slot));
            break;
          }
          case 102: 
            LoadingTipScreen.getInstance().hide();
            new ChoicePrompt(packet3.data, packet3.offset).execute();
            break;
          case 103: 
            handleHarvest(packet3);
            break;
          case 104: 
          {
            SkillEvent event = new SkillEvent(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(event.targetId);
            if (event.mode == 1)
            {
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(owner.cursor.name);
              BattleQueue.parts.addElement(new int[] { 522, 74358, 64008, 540, 61758, 35658, 31176, 40698, 
                3582, 61758, 35658, 61578, 76302 });
              BattleQueue.parts.addElement(Battle.catalog[event.value].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            else
            {
              BattleQueue.parts.removeAllElements();
              BattleQueue.parts.addElement(owner.cursor.name);
              BattleQueue.parts.addElement(new int[] { 522, 74358, 64008, 540, 61758, 35658, 69480, 26442, 
                3582, 61758, 35658, 61578, 76302 });
              BattleQueue.parts.addElement(Battle.catalog[event.value].getName());
              Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            }
            Battle.ui.eventLog.record(event);
            byte responderIndex = ActorUtil.findIndex(Battle.pendingSlots);
            if (responderIndex >= 0)
            {
              Battle.currentPlayer.actionQueue.pushStateWithData(135, event);
              ActorUtil.getActor(responderIndex).performSkill(event.targetId, event.value, (byte)4);
              break;
            }
            event.apply();
            break;
          }
          case 105: 
            handleBorrow(packet3);
            break;
          case 106: 
            LoadingTipScreen.getInstance().hide();
            new RewardPacket(packet3.data, packet3.offset).apply();
            break;
          case 107: 
            handleCancelOrder(packet3);
            break;
          case 110: 
          {
            LoadingTipScreen.getInstance().hide();
            RepairOrder order = new RepairOrder((byte)-1, (byte)-1);
            byte[] data = packet3.data;
            int offset = packet3.offset;
            if (data != null)
            {
              int i = offset;
              order.ownerId = data[i++];
              order.targetId = data[i++];
              order.tier = data[i++];
              order.value = data[i++];
              order.counter = data[i];
            }
            order.start();
            break;
          }
          case 112: 
          {
            LoadingTipScreen.getInstance().hide();
            if (Battle.ui.notice != null) {
              Battle.ui.notice.hide();
            }
            RepairOrder order = (RepairOrder)Battle.currentPlayer.actionQueue.popState(88);
            order.setLevel(packet3.data[(packet3.offset++)]);
            break;
          }
          case 114: 
          {
            LoadingTipScreen.getInstance().hide();
            Battle.ui.chatPanel.hide();
            RepairOrder order = (RepairOrder)Battle.currentPlayer.actionQueue.popState(89);
            byte choice = packet3.data[(packet3.offset++)];
            order.value = choice;
            Player owner = ActorUtil.getActor(order.ownerId);
            Player target = ActorUtil.getActor(order.targetId);
            target.stopTimer();
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(target.cursor.name);
            BattleQueue.parts.addElement(new int[] { 81216, 87732, 54900 });
            BattleQueue.parts.addElement(Battle.catalog[order.value].getName());
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            order.value = choice;
            order.timeout = 1800;
            if (order.tier == Battle.catalog[choice].tier)
            {
              order.counter = 1;
              if (owner.discardCard(order.value)) {
                target.addCard(order.value);
              }
              order.cancel();
              break;
            }
            order.counter = 2;
            target.subtractChips(1);
            if (target.sentCount <= 0)
            {
              target.addChips(order.ownerId);
              break;
            }
            if (owner.discardCard(order.value)) {
              target.addCard(order.value);
            }
            if (!order.tryRepair(target)) {
              order.cancel();
            }
            break;
          }
          case 116: 
            handleUseItem(packet3);
            break;
          case 117: 
            handleTribute(packet3);
            break;
          case 118: 
            handleTributeReply(packet3);
            break;
          case 121: 
            applyTransfer(packet3);
            break;
          case 122: 
            sendTransfer();
            break;
          case 123: 
            handleSetUnits(packet3);
            break;
          case 124: 
            handleCancel();
            break;
          case 131: 
            handleBuildReply(packet3);
            break;
          case 132: 
            handleBuildResult(packet3);
            break;
          case 133: 
          {
            StatusPacket status = new StatusPacket(packet3.data, packet3.offset);
            Player owner = ActorUtil.getActor(status.kind);
            Battle.ui.show(BattleQueue.formatLine(owner.cursor.name, 
              new int[] { 69804, 85212, 46170, 60282, 522, 28008, 86886, 540 }), true);
            owner.addCard(status.value);
            Battle.ui.eventLog.record(status);
            break;
          }
          case 134: 
            endGame(packet3);
            break;
          case 137: 
            this.actionCounter = packet3.param;
            break;
          case 140: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            active.startDefaultTimer();
            active.actionQueue.popState(139);
            RevealPacket reveal = new RevealPacket(packet3.data, packet3.offset);
            active.actionQueue.pushStateWithData(140, reveal);
            if (Battle.currentPlayer.seatId == active.seatId)
            {
              if (Battle.ui.revealPanel == null) {
                Battle.ui.revealPanel = new RevealPanel();
              }
              Battle.ui.revealPanel.setCards(reveal.cards);
              Battle.ui.revealPanel.show();
            }
            break;
          }
          case 141: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            Battle.ui.statusPanel.hide();
            active.actionQueue.popState(139);
            active.sendTurnState(true);
            break;
          }
          case 142: 
          {
            Player active = this.activePlayer;
            LoadingTipScreen.getInstance().hide();
            if (Battle.ui.revealPanel != null) {
              Battle.ui.revealPanel.hide();
            }
            RevealPacket reveal = (RevealPacket)active.actionQueue.popState(140);
            reveal.decode(packet3.data, packet3.offset);
            Player revealer = (Player)Battle.players.get(reveal.playerId);
            BattleQueue.parts.removeAllElements();
            BattleQueue.parts.addElement(revealer.cursor.name);
            BattleQueue.parts.addElement(new int[] { 69804, 85212, 46170, 60282, 522, 41652, 80208, 540 });
            Battle.ui.show(BattleQueue.joinParts(BattleQueue.parts), true);
            Battle.ui.eventLog.record(reveal);
            revealer.sendTurnState(true);
            break;
          }
          default: 
            break;
          }
        }
      }
      break;
    default: 
      break;
    }
  }
}
