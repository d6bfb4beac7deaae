/*
 * Keeps a square table of seat-to-seat weights: initWeights fills it from each seat's kind and the
 * player count, adjustWeights shifts it after an action and spreads the shift to other living
 * seats, and applyRules forces values once whole kinds are dead. initWeights and applyRules both
 * end by setting each seat's own entry to -100.
 */
package unnamed;

public final class WeightMatrix {
	private GameRoom room;
	int[][] weights;
	/** The same table under the name the computer seats read it by. */
	int[][] scores;
	
	public WeightMatrix(GameRoom room) {
		super();
		this.room = room;
	}
	
	public final void initWeights(int playerCount) {
		// Rows follow seatViews[i].kind; a kind outside 0 to 3 leaves its row at 0. With five
		// players a kind-1 row holds -100 toward kind-0 seats and 100 toward the rest, while a
		// kind-0 row is all 0.
		scores = weights = new int[playerCount][playerCount];
		boolean fourPlayers = false;
		boolean defaultEnemy = false;
		boolean churchAlliance = false;
		boolean reverseRelation = false;
		for(int i = 0; i < playerCount; i++) {
			switch(room.seatViews[i].kind) {
			case 0: 
				defaultEnemy = playerCount <= 3;
				for(int j = 0; j < playerCount; j++) {
					weights[i][j] = defaultEnemy ? 100 : 0;
				}
				break;

			case 1: 
				churchAlliance = playerCount <= 5;
				for(int j = 0; j < playerCount; j++) {
					RequestSlot r = room.seatViews[j];
					if(r.kind == 0) {
						weights[i][j] = -100;
					} else {
						weights[i][j] = churchAlliance ? 100 : 0;
					}
				}
				break;

			case 3: 
				reverseRelation = playerCount <= 2;
				for(int j = 0; j < playerCount; j++) {
					RequestSlot r = room.seatViews[j];
					if(r.kind == 0) {
						weights[i][j] = reverseRelation ? 100 : -50;
					} else {
						weights[i][j] = 100;
					}
				}

				break;
			case 2: 
				fourPlayers = playerCount <= 4;
				for(int j = 0; j < playerCount; j++) {
					RequestSlot r = room.seatViews[j];
					if(r.kind == 0) {
						weights[i][j] = 100;
					} else {
						weights[i][j] = fourPlayers ? 100 : 0;
					}
				}

				break;
			}

			weights[i][i] = -100;
		}

	}
	
	/**
	 * Caps the entry at 120 either way; only the spreading steps of adjustWeights call it.
	 */
	private void clampWeight(int player, int target) {
		if(weights[player][target] > 120) {
			weights[player][target] = 120;
		} else if(weights[player][target] < -120) {
			weights[player][target] = -120;
		}
	}
	
	public final void adjustWeights(byte player, byte target, int delta) {
		if(player == target) {
			return;
		}
		// The direct entry, target's weight toward player, is not clamped.
		weights[target][player] += delta;
		boolean fountainSpread = false;
		if(room.seatViews[target].kind == 0) {
			for(int r = 0; r < room.seatViews.length; r++) {
				RequestSlot rq = room.seatViews[r];
				if(!rq.dead && rq.ordinal != target) {
					switch(rq.kind) {
					case 0: 
						break;

					case 1: 
						weights[rq.ordinal][player] += delta;
						// Kind 1 follows delta; if the result lands on the other side of zero from
						// delta it resets to half of delta: delta 40 on -70 gives -30, reset to
						// 20.
						if((delta < 0) ^ weights[rq.ordinal][player] <= 0) {
							weights[rq.ordinal][player] = delta >> 1;
						}
						clampWeight(rq.ordinal, player);
						break;

					case 2: 
						weights[rq.ordinal][player] -= delta;
						// Role 2 moves against delta and is reset to minus half of delta when the
						// result ends up on delta's side of zero.
						if((delta < 0) ^ weights[rq.ordinal][player] > 0) {
							// Delta 40 on 60 gives 20, reset to -20; on 10 it gives -30, which
							// stays.
							weights[rq.ordinal][player] = -(delta >> 1);
						}
						clampWeight(rq.ordinal, player);
						break;

					case 3: 
						break;
					}
				}
			}

		} else if(room.seatViews[player].kind != 0) {
			// Reached only when neither seat is kind 0. Nonzero entries toward player move toward
			// zero by half of delta: delta 30 takes -50 to -35 and 50 to 35. The shift rounds
			// down, so delta -5 gives -3.
			int decay = delta >> 1;
			for(int i = 0; i < room.seatViews.length; i++) {
				RequestSlot rq = room.seatViews[i];
				if(!rq.dead && rq.kind != 3 && rq.ordinal != target) {
					fountainSpread = weights[rq.ordinal][player] < 0;
					if(fountainSpread) {
						weights[rq.ordinal][player] += decay;
					} else if(weights[rq.ordinal][player] > 0) {
						weights[rq.ordinal][player] -= decay;
					}
					clampWeight(rq.ordinal, player);
				}
			}

		}
	}
	
	public final void reset() {
		applyRules();
	}

	public final void applyRules() {
		byte localSeat = room.localSeat;
		int i;
		int total[][] = new int[3][2];
		for(i = 0; i < room.seatViews.length; i++) {
			RequestSlot rq = room.seatViews[i];
			switch(rq.kind) {
			case 1: 
				total[0][0]++;
				if(rq.dead) {
					total[0][1]++;
				}
				break;

			case 2: 
				total[1][0]++;
				if(rq.dead) {
					total[1][1]++;
				}
				break;

			case 3: 
				total[2][0]++;
				if(rq.dead) {
					total[2][1]++;
				}
				break;
			}
		}

		int priestsTotal = total[0][0];
		int priestsOut = total[0][1];
		int peasantsTotal = total[1][0];
		int peasantsOut = total[1][1];
		int madmenTotal = total[2][0];
		int madmenOut = total[2][1];
		// Counts may be zero, so with no kind-1 seats this rule still fires; the local row toward
		// each living seat rises to at least 100.
		if(priestsOut >= priestsTotal) {
			for(i = 0; i < room.seatViews.length; i++) {
				RequestSlot rq = room.seatViews[i];
				if(!rq.dead && weights[localSeat][rq.ordinal] < 100) {
					weights[localSeat][rq.ordinal] = 100;
				}
			}
		}
		// Entries between two non-local seats drop to at most -100.
		if(madmenOut >= madmenTotal && priestsOut >= priestsTotal) {
			for(i = 0; i < weights.length; i++) {
				if(i == localSeat) {
					continue;
				}
				for(int j = 0; j < weights[i].length; j++) {
					if(j != localSeat && weights[i][j] > -100) {
						weights[i][j] = -100;
					}
				}
			}
		} else if(peasantsOut + 1 == peasantsTotal) {
			// With exactly one kind-2 seat alive, the search finds it and its whole row rises to
			// at least 100.
			byte target = -1;
			for(int k = 0; k < room.seatViews.length; k++) {
				RequestSlot rq = room.seatViews[k];
				if(!rq.dead && rq.kind == 2) {
					target = rq.ordinal;
					break;
				}
			}
			for(int k = 0; k < weights[target].length; k++) {
				if(weights[target][k] < 100) {
					weights[target][k] = 100;
				}
			}
		}
		// With kinds 1 and 2 all dead and one kind-3 seat alive, that seat's weight toward the
		// local seat is set to exactly 100.
		if(priestsOut >= priestsTotal && peasantsOut >= peasantsTotal && madmenOut + 1 == madmenTotal) {
			for(i = 0; i < room.seatViews.length; i++) {
				RequestSlot rq = room.seatViews[i];
				if(!rq.dead && rq.kind == 3) {
					weights[rq.ordinal][localSeat] = 100;
					break;
				}
			}
		}
		// Restores the diagonal, which the raising steps above may have lifted.
		for(i = 0; i < weights.length; i++) {
			weights[i][i] = -100;
		}
	}

	// adjustWeights under the names Card and BattleStepPacket use.
	public final void start(byte player, byte target, int delta) { adjustWeights(player, target, delta); }
	public final void record(byte player, byte target, int delta) { adjustWeights(player, target, delta); }
}
