/*
 * Static helpers over a roster of BaseEntity objects in which each entity's ordinal is used as its
 * index, plus tier tests on Battle.catalog entries looked up by key. Most selectors walk the
 * roster once, skip dead entries and usually the entity passed in, gather matches in a BlockList
 * and copy them into an array, returning null rather than an empty array when nothing matches. The
 * ranged selectors measure distance with countBetween and compare it against a reach built from
 * the entity's waiter, cursor and marker. depthsFromPivot and rotateToFront reorder ordinals so a
 * chosen one comes first, and assignSlots turns kinds, depths and priorities into limits that are
 * summed into each host's points and level.
 */
package unnamed;

public abstract class BlockUtil {

	// Point totals at which each level starts.
	private static int[] levelThresholds =
		new int[] {0, 40, 60, 100, 160, 240, 340, 460, 600, 760, 940, 1240, 1570, 1930, 2320,
			2740, 3190, 3670, 4180, 4720, 5290, 6090, 6930, 7810, 8730, 9690, 10690, 11730,
			12810, 13930, 15090, 16590, 18140, 19740, 21390, 23090, 24840, 26640, 28490, 30390,
			32340, 34740, 37200, 39720, 42300, 44940, 47640, 50400, 53220, 56100, 59040, 62540,
			66110, 69750, 73460, 77240, 81090, 85010, 89000, 93060, 97190, 101990, 106870, 111830,
			116870, 121990, 127190, 132470, 137830, 143270, 148790, 155090, 161480, 167960, 174530,
			181190, 187940, 194780, 201710, 208730, 215840, 223840, 231940, 240140, 248440, 256840,
			265340, 273940, 282640, 291440, 300340, 310240, 320250, 330370, 340600, 350940, 361390,
			371950, 382620, 393400
		};

	/**
	 * True only for a catalog chain of tier 3 whose level lies in 1 to 8 inclusive; frameKey must
	 * be a valid index into Battle.catalog, as in every tier test here.
	 */
	public static final boolean isStackable(int frameKey) {
		Chain frame = Battle.catalog[frameKey];
		return (frame.tier == 3 && frame.level >= 1 && frame.level <= 8) ? true : false;
	}

	/**
	 * True for every tier except 2; isNotJump below applies the identical test.
	 */
	public static final boolean isNotCallSite(int frameKey) {
		Chain frame = Battle.catalog[frameKey];
		return (frame.tier != 2) ? true : false;
	}

	public static final boolean isNotJump(int frameKey) {
		Chain frame = Battle.catalog[frameKey];
		return (frame.tier == 2) ? false : true;
	}

	public static final boolean isTypeOneOrThree(int frameKey) {
		Chain frame = Battle.catalog[frameKey];
		return (frame.tier == 1 || frame.tier == 3) ? true : false;
	}

	public static final boolean isTypeZeroOrTwo(int frameKey) {
		Chain frame = Battle.catalog[frameKey];
		return (frame.tier == 0 || frame.tier == 2) ? true : false;
	}

	/**
	 * Returns true only when no key in values names a chain of tier 0 or 2, stopping at the first
	 * one that does; an empty array gives true. For keys whose tiers are 1, 3, 2 the scan stops at
	 * the third and returns false.
	 */
	public static final boolean allZeroOrTwo(int[] values) {
		boolean result = true;
		Chain frame = null;
		for (int i = 0; i < values.length; i++) {
			frame = Battle.catalog[values[i]];
			if (frame.tier == 0 || frame.tier == 2) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Gives the same result as isTypeZeroOrTwo for every key.
	 */
	public static final boolean isLeafKind(int frameKey) {
		Chain frame = Battle.catalog[frameKey];
		return (frame.tier == 0 || frame.tier == 2) ? true : false;
	}

	// Live entities between the two, taking the shorter way around the list.
	private static int countBetween(BaseEntity entity1, BaseEntity entity2, BaseEntity[] list) {
		BaseEntity entity = null;
		int b1 = 0;
		int c1 = 0;
		int result = 0;
		int min, max;
		// Orders the two ordinals so the first arc runs forward from min; equal ordinals give an
		// empty first arc, so the result is 0.
		if (entity1.ordinal < entity2.ordinal) {
			min = entity1.ordinal;
			max = entity2.ordinal;
		} else {
			min = entity2.ordinal;
			max = entity1.ordinal;
		}
		// The forward arc counts live entries after min up to and including max; the wrap-around
		// arc below counts those after max, wraps, and includes min, so each arc counts exactly
		// one endpoint. With six live entries at ordinals 1 and 4 both arcs give 3; at ordinals 0
		// and 1 they give 1 and 5, so the result is 1.
		for (int i = min + 1; i <= max; i++) {
			entity = list[i];
			if (!entity.dead) { b1++; }
		}
		for (int i = max + 1; i < list.length; i++) {
			entity = list[i];
			if (!entity.dead) { c1++; }
		}
		for (int i = 0; i <= min; i++) {
			entity = list[i];
			if (!entity.dead) { c1++; }
		}
		result = b1 < c1 ? b1 : c1;
		return result;
	}

	/**
	 * Searches forward from the slot after entity.ordinal for a live entry, then restarts at 0 if
	 * the end is reached, so the entity's own slot can come back when it is the only live one.
	 * With all entries dead the second scan runs off the end and list.length is returned. With
	 * live entries at 0, 2 and 5 of six, ordinal 2 gives 5 and ordinal 5 wraps to 0.
	 */
	public static final byte nextUnvisited(BaseEntity entity, BaseEntity[] list) {
		BaseEntity block = null;
		byte result = 0;
		result = (byte) (entity.ordinal + 1);
		while (result < list.length) {
			block = list[result];
			if (!block.dead) {
				break;
			}
			result += 1;
		}
		if (result >= list.length) {
			result = 0;
			while (result < list.length) {
				block = list[result];
				if (!block.dead) {
					break;
				}
				result += 1;
			}
		}
		return result;
	}

	public static final int countActive(BaseEntity[] list) {
		int result = 0;
		BaseEntity entity = null;
		for (int i = 0; i < list.length; i++) {
			entity = list[i];
			if (!entity.dead) {
				result += 1;
			}
		}
		return result;
	}

	/**
	 * Keeps live entries whose ordinal differs from targetDepth, in list order; null comes back
	 * instead of an empty array when nothing is kept, as with every selector here.
	 */
	public static final BaseEntity[] filterOutDepth(byte targetDepth,
																									BaseEntity[] list) {
		BaseEntity entity = null;
		BaseEntity[] result = null;
		BlockList buffer = new BlockList(list.length);
		for (int i = 0; i < list.length; i++) {
			entity = list[i];
			if (!entity.dead && entity.ordinal != targetDepth) {
				buffer.add(entity);
			}
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int i = 0; i < result.length; i++) {
				result[i] = (BaseEntity) buffer.get(i);
			}
		}
		return result;
	}

	/**
	 * Returns null when zero or one live entity remains.
	 */
	public static final byte[] dropFirstDepth(byte depth, BaseEntity[] list) {
		byte[] result = null;
		// depthsFromPivot puts the pivot first when it is live, so dropping index 0 leaves the
		// other live ordinals in wrap-around order after it; if depth is dead or absent the lowest
		// live ordinal is dropped instead. Live ordinals 0, 2, 3, 5 with depth 3 give 5, 0, 2.
		byte[] depths = depthsFromPivot(depth, list);
		if (depths != null && depths.length > 1) {
			result = new byte[depths.length - 1];
			System.arraycopy(depths, 1, result, 0, result.length);
		}
		return result;
	}

	/**
	 * Lists live ordinals in list order, then rotates them left so the pivot's entry comes first,
	 * leaving the order unchanged when the pivot is not live. Returns null when no entry is live.
	 */
	public static final byte[] depthsFromPivot(byte pivot, BaseEntity[] list) {
		byte[] result = null;
		BaseEntity entity = null;
		byte[] p1 = null;
		int activeCount = 0;
		int j = 0;
		int k = 0;
		activeCount = countActive(list);
		if (activeCount > 0) {
			result = new byte[activeCount];
			j = 0;
			k = 0;
			for (int i = 0; i < list.length; i++) {
				entity = list[i];
				if (!entity.dead) {
					// j records where the pivot lands among the live ordinals; it stays 0 when the
					// pivot is missing, which turns the rotation off.
					if (pivot == entity.ordinal) {
						j = k;
					}
					result[k++] = entity.ordinal;
				}
			}
			// Left rotation by j through a temporary copy of the head: live ordinals 0, 2, 3, 5
			// with pivot 3 give j = 2, head 0, 2, and the result 3, 5, 0, 2. The middle arraycopy
			// overlaps its source and target, which System.arraycopy handles as if copying through
			// a buffer.
			if (j > 0) {
				p1 = new byte[j];
				System.arraycopy(result, 0, p1, 0, j);
				System.arraycopy(result, j, result, 0, result.length - j);
				System.arraycopy(p1, 0, result, result.length - j, j);
			}
		}
		return result;
	}

	/**
	 * Returns the ordinal of the first live entry whose cursor kind is 16 and whose slots are
	 * non-empty, or -1 when none qualifies.
	 */
	public static final byte findFirstCandidate(BaseEntity[] list) {
		BaseEntity entity = null;
		byte result = -1;
		for (int i = 0; i < list.length; i++) {
			entity = list[i];
			if (!entity.dead && entity.cursor.kind == 16 && entity.slots.size > 0) {
				result = entity.ordinal;
				break;
			}
		}
		return result;
	}

	/**
	 * overhead is the reach this entity allows: 1, plus the waiter variant, plus 1 for opcode 5,
	 * plus marker weaponPoint minus 1.
	 */
	public static final BaseEntity[] findCompatible(BaseEntity entity, BaseEntity[] list) {
		BaseEntity current = null;
		BaseEntity[] result = null;
		BlockList buffer = new BlockList(list.length);
		int overhead = 1;
		if (entity.waiter != null) {
			overhead += entity.waiter.variant;
		}
		if (entity.cursor.kind == 5) {
			overhead += 1;
		}
		if (entity.marker != null) {
			overhead += entity.marker.weaponPoint - 1;
		}
		int gap = 0;
		for (int i = 0; i < list.length; i++) {
			current = list[i];
			if (current.ordinal != entity.ordinal && !current.dead) {
				gap = countBetween(entity, current, list);
				int penalty = current.lockHolder != null ? current.lockHolder.rank : 0;
				// A candidate is dropped when its distance plus its lock holder's rank exceeds the
				// reach; with overhead 3, gap 2 and rank 2 the sum 4 is too far, while with no
				// lock holder the sum 2 fits.
				if (overhead < gap + penalty) { continue; }
				// Cursor kind 3 entries qualify only while they hold slots; every other kind
				// passes this test.
				if (current.cursor.kind != 3 || current.slots.size > 0) {
					buffer.add(current);
				}
			}
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int m = 0; m < result.length; m++) {
				result[m] = (BaseEntity) buffer.get(m);
			}
		}
		return result;
	}

	/**
	 * Collects live entries having at least one slot whose catalog chain is of type 5 with element
	 * type 9, then rotates their ordinals so rotateDepth comes first; order is kept when
	 * rotateDepth is not among them, and null is returned when no entry qualifies.
	 */
	public static final byte[] rotateToFront(byte rotateDepth, BaseEntity[] list) {
		byte[] result = null;
		byte[] values = null;
		BaseEntity entity = null;
		Chain chain = null;
		byte[] temp = null;
		BlockList buffer = new BlockList(list.length);
		for (int i = 0; i < list.length; i++) {
			entity = list[i];
			if (!entity.dead) {
				for (int j = 0; j < entity.slots.size; j++) {
					chain = Battle.catalog[entity.slots.get(j)];
					// The && short-circuits, so the ArrayEntry cast is reached only for type 5
					// chains; the break stops at the first matching slot so an entity is added
					// once.
					if (chain.type == 5 && ((ArrayEntry) chain).elementType == 9) {
						buffer.add(entity);
						break;
					}
				}
			}
		}
		if (buffer.size > 0) {
			values = new byte[buffer.size];
			for (int i = 0; i < values.length; i++) {
				values[i] = ((BaseEntity) buffer.get(i)).ordinal;
			}
		}
		if (values == null) {
			return result;
		}
		int pivotIndex = 0;
		for (int i = 0; i < values.length; i++) {
			if (values[i] == rotateDepth) {
				pivotIndex = i;
				break;
			}
		}
		// Left rotation by pivotIndex: ordinals 1, 4, 6 with rotateDepth 6 give pivotIndex 2, temp
		// 1, 4, and the result 6, 1, 4.
		if (pivotIndex > 0) {
			temp = new byte[pivotIndex];
			for (int i = 0; i < temp.length; i++) {
				temp[i] = values[i];
			}
			int shiftCount = values.length - pivotIndex;
			for (int i = 0; i < shiftCount; i++) {
				values[i] = values[i + pivotIndex];
			}
			for (int i = 0; i < temp.length; i++) {
				values[values.length - pivotIndex + i] = temp[i];
			}
		}
		result = values;
		return result;
	}

	/**
	 * Keeps, in pivot-first order from depthsFromPivot, the live entries whose sentCount is still
	 * below sizeHint, returning their ordinals or null. Entries are fetched as list[ordinal], so
	 * ordinals must match positions, and depths is read directly, so the list must hold at least
	 * one live entry.
	 */
	public static final byte[] collectReadyDepths(byte pivot, BaseEntity[] list) {
		byte[] result = null;
		byte[] depths = depthsFromPivot(pivot, list);
		BlockList buffer = new BlockList(list.length);
		BaseEntity entity = null;
		for (int i = 0; i < depths.length; i++) {
			entity = list[depths[i]];
			if (entity.sentCount < entity.sizeHint && !entity.dead) {
				buffer.add(entity);
			}
		}
		if (buffer.size > 0) {
			result = new byte[buffer.size];
			for (int i = 0; i < buffer.size; i++) {
				result[i] = ((BaseEntity) buffer.get(i)).ordinal;
			}
		}
		return result;
	}

	/**
	 * Live entries other than entity that carry a marker, in list order.
	 */
	public static final BaseEntity[] filterWithMarker(BaseEntity entity, BaseEntity[] list) {
		BaseEntity current = null;
		BaseEntity[] result = null;
		BlockList buffer = new BlockList(list.length);
		for (int i = 0; i < list.length; i++) {
			current = list[i];
			if (!current.dead && current.ordinal != entity.ordinal && current.marker != null) {
				buffer.add(current);
			}
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int i = 0; i < result.length; i++) {
				result[i] = (BaseEntity) buffer.get(i);
			}
		}
		return result;
	}

	/**
	 * Keeps live entries other than entity that have neither a secondary chain object nor a
	 * non-negative secondaryChainId and whose cursor kind is not 13.
	 */
	public static final BaseEntity[] filterFreeCandidates(BaseEntity entity,
																										BaseEntity[] list) {
		BaseEntity current = null;
		BaseEntity[] result = null;
		BlockList buffer = new BlockList(list.length);
		for (int i = 0; i < list.length; i++) {
			current = list[i];
			if (!current.dead && current.ordinal != entity.ordinal && current.secondaryChain == null
					&& current.secondaryChainId < 0 && current.cursor.kind != 13) {
				buffer.add(current);
			}
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int i = 0; i < result.length; i++) {
				result[i] = (BaseEntity) buffer.get(i);
			}
		}
		return result;
	}

	/**
	 * Reach here is 1 plus the waiter variant plus 1 for cursor kind 5, with no marker term, so it
	 * can be smaller than the reach findCompatible uses.
	 */
	public static final BaseEntity[] filterByOpcodeMode(BaseEntity entity, BaseEntity[] list) {
		BaseEntity[] result = null;
		BlockList buffer = new BlockList(list.length);
		int overhead = 1;
		if (entity.waiter != null) {
			overhead += entity.waiter.variant;
		}
		if (entity.cursor.kind == 5) {
			overhead += 1;
		}
		BaseEntity current = null;
		int gap = 0;
		// Cursor kind 6 ignores distance and keeps any live entry other than entity whose cursor
		// kind is not 13 and for which hasPending(true) holds; every other kind also requires gap
		// plus lock rank to fit within the reach.
		switch (entity.cursor.kind) {
			case 6:
				for (int i = 0; i < list.length; i++) {
					current = list[i];
					if (!current.dead && current.ordinal != entity.ordinal
							&& current.cursor.kind != 13 && current.hasPending(true)) {
						buffer.add(current);
					}
				}
				break;
			default:
				for (int i = 0; i < list.length; i++) {
					current = list[i];
					if (current.ordinal == entity.ordinal || current.dead
							|| current.cursor.kind == 13) { continue; }
					gap = countBetween(entity, current, list);
					int penalty = current.lockHolder != null ? current.lockHolder.rank : 0;
					// Example: waiter variant 1 and cursor kind 5 give reach 3, so a candidate at
					// gap 2 with a rank-1 lock holder is kept when hasPending(true) holds, while
					// one at gap 3 is not.
					if (overhead >= gap + penalty && current.hasPending(true)) {
						buffer.add(current);
					}
				}
				break;
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int i = 0; i < result.length; i++) {
				result[i] = (BaseEntity) buffer.get(i);
			}
		}
		return result;
	}

	/**
	 * Same as the kind-6 branch of filterByOpcodeMode but without the cursor kind 13 exclusion:
	 * live entries other than entity for which hasPending(true) holds.
	 */
	public static final BaseEntity[] filterEnabled(BaseEntity entity, BaseEntity[] list) {
		BaseEntity[] result = null;
		BaseEntity current = null;
		BlockList buffer = new BlockList(list.length);
		for (int i = 0; i < list.length; i++) {
			current = list[i];
			if (!current.dead && current.ordinal != entity.ordinal
					&& current.hasPending(true)) {
				buffer.add(current);
			}
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int i = 0; i < result.length; i++) {
				result[i] = (BaseEntity) buffer.get(i);
			}
		}
		return result;
	}

	/**
	 * Works only for an entity whose cursor kind is 12 and which holds slots; otherwise null.
	 * Reach counts the waiter variant and marker weaponPoint minus 1 but not the kind-5 bonus, and
	 * filterDepth names one more ordinal to leave out.
	 */
	public static final BaseEntity[] filterByDepthGap(BaseEntity entity,
																										int filterDepth,
																										BaseEntity[] list) {
		BaseEntity[] result = null;
		if (entity.cursor.kind != 12 || entity.slots.size <= 0) {
			return result;
		}
		BlockList buffer = new BlockList(list.length);
		BaseEntity current = null;
		int overhead = 1;
		if (entity.waiter != null) {
			overhead += entity.waiter.variant;
		}
		if (entity.marker != null) {
			overhead += entity.marker.weaponPoint - 1;
		}
		int gap = 0;
		for (int i = 0; i < list.length; i++) {
			current = list[i];
			if (current.ordinal == entity.ordinal || current.ordinal == filterDepth
					|| current.dead) { continue; }
			gap = countBetween(entity, current, list);
			int penalty = current.lockHolder != null ? current.lockHolder.rank : 0;
			// Example: no waiter and marker weaponPoint 3 give reach 3, so a live entry at gap 1
			// with a rank-2 lock holder is kept and one at gap 2 with the same holder is not.
			if (overhead >= gap + penalty) {
				buffer.add(current);
			}
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int i = 0; i < result.length; i++) {
				result[i] = (BaseEntity) buffer.get(i);
			}
		}
		return result;
	}

	/**
	 * Live entries whose cursor is branching and whose sentCount is below sizeHint; findIdleTarget
	 * forwards to this.
	 */
	public static final BaseEntity[] filterPendingReady(BaseEntity[] list) {
		BaseEntity entity = null;
		BaseEntity[] result = null;
		BlockList buffer = new BlockList(list.length);
		for (int i = 0; i < list.length; i++) {
			entity = list[i];
			if (entity.dead || !entity.cursor.branching || entity.sentCount >= entity.sizeHint) {
				continue;
			}
			buffer.add(entity);
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int i = 0; i < result.length; i++) {
				result[i] = (BaseEntity) buffer.get(i);
			}
		}
		return result;
	}

	/**
	 * Live entries other than entity with at least one slot.
	 */
	public static final BaseEntity[] filterWithSlots(BaseEntity entity, BaseEntity[] list) {
		BaseEntity current = null;
		BaseEntity[] result = null;
		BlockList buffer = new BlockList(list.length);
		for (int i = 0; i < list.length; i++) {
			current = list[i];
			if (!current.dead && current.slots.size > 0 && current.ordinal != entity.ordinal) {
				buffer.add(current);
			}
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int i = 0; i < result.length; i++) {
				result[i] = (BaseEntity) buffer.get(i);
			}
		}
		return result;
	}

	/**
	 * Applies the cursor-kind-3 slot test of findCompatible without any distance limit.
	 */
	public static final BaseEntity[] filterWithOutputs(BaseEntity entity, BaseEntity[] list) {
		BaseEntity current = null;
		BaseEntity[] result = null;
		BlockList buffer = new BlockList(list.length);
		for (int i = 0; i < list.length; i++) {
			current = list[i];
			if (current.dead || current.ordinal == entity.ordinal) { continue; }
			if (current.cursor.kind != 3 || current.slots.size > 0) {
				buffer.add(current);
			}
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int i = 0; i < result.length; i++) {
				result[i] = (BaseEntity) buffer.get(i);
			}
		}
		return result;
	}

	/**
	 * Only an entity of kind 0 whose cursor kind is 15 gets results; it then returns every other
	 * live entry whose cursor stackGroup is 1.
	 */
	public static final BaseEntity[] filterSubroutineCallers(BaseEntity entity,
																										BaseEntity[] list) {
		BaseEntity[] result = null;
		if (entity.kind != 0 || entity.cursor.kind != 15) {
			return result;
		}
		BlockList buffer = new BlockList(list.length);
		BaseEntity current = null;
		for (int i = 0; i < list.length; i++) {
			current = list[i];
			if (current.ordinal == entity.ordinal || current.dead) { continue; }
			if (current.cursor.stackGroup == 1) {
				buffer.add(current);
			}
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int i = 0; i < result.length; i++) {
				result[i] = (BaseEntity) buffer.get(i);
			}
		}
		return result;
	}

	/**
	 * Mirror of filterSubroutineCallers for cursor kind 0 and stackGroup 0; findTargets forwards
	 * to this.
	 */
	public static final BaseEntity[] filterLeafCallers(BaseEntity entity, BaseEntity[] list) {
		BaseEntity[] result = null;
		if (entity.kind != 0 || entity.cursor.kind != 0) {
			return result;
		}
		BlockList buffer = new BlockList(list.length);
		BaseEntity current = null;
		for (int i = 0; i < list.length; i++) {
			current = list[i];
			if (current.ordinal == entity.ordinal || current.dead) { continue; }
			if (current.cursor.stackGroup == 0) {
				buffer.add(current);
			}
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int i = 0; i < result.length; i++) {
				result[i] = (BaseEntity) buffer.get(i);
			}
		}
		return result;
	}

	// The seats the skill bar offers, under its names: those hero 0's lord skill asks for a card
	// (filterLeafCallers), the hurt seats the heal may pick (filterPendingReady) and the seats of
	// which the duel order picks two (filterWithHandler).
	public static final BaseEntity[] findTargets(BaseEntity entity, BaseEntity[] list) { return filterLeafCallers(entity, list); }
	public static final BaseEntity[] findIdleTarget(BaseEntity[] list) { return filterPendingReady(list); }
	public static final BaseEntity[] findAllyTargets(BaseEntity[] list) { return filterWithHandler(list); }

	/**
	 * True when caller is kind 0 with cursor kind 7 and entity has a different ordinal and cursor
	 * stackGroup 2; neither side's dead flag is checked.
	 */
	public static final boolean isDirectChain(BaseEntity entity, BaseEntity caller) {
		boolean result = false;
		if (caller.kind == 0 && caller.cursor.kind == 7
				&& entity.ordinal != caller.ordinal && entity.cursor.stackGroup == 2) {
			result = true;
		}
		return result;
	}

	/**
	 * Live entries with a branching cursor, with no sentCount test; findAllyTargets forwards to
	 * this.
	 */
	public static final BaseEntity[] filterWithHandler(BaseEntity[] list) {
		BaseEntity[] result = null;
		BaseEntity entity = null;
		BlockList buffer = new BlockList(list.length);
		for (int i = 0; i < list.length; i++) {
			entity = list[i];
			if (!entity.dead && entity.cursor.branching) {
				buffer.add(entity);
			}
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int i = 0; i < result.length; i++) {
				result[i] = (BaseEntity) buffer.get(i);
			}
		}
		return result;
	}

	/**
	 * Live entries whose sentCount is below sizeHint, whatever their cursor.
	 */
	public static final BaseEntity[] filterInstructionBlocks(BaseEntity[] list) {
		BaseEntity[] result = null;
		BaseEntity entity = null;
		BlockList buffer = new BlockList(list.length);
		for (int i = 0; i < list.length; i++) {
			entity = list[i];
			if (entity.dead || entity.sentCount >= entity.sizeHint) { continue; }
			buffer.add(entity);
		}
		if (buffer.size > 0) {
			result = new BaseEntity[buffer.size];
			for (int i = 0; i < result.length; i++) {
				result[i] = (BaseEntity) buffer.get(i);
			}
		}
		return result;
	}

	/**
	 * Live count capped at 5, so seven live entries give 5 and three give 3.
	 */
	public static final int clampedCount(BaseEntity[] list) {
		int count = 0;
		count = countActive(list);
		if (count > 5) {
			count = 5;
		}
		return count;
	}

	/**
	 * Symmetric test on positions k1 and k2: true when one of the two has cursor kind 23 and
	 * returnTarget equals the other's position. With k1 = 1, k2 = 4 and returnTarget 4 it holds
	 * when list[1] has cursor kind 23.
	 */
	public static final boolean isPairedReturn(int k1, int k2, int returnTarget,
																					BaseEntity[] list) {
		boolean result = false;
		BaseEntity b1 = list[k1];
		BaseEntity b2 = list[k2];
		if (b1.cursor.kind == 23 && returnTarget == k2) {
			result = true;
		} else if (b2.cursor.kind == 23 && returnTarget == k1) {
			result = true;
		}
		return result;
	}

	/**
	 * Marker weaponIds 1, 2, 3, 7 and 8 map to one more than themselves; any other code, or no marker,
	 * gives 0.
	 */
	public static final byte kindCodeOf(BaseEntity entity) {
		int result = 0;
		if (entity.marker != null) {
			switch (entity.marker.weaponId) {
				case 1:
					result = 2;
					break;
				case 2:
					result = 3;
					break;
				case 3:
					result = 4;
					break;
				case 7:
					result = 8;
					break;
				case 8:
					result = 9;
					break;
			}
		}
		return (byte) result;
	}

	/**
	 * Maps cursor kind to a code: 2 gives 2 only with a stack count of at least 1, 5 gives 4, 19
	 * gives 5 only when the stack is ready, 23 gives 6, and everything else, including kinds 2 and
	 * 19 that fail their test, gives 0.
	 */
	public static final byte switchCodeOf(BaseEntity entity) {
		int result = 0;
		switch (entity.cursor.kind) {
			case 2:
				if (entity.stack.count >= 1) {
					result = 2;
				}
				break;
			case 5:
				result = 4;
				break;
			case 19:
				if (entity.stack.ready) {
					result = 5;
				}
				break;
			case 23:
				result = 6;
				break;
		}
		return (byte) result;
	}

	/**
	 * Raises other's depth according to the two kinds, leaving it alone when other is null or has
	 * entity's ordinal. assignSlots adds depth into kind 0, 1 and 2 limits and into the kind 3
	 * limit in mode 2, so changes here shift those limits and the host points built from them.
	 */
	public static final void adjustPriority(BaseEntity entity, BaseEntity other) {
		if (other == null || other.ordinal == entity.ordinal) { return; }
		switch (other.kind) {
			case 0:
				if (entity.kind == 2 || entity.kind == 3) {
					other.depth += 5;
				}
				break;
			case 1:
				if (entity.kind == 2 || entity.kind == 3) {
					other.depth += 5;
				}
				break;
			// Other of kind 2 gains 10 against entity kind 0 and 5 against kinds 1 or 3; other of
			// kind 3 or any unlisted kind is never changed.
			case 2:
				if (entity.kind == 1 || entity.kind == 3) {
					other.depth += 5;
				} else if (entity.kind == 0) {
					other.depth += 10;
				}
				break;
		}
	}

	public static final void assignSlots(boolean singleOnly, BaseEntity[] list) {
		int mode = -1;
		BaseEntity entity = null;
		for (int i = 0; i < list.length; i++) {
			entity = list[i];
			// Only the first kind 0 entry decides: the loop breaks on it whether it is live or
			// dead, giving mode 0 when live and leaving -1 otherwise.
			if (entity.kind != 0) { continue; }
			if (!entity.dead) {
				mode = 0;
			}
			break;
		}
		// With no live leading kind 0 entry, mode 1 needs any live kind 2 entry; otherwise mode 2.
		if (mode == -1) {
			for (int i = 0; i < list.length; i++) {
				entity = list[i];
				if (entity.kind == 2 && !entity.dead) {
					mode = 1;
					break;
				}
			}
		}
		if (mode == -1) {
			mode = 2;
		}
		// Live kind 1 and kind 2 entries are counted here; the counts feed the limit formulas
		// below.
		int singleCount = 0;
		int linearCount = 0;
		for (int i = 0; i < list.length; i++) {
			entity = list[i];
			if (entity.kind == 1 && !entity.dead) {
				singleCount += 1;
			} else if (entity.kind == 2 && !entity.dead) {
				linearCount += 1;
			}
		}
		// Example in mode 0 with three live kind 1 entries: a kind 0 entry at depth 5 gets 10 + 12
		// + 5 = 27, and a kind 1 entry at depth 5 gets 15 + 6 + 5 = 26. In mode 1 with two live
		// kind 2 entries, a kind 2 entry at depth 0 gets 12. Kinds outside 0 to 3 keep their
		// previous limit and flag.
		for (int i = 0; i < list.length; i++) {
			entity = list[i];
			switch (entity.kind) {
				case 0:
					if (mode == 0) {
						entity.limit = 10 + (singleCount << 2) + entity.depth;
						entity.released = true;
					} else if (mode == 2) {
						entity.limit = 10;
						entity.released = false;
					} else {
						entity.limit = -10;
						entity.released = false;
					}
					break;
				case 1:
					if (mode == 0) {
						entity.limit = 15 + (singleCount << 1) + entity.depth;
						entity.released = true;
					} else {
						entity.limit = -10;
						entity.released = false;
					}
					break;
				case 2:
					if (mode == 1) {
						entity.limit = linearCount * 6 + entity.depth;
						entity.released = true;
					} else {
						entity.limit = -10;
						entity.released = false;
					}
					break;
				// Kind 3 is released only in mode 2, where six entries and depth 0 give 10 + 24 +
				// 0 = 34; in mode 0 it gets the list length when no kind 1 entry is live, and in
				// mode 1 it gets 1 if live and 0 if dead.
				case 3:
					switch (mode) {
						case 0:
							if (singleCount == 0) {
								entity.limit = list.length;
							} else {
								entity.limit = 0;
							}
							entity.released = false;
							break;
						case 1:
							if (!entity.dead) {
								entity.limit = 1;
							} else {
								entity.limit = 0;
							}
							entity.released = false;
							break;
						case 2:
							entity.limit = 10 + (list.length << 2) + entity.depth;
							entity.released = true;
							break;
						default:
							entity.limit = 0;
							entity.released = false;
							break;
					}
			}
		}
		// Priority 2 and 3 override whatever the kind rules set, without touching released.
		for (int i = 0; i < list.length; i++) {
			entity = list[i];
			switch (entity.priority) {
				case 2:
					entity.limit = -20;
					break;
				case 3:
					entity.limit = -10;
					break;
			}
		}
		// Repeats the overrides, then tallies every entry, dead ones included, into its host:
		// released or pending count, points plus limit, and a level recomputed from the new total.
		// Each limit is added to whatever the host already holds, so negative limits lower the
		// points.
		for (int i = 0; i < list.length; i++) {
			entity = list[i];
			switch (entity.priority) {
				case 2:
					entity.limit = -20;
					break;
				case 3:
					entity.limit = -10;
					break;
			}
			if (entity.released) {
				entity.host.releasedCount += 1;
			} else {
				entity.host.pendingCount += 1;
			}
			entity.host.points += entity.limit;
			entity.host.level = levelForValue(entity.host.points);
		}
	}

	/**
	 * Maps a point total to a 1-based level by finding the threshold band containing it: 100 lies
	 * in [100, 160), so i is 3 and the level 4, and 1 to 39 give level 1. Totals at or above the
	 * last threshold leave the loop without a break, so i ends at length minus 1 and the level is
	 * 100, the table size. Zero and negatives give 1.
	 */
	public static final int levelForValue(int value) {
		int result = 0;
		if (value <= 0) {
			return 0 + 1;
		}
		int max = levelThresholds.length;
		int i;
		// The band search relies on levelThresholds rising strictly, which the table does.
		for (i = 0; i < max - 1; i++) {
			if (value >= levelThresholds[i] && value < levelThresholds[i + 1]) {
				break;
			}
		}
		result = i + 1;
		return result;
	}

	/**
	 * A list of exactly two entries always gives true. Otherwise kind 0 gives true, kind 1 and any
	 * unlisted kind give false, and kinds 2 and 3 give true only when no live kind 2 or 3 entry is
	 * in the list.
	 */
	public static final boolean isLastCandidate(BaseEntity entity, BaseEntity[] list) {
		boolean result = false;
		switch (list.length) {
			case 2:
				result = true;
				break;
			default:
				switch (entity.kind) {
					case 0:
						result = true;
						break;
					case 1:
						result = false;
						break;
					case 2:
					case 3:
						result = true;
						BaseEntity block = null;
						for (int i = 0; i < list.length; i++) {
							block = list[i];
							// The scan includes entity itself, so a live kind 2 or 3 entity that
							// sits in list always yields false.
							if ((block.kind == 2 || block.kind == 3) && !block.dead) {
								result = false;
								break;
							}
						}
						break;
				}
				break;
		}
		return result;
	}

}
