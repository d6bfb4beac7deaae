package unnamed;

public final class Player extends BaseEntity implements Task
{

	public byte heroIndex;

	/**
	 * Stack of pending request states for this player
	 */
	public final StateMachine actionQueue;
	
	public static long globalTimerBase;
	
	public boolean busy;

  public final void sendTargets(boolean confirm, int[] targetId)
  {
    if (confirm)
    {
      if ((targetId == null) || (targetId.length <= 0))
      {
        Battle.ui.showMessage(new int[] { 65628, 81216, 87732, 61578 }, false);

        return;
      }
      else if (targetId.length != 2)
      {
        Battle.ui.showMessage(new int[] { 60822, 28062, 80856, 81216, 87732, 54648, 88632, 61578 }, false);

        return;
      }

      Battle.ui.commands.clear();

      WaitRequest waitack = (WaitRequest) (Battle.session.actionQueue.peekState());
      waitack.argIds = targetId;
      sendData(123, waitack);
    }
    else
    {
      Battle.ui.commands.clear();
      sendData(124, ordinal);
    }
  }
  private static void handleSetUnits(Packet3 p)
  {
    LoadingTipScreen.getInstance().hide();
    Battle.ui.commands.clear();

    WaitRequest waitack;

    (waitack = (WaitRequest) Battle.session.actionQueue.peekState()).syncDispatch(p.data, p.offset);

    Player other = HeroUtil.getActor(waitack.sourceSlot);

    other.busy = false;
    other.removeCards(waitack.argIds);
    BattleQueue.messageParts.removeAllElements();
    BattleQueue.messageParts.addElement(other.cursor.view);
    BattleQueue.messageParts.addElement(new int[] { 64206, 35334, 70326, 61578 });

    for (int i = 0; i < waitack.argIds.length; ++i)
    {
      BattleQueue.messageParts.addElement(Battle.units[waitack.argIds[i]].getName());
    }

    Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
    waitack.finishTurn();
  }
  private static void handleCancel()
  {
    LoadingTipScreen.getInstance().hide();
    Battle.ui.commands.clear();
    (((WaitRequest) Battle.session.actionQueue.peekState())).cancel();
  }

	/**
	 * Pushes a request state 105 and, on the local player's turn, shows the prompt
	 */
	public final void requestPath(byte subOp, int[] actionData)
	{
		TargetRequest moveAction = new TargetRequest(ordinal, actionData);
		
		// Push state 105 and start the timer
		Battle.session.actionQueue.pushStateWithData(105, moveAction);
		Player self = this;
		startTimer(30000L);
		
		if (Battle.session.ordinal != ordinal)
			return;
		
		Player hero = HeroUtil.getActor(subOp);
		BattleQueue.messageParts.removeAllElements();
		BattleQueue.messageParts.addElement(hero.cursor.view);
		BattleQueue.messageParts.addElement(new int[] 
		{
			36450, 60408, 87642, 31176, 68436, 42390,
			3582, 70056, 38664, 37242, 35784, 46980, 80568, 3924
		});
		Battle.ui.orders.showMessage(BattleQueue.build(BattleQueue.messageParts));
	}
	
	private void sendAttackMode(boolean enable)
	{
		if (enable)
			sendData(45, null);
		else
			sendData(46, null);
	}
	
	private void startPatrol()
	{
		LoadingTipScreen.getInstance().hide();
		Battle.ui.orders.clear();
		TargetRequest move = (TargetRequest) actionQueue.popState(105);
		move.send(actionQueue.getCurrentState(), true);
	}
	
	private void stopPatrol()
	{
		LoadingTipScreen.getInstance().hide();
		Battle.ui.orders.clear();
		TargetRequest move = (TargetRequest) actionQueue.popState(105);
		move.send(actionQueue.getCurrentState(), false);
	}

	/**
	 * Pushes a command state 137; on the local player's turn shows a prompt
	 * chosen by the kind of the previous state
	 */
	public final void sendCommand(byte unitId, byte subOp)
	{
		CommandPacket moveCmd = new CommandPacket(unitId, -1);
		Packet previousState = Battle.session.actionQueue.peekState();
		
		Battle.session.actionQueue.pushStateWithData(137, moveCmd);
		Player self = this;
		startTimer(30000L);
		
		if (Battle.session.ordinal != ordinal)
			return;
		
		StandInPlaceAction pathInPlace;
		TroopMoveCommand move;
		ProductionOrder pathMove;
		Player hero;
		
		switch (subOp)
		{
			case 1:
				pathInPlace = (StandInPlaceAction) previousState;
				hero = HeroUtil.getActor(pathInPlace.side);
				BattleQueue.messageParts.removeAllElements();
				BattleQueue.messageParts.addElement(hero.cursor.view);
				BattleQueue.messageParts.addElement(new int[] 
				{
					36450, 60408, 31986, 67968, 3582, 70056, 38664, 37242,
					35784, 26136, 93978, 89460, 3924
				});
				Battle.ui.orders.showMessage(BattleQueue.build(BattleQueue.messageParts));
				break;
				
			case 2:
				move = (TroopMoveCommand) previousState;
				hero = HeroUtil.getActor(move.owner);
				BattleQueue.messageParts.removeAllElements();
				BattleQueue.messageParts.addElement(hero.cursor.view);
				BattleQueue.messageParts.addElement(new int[] 
				{
					69804, 85212, 522, 75906, 47340, 63936, 37242, 540,
					3582, 70056, 38664, 37242, 35784, 26136, 93978, 89460, 3924
				});
				Battle.ui.orders.showMessage(BattleQueue.build(BattleQueue.messageParts));
				break;
				
			case 3:
				pathMove = (ProductionOrder) previousState;
				hero = HeroUtil.getActor(pathMove.owner);
				BattleQueue.messageParts.removeAllElements();
				BattleQueue.messageParts.addElement(hero.cursor.view);
				BattleQueue.messageParts.addElement(new int[] 
				{
					69804, 85212, 46170, 60282, 522, 44046, 46764, 540,
					3582, 70056, 38664, 37242, 35784, 26136, 93978, 89460, 3924
				});
				Battle.ui.orders.showMessage(BattleQueue.build(BattleQueue.messageParts));
				break;
		}
	}
	
	private void sendHoldPosition(boolean enable)
	{
		if (enable)
			sendData(65, null);
		else
			sendData(66, null);
	}
	
	/**
	 * Reads the command result, shows the message and either passes the
	 * command on to the next hero found for the current player or sends it.
	 */
	private void handleCommandResult(Packet3 packet)
	{
		LoadingTipScreen.getInstance().hide();
		Battle.ui.orders.clear();
		
		CommandPacket moveCmd = (CommandPacket) actionQueue.popState(137);
		byte[] packetData = packet.data;
		int packetOffset = packet.offset;
		
		if (packetData != null)
		{
			int offset = packetOffset;
			moveCmd.cityId = packetData[offset++];
			moveCmd.targetCity = packetData[offset++];
			moveCmd.commandType = packetData[offset++];
			moveCmd.subType = packetData[offset];
		}
		
		CommandPacket moveCmd2 = moveCmd;
		Player hero = HeroUtil.getActor(moveCmd.cityId);
		
		if (moveCmd2.commandType == 1)
		{
			BattleQueue.messageParts.removeAllElements();
			BattleQueue.messageParts.addElement(hero.cursor.view);
			BattleQueue.messageParts.addElement(new int[] 
			{
				522, 26136, 93978, 89460, 540, 61758, 35658, 31176, 40698,
				3582, 61758, 35658, 61578, 76302
			});
			BattleQueue.messageParts.addElement(Battle.units[moveCmd2.targetCity].getName());
			Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
		}
		else
		{
			BattleQueue.messageParts.removeAllElements();
			BattleQueue.messageParts.addElement(hero.cursor.view);
			BattleQueue.messageParts.addElement(new int[] 
			{
				522, 26136, 93978, 89460, 540, 61758, 35658, 69480, 26442,
				3582, 61758, 35658, 61578, 76302
			});
			BattleQueue.messageParts.addElement(Battle.units[moveCmd2.targetCity].getName());
			Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
		}
		
		CommandPacket moveCmd3 = moveCmd2;
		byte idleHeroId;
		
		if ((idleHeroId = HeroUtil.findIdle(Battle.currentPlayer)) >= 0)
		{
			Battle.session.actionQueue.pushStateWithData(137, moveCmd3);
			HeroUtil.getActor(idleHeroId).sendMoveOrder(moveCmd3.cityId, moveCmd3.targetCity, (byte) 3);
		}
		else
		{
			moveCmd3.send();
		}
	}
	
	private void sendAttackMove()
	{
		LoadingTipScreen.getInstance().hide();
		Battle.ui.orders.clear();
		
		CommandPacket moveCmd = (CommandPacket) actionQueue.popState(137);
		moveCmd.commandType = 3;
		moveCmd.send(actionQueue.getCurrentState());
	}
	
	/**
	 * Replaces state 128 with state 129 and lists the stack's units to choose from
	 */
	private void sendBuild(boolean confirm)
	{
		actionQueue.popState(128);
		
		if (confirm)
		{
			HoldRecord event = new HoldRecord(ordinal, -1);
			actionQueue.pushStateWithData(129, event);
			Battle.ui.commands.open();
			
			for (int i = 0; i < stack.units.length; ++i)
			{
				Battle.ui.commands.add(stack.units[i], true);
			}
			
			Battle.ui.commands.showMessage(new int[] 
			{
				65628, 81216, 87732, 83070, 64206, 35334, 34470, 61578
			}, true, true, 1);
		}
	}
	
	public final void sendBuildOrder(boolean confirm, int count)
	{
		if (confirm)
		{
			Battle.ui.commands.clear();
			HoldRecord event = (HoldRecord) actionQueue.popState(129);
			event.slot = count;
			actionQueue.pushStateWithData(130, event);
			Battle.ui.targets.open();
			
			for (int i = 0; i < stack.pending.length; ++i)
			{
				Battle.ui.targets.add(stack.pending[i]);
			}
			
			Battle.ui.targets.showMessage(new int[] 
			{
				65628, 81216, 87732, 50598, 35928, 34470, 37242, 64026, 89100
			}, 1);
		}
		else
		{
			actionQueue.popState(129);
			Battle.ui.commands.clear();
		}
	}
	
	/**
	 * First pick sets the group, second pick sets the level and sends the record
	 */
	public final void sendGather(boolean confirm, BaseEntity[] resources)
	{
		if (confirm)
		{
			if (resources.length != 1)
			{
				Battle.ui.showMessage(new int[] 
				{
					29232, 60282, 74646, 69660, 81216, 87732, 36666, 40446, 66744
				}, false);
				return;
			}
			else
			{
				HoldRecord holdEvent = (HoldRecord) actionQueue.peekState();
				
				if (holdEvent.group < 0)
					holdEvent.group = resources[0].ordinal;
				else
					holdEvent.level = resources[0].ordinal;
				
				if (holdEvent.level < 0)
				{
					BaseEntity[] selectableUpgrades = HeroUtil.findTargets(HeroUtil.getActor(holdEvent.group), stack.pending);
					Battle.ui.targets.open();
					
					if (selectableUpgrades == null)
					{
						Battle.ui.targets.showMessage(new int[] 
						{
							39528, 66744, 57996, 85446, 51480, 50598, 35928, 34470, 59760, 28386
						}, 1);
						return;
					}
					
					for (int i = 0; i < selectableUpgrades.length; ++i)
					{
						Battle.ui.targets.add(selectableUpgrades[i]);
					}
					
					Battle.ui.targets.showMessage(new int[] 
					{
						65628, 81216, 87732, 27540, 50598, 35928, 34470, 66744
					}, 1);
				}
				else
				{
					actionQueue.popState(130);
					Battle.ui.targets.clear();
					HoldRecord event2 = holdEvent;
					Player self = this;
					sendData(86, event2);
				}
			}
		}
		else
		{
			actionQueue.popState(130);
			Battle.ui.targets.clear();
		}
	}
	
	private static void handleMoveOrder(Packet3 p)
	{
		LoadingTipScreen.getInstance().hide();
		HoldRecord move = new HoldRecord(p.data, p.offset);
		HoldRecord move2 = move;
		HoldRecord move3 = move;
		Player hero = HeroUtil.getActor(move.type);
		Player hero2 = HeroUtil.getActor(move3.group);
		Player hero3 = HeroUtil.getActor(move3.level);
		
		hero.removeItem(move3.slot);
		Player self = hero;
		hero.busy = false;
		++hero.stack.moveOrders;
		Battle.ui.selection.clear(false);
		BattleQueue.messageParts.removeAllElements();
		BattleQueue.messageParts.addElement(hero.cursor.view);
		BattleQueue.messageParts.addElement(new int[] 
		{
			69804, 85212, 46170, 60282, 522, 53784, 46890, 540, 3582, 69804
		});
		BattleQueue.messageParts.addElement(hero2.cursor.view);
		BattleQueue.messageParts.addElement(new int[] 
		{
			36450
		});
		BattleQueue.messageParts.addElement(hero3.cursor.view);
		BattleQueue.messageParts.addElement(new int[] 
		{
			522, 50598, 35928, 540
		});
		
		Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
		Object h = null;
		
		for (int i = 0; i < Battle.players.size; ++i)
		{
			((Player) Battle.players.get(i)).actionQueue.pushStateWithData(131, move3);
		}
		
		Battle.ui.events.add(move3);
		Charge action2 = new Charge(move3.group, move3.level, move3.level, move3.slot, (byte) 0);
		
		if (hero2.cursor.kind == 23)
		{
			action2.speed = 2;
		}
		
		action2.start(true);
	}
	
	private static void handleDropItem(Packet3 p)
	{
		JoinRoomMessage2 timeout = new JoinRoomMessage2(p.data, p.offset);
		JoinRoomMessage2 timeout2 = timeout;
		JoinRoomMessage2 timeout3 = timeout;
		Player hero = null;
		(hero = HeroUtil.getActor(timeout.ownerId)).removeItems(timeout3.items);
		Battle.ui.events.add(timeout3);
		Battle.ui.showMessage(BattleQueue.build(hero.cursor.view, new int[] 
		{
			69804, 85212, 46170, 60282, 522, 45936, 90360, 540
		}), true);
	}
	
	private static void handleUseItem(Packet3 p)
	{
		ShortRecord patrol = new ShortRecord(p.data, p.offset);
		ShortRecord patrol2 = patrol;
		ShortRecord patrol3 = patrol;
		Player hero = HeroUtil.getActor(patrol.source);
		
		hero.removeItems(patrol3.target);
		Battle.ui.events.add(patrol3);
		Battle.ui.showMessage(BattleQueue.build(hero.cursor.view, new int[] 
		{
			69804, 85212, 46170, 60282, 522, 54342, 84762, 540
		}), true);
	}
	
	private static void handleAbility(Packet3 p)
	{
		BasicRecord abilitySync = new BasicRecord(p.data, p.offset);
		BasicRecord abilitySync2 = abilitySync;
		BasicRecord abilitySync3 = abilitySync;
		Player hero = HeroUtil.getActor(abilitySync.source);
		
		hero.addCards(abilitySync3.values);
		Battle.ui.events.add(abilitySync3);
		Battle.ui.showMessage(BattleQueue.build(hero.cursor.view, new int[] 
		{
			69804, 85212, 46170, 60282, 522, 120852, 45792, 540
		}), true);
	}
	
	/**
	 * Replaces state 97 with state 98 and lists the hand's entries to choose from
	 */
	private void sendSpell(boolean confirm)
	{
		actionQueue.popState(97);
		
		if (confirm)
		{
			Spell event = new Spell(ordinal, (byte) -1);
			actionQueue.pushStateWithData(98, event);
			Battle.ui.commands.open();
			Battle.ui.commands.add(hand.getItems(), null);
			Battle.ui.commands.showMessage(new int[] 
			{
				65628, 81216, 87732, 83070, 64206, 35334, 34470, 54648, 88632, 61578
			}, true, true, 2);
		}
	}
	
	/**
	 * Needs exactly two chosen entries, then moves on to target selection (state 99)
	 */
	public final void sendQueue(boolean confirm, int[] heroIds)
	{
		if (confirm)
		{
			if ((heroIds == null) || (heroIds.length <= 0))
			{
				Battle.ui.showMessage(new int[] 
				{
					65628, 81216, 87732, 83070, 64206, 90288, 34470, 61578
				}, false);
				return;
			}
			else if (heroIds.length == 1)
			{
				Battle.ui.showMessage(new int[] 
				{
					60822, 28062, 80856, 81216, 87732, 54648, 88632, 61578
				}, false);
				return;
			}
			else if (heroIds.length != 2)
			{
				Battle.ui.showMessage(new int[] 
				{
					60822, 29232, 60282, 81216, 87732, 36666, 85626, 54648, 88632, 34470, 61578
				}, false);
				return;
			}
			
			Battle.ui.commands.clear();
			Spell event = (Spell) actionQueue.popState(98);
			event.items = heroIds;
			actionQueue.pushStateWithData(99, event);
			Battle.ui.targets.open();
			
			for (int i = 0; i < stack.pending.length; ++i)
			{
				Battle.ui.targets.add(stack.pending[i]);
			}
			
			Battle.ui.targets.showMessage(new int[] 
			{
				65628, 81216, 87732, 48528, 84438, 34470, 36450, 79308
			}, 1);
		}
		else
		{
			Battle.ui.commands.clear();
			actionQueue.popState(98);
		}
	}
	
	public final void sendTrain(boolean confirm, BaseEntity[] trains)
	{
		if (confirm)
		{
			if (trains.length != 1)
			{
				Battle.ui.showMessage(new int[] 
				{
					29232, 60282, 74646, 69660, 81216, 87732, 36666, 40446, 66744,
					69804, 85212, 48528, 84438
				}, false);
				return;
			}
			else
			{
				Battle.ui.targets.clear();
				Spell event = (Spell) actionQueue.popState(99);
				event.count = trains[0].ordinal;
				Spell event2 = event;
				Player self = this;
				sendData(118, event2);
			}
		}
		else
		{
			Battle.ui.targets.clear();
			actionQueue.popState(99);
		}
	}
	
	/**
	 * Applies the record only for a kind-14 sender with a ready, not full target
	 * that has not used it yet this turn
	 */
	private static void handleRepair(Packet3 p)
	{
		LoadingTipScreen.getInstance().hide();
		Spell event = new Spell(p.data, p.offset);
		Spell event2 = event;
		Spell event3 = event;
		Player hero = HeroUtil.getActor(event.kind);
		Player hero2 = HeroUtil.getActor(event3.count);
		
		if ((hero.cursor.kind == 14) && (hero2.cursor.ready) && (hero2.sentCount < hero2.sizeHint) && (hero.stack.repairs < 1))
		{
			hero.removeCards(event3.items);
			BattleQueue.messageParts.removeAllElements();
			BattleQueue.messageParts.addElement(hero.cursor.view);
			BattleQueue.messageParts.addElement(new int[] 
			{
				36450
			});
			BattleQueue.messageParts.addElement(hero2.cursor.view);
			BattleQueue.messageParts.addElement(new int[] 
			{
				69804, 85212, 46170, 60282, 522, 48528, 84438, 540
			});
			Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
			
			if (hero.sentCount < hero.sizeHint)
			{
				hero.addChips(1);
			}
			
			hero2.addChips(1);
			++hero.stack.repairs;
			Battle.ui.events.add(event3);
			Player self = hero;
			hero.startTimer(30000L);
		}
	}
	
	/**
	 * Replaces state 123 with state 127 and lists the stack's units to choose from
	 */
	private void sendEnterBuilding(boolean confirm)
	{
		actionQueue.popState(123);
		
		if (confirm)
		{
			TaskStep stepAt = (TaskStep) actionQueue.peekState();
			DefendCommand event = new DefendCommand(ordinal, stepAt.kind, -1);
			actionQueue.pushStateWithData(127, event);
			Battle.ui.commands.open();
			
			for (int i = 0; i < stack.units.length; ++i)
			{
				Battle.ui.commands.add(stack.units[i], true);
			}
			
			Battle.ui.commands.showMessage(new int[] 
			{
				65628, 81216, 87732, 45972, 49770, 34470, 61578
			}, true, true, 1);
		}
	}
	
	public final void sendUnload(boolean confirm, int heroId)
	{
		Battle.ui.commands.clear();
		
		if (confirm)
		{
			DefendCommand event = (DefendCommand) actionQueue.popState(127);
			event.slot = heroId;
			DefendCommand event2 = event;
			Player self = this;
			sendData(131, event2);
		}
		else
		{
			actionQueue.popState(127);
		}
	}
	
	/**
	 * Applies the record and, while the current state is 12, updates the step
	 * and either skips the response or restarts the timer and prompts the local player
	 */
	private static void handleBuildReply(Packet3 p)
	{
		LoadingTipScreen.getInstance().hide();
		DefendCommand event = new DefendCommand(p.data, p.offset);
		DefendCommand event2 = event;
		DefendCommand event3 = event;
		Player guard = HeroUtil.getActor(event.source);
		Player target = HeroUtil.getActor(event3.target);
		
		Battle.ui.showMessage(BattleQueue.build(guard.cursor.view, new int[] 
		{
			69804, 85212, 46170, 60282, 522, 45972, 49770, 540
		}), true);
		guard.removeItem(event3.slot);
		target.addChips(1);
		Battle.ui.selection.clear(false);
		
		int packetType;
		
		switch (packetType = Battle.session.actionQueue.getCurrentState())
		{
			case 12:
				TaskStep enter = (TaskStep) Battle.session.actionQueue.peekState();
				enter.pathState[enter.version - 1] = 2;
				enter.lastStep = (byte) (enter.version - 1);
				
				if (target.sentCount > 0)
				{
					if (Battle.session.ordinal == event3.source)
					{
						Battle.ui.selection.clear(false);
					}
					
					enter.skipResponse();
					return;
				}
				
				Player self = guard;
				guard.startTimer(30000L);
				
				if (Battle.session.ordinal == event3.source)
				{
					BattleQueue.messageParts.removeAllElements();
					BattleQueue.messageParts.addElement(new int[] 
					{
						60822, 92754, 36666, 44424, 80802, 83070, 69804, 85212
					});
					BattleQueue.messageParts.addElement(BattleQueue.encodeNumber((long) (1 - target.sentCount)));
					BattleQueue.messageParts.addElement(new int[] 
					{
						88632, 73638, 45450, 89100, 81216, 87732, 37872, 64206
					});
					Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), false);
					Battle.ui.selection.clear(true);
					Battle.ui.selection.clear(true, false, false, true);
				}
				
				break;
		}
	}
	
	public final void sendCast(boolean confirm, BaseEntity[] targets)
	{
		if (confirm)
		{
			if (targets.length != 1)
			{
				Battle.ui.showMessage(new int[] 
				{
					29232, 60282, 74646, 69660, 36450, 36666, 40446, 75690, 46566,
					69804, 85212, 65430, 60102
				}, false);
				return;
			}
			else
			{
				Battle.ui.targets.clear();
				ShortOrder event = (ShortOrder) actionQueue.popState(126);
				event.targetId = targets[0].ordinal;
				ShortOrder event2 = event;
				Player self = this;
				sendData(132, event2);
			}
		}
		else
		{
			Battle.ui.targets.clear();
			actionQueue.popState(126);
		}
	}
	
	/**
	 * Applies the record once per turn and only while the target is not full
	 */
	private static void handleLoad(Packet3 packet)
	{
		LoadingTipScreen.getInstance().hide();
		ShortOrder troopEvent = new ShortOrder(packet.data, packet.offset);
		ShortOrder troopEvent2 = troopEvent;
		ShortOrder troopEvent3 = troopEvent;
		Player sourcePlayer = HeroUtil.getActor(troopEvent.unitType);
		Player targetPlayer = HeroUtil.getActor(troopEvent3.targetId);
		
		if ((sourcePlayer.stack.loads >= 1) || (targetPlayer.sentCount >= targetPlayer.sizeHint))
		{
			return;
		}
		
		sourcePlayer.hasCard(troopEvent3.amount);
		++sourcePlayer.stack.loads;
		BattleQueue.messageParts.removeAllElements();
		BattleQueue.messageParts.addElement(sourcePlayer.cursor.view);
		BattleQueue.messageParts.addElement(new int[] 
		{
			36450
		});
		BattleQueue.messageParts.addElement(targetPlayer.cursor.view);
		BattleQueue.messageParts.addElement(new int[] 
		{
			69804, 85212, 46170, 60282, 522, 65430, 60102, 540
		});
		Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
		Battle.ui.events.add(troopEvent3);
		targetPlayer.addChips(1);
		Player self2 = sourcePlayer;
		sourcePlayer.startTimer(30000L);
	}
	
	private void sendTransfer(GroupPacket grid)
	{
		sendData(103, grid);
	}
	
	public final void sendDrop(boolean confirm, BaseEntity[] items)
	{
		if (confirm)
		{
			if (items.length > 1)
			{
				Battle.ui.showMessage(new int[] 
				{
					60822, 90144, 60282, 81216, 87732, 83376, 59148, 75690, 46566
				}, false);
				return;
			}
			else
			{
				Battle.ui.targets.clear();
				GroupPacket event = (GroupPacket) actionQueue.popState(70);
				event.slot = items[0].ordinal;
				GroupPacket event2 = event;
				Player self = this;
				sendData(103, event2);
			}
		}
		else
		{
			Battle.ui.targets.clear();
			actionQueue.popState(70);
		}
	}
	
	/**
	 * Moves the cards between the two heroes; the sender gains a chip the first
	 * time its transferred count reaches two
	 */
	private static void handleTransfer(Packet3 packet)
	{
		LoadingTipScreen.getInstance().hide();
		GroupPacket grid = new GroupPacket(packet.data, packet.offset);
		GroupPacket grid2 = grid;
		GroupPacket grid3 = grid;
		Player sourcePlayer = HeroUtil.getActor(grid.side);
		Player targetPlayer = HeroUtil.getActor(grid3.slot);
		BattleQueue.messageParts.removeAllElements();
		BattleQueue.messageParts.addElement(sourcePlayer.cursor.view);
		BattleQueue.messageParts.addElement(new int[] 
		{
			36450
		});
		BattleQueue.messageParts.addElement(targetPlayer.cursor.view);
		BattleQueue.messageParts.addElement(new int[] 
		{
			69804, 85212, 46170, 60282, 522, 66726, 34434, 540
		});
		Battle.ui.showMessage(BattleQueue.build(BattleQueue.messageParts), true);
		Battle.ui.events.add(grid3);
		sourcePlayer.removeCards(grid3.cards);
		targetPlayer.addCards(grid3.cards);
		boolean justReached = sourcePlayer.stack.transfers < 2;
		sourcePlayer.stack.transfers += grid3.cards.length;
		
		if ((justReached) && (sourcePlayer.stack.transfers >= 2) && (sourcePlayer.sentCount < sourcePlayer.sizeHint))
		{
			sourcePlayer.addChips(1);
		}
		
		sourcePlayer.startTimer(30000L);
	}
	
	private void sendSell(boolean confirm)
	{
		actionQueue.popState(79);
		
		if (confirm)
		{
			sendData(107, ordinal);
		}
	}
	
	/**
	 * Pushes state 80 and, if the owner still has chips, takes one away;
	 * the record is executed while chips remain
	 */
	private static void handleCancelOrder(Packet3 message)
	{
		LoadingTipScreen.getInstance().hide();
		JoinRoomMessage msg = new JoinRoomMessage(message.data, message.offset);
		JoinRoomMessage joinMsg2 = msg;
		JoinRoomMessage joinMsg3 = msg;
		Player player = HeroUtil.getActor(msg.ownerId);
		
		Battle.session.actionQueue.pushStateWithData(80, joinMsg3);
		
		if (player.sentCount > 0)
		{
			Battle.ui.showMessage(BattleQueue.build(player.cursor.view, new int[] 
				{
					69804, 85212, 46170, 60282,
					522, 51894, 67158, 540
				}), true);
			player.subtractChips(1);
			Battle.ui.events.add(joinMsg3);
			
			if (player.sentCount > 0)
			{
				joinMsg3.execute();
			}
			else
				player.addChips(joinMsg3.ownerId);
		}
	}
}
