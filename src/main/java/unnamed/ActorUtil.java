/*
 * Gathers static helpers over the battle's players. The first group clears, times, flags and looks
 * up players in Battle.playerArray and Battle.playerList, and nextInList and previousInList walk
 * that list by ordinal. The planners turn a player or entity and an action code into a Snapshot by
 * writing size and then items, parent or a fixed id list. fillPlan is the shared step that
 * planAction reuses, and planTargetAction and planDirectionAction repeat its shape with other
 * filters and packets. The one-liners at the end forward to BlockUtil helpers inherited from the
 * superclass, and linkActors forwards to Rules.applyPairing.
 */
package unnamed;

/**
 * Static helpers over Battle.playerArray and Battle.playerList that fill a Snapshot, where size 1 means
 * a ready command in parent, size 2 means ids to show instead, and size 3 means a command still
 * waiting for a target.
 */
public final class ActorUtil extends BlockUtil {

	/**
	 * Every element must be non-null, since each is dereferenced. playerList is cleared even when
	 * targets is null.
	 */
	public static final void updateAll(Player[] targets)
	{
		if (targets != null) {
			Player player = null;

			for (int i = 0; i < targets.length; ++i)
			{
				player = targets[i];

				player.removeFromQueue();
				// Restores the host record's slot count once the player has left the queue.
				player.host.slotCount = player.host.lastSlot;
			}
		}

		Battle.playerList.clear();
	}

	/**
	 * Starts a timer of 30000L on each player whose dead flag is false. A null array does nothing,
	 * and every element must be non-null because dead is read before the skip.
	 */
	public static final void waitEach(Player[] partner)
	{
		if (partner != null) {
			Player player = null;

			for (int i = 0; i < partner.length; ++i)
			{
				if ((player = partner[i]).dead)
					continue;
				player.startTimer(30000L);
			}
		}
	}

	/**
	 * Sets busy to false on every player in the array. A null array is a no-op, and a null element
	 * throws.
	 */
	public static final void clearFlags(Player[] items)
	{
		if (items != null) {
			Player player = null;

			for (int i = 0; i < items.length; ++i)
			{
				(player = items[i]).busy = false;
			}
		}
	}

	/**
	 * Returns the cursor's own name array, not a copy, for the player at index, or null when that
	 * slot or its cursor is null. Unlike getActor, index is not range-checked, so it must lie
	 * within playerArray.
	 */
	public static final int[] getPathPoints(int index)
	{
		Player player = null;
		int[]  result = null;

		if ((player = Battle.playerArray[index]) != null && player.cursor != null)
			result = player.cursor.name;

		return result;
	}

	/**
	 * Guards the range, so an id of -1 or playerArray.length gives null instead of an exception. A
	 * slot inside the range may itself still hold null.
	 */
	public static final Player getActor(int id)
	{
		return (id >= 0 && id < Battle.playerArray.length) ? Battle.playerArray[id] : null;
	}

	/**
	 * Removes only the first player in playerList whose host.id equals id, so a second match
	 * stays. With no match the list is left as it was.
	 */
	public static final void removeActorById(int id)
	{
		Player player = null;
		for (int i = 0; i < Battle.playerList.size; ++i) {
			if ((player = (Player) Battle.playerList.get(i)).host.id == id) {
				Battle.playerList.remove(i);
				break;
			}
		}
	}

	/**
	 * Wraps around using player.ordinal as the list position, so ordinal must match playerList order.
	 * With a list of 3, index 2 yields element 0.
	 */
	public static final Player nextInList(Player player)
	{
		Player p = null;
		// Because the test is >=, an ordinal past the end also wraps, e.g. ordinal 5 in a list of
		// 3 yields element 0.
		if (player.ordinal >= Battle.playerList.size - 1)
			p = (Player) Battle.playerList.get(0);
		else
			p = (Player) Battle.playerList.get(player.ordinal + 1);
		return p;
	}

	/**
	 * Mirror of nextInList: an ordinal of 0 or below wraps to the last element, so ordinal 0 in a
	 * list of 3 yields element 2. An ordinal past the end is not wrapped here: ordinal 5 in a list
	 * of 3 asks for element 4.
	 */
	public static final Player previousInList(Player player)
	{
		Player p = null;
		if (player.ordinal <= 0)
			p = (Player) Battle.playerList.get(Battle.playerList.size - 1);
		else
			p = (Player) Battle.playerList.get(player.ordinal - 1);
		return p;
	}

	/**
	 * Always returns a new Snapshot. A null result and an empty result from filterWithSlots both
	 * fall to size 2, so size 1 always carries at least one candidate in items, and parent is not
	 * set.
	 */
	public static final Snapshot planMove(Player player, BaseEntity[] blocks)
	{
		Snapshot container = new Snapshot();
		BaseEntity[] result = null;

		if ((result = BlockUtil.filterWithSlots(player, blocks)) != null && result.length > 0)
		{
			container.size = 1;
			container.items = result;
		} else
		{
			container.size = 2;
			container.ids = new int[] {
					57996, 85446, 75690, 46566, 85446, 61578, 3582, 29232, 60282, 37242, 35784, 74916, 78066
			};
		}

		return container;
	}

	/**
	 * Shared tail of planAction. Compatible candidates are stored in items first, and a null
	 * result ends with size 2 and a fixed id list. An empty but non-null array still goes on to
	 * build a command.
	 */
	private static void fillPlan(Snapshot container, int[] textRef, BaseEntity entity, BaseEntity[] others, byte secondary, byte target)
	{
		container.items = BlockUtil.findCompatible(entity, others);

		if (container.items == null)
		{
			container.size = 2;
			container.ids = new int[] { 60822, 34470, 40680, 45540, 50202, 53784, 57996, 85446, 51480, 83826, 41076, 34344,
										34470, 75690, 46566 };
			return;
		}

		// The size of playerList decides whether the target is fixed now. Exactly 2 lets
		// nextUnvisited choose it and gives size 1, while any other size, e.g. 3, stores target -1
		// with size 3.
		switch (Battle.playerList.size)
		{
		case 2:
			container.size   = 1;
			container.parent = new UnitAction(entity.ordinal, BlockUtil.nextUnvisited(entity, others), textRef, secondary, target);
			break;
		default:
			container.size   = 3;
			container.parent = new UnitAction(entity.ordinal, (byte) -1, textRef, secondary, target);
		}
	}

	/**
	 * Writes only the fields each branch needs, so items, ids or parent left from an earlier use
	 * of the same container stay unless overwritten. Action 4 is resolved in two passes: first a
	 * size from cursor kind, marker and stack, then the command from that size and
	 * marker.weaponId.
	 */
	public static final void planAction(Snapshot container, int[] textRefSize, Player player, BaseEntity[] entities, int action)
	{
		switch (action)
		{
		// Action 33 plans the player on itself with zero secondary and target bytes, which is the
		// same command that actions 46 and 73 build.
		case 33:
			container.size   = 1;
			container.parent = new UnitAction(player.ordinal, player.ordinal, textRefSize, (byte) 0, (byte) 0);
			break;
		case 4:
			// Computed once and passed as the last byte of every command built for action 4.
			byte count = switchCodeOf(player);

			// Cursor kind 2 ignores stack.count here, so it never gets the id list in this first
			// pass. Other kinds with a positive stack.count and no marker do get it.
			switch (player.cursor.kind)
			{
			case 2:
				if (player.marker != null)
					container.size = 3;
				else
					container.size = 1;
				break;
			default:

				if (player.marker != null)
					container.size = 3;
				else if (player.stack.count <= 0)
					container.size = 1;
				else
				{
					container.size = 2;
					container.ids = new int[] {
							60822, 29232, 60282, 31986, 54648, 32958, 83826, 68508, 34470, 67968
					};
				}
				break;
			}

			// Size 1 goes straight to fillPlan with secondary 0, and size 2 already holds its ids.
			// Size 3 only arises when a marker is set.
			switch (container.size)
			{
			case 1:
				fillPlan(container, textRefSize, player, entities, (byte) 0, count);
				return;
			case 2:
				return;
			case 3:
				// player.marker is non-null on this path because size 3 is only set when marker is
				// set.
				switch (player.marker.weaponId)
				{
				// weaponId 0 never yields ids: stack.count alone picks secondary 0 or 1, and
				// cursor kind is not checked.
				case 0:
					if (player.stack.count <= 0)
						fillPlan(container, textRefSize, player, entities, (byte) 0, count);
					else
						fillPlan(container, textRefSize, player, entities, (byte) 1, count);
					return;
				case 1:
					// A unit of kind 2 is planned even while stack.count is positive; other
					// kinds get ids instead.
					if (player.stack.count <= 0 || player.cursor.kind == 2)
					{
						fillPlan(container, textRefSize, player, entities, (byte) 2, count);
						return;
					}

					container.size = 2;
					container.ids = new int[] {
							60822, 29232, 60282, 31986, 54648, 32958, 83826, 68508, 34470, 67968
					};
					return;
				// Same test as weaponId 1, with secondary 3. For example, kind 5 with stack.count
				// 2 gets ids, while kind 2 with stack.count 2 is planned.
				case 2:
					if (player.stack.count <= 0 || player.cursor.kind == 2)
					{
						fillPlan(container, textRefSize, player, entities, (byte) 3, count);
						return;
					}

					container.size = 2;
					container.ids = new int[] {
							60822, 29232, 60282, 31986, 54648, 32958, 83826, 68508, 34470, 67968
					};
					return;
				// Same test again, planning with secondary 4.
				case 3:
					if (player.stack.count <= 0 || player.cursor.kind == 2)
					{
						fillPlan(container, textRefSize, player, entities, (byte) 4, count);
						return;
					}

					container.size = 2;
					container.ids = new int[] {
							60822, 29232, 60282, 31986, 54648,
							32958, 83826, 68508, 34470, 67968
					};
					return;
				case 4:
					// The test is inverted here. Only a positive stack.count on a kind other than
					// 2 enters the stack checks, and every other case is planned with secondary 0
					// below.
					if (player.stack.count > 0 && player.cursor.kind != 2)
					{
						// Only stack.index >= 0 with depth <= 0 leads to a direct command; the
						// other combinations fall through to the id lists below.
						if (player.stack.index >= 0 && player.stack.depth <= 0)
						{
							// stack.index is used unchecked as an index into entities.
							BaseEntity other = entities[player.stack.index];

							// A dead entity at stack.index gives the short id list instead of a
							// command.
							if (!other.dead)
							{
								// A living entity of cursor kind 3 with no slots gets ids. Any
								// other living entity becomes the direct target with secondary 5,
								// e.g. index 2 gives UnitAction(ordinal, 2, refs, 5, count).
								if (other.cursor.kind == 3 && other.slots.size <= 0)
								{
									container.size = 2;
									container.ids = new int[] {
											91062, 40338, 51696, 31140, 54900, 3582, 29232, 60282, 46458, 81090, 40680, 45540
									};
									return;
								}

								container.size   = 1;
								container.parent = new UnitAction(player.ordinal, player.stack.index, textRefSize, (byte) 5, count);
								return;
							}

							container.size = 2;
							container.ids = new int[] {
									60822, 78786, 87318, 29232, 60282, 31986, 67968
							};
							return;
						}

						// This is reached with stack.index >= 0 only when depth is positive, and
						// that case gets the longer id list. A negative index falls through to the
						// last list.
						if (player.stack.index >= 0)
						{
							container.size = 2;
							container.ids = new int[] {
									65430, 55746, 34218, 40680, 45540, 31176, 40698, 43776, 49860, 29232, 60282,
									87300, 67968, 3582, 60822, 78786, 87318, 29232, 60282, 37242, 35784, 67968
							};
							return;
						}

						container.size = 2;
						container.ids = new int[] {
								60822, 29232, 60282, 31986, 54648, 32958, 83826, 68508, 34470, 67968
						};
						return;
					}

					fillPlan(container, textRefSize, player, entities, (byte) 0, count);
					return;
				case 5:
					if (player.stack.count <= 0 || player.cursor.kind == 2)
					{
						// A text ref array of exactly one element plans with secondary 0. Any
						// other length, including 0, plans with 6.
						if (textRefSize.length == 1)
							fillPlan(container, textRefSize, player, entities, (byte) 0, count);
						else
							fillPlan(container, textRefSize, player, entities, (byte) 6, count);
						return;
					}

					container.size = 2;
					container.ids = new int[] {
							60822, 29232, 60282, 31986, 54648, 32958, 83826, 68508, 34470, 67968
					};
					return;
				case 6:
					if (player.stack.count <= 0 || player.cursor.kind == 2)
					{
						// Mirrors fillPlan but builds a IndexedBranch from the first text ref
						// only, so textRefSize must hold at least one element.
						if (player.slots.size == 1)
						{
							int firstRef = textRefSize[0];

							container.items = BlockUtil.findCompatible(player, entities);

							if (container.items == null)
							{
								container.size = 2;
								container.ids = new int[] {
										60822, 34470, 40680, 45540, 50202, 53784, 57996, 85446, 51480, 83826,
										41076, 34344, 34470, 75690, 46566
								};
								return;
							}

							// Same size rule as fillPlan, but the target goes in a one-element
							// byte array for an IndexedBranch, or the array is null when the list
							// does not hold exactly two.
							switch (Battle.playerList.size)
							{
							case 2:
								container.size = 1;
								container.parent =  new IndexedBranch(player.ordinal, firstRef,  new byte[] { BlockUtil.nextUnvisited(player, entities) }, count);
								break;
							default:
								container.size = 3;
								container.parent =  new IndexedBranch(player.ordinal, firstRef, null, count);
							}
							return;
						}

						// A player with other than exactly one slot takes the ordinary fillPlan
						// path with secondary 0.
						fillPlan(container, textRefSize, player, entities, (byte) 0, count);
						return;
					}

					container.size = 2;
					container.ids  = new int[] {
							60822, 29232, 60282, 31986, 54648, 32958, 83826, 68508, 34470, 67968
					};
					return;
				// weaponId 7 and 8 follow the weaponId 1 test, with secondaries 8 and 9. No
				// weaponId plans with secondary 7.
				case 7:
					if (player.stack.count <= 0 || player.cursor.kind == 2)
					{
						fillPlan(container, textRefSize, player, entities, (byte) 8, count);
						return;
					}

					container.size = 2;
					container.ids  = new int[] {
							60822, 29232, 60282, 31986, 54648, 32958, 83826, 68508, 34470, 67968
					};
					return;
				case 8:
					if (player.stack.count <= 0 || player.cursor.kind == 2)
					{
						fillPlan(container, textRefSize, player, entities, (byte) 9, count);
						return;
					}

					container.size = 2;
					container.ids = new int[] {
							60822, 29232, 60282, 31986, 54648,
						32958, 83826, 68508, 34470, 67968
					};
					return;
				default:
					return;
				}

			default:
				container.size = 2;
				container.ids = new int[] {
						60822, 78786, 87318, 29232, 60282, 31986, 67968
				};
				break;
			}
			return;
		// count2 becomes 6 for cursor kind 23, 4 for kind 5 and 0 for any other kind, and it is
		// passed as the target byte.
		case 52:
			int count2 = 0;

			switch (player.cursor.kind)
			{
			case 23:
				count2 = 6;
				break;
			case 5:
				count2 = 4;
				break;
			}

			container.size   = 1;
			// The polled value is cast and dereferenced, so it must be a non-null Effect. Its two
			// targets, not the player's ordinal, become the first two arguments of the command.
			Effect effect = (Effect) player.actionQueue.poll();
			container.parent = new UnitAction(effect.firstTarget, effect.secondTarget, textRefSize, (byte) 0, (byte) count2);
			return;
		case 46:
		case 73:
			container.size   = 1;
			container.parent = new UnitAction(player.ordinal, player.ordinal, textRefSize, (byte) 0, (byte) 0);
			return;
		// Any unlisted action gets the short fixed id list with size 2.
		default:
			container.size = 2;
			container.ids = new int[] {
					60822, 78786, 87318, 29232, 60282, 31986, 67968
			};
		}
	}

	/**
	 * Actions 17, 30 and 103 give a ReleaseCommand with size 1. Any other action sets size 2 and
	 * picks an id list by source, and a source other than 0, 1 or 2 leaves ids as they were.
	 */
	public static final void planSimpleAction(Snapshot container, int textRefs, BaseEntity entity, int action, byte source)
	{
		switch (action)
		{
		case 17:
		case 30:	case 103:
			container.size = 1;
			container.parent = new ReleaseCommand(entity.ordinal, textRefs, source);
			break;
		default:
			container.size = 2;

			switch (source)
			{
			case 0:
				container.ids = new int[] {
						60822, 78786, 87318, 29232, 60282, 31986, 68256
				};
				break;
			case 1:
				container.ids = new int[] {
						60822, 78786, 87318, 29232, 60282, 69804, 85212, 55746, 33966, 46170, 60282
				};
				break;
			case 2:
				container.ids = new int[] {
						60822, 78786, 87318, 29232, 60282, 69804, 85212, 65484, 42210, 46170, 60282
				};
				break;
			}
			break;
		}
	}

	/**
	 * Same shape as fillPlan, using filterEnabled and an AttackPacket that carries an extra -1.
	 * Action 4 stores candidates in items and builds the packet, and any other action sets size 2
	 * with an id list chosen by mode. For modes other than 0 and 1, ids is not written.
	 */
	public static final void planTargetAction(Snapshot container, int strId, BaseEntity entity, BaseEntity[] others, int action, byte mode)
	{
		switch (action)
		{
		case 4:
			container.items = BlockUtil.filterEnabled(entity, others);

			if (container.items == null)
			{
				container.size = 2;

				switch (mode)
				{
				case 0:
					container.ids = new int[] {
							57996, 85446, 51480, 83826, 42264, 43200, 30186, 64944, 34470, 59760, 28386
					};
					return;
				case 1:
					container.ids = new int[] {
							57996, 85446, 51480, 83826, 63846, 78066, 34470, 59760, 28386
					};
				}
				return;
			}


			// Exactly two in playerList fixes the target through nextUnvisited with size 1.
			// Otherwise the target is -1 with size 3.
			switch (Battle.playerList.size)
			{
			case 2:
				container.size = 1;
				container.parent = new AttackPacket(entity.ordinal, BlockUtil.nextUnvisited(entity, others), strId, -1, mode);
				break;
			default:
				container.size = 3;
				container.parent = new AttackPacket(entity.ordinal, (byte) -1, strId, -1, mode);
			}
			break;
		default:
			container.size = 2;
			switch (mode)
			{
				case 0:
					container.ids = new int[] {
							60822, 78786, 87318, 29232, 60282, 31986, 42264, 43200, 30186, 64944
					};
					break;
				case 1:
					container.ids = new int[] {
							60822, 78786, 87318, 29232, 60282, 69804, 85212, 63846, 78066
					};
			}
		}
	}

	/**
	 * Mirrors planTargetAction, with filterFreeCandidates choosing the candidates and a
	 * MovePacket, which has no extra -1 argument, as the command.
	 */
	public static final void planDirectionAction(Snapshot container, int textStrId, BaseEntity entity, BaseEntity[] others, int action, byte mode)
	{
		switch (action)
		{
		case 4:
			container.items = BlockUtil.filterFreeCandidates(entity, others);

			if (container.items == null)
			{
				container.size = 2;
				switch (mode)
				{
				case 0:
					container.ids = new int[] {
							57996, 85446, 51480, 83826, 53406, 29232, 71550, 70812, 34470, 59760, 28386
					};
					return;
				case 1:
					container.ids = new int[] {
							57996, 85446, 51480, 83826, 42210, 67860, 34470, 59760, 28386
					};
				}
				return;
			}

			switch (Battle.playerList.size)
			{
			case 2:
				container.size = 1;
				container.parent = new MovePacket(entity.ordinal, BlockUtil.nextUnvisited(entity, others), textStrId, mode);
				break;
			default:
				container.size = 3;
				container.parent = new MovePacket(entity.ordinal, (byte) -1, textStrId, mode);
			}
			break;
		default:
			container.size = 2;
			switch (mode)
			{
			case 0:
				container.ids = new int[] {
						60822, 78786, 87318, 29232, 60282, 31986, 53406, 29232, 71550, 70812
				};
				return;
			case 1:
				container.ids = new int[] {
						60822, 78786, 87318, 29232, 60282, 69804, 85212, 42210, 67860
				};
			}
			break;
		}
	}

	// Whether judged card id passes for each play a card is judged for (CardUsePacket.TYPE_MOVE
	// to TYPE_WAIT), by the rule the room judges that play with in Command2.
	public static final boolean checkSlot(int id) { return isStackable(id); }
	/**
	 * Like checkSlot, each of these forwards the id unchanged to one inherited BlockUtil test.
	 */
	public static final boolean checkSeat(int id) { return isNotJump(id); }
	public static final boolean checkCity(int id) { return isTypeZeroOrTwo(id); }
	public static final boolean checkTarget(int id) { return isLeafKind(id); }
	public static final boolean isValid(int id) { return isTypeOneOrThree(id); }
	public static final boolean checkFree(int id) { return isNotCallSite(id); }

	// True when none of the cards is red (the armor of type 1 turns them away).
	public static final boolean hasCard(int[] ids) { return allZeroOrTwo(ids); }

	// Scores the kill of fallen for the seat that felled it, as the room does (Rules.applyPairing).
	public static final void linkActors(Player fallen, Player other) { Rules.applyPairing(fallen, other); }

	// The seats the skill bar offers, under its names: hero 0's lord skill in a duel as out of it
	// (filterLeafCallers), hero 15's (filterSubroutineCallers), and the seats holding cards that
	// seat id may challenge (filterWithSlots).
	public static final BaseEntity[] findTargetsFor(Player player, Player[] players) { return filterLeafCallers(player, players); }
	public static final BaseEntity[] findNearbyTargets(Player player, Player[] players) { return filterSubroutineCallers(player, players); }
	/**
	 * getActor returns null for an id outside playerArray, e.g. -1, and filterWithSlots then
	 * receives a null player.
	 */
	public static final BaseEntity[] findTargetsById(byte id, Player[] players) { return filterWithSlots(getActor(id), players); }

	// Whether fallen's death ends the game (see isLastCandidate).
	public static final boolean isBlocked(Player fallen, Player[] players) { return isLastCandidate(fallen, players); }
}
