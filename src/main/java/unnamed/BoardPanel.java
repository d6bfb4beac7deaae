/*
 * Holds one packet as the board's state and draws it in two phases. setState runs once per packet.
 * It stores the packet, restarts its display clock, sets active, and precomputes centred hint
 * positions, badge counters, shrunken figure pixels and an optional three-second caption.
 * paintState runs on every repaint and draws frames, figures, arrows, chains and timers from that
 * cached state plus actor data looked up by id at paint time. paintState also clears active once
 * the packet's own timeout or a 90 second cap has passed. Hint arrays, counters and preview
 * buffers outlive the packet that set them, so a type that sets only some of them leaves the
 * others from earlier packets. Battle.tileImage and Battle.scratchPixels are shared scratch
 * buffers that whichever loader runs first creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the current packet as a small board of cards. Each card is an actor figure in a 44 px slot
 * with a text hint under it, and chains from Battle.catalog are drawn at topSlot. setState picks the
 * texts, counters and preview figures for a packet type, and paintState draws the layout for that
 * type. Both switch on Packet.type. A code handled only in setState is never drawn, and a code
 * handled only in paintState is drawn without prepared hints.
 */
public final class BoardPanel extends Panel {
	/**
	 * Packet being shown. While it is null paintState draws nothing and does not check expiry.
	 * setState replaces it for any non-null packet and reset sets it back to null.
	 */
	private Packet cardState;

	/**
	 * A 5 by 44 px strip for drawTimer that spans x+30 to x+34, ending 4 px left of leftCard at
	 * x+39. It starts 1 px above the card tops. Used when the left-hand actor is busy.
	 */
	private final Rectangle leftBox;
	
	/**
	 * Same strip shape for the right side, at x+138 to x+142, just left of thirdCard at x+147.
	 * Most two-card layouts put their single timer here.
	 */
	private final Rectangle rightBox;

	/**
	 * Top-left corner of the main 44 px card slot. Its frame is drawn 2 px further out as a 48 px
	 * square, and arrowPos sits just past its right edge at x+83.
	 */
	private final IntPair leftCard;

	/**
	 * Hint origin under leftCard. setLeftHint rewrites only its x to centre the text, and y stays
	 * at card top plus 50.
	 */
	private final IntPair leftHintPos;

	/**
	 * Text codes for Battle.font under leftCard. A null value hides the line in every layout that
	 * tests it.
	 */
	private int[] leftHint;

	/**
	 * Centre slot used by layouts that show a single actor with no arrow.
	 */
	private final IntPair secondCard;

	/**
	 * Hint origin under secondCard. Only setSecondHint moves its x.
	 */
	private final IntPair secondHintPos;

	/**
	 * Text codes under secondCard, or null for no line.
	 */
	private int[] secondHint;

	/**
	 * Right-hand slot that receives the arrow in two-card layouts. Its x is also the centring base
	 * for the timed caption.
	 */
	private final IntPair thirdCard;

	/**
	 * Hint origin under thirdCard. Only setThirdHint moves its x.
	 */
	private final IntPair thirdHintPos;

	/**
	 * Text codes under thirdCard. Several setState branches clear it with null, and others leave
	 * it untouched.
	 */
	private int[] thirdHint;

	/**
	 * Leftmost slot at x+19, used with fourthCard, fifthCard and arrowPos2 for the three-card
	 * layouts of types 57 and 66.
	 */
	private final IntPair firstCard;

	/**
	 * Hint origin under firstCard. Only setFirstHint moves its x.
	 */
	private final IntPair firstHintPos;

	/**
	 * Text codes under firstCard, set by types 57 (with more than one unit) and 66.
	 */
	private int[] firstHint;

	/**
	 * Middle slot of the three-card layout, spanning x+117 to x+160.
	 */
	private final IntPair fourthCard;

	/**
	 * Right slot of the three-card layout, spanning x+177 to x+220.
	 */
	private final IntPair fifthCard;

	/**
	 * Origin for chains and for the empty image. Multi-chain layouts step 12 px right per entry
	 * from here, and setSideHint centres against its x.
	 */
	private final IntPair topSlot;

	/**
	 * Side hint position. setSideHint overwrites its x, and y stays at the panel's y+72.
	 */
	private final IntPair bottomSlot;

	/**
	 * Text codes drawn at bottomSlot under the chain column, or null for no line.
	 */
	private int[] sideHint;

	/**
	 * Where the three counter codes are drawn in red.
	 */
	private final IntPair badgePos;

	/**
	 * Three font codes built by setCounters: left index, separator, right index. Allocated on the
	 * first call and overwritten in place afterwards.
	 */
	private int[] counters;

	/**
	 * Top-left of the arrow between leftCard and thirdCard. Every drawImage call here passes
	 * anchor 20, which is Graphics.TOP | Graphics.LEFT.
	 */
	private final IntPair arrowPos;

	/**
	 * Arrow position for the three-card layout, 13 px past firstCard's right edge at x+63.
	 */
	private final IntPair arrowPos2;

	/**
	 * Wall-clock time at which setState accepted cardState. paintState measures both the packet
	 * timeout and the 90 second cap from here.
	 */
	private long shownAt;

	/**
	 * 30 by 30 ARGB pixels of the first remaining path entry, filled by loadFigure and drawn with
	 * drawRGB.
	 */
	private int[] figure;

	/**
	 * 20 by 20 ARGB pixels of the second remaining path entry, filled in loadPreview's default
	 * branch.
	 */
	private int[] preview;

	/**
	 * Top-left of the 30 px figure, covering x+176 to x+205.
	 */
	private final IntPair figurePos;

	/**
	 * Top-left of the 20 px preview, covering x+196 to x+215, so it overlaps the figure's right 10
	 * px.
	 */
	private final IntPair previewPos;

	/**
	 * True when at least one path entry remains. It gates drawing of figure.
	 */
	private boolean previewVisible;

	/**
	 * True when two or more path entries remain. It gates drawing of preview.
	 */
	private boolean previewActive;

	/**
	 * Caption built by showTimedText from path points plus extra codes. drawTimedText shows it
	 * under thirdCard.
	 */
	private int[] timedText;

	/**
	 * Raised by showTimedText and lowered by drawTimedText after three seconds.
	 */
	private boolean timedTextShown;

	/**
	 * Caption origin. Its x is centred on thirdCard, and y+66 puts it 1 px above the regular hint
	 * lines.
	 */
	private final IntPair timedTextPos;

	/**
	 * Start of the caption's three-second window, separate from shownAt.
	 */
	private long timedTextStart;

	/**
	 * Centres the panel horizontally and places it 65 px below Battle.originY. Every position below
	 * is an offset from that origin. Card slots are 44 px squares with tops at y + 17. Hint lines
	 * sit at y + 67, which is 6 px below a card's bottom edge at y + 61.
	 */
	public BoardPanel(int width, int height) {
		// Height is fixed at 120 px, and only the width comes from the caller.
		super(width, 120);
		// Centres horizontally with an arithmetic shift. For example, screen width 240 and panel
		// width 220 give x = 20 >> 1 = 10.
		super.x = (GameCanvas.screenWidth - super.width) >> 1;
		super.y = Battle.originY + 65;

		// Both timer strips sit 9 px left of the card they serve and are 44 px tall to match the
		// card height.
		leftBox = new Rectangle(super.x + 30, super.y + 16, 5, 44);
		rightBox = new Rectangle(super.x + 138, super.y + 16, 5, 44);

		// Slots at x offsets 39 and 147 form the two-card layout, and 96 is the centred single
		// slot. Each hint pair uses the card's x and card y plus 50.
		leftCard = new IntPair(super.x + 39, super.y + 17);
		leftHintPos = new IntPair(super.x + 39, super.y + 67);
		secondCard = new IntPair(super.x + 96, super.y + 17);
		secondHintPos = new IntPair(super.x + 96, super.y + 67);
		thirdCard = new IntPair(super.x + 147, super.y + 17);
		thirdHintPos = new IntPair(super.x + 147, super.y + 67);
		// firstCard, fourthCard and fifthCard at offsets 19, 117 and 177 form the three-card
		// layout, with 14 px gaps between the 44 px slots.
		firstCard = new IntPair(super.x + 19, super.y + 17);
		firstHintPos = new IntPair(super.x + 19, super.y + 67);
		fourthCard = new IntPair(super.x + 117, super.y + 17);
		new IntPair(super.x + 117, super.y + 67);
		fifthCard = new IntPair(super.x + 177, super.y + 17);
		new IntPair(super.x + 177, super.y + 67);
		// topSlot is 8 px above the card tops. bottomSlot is 5 px below the hint lines, so a side
		// hint never shares a row with a card hint.
		topSlot = new IntPair(super.x + 134, super.y + 9);
		bottomSlot = new IntPair(super.x + 134, super.y + 72);
		// Badge at x+200, y+80 lies below the 30 px figure and 20 px preview area.
		badgePos = new IntPair(super.x + 200, super.y + 80);
		// arrowPos x+101 lies between leftCard's right edge at x+83 and thirdCard at x+147.
		// arrowPos2 x+76 lies between firstCard's edge at x+63 and fourthCard at x+117.
		arrowPos = new IntPair(super.x + 101, super.y + 28);
		arrowPos2 = new IntPair(super.x + 76, super.y + 28);
		// The figure and preview overlap horizontally. paintState draws the preview first so the
		// larger figure covers the shared 10 px.
		figurePos = new IntPair(super.x + 176, super.y + 24);
		previewPos = new IntPair(super.x + 196, super.y + 28);
		// The caption takes the right-hand hint row, so in layouts that draw both, thirdHint and
		// the caption share nearly the same spot.
		timedTextPos = new IntPair(super.x + 176, super.y + 66);
	}

	/** setState under the names the seats and packets log an event by. */
	final void record(Packet packet) {
		setState(packet);
	}

	/**
	 * Like record, this and the following entry points add nothing of their own, so any change to
	 * setState applies to every one of them.
	 */
	final void add(Packet packet) {
		setState(packet);
	}

	final void push(Packet packet) {
		setState(packet);
	}

	final void send(Packet packet) {
		setState(packet);
	}

	final void notifyRoute(Packet packet) {
		setState(packet);
	}

	final void onSceneChanged(Packet packet) {
		setState(packet);
	}

	final void onExchange(Packet packet) {
		setState(packet);
	}

	final void onPanelShown(Packet packet) {
		setState(packet);
	}

	/**
	 * Clears only the packet. Hints, counters and pixel buffers stay allocated and are overwritten
	 * by later setState calls. Because paintState returns before its expiry check when cardState
	 * is null, active keeps whatever value it had.
	 */
	protected final void reset() {
		cardState = null;
	}

	/**
	 * Restarts the display for a new packet, then fills only the text slots its type uses. Fields
	 * a type does not touch keep earlier values. For example, type 7 sets leftHint only, so a
	 * thirdHint prepared for an earlier type 5 packet stays in its field, and type 7's layout does
	 * not draw it. Types with no case keep all prepared text.
	 */
	public final void setState(Packet packet) {
		// A null packet is dropped before any field changes, so the previous packet keeps showing
		// and its timeout keeps running.
		if(packet == null)
			return;

		cardState = packet;
		shownAt = System.currentTimeMillis();
		active = true;

		// current is the non-null packet just stored, so this test always passes and every call
		// reaches the switch.
		Packet current;
		if((current = cardState) != null)
			switch(current.type) {
			// Type 5 picks the left hint by arg for 1 to 6, and by mode for any other arg. The
			// right hint follows state: state 1 clears it, states 2 to 7 set it, and any other
			// state leaves the previous thirdHint in place.
			case 5:
				UnitAction unit = (UnitAction)current;
				switch(unit.arg) {
				case 1:
					setLeftHint(new int[] {
						67968, 522, 77346, 69444, 540
					});
					break;

				case 2:
					setLeftHint(new int[] {
						67968, 522, 61902, 79398, 540
					});
					break;

				case 3:
					setLeftHint(new int[] {
						67968, 522, 55746, 33966, 540
					});
					break;

				case 4:
					setLeftHint(new int[] {
						67968, 522, 74358, 64008, 540
					});
					break;

				case 5:
					setLeftHint(new int[] {
						67968, 522, 57024, 83502, 540
					});
					break;

				case 6:
					setLeftHint(new int[] {
						67968, 522, 77238, 71244, 540
					});
					break;

				// Reached only for arg outside 1 to 6. Mode 7 has no case, so it shares the
				// one-code default with modes above 10 and below 1.
				default:
					switch(unit.mode) {
					case 1:
						setLeftHint(new int[] {
							91062, 40338, 54342, 116532
						});
						break;

					case 2:
						setLeftHint(new int[] {
							65430, 39870, 47412
						});
						break;

					case 3:
						setLeftHint(new int[] {
							32814, 80568, 36450, 47412
						});
						break;

					case 4:
						setLeftHint(new int[] {
							41760, 69624, 39096
						});
						break;

					case 5:
						setLeftHint(new int[] {
							65430, 55746, 95454, 86886
						});
						break;

					case 6:
						setLeftHint(new int[] {
							88704, 26136, 68796, 57726
						});
						break;

					case 8:
						setLeftHint(new int[] {
							146790, 146844, 40824
						});
						break;

					case 9:
						setLeftHint(new int[] {
							42534, 28656, 47412
						});
						break;

					case 10:
						setLeftHint(new int[] {
							37728, 74106, 44208, 123678
						});
						break;

					default:
						setLeftHint(new int[] {
							67968
						});
						break;
					}
					break;
				}
				switch(unit.state) {
				case 1:
					setThirdHint(null);
					break;

				case 2:
					setThirdHint(new int[] {
						37872, 64206
					});
					break;

				case 3:
					setThirdHint(new int[] {
						68256
					});
					break;

				case 4:
					setThirdHint(new int[] {
						26136, 93978, 89460
					});
					break;

				case 5:
					setThirdHint(new int[] {
						66726, 75960, 36594
					});
					break;

				case 6:
					setThirdHint(new int[] {
						64206, 61578
					});
					break;

				case 7:
					setThirdHint(new int[] {
						74358, 64008, 61758, 35658, 31176, 40698
					});
					break;
				}
				break;

			// Type 6 changes only leftHint. Flags 1 and 2 append four codes after the shared first
			// code, and any other flag keeps just that code.
			case 6:
				ReleaseCommand release = (ReleaseCommand)current;
				switch(release.flag) {
				case 1:
					setLeftHint(new int[] {
						68256, 522, 55746, 33966, 540
					});
					break;

				case 2:
					setLeftHint(new int[] {
						68256, 522, 65484, 42210, 540
					});
					break;

				default:
					setLeftHint(new int[] {
						68256
					});
					break;
				}
				break;

			case 7:
				setLeftHint(new int[] {
					73638
				});
				break;

			// Type 8 places hints by mode. Mode 0 picks the left hint by cost and clears the right
			// one. Modes 1 and 2 put a hint on one side and clear the other, using the same
			// activeSide == attackerId test that paintState uses for the highlight frame. Mode 3
			// sets both hints. Any other mode leaves both hints as they were.
			case 8:
				Charge charge = (Charge)current;
				switch(charge.mode) {
				case 0:
					switch(charge.cost) {
					case 1:
						setLeftHint(new int[] {
							50598, 35928, 522, 57024, 83502, 540
						});
						setThirdHint(null);
						break;

					case 2:
						setLeftHint(new int[] {
							50598, 35928, 522, 77238, 71244, 540
						});
						setThirdHint(null);
						break;

					default:
						setLeftHint(new int[] {
							50598, 35928
						});
						setThirdHint(null);
						break;
					}
					break;

				case 1:
					// Mode 1 labels the attacker's card on the left when the attacker is active
					// and the defender's card otherwise. Mode 2 below does the reverse.
					if(charge.activeSide == charge.attackerId) {
						setLeftHint(new int[] {
							37872, 64206
						});
						setThirdHint(null);
					} else {
						setLeftHint(null);
						setThirdHint(new int[] {
							37872, 64206
						});
					}
					break;

				case 2:
					if(charge.activeSide == charge.attackerId) {
						setLeftHint(null);
						setThirdHint(new int[] {
							67968
						});
					} else {
						setLeftHint(new int[] {
							67968
						});
						setThirdHint(null);
					}
					break;

				case 3:
					setLeftHint(new int[] {
						50598, 35928
					});
					setThirdHint(new int[] {
						77238, 79938, 51480, 45540
					});
					break;
				}
				break;

			case 9:
				// Type 9 takes the left hint from mode, where mode 1 adds four trailing codes. The
				// right hint comes from flag 1 to 3, and other flags keep the earlier thirdHint.
				AttackPacket attack = (AttackPacket)current;
				switch(attack.mode) {
				case 1:
					setLeftHint(new int[] {
						42264, 43200, 30186, 64944, 522, 63846, 78066, 540
					});
					break;

				default:
					setLeftHint(new int[] {
						42264, 43200, 30186, 64944
					});
					break;
				}
				switch(attack.flag) {
				case 1:
					setThirdHint(null);
					break;

				case 2:
					setThirdHint(new int[] {
						37872, 64206
					});
					break;

				case 3:
					setThirdHint(new int[] {
						77238, 79938, 51480, 45540
					});
					break;
				}
				break;

			// Type 10 always sets the same left hint, and mode 1 to 3 governs the right one as in
			// type 9.
			case 10:
				ArrayInstruction arrayInst = (ArrayInstruction)current;
				setLeftHint(new int[] {
					71388, 70326, 64332, 82674
				});
				switch(arrayInst.mode) {
				case 1:
					setThirdHint(null);
					break;

				case 2:
					setThirdHint(new int[] {
						37872, 64206
					});
					break;

				case 3:
					setThirdHint(new int[] {
						77238, 79938, 51480, 45540
					});
					break;
				}
				break;

			// Counters and previews use step and stepCount, so the figures show path[step] and,
			// when two or more steps remain, path[step + 1]. A non-negative state must index both
			// pathState and path. A negative state, or a pathState value outside 1 to 4, leaves
			// any caption from an earlier packet running.
			case 11:
				TroopMoveCommand troopMove = (TroopMoveCommand)current;
				setLeftHint(new int[] {
					75906, 47340, 63936, 37242
				});
				setCounters(troopMove.step, troopMove.stepCount);
				// loadPreview reads path[step] when stepCount - step is 1 or more, and also
				// path[step + 1] in every other non-zero case, so path must be long enough for
				// those indices.
				loadPreview(troopMove.step, troopMove.stepCount, troopMove.path);
				if(troopMove.state >= 0)
					switch(troopMove.pathState[troopMove.state]) {
					case 1:
						// Every caption starts with code 1602 after the path points, so the
						// caption text depends on which path entry state selects.
						showTimedText(ActorUtil.getPathPoints(troopMove.path[troopMove.state]), new int[] {
							1602, 37872, 64206
						});
						break;

					case 2:
						showTimedText(ActorUtil.getPathPoints(troopMove.path[troopMove.state]), new int[] {
							1602, 68256
						});
						break;

					case 3:
						showTimedText(ActorUtil.getPathPoints(troopMove.path[troopMove.state]), new int[] {
							1602, 77238, 79938, 51480, 45540
						});
						break;

					case 4:
						showTimedText(ActorUtil.getPathPoints(troopMove.path[troopMove.state]), new int[] {
							1602, 26136, 93978, 89460
						});
						break;
					}
				break;

			// Type 12 repeats type 11's scheme with step and length over moves, and results
			// indexed by cursor. Only results 1 to 3 start a caption.
			case 12:
				Route route = (Route)current;
				setLeftHint(new int[] {
					60048, 57420, 67320, 65250
				});
				setCounters(route.step, route.length);
				loadPreview(route.step, route.length, route.moves);
				if(route.cursor >= 0)
					switch(route.results[route.cursor]) {
					case 1:
						showTimedText(ActorUtil.getPathPoints(route.moves[route.cursor]), new int[] {
							1602, 37872, 64206
						});
						break;

					case 2:
						showTimedText(ActorUtil.getPathPoints(route.moves[route.cursor]), new int[] {
							1602, 67968
						});
						break;

					case 3:
						showTimedText(ActorUtil.getPathPoints(route.moves[route.cursor]), new int[] {
							1602, 77238, 79938, 51480, 45540
						});
						break;
					}
				break;

			case 13:
				setLeftHint(new int[] {
					77238, 90522, 69282, 85446
				});
				break;

			case 14:
				setLeftHint(new int[] {
					73638, 86634, 48528, 84132
				});
				break;

			// Type 15 shows counters and previews from targetHero to repeatCount over order, but
			// starts no caption. Its layout never draws thirdHint or a caption.
			case 15:
				DeployPacket deploy = (DeployPacket)current;
				setLeftHint(new int[] {
					77364, 41310, 38376, 34524
				});
				setCounters(deploy.targetHero, deploy.repeatCount);
				loadPreview(deploy.targetHero, deploy.repeatCount, deploy.order);
				break;

			// Type 16 always sets the left hint. Its mode sets or clears the right one, and unlike
			// types 9 and 10, an unknown mode clears thirdHint.
			case 16:
				Effect effect = (Effect)current;
				setLeftHint(new int[] {
					48654, 34218, 67968, 66744
				});
				switch(effect.mode) {
				case 1:
					setThirdHint(new int[] {
						37872, 64206
					});
					break;

				case 2:
					setThirdHint(new int[] {
						67968
					});
					break;

				case 3:
					setThirdHint(new int[] {
						77238, 79938, 51480, 45540
					});
					break;

				default:
					setThirdHint(null);
					break;
				}
				break;

			// Only value 0 sets a hint. Any other value keeps the previous leftHint, which the
			// type 17 layout still draws if it is non-null.
			case 17:
				UnitPacket unitPacket = (UnitPacket)current;
				switch(unitPacket.value) {
				case 0:
					setLeftHint(new int[] {
						77238, 79938, 51480, 45540
					});
					break;
				}
				break;

			// Type 18 sets both hints every time. armyType 1 lengthens the left one.
			case 18:
				MovePacket move = (MovePacket)current;
				switch(move.armyType) {
				case 1:
					setLeftHint(new int[] {
						53406, 29232, 71550, 70812, 522, 42210, 67860, 540
					});
					break;

				default:
					setLeftHint(new int[] {
						53406, 29232, 71550, 70812
					});
					break;
				}
				setThirdHint(new int[] {
					25686, 91638, 53406, 29232, 71550, 70812
				});
				break;

			case 19:
				setLeftHint(new int[] {
					25686, 91638, 68256, 35100
				});
				break;

			// Type 23 pairs a left hint with a side hint shown below the empty image.
			case 23:
				setLeftHint(new int[] {
					41760, 69624, 39096
				});
				setSideHint(new int[] {
					64206, 61578, 54648, 88632
				});
				break;

			case 29:
				setLeftHint(new int[] {
					66726, 34434
				});
				break;

			// Type 30 follows the type 11 pattern with flagA and flagB over keys. values[mode]
			// must exist when mode is non-negative, and only values 1 and 2 start a caption.
			case 30:
				GroupCommand groupCmd = (GroupCommand)current;
				setLeftHint(new int[] {
					45738, 47556
				});
				setCounters(groupCmd.flagA, groupCmd.flagB);
				loadPreview(groupCmd.flagA, groupCmd.flagB, groupCmd.keys);
				if(groupCmd.mode >= 0)
					switch(groupCmd.values[groupCmd.mode]) {
					case 1:
						showTimedText(ActorUtil.getPathPoints(groupCmd.keys[groupCmd.mode]), new int[] {
							1602, 37872, 64206
						});
						break;

					case 2:
						showTimedText(ActorUtil.getPathPoints(groupCmd.keys[groupCmd.mode]), new int[] {
							1602, 67968
						});
						break;
					}
				break;

			case 31:
				setLeftHint(new int[] {
					77346, 69444
				});
				break;

			// Types 32, 37, 39, 43, 44, 49, 51, 58, 59, 60 and 67 set only secondHint, which
			// matches their single centred card layout.
			case 32:
				setSecondHint(new int[] {
					41652, 80208
				});
				break;

			// Type 36 always sets the left hint. Modes 1 and 2 set the side hint, and any other
			// mode keeps the previous sideHint, which the type 36 layout still draws.
			case 36:
				TurnAction spawn = (TurnAction)current;
				setLeftHint(new int[] {
					74358, 64008
				});
				switch(spawn.mode) {
				case 1:
					setSideHint(new int[] {
						61758, 35658, 31176, 40698
					});
					break;

				case 2:
					setSideHint(new int[] {
						61758, 35658, 69480, 26442
					});
					break;
				}
				break;

			case 37:
				setSecondHint(new int[] {
					45936, 90360
				});
				break;

			case 39:
				setSecondHint(new int[] {
					90342, 43470
				});
				break;

			case 43:
				setSecondHint(new int[] {
					51894, 67158
				});
				break;

			case 44:
				setSecondHint(new int[] {
					84618, 92124
				});
				break;

			// Type 45 always sets the left hint, sets the right one for modes 1 and 2, and clears
			// it otherwise.
			case 45:
				RepairOrder repair = (RepairOrder)current;
				setLeftHint(new int[] {
					37566, 46890
				});
				switch(repair.mode) {
				case 1:
					setThirdHint(new int[] {
						44118, 67860, 62676, 62118
					});
					break;

				case 2:
					setThirdHint(new int[] {
						44118, 67860, 29232, 62676, 62118
					});
					break;

				default:
					setThirdHint(null);
					break;
				}
				break;

			case 47:
				setLeftHint(new int[] {
					55692, 53784
				});
				break;

			case 49:
				setSecondHint(new int[] {
					54342, 84762
				});
				break;

			case 50:
				setLeftHint(new int[] {
					48528, 84438
				});
				break;

			case 51:
				setSecondHint(new int[] {
					120852, 45792
				});
				break;

			case 52:
				setLeftHint(new int[] {
					46980, 80568
				});
				break;

			// Type 53 follows the type 11 pattern with leftCount and rightCount over unitIds.
			// kinds[current] 1 or 2 starts a caption.
			case 53:
				ProductionOrder production = (ProductionOrder)current;
				setLeftHint(new int[] {
					44046, 46764
				});
				setCounters(production.leftCount, production.rightCount);
				loadPreview(production.leftCount, production.rightCount, production.unitIds);
				if(production.current >= 0)
					switch(production.kinds[production.current]) {
					case 1:
						showTimedText(ActorUtil.getPathPoints(production.unitIds[production.current]), new int[] {
							1602, 37872, 64206
						});
						break;

					case 2:
						showTimedText(ActorUtil.getPathPoints(production.unitIds[production.current]), new int[] {
							1602, 68256
						});
						break;
					}
				break;

			case 54:
				setLeftHint(new int[] {
					37566, 52452
				});
				break;

			// Values 1 and 2 of slotRequest.type set a side hint, and any other value clears it,
			// so this type never shows a stale side hint.
			case 55:
				Command2 slotRequest = (Command2)current;
				setLeftHint(new int[] {
					41976, 29412
				});
				switch(slotRequest.type) {
				case 1:
					setSideHint(new int[] {
						34542, 33804
					});
					break;

				case 2:
					setSideHint(new int[] {
						37872, 64206
					});
					break;

				default:
					setSideHint(null);
					break;
				}
				break;

			// Type 56 sets the side hint for phases 0 to 2 and keeps the previous one for any
			// other phase.
			case 56:
				WaitRequest waitReq = (WaitRequest)current;
				setLeftHint(new int[] {
					39852, 55026
				});
				switch(waitReq.phase) {
				case 0:
					setSideHint(new int[] {
						76482, 89838
					});
					break;

				case 1:
					setSideHint(new int[] {
						61758, 35658, 31176, 40698
					});
					break;

				case 2:
					setSideHint(new int[] {
						61758, 35658, 69480, 26442
					});
					break;
				}
				break;

			// The length test matches the one in paintState. A single unit gets leftHint under the
			// two-card layout, and any other length gets firstHint under the three-card layout.
			case 57:
				FormationPacket formation = (FormationPacket)current;
				if(formation.unitIds.length == 1)
					setLeftHint(new int[] {
						74916, 78066
					});
				else
					setFirstHint(new int[] {
						74916, 78066
					});
				break;

			case 58:
				setSecondHint(new int[] {
					57024, 83502
				});
				break;

			case 59:
				setSecondHint(new int[] {
					74106, 36270
				});
				break;

			case 60:
				setSecondHint(new int[] {
					83556, 46350
				});
				break;

			case 62:
				setLeftHint(new int[] {
					57060, 69120
				});
				break;

			case 63:
				setLeftHint(new int[] {
					45972, 49770
				});
				break;

			case 64:
				setLeftHint(new int[] {
					65430, 60102
				});
				break;

			// Type 66 uses the three-card layout, so its hint goes under firstCard.
			case 66:
				setFirstHint(new int[] {
					53784, 46890
				});
				break;

			case 67:
				setSecondHint(new int[] {
					28008, 86886
				});
				break;

			// Type 69 follows the type 11 pattern with version and count over payloadA, and
			// payloadB[extra] picks one of three captions.
			case 69:
				ActionCommand2 actionCmd = (ActionCommand2)current;
				setLeftHint(new int[] {
					49770, 49770, 77022
				});
				setCounters(actionCmd.version, actionCmd.count);
				loadPreview(actionCmd.version, actionCmd.count, actionCmd.payloadA);
				if(actionCmd.extra >= 0)
					switch(actionCmd.payloadB[actionCmd.extra]) {
					case 1:
						showTimedText(ActorUtil.getPathPoints(actionCmd.payloadA[actionCmd.extra]), new int[] {
							1602, 37872, 64206
						});
						break;

					case 2:
						showTimedText(ActorUtil.getPathPoints(actionCmd.payloadA[actionCmd.extra]), new int[] {
							1602, 73638
						});
						break;

					case 3:
						showTimedText(ActorUtil.getPathPoints(actionCmd.payloadA[actionCmd.extra]), new int[] {
							1602, 45972, 49770
						});
						break;
					}
				break;

			// Types 70 to 73 pair a fixed left hint with a side hint chosen by a subfield. Values
			// without a case keep the earlier sideHint.
			case 70:
				CommandPacket command = (CommandPacket)current;
				setLeftHint(new int[] {
					26136, 93978, 89460
				});
				switch(command.commandType) {
				case 1:
					setSideHint(new int[] {
						61758, 35658, 31176, 40698
					});
					break;

				case 2:
					setSideHint(new int[] {
						61758, 35658, 69480, 26442
					});
					break;
				}
				break;

			case 71:
				PlayCardsMessage playCards = (PlayCardsMessage)current;
				setLeftHint(new int[] {
					66726, 75960, 36594
				});
				switch(playCards.subType) {
				case 1:
					setSideHint(new int[] {
						61758, 35658, 31176, 40698
					});
					break;

				case 2:
					setSideHint(new int[] {
						61758, 35658, 69480, 26442
					});
					break;
				}
				break;

			case 72:
				RoomActionMessage roomAction = (RoomActionMessage)current;
				setLeftHint(new int[] {
					53406, 29232, 71550, 70812, 61758, 35658
				});
				switch(roomAction.kind) {
				case 1:
					setSideHint(new int[] {
						61758, 35658, 31176, 40698
					});
					break;

				case 2:
					setSideHint(new int[] {
						61758, 35658, 69480, 26442
					});
					break;

				case 3:
					setSideHint(new int[] {
						77238, 79938, 51480, 45540
					});
					break;
				}
				break;

			case 73:
				MoveOrder moveOrder = (MoveOrder)current;
				setLeftHint(new int[] {
					68256, 35100, 61758, 35658
				});
				switch(moveOrder.phase) {
				case 1:
					setSideHint(new int[] {
						61758, 35658, 31176, 40698
					});
					break;

				case 2:
					setSideHint(new int[] {
						61758, 35658, 69480, 26442
					});
					break;

				case 3:
					setSideHint(new int[] {
						77238, 79938, 51480, 45540
					});
					break;
				}
				break;

			// Type 74 builds its hint in the shared BattleQueue.queue. The queue is emptied first
			// so parts left by other users do not leak in. Then the fixed prefix, encodeNumber's
			// codes for count and a fixed suffix are added, and the whole queue is flattened into
			// one array. Anything that relied on the queue's earlier contents loses them here.
			case 74:
				TypedIntArrayPacket unitList = (TypedIntArrayPacket)current;
				BattleQueue.queue.removeAllElements();
				BattleQueue.queue.addElement(new int[] {
					64206, 61578
				});
				BattleQueue.queue.addElement(BattleQueue.encodeNumber((long)unitList.count));
				BattleQueue.queue.addElement(new int[] {
					88632
				});
				setLeftHint(BattleQueue.flatten(BattleQueue.queue));
				break;

			// Type 82 reuses other types' left hints for phases 0 to 11. Any other phase keeps the
			// previous leftHint.
			case 82:
				StepSequencePacket stepSeq = (StepSequencePacket)current;
				switch(stepSeq.phase) {
				case 0:
					setLeftHint(new int[] {
						50598, 35928
					});
					break;

				case 1:
					setLeftHint(new int[] {
						42264, 43200, 30186, 64944
					});
					break;

				case 2:
					setLeftHint(new int[] {
						71388, 70326, 64332, 82674
					});
					break;

				case 3:
					setLeftHint(new int[] {
						75906, 47340, 63936, 37242
					});
					break;

				case 4:
					setLeftHint(new int[] {
						60048, 57420, 67320, 65250
					});
					break;

				case 5:
					setLeftHint(new int[] {
						77238, 90522, 69282, 85446
					});
					break;

				case 6:
					setLeftHint(new int[] {
						73638, 86562, 48528, 84132
					});
					break;

				case 7:
					setLeftHint(new int[] {
						77364, 41310, 38376, 34524
					});
					break;

				case 8:
					setLeftHint(new int[] {
						48654, 34218, 67968, 66744
					});
					break;

				case 9:
					setLeftHint(new int[] {
						77238, 79938, 51480, 45540
					});
					break;

				case 10:
					setLeftHint(new int[] {
						53406, 29232, 71550, 70812
					});
					break;

				case 11:
					setLeftHint(new int[] {
						68256, 35100
					});
					break;
				}
				break;

			// Type 120 extends the shared first code for formations 1 to 3 and keeps it alone for
			// any other formation.
			case 120:
				SquadData squad = (SquadData)current;
				switch(squad.formation) {
				case 1:
					setLeftHint(new int[] {
						67968, 522, 55746, 33966, 540
					});
					break;

				case 2:
					setLeftHint(new int[] {
						67968, 522, 77346, 69444, 540
					});
					break;

				case 3:
					setLeftHint(new int[] {
						67968, 522, 88704, 26136, 68796, 57726, 540
					});
					break;

				default:
					setLeftHint(new int[] {
						67968
					});
					break;
				}
				break;

			// Types without a case here, such as 1 to 4, keep all prepared text, and paintState
			// still draws them.
			default:
				break;
			}
	}

	/**
	 * Stores the text and centres it on the 44 px slot: x = card x + ((44 - width) >> 1). With
	 * leftCard at offset 39, width 30 gives offset 46, and width 60 gives 39 + (-16 >> 1) = 31, so
	 * wide text spills equally on both sides. A null text leaves the last x in place.
	 */
	private final void setLeftHint(int text[]) {
		leftHint = text;
		if(leftHint != null)
			leftHintPos.first = leftCard.first + ((44 - Battle.font.width(leftHint)) >> 1);
	}

	/**
	 * Same centring as setLeftHint, under thirdCard.
	 */
	private final void setThirdHint(int text[]) {
		thirdHint = text;
		if(thirdHint != null)
			thirdHintPos.first = thirdCard.first + ((44 - Battle.font.width(thirdHint)) >> 1);
	}

	/**
	 * Same centring as setLeftHint, under secondCard.
	 */
	private final void setSecondHint(int text[]) {
		secondHint = text;
		if(secondHint != null)
			secondHintPos.first = secondCard.first + ((44 - Battle.font.width(secondHint)) >> 1);
	}

	/**
	 * Same centring as setLeftHint, under firstCard.
	 */
	private final void setFirstHint(int text[]) {
		firstHint = text;
		if(firstHint != null)
			firstHintPos.first = firstCard.first + ((44 - Battle.font.width(firstHint)) >> 1);
	}

	/**
	 * Centres against topSlot's x but writes into bottomSlot, so the side hint lines up under the
	 * chain column. For example, width 20 gives topSlot x plus 12.
	 */
	private final void setSideHint(int text[]) {
		sideHint = text;
		if(sideHint != null)
			bottomSlot.first = topSlot.first + ((44 - Battle.font.width(sideHint)) >> 1);
	}

	/**
	 * Maps each index to a font code with a stride of 18 from base 3654, with the fixed code 3636
	 * between them. For example, indices 2 and 5 give 3690, 3636 and 3744. Any index is accepted,
	 * so the result must be a code the font can draw.
	 */
	private final void setCounters(int leftIndex, int rightIndex) {
		if(counters == null)
			counters = new int[3];
		counters[0] = 3654 + leftIndex * 18;
		counters[1] = 3636;
		counters[2] = 3654 + rightIndex * 18;
	}

	/**
	 * Sets the shown flag even when combine returns null. drawTimedText then returns early on the
	 * null caption, and the old start time and x are kept. On success the three-second window
	 * restarts and the caption is centred on thirdCard.
	 */
	private final void showTimedText(int firstPart[], int secondPart[]) {
		timedTextShown = true;
		timedText = BattleQueue.combine(firstPart, secondPart);
		if(timedText != null) {
			timedTextStart = System.currentTimeMillis();
			timedTextPos.first = thirdCard.first + ((44 - Battle.font.width(timedText)) >> 1);
		}
	}

	// Renders shrunken figures for the next one or two entries of the path.
	private final void loadPreview(int from, int to, byte path[]) {
		// to - from is the number of remaining entries. 0 hides both images, 1 loads only the 30
		// px figure for path[from], and 2 or more also loads the 20 px preview for path[from + 1].
		// A negative difference also falls into default and reads both entries.
		switch(to - from) {
		case 0:
			previewVisible = false;
			previewActive = false;
			break;

		case 1:
			previewActive = false;
			previewVisible = true;
			loadFigure(ActorUtil.getActor(path[from]).sprite.figureId);
			break;

		default:
			previewVisible = true;
			loadFigure(ActorUtil.getActor(path[from]).sprite.figureId);
			previewActive = true;
			// The id is looked up after loadFigure has finished with the shared tile, so the tile
			// is free to be redrawn.
			byte figureId = ActorUtil.getActor(path[from + 1]).sprite.figureId;
			// Allocated once and reused, so the next packet with two remaining entries overwrites
			// these pixels.
			if(preview == null)
				preview = new int[20 * 20];
			// The tile and scratch buffer are shared through Battle and created by whichever of
			// this code and loadFigure runs first.
			if(Battle.tileImage == null)
				Battle.tileImage = Image.createImage(44, 44);
			if(Battle.scratchPixels == null)
				Battle.scratchPixels = new int[44 * 44];
			// Redraws the tile that loadFigure just used. figure already holds its shrunk copy, so
			// this must stay after loadFigure.
			Battle.drawFigure(figureId, Battle.tileImage.getGraphics(), 0, 0);
			// Copies all 44 by 44 pixels with scan length 44 into the scratch buffer, starting at
			// offset 0.
			Battle.tileImage.getRGB(Battle.scratchPixels, 0, 44, 0, 0, 44, 44);
			BattleQueue.shrink(Battle.scratchPixels, 44, 44, preview, 20, 20);
			break;
		}
	}

	/**
	 * Draws figureId onto the shared 44 px tile, copies its pixels out and shrinks them to 30 by
	 * 30 in figure. figure is allocated on first use and reused, so each call replaces the
	 * previous figure's pixels.
	 */
	private void loadFigure(int figureId) {
		if(figure == null)
			figure = new int[30 * 30];
		if(Battle.tileImage == null)
			Battle.tileImage = Image.createImage(44, 44);
		if(Battle.scratchPixels == null)
			Battle.scratchPixels = new int[44 * 44];
		Battle.drawFigure(figureId, Battle.tileImage.getGraphics(), 0, 0);
		Battle.tileImage.getRGB(Battle.scratchPixels, 0, 44, 0, 0, 44, 44);
		BattleQueue.shrink(Battle.scratchPixels, 44, 44, figure, 30, 30);
	}

	// The timed text stays visible for three seconds.
	private void drawTimedText(long now, Graphics graphics) {
		if(!timedTextShown)
			return;
		if(timedText == null)
			return;
		// Elapsed time is measured from showTimedText, not from setState. Once it exceeds 3000 ms
		// the flag drops, and later paints skip the caption until showTimedText runs again.
		// Exactly 3000 ms still draws.
		long elapsed = now - timedTextStart;
		if(elapsed > 3000L) {
			timedTextShown = false;
			return;
		}
		// 0xffcc00 is the colour of every text line on this board except the red counters.
		graphics.setColor(0xffcc00);
		Battle.font.draw(timedText, timedTextPos.first, timedTextPos.second, graphics);
	}

	/** The board is drawn by paintState. */
	protected final void paint(Graphics graphics) {
		paintState(graphics);
	}

	/**
	 * Draws nothing without a packet. Expiry is checked before anything is drawn: when it
	 * triggers, active is cleared and the frame is skipped while cardState stays set. Each case
	 * casts the packet to the class its type code implies, so a packet whose class does not match
	 * its type throws ClassCastException.
	 */
	protected final void paintState(Graphics graphics) {
		Packet current;
		if((current = cardState) == null)
			return;
		long now = System.currentTimeMillis();
		// && binds tighter than ||, so a timeout of -1 turns off only the per-packet limit and the
		// 90000 ms cap still applies. For example, timeout 5000 hides the packet after 6 s, and
		// timeout -1 still shows it at 60 s.
		if(current.timeout != -1 && now - shownAt > current.timeout || now - shownAt > 90000L) {
			Object obj = null;
			active = false;
			return;
		}
		switch(current.type) {
		// Types 1 to 4 draw one framed figure and one chain with no hint. setState prepares no
		// text for them.
		case 1:
			KeyValuePacket keyValue = (KeyValuePacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(keyValue.code).sprite.figureId, graphics, leftCard.first, leftCard.second);
			// Battle.catalog is indexed directly by the packet field, so the value must be a valid
			// index. The same holds for every drawChain call below.
			Battle.drawChain(Battle.catalog[keyValue.value], graphics, topSlot.first, topSlot.second);
			break;

		case 2:
			CardMessage cardMessage = (CardMessage)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(cardMessage.type).sprite.figureId, graphics, leftCard.first, leftCard.second);
			Battle.drawChain(Battle.catalog[cardMessage.value], graphics, topSlot.first, topSlot.second);
			break;

		case 3:
			ValuePacket valuePacket = (ValuePacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(valuePacket.kind).sprite.figureId, graphics, leftCard.first, leftCard.second);
			Battle.drawChain(Battle.catalog[valuePacket.value], graphics, topSlot.first, topSlot.second);
			break;

		case 4:
			SlotPacket slotPacket = (SlotPacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(slotPacket.slot).sprite.figureId, graphics, leftCard.first, leftCard.second);
			Battle.drawChain(Battle.catalog[slotPacket.itemId], graphics, topSlot.first, topSlot.second);
			break;

		// Two-card layout: left frame and figure, leftHint, arrow, right frame and figure,
		// thirdHint, then a timer in rightBox only if the target is busy. Actors are looked up on
		// every paint, so busy state and time left stay current.
		case 5:
			UnitAction unit = (UnitAction)current;
			Player unit_a = ActorUtil.getActor(unit.kind);
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(unit_a.sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Player unit_b = ActorUtil.getActor(unit.slot);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(unit_b.sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			if(thirdHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(thirdHint, thirdHintPos.first, thirdHintPos.second, graphics);
			}
			if(unit_b.busy)
				Battle.drawTimer(graphics, unit_b.timeLeft, unit_b.lastUpdateTime, rightBox.x, rightBox.y, rightBox.width, rightBox.height, true);
			break;

		case 6:
			ReleaseCommand release = (ReleaseCommand)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(release.type).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			Battle.drawChain(Battle.catalog[release.target], graphics, topSlot.first, topSlot.second);
			break;

		case 7:
			ItemUsePacket itemUse = (ItemUsePacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(itemUse.fromSlot).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			Battle.drawChain(Battle.catalog[itemUse.itemId], graphics, topSlot.first, topSlot.second);
			break;

		// The active side gets highlightFrame and the other side gets cardFrame, using the same
		// test setState uses to place mode 1 and 2 hints.
		case 8:
			Charge charge = (Charge)current;
			if(charge.activeSide == charge.attackerId) {
				Battle.highlightFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
				Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			} else {
				Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
				Battle.highlightFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			}
			Player charge_b;
			Battle.drawFigure((charge_b = ActorUtil.getActor(charge.attackerId)).sprite.figureId, graphics, leftCard.first, leftCard.second);
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Player charge_c;
			Battle.drawFigure((charge_c = ActorUtil.getActor(charge.defenderId)).sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			if(thirdHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(thirdHint, thirdHintPos.first, thirdHintPos.second, graphics);
			}
			// At most one timer is drawn. A busy attacker takes leftBox, and the break skips the
			// defender's check even if the defender is busy too.
			if(charge_b.busy) {
				Battle.drawTimer(graphics, charge_b.timeLeft, charge_b.lastUpdateTime, leftBox.x, leftBox.y, leftBox.width, leftBox.height, true);
				break;
			}
			if(charge_c.busy)
				Battle.drawTimer(graphics, charge_c.timeLeft, charge_c.lastUpdateTime, rightBox.x, rightBox.y, rightBox.width, rightBox.height, true);
			break;

		// Unlike type 8, both sides can show timers at once: the source in leftBox and the target
		// in rightBox.
		case 9:
			AttackPacket attack = (AttackPacket)current;
			Player attack_a = ActorUtil.getActor(attack.sourceId);
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(attack_a.sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Player attack_b = ActorUtil.getActor(attack.targetId);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(attack_b.sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			if(thirdHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(thirdHint, thirdHintPos.first, thirdHintPos.second, graphics);
			}
			if(attack_a.busy)
				Battle.drawTimer(graphics, attack_a.timeLeft, attack_a.lastUpdateTime, leftBox.x, leftBox.y, leftBox.width, leftBox.height, true);
			if(attack_b.busy)
				Battle.drawTimer(graphics, attack_b.timeLeft, attack_b.lastUpdateTime, rightBox.x, rightBox.y, rightBox.width, rightBox.height, true);
			break;

		// Same two-card drawing as type 9 for sourceId and targetId, with independent timers on
		// both sides.
		case 10:
			ArrayInstruction arrayInst = (ArrayInstruction)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Player array_a = ActorUtil.getActor(arrayInst.sourceId);
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(array_a.sprite.figureId, graphics, leftCard.first, leftCard.second);
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Player array_b = ActorUtil.getActor(arrayInst.targetId);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(array_b.sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			if(thirdHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(thirdHint, thirdHintPos.first, thirdHintPos.second, graphics);
			}
			if(array_a.busy)
				Battle.drawTimer(graphics, array_a.timeLeft, array_a.lastUpdateTime, leftBox.x, leftBox.y, leftBox.width, leftBox.height, true);
			if(array_b.busy)
				Battle.drawTimer(graphics, array_b.timeLeft, array_b.lastUpdateTime, rightBox.x, rightBox.y, rightBox.width, rightBox.height, true);
			break;

		// Preview, figure and counters are drawn first, so cards, hints and the caption paint over
		// them where they overlap. drawRGB with processAlpha true keeps the transparent pixels of
		// the shrunk tiles. The preview goes down before the figure so the figure covers their
		// shared strip.
		case 11:
			if(preview != null && previewActive) {
				graphics.drawRGB(preview, 0, 20, previewPos.first, previewPos.second, 20, 20, true);
			}
			if(figure != null && previewVisible) {
				graphics.drawRGB(figure, 0, 30, figurePos.first, figurePos.second, 30, 30, true);
			}
			if(counters != null) {
				graphics.setColor(0xff0000);
				Battle.font.draw(counters, badgePos.first, badgePos.second, graphics);
			}
			TroopMoveCommand troopMove = (TroopMoveCommand)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(troopMove.owner).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Player troopMove_b = ActorUtil.getActor(troopMove.target);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(troopMove_b.sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			// drawTimedText may lower timedTextShown during this call, and from then on the
			// caption stays hidden for this packet.
			drawTimedText(now, graphics);
			if(troopMove_b.busy)
				Battle.drawTimer(graphics, troopMove_b.timeLeft, troopMove_b.lastUpdateTime, rightBox.x, rightBox.y, rightBox.width, rightBox.height, true);
			break;

		// Same layout as type 11. The left card shows route.startY and the right card
		// route.startX, and the target's timer goes in rightBox.
		case 12:
			if(preview != null && previewActive) {
				graphics.drawRGB(preview, 0, 20, previewPos.first, previewPos.second, 20, 20, true);
			}
			if(figure != null && previewVisible) {
				graphics.drawRGB(figure, 0, 30, figurePos.first, figurePos.second, 30, 30, true);
			}
			if(counters != null) {
				graphics.setColor(0xff0000);
				Battle.font.draw(counters, badgePos.first, badgePos.second, graphics);
			}
			Route route = (Route)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(route.startY).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Player route_b = ActorUtil.getActor(route.startX);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(route_b.sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			drawTimedText(now, graphics);
			if(route_b.busy)
				Battle.drawTimer(graphics, route_b.timeLeft, route_b.lastUpdateTime, rightBox.x, rightBox.y, rightBox.width, rightBox.height, true);
			break;

		// Types 13 and 14 draw a framed figure, leftHint and one chain, and show no timer.
		case 13:
			ValuePacket2 toggle = (ValuePacket2)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(toggle.index).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			Battle.drawChain(Battle.catalog[toggle.value], graphics, topSlot.first, topSlot.second);
			break;

		case 14:
			AreaHeal releasePkt = (AreaHeal)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(releasePkt.source).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			Battle.drawChain(Battle.catalog[releasePkt.card], graphics, topSlot.first, topSlot.second);
			break;

		// Like type 11 but with no caption call. The left card shows deploy.team and the right
		// card deploy.sourceHero.
		case 15:
			if(preview != null && previewActive) {
				graphics.drawRGB(preview, 0, 20, previewPos.first, previewPos.second, 20, 20, true);
			}
			if(figure != null && previewVisible) {
				graphics.drawRGB(figure, 0, 30, figurePos.first, figurePos.second, 30, 30, true);
			}
			if(counters != null) {
				graphics.setColor(0xff0000);
				Battle.font.draw(counters, badgePos.first, badgePos.second, graphics);
			}
			DeployPacket deploy = (DeployPacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(deploy.team).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Player deploy_b = ActorUtil.getActor(deploy.sourceHero);
			Battle.drawFigure(deploy_b.sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			if(deploy_b.busy)
				Battle.drawTimer(graphics, deploy_b.timeLeft, deploy_b.lastUpdateTime, rightBox.x, rightBox.y, rightBox.width, rightBox.height, true);
			break;

		// Draws both cards before both hints, then a timer for the target only.
		case 16:
			Effect effect = (Effect)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(effect.sourceId).sprite.figureId, graphics, leftCard.first, leftCard.second);
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Player effect_b = ActorUtil.getActor(effect.targetId);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(effect_b.sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			if(thirdHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(thirdHint, thirdHintPos.first, thirdHintPos.second, graphics);
			}
			if(effect_b.busy)
				Battle.drawTimer(graphics, effect_b.timeLeft, effect_b.lastUpdateTime, rightBox.x, rightBox.y, rightBox.width, rightBox.height, true);
			break;

		case 17:
			UnitPacket unitPacket = (UnitPacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(unitPacket.code).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			Battle.drawChain(Battle.catalog[unitPacket.value], graphics, topSlot.first, topSlot.second);
			break;

		// Two cards with both hints and no timer. The left card shows move.cityId and the right
		// card move.sourceId.
		case 18:
			MovePacket move = (MovePacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(move.cityId).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(move.sourceId).sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			if(thirdHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(thirdHint, thirdHintPos.first, thirdHintPos.second, graphics);
			}
			break;

		// Unlike its neighbours, this case draws no cardFrame around the figure.
		case 19:
			Rally rally = (Rally)current;
			Battle.drawFigure(ActorUtil.getActor(rally.slot).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			Battle.drawChain(Battle.catalog[rally.value], graphics, topSlot.first, topSlot.second);
			break;

		// emptyImage fills the chain slot, and the side hint sits below it at bottomSlot.
		case 23:
			TeamCommandPacket av = (TeamCommandPacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(av.slot).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			graphics.drawImage(Battle.emptyImage, topSlot.first, topSlot.second, 20);
			if(sideHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(sideHint, bottomSlot.first, bottomSlot.second, graphics);
			}
			break;

		// Two cards with leftHint only. No right hint or timer is drawn for this type.
		case 29:
			MultiTarget groupPkt = (MultiTarget)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(groupPkt.slot).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(groupPkt.mode).sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			break;

		// Type 30 follows the type 11 layout with owner on the left and target on the right.
		case 30:
			if(preview != null && previewActive) {
				graphics.drawRGB(preview, 0, 20, previewPos.first, previewPos.second, 20, 20, true);
			}
			if(figure != null && previewVisible) {
				graphics.drawRGB(figure, 0, 30, figurePos.first, figurePos.second, 30, 30, true);
			}
			if(counters != null) {
				graphics.setColor(0xff0000);
				Battle.font.draw(counters, badgePos.first, badgePos.second, graphics);
			}
			GroupCommand groupCmd = (GroupCommand)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(groupCmd.owner).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Player groupCmd_b = ActorUtil.getActor(groupCmd.target);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(groupCmd_b.sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			drawTimedText(now, graphics);
			if(groupCmd_b.busy)
				Battle.drawTimer(graphics, groupCmd_b.timeLeft, groupCmd_b.lastUpdateTime, rightBox.x, rightBox.y, rightBox.width, rightBox.height, true);
			break;

		// Single centred card: frame and figure at secondCard with secondHint below. Types 37, 39,
		// 43, 44, 49, 51, 58, 59, 60 and 67 repeat this with different actor id fields.
		case 32:
			HomePacket home = (HomePacket)current;
			Battle.cardFrame.draw(secondCard.first - 2, secondCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(home.actorId).sprite.figureId, graphics, secondCard.first, secondCard.second);
			if(secondHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(secondHint, secondHintPos.first, secondHintPos.second, graphics);
			}
			break;

		// One card with leftHint, the chain for spawn.value and the side hint under it.
		case 36:
			TurnAction spawn = (TurnAction)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(spawn.unitSlot).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			Battle.drawChain(Battle.catalog[spawn.value], graphics, topSlot.first, topSlot.second);
			if(sideHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(sideHint, bottomSlot.first, bottomSlot.second, graphics);
			}
			break;

		case 37:
			QueuePacket queuePkt = (QueuePacket)current;
			Battle.cardFrame.draw(secondCard.first - 2, secondCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(queuePkt.actorId).sprite.figureId, graphics, secondCard.first, secondCard.second);
			if(secondHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(secondHint, secondHintPos.first, secondHintPos.second, graphics);
			}
			break;

		case 39:
			ReinforcePacket reinforce = (ReinforcePacket)current;
			Battle.cardFrame.draw(secondCard.first - 2, secondCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(reinforce.unitType).sprite.figureId, graphics, secondCard.first, secondCard.second);
			if(secondHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(secondHint, secondHintPos.first, secondHintPos.second, graphics);
			}
			break;

		case 43:
			JoinRoomMessage joinRoom = (JoinRoomMessage)current;
			Battle.cardFrame.draw(secondCard.first - 2, secondCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(joinRoom.ownerId).sprite.figureId, graphics, secondCard.first, secondCard.second);
			if(secondHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(secondHint, secondHintPos.first, secondHintPos.second, graphics);
			}
			break;

		case 44:
			ActorInfo statePkt = (ActorInfo)current;
			Battle.cardFrame.draw(secondCard.first - 2, secondCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(statePkt.actorId).sprite.figureId, graphics, secondCard.first, secondCard.second);
			if(secondHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(secondHint, secondHintPos.first, secondHintPos.second, graphics);
			}
			break;

		// Two cards with both hints, and a timer for the target only.
		case 45:
			RepairOrder repair = (RepairOrder)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(repair.actorId).sprite.figureId, graphics, leftCard.first, leftCard.second);
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Player repair_b = ActorUtil.getActor(repair.targetId);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(repair_b.sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			if(thirdHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(thirdHint, thirdHintPos.first, thirdHintPos.second, graphics);
			}
			if(repair_b.busy)
				Battle.drawTimer(graphics, repair_b.timeLeft, repair_b.lastUpdateTime, rightBox.x, rightBox.y, rightBox.width, rightBox.height, true);
			break;

		// Types 47, 50, 54 and 64 draw two cards with leftHint only and no timer.
		case 47:
			ExchangePacket exchange = (ExchangePacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(exchange.source).sprite.figureId, graphics, leftCard.first, leftCard.second);
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(exchange.target).sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			break;

		case 49:
			PairPacket pair = (PairPacket)current;
			Battle.cardFrame.draw(secondCard.first - 2, secondCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(pair.type).sprite.figureId, graphics, secondCard.first, secondCard.second);
			if(secondHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(secondHint, secondHintPos.first, secondHintPos.second, graphics);
			}
			break;

		case 50:
			Spell spell = (Spell)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(spell.kind).sprite.figureId, graphics, leftCard.first, leftCard.second);
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(spell.count).sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			break;

		case 51:
			BasicRecord basic = (BasicRecord)current;
			Battle.cardFrame.draw(secondCard.first - 2, secondCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(basic.kind).sprite.figureId, graphics, secondCard.first, secondCard.second);
			if(secondHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(secondHint, secondHintPos.first, secondHintPos.second, graphics);
			}
			break;

		// One chain per cardIds entry, each 12 px further right, so entry 3 starts at topSlot x
		// plus 36. Unlike type 74 there is no limit on the count.
		case 52:
			ListPacket listPkt = (ListPacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(listPkt.actorId).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			for(int i = 0; i < listPkt.cardIds.length; i++) {
				Chain chain = Battle.catalog[listPkt.cardIds[i]];
				Battle.drawChain(chain, graphics, topSlot.first + i * 12, topSlot.second);
			}

			break;

		// Type 53 follows the type 11 layout with actorId on the left and targetId on the right.
		case 53:
			if(preview != null && previewActive) {
				graphics.drawRGB(preview, 0, 20, previewPos.first, previewPos.second, 20, 20, true);
			}
			if(figure != null && previewVisible) {
				graphics.drawRGB(figure, 0, 30, figurePos.first, figurePos.second, 30, 30, true);
			}
			if(counters != null) {
				graphics.setColor(0xff0000);
				Battle.font.draw(counters, badgePos.first, badgePos.second, graphics);
			}
			ProductionOrder production = (ProductionOrder)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(production.actorId).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Player production_b = ActorUtil.getActor(production.targetId);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(production_b.sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			drawTimedText(now, graphics);
			if(production_b.busy)
				Battle.drawTimer(graphics, production_b.timeLeft, production_b.lastUpdateTime, rightBox.x, rightBox.y, rightBox.width, rightBox.height, true);
			break;

		case 54:
			MoveCardPacket moveCard = (MoveCardPacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(moveCard.fromSlot).sprite.figureId, graphics, leftCard.first, leftCard.second);
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(moveCard.toSlot).sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			break;

		case 55:
			Command2 slotRequest = (Command2)current;
			// Only the left actor is drawn, so its timer goes in leftBox rather than rightBox.
			Player slotRequest_a = ActorUtil.getActor(slotRequest.x);
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(slotRequest_a.sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			// A negative slot shows the empty image instead of a chain. A non-negative slot must
			// be a valid index into Battle.catalog.
			if(slotRequest.param >= 0)
				Battle.drawChain(Battle.catalog[slotRequest.param], graphics, topSlot.first, topSlot.second);
			else
				graphics.drawImage(Battle.emptyImage, topSlot.first, topSlot.second, 20);
			if(sideHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(sideHint, bottomSlot.first, bottomSlot.second, graphics);
			}
			if(slotRequest_a.busy)
				Battle.drawTimer(graphics, slotRequest_a.timeLeft, slotRequest_a.lastUpdateTime, leftBox.x, leftBox.y, leftBox.width, leftBox.height, true);
			break;

		case 56:
			WaitRequest waitReq = (WaitRequest)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(waitReq.sourceSlot).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			// Phase 0 shows the empty image. Every other phase draws the chain for moveId, which
			// must then be a valid index into Battle.catalog.
			if(waitReq.phase == 0)
				graphics.drawImage(Battle.emptyImage, topSlot.first, topSlot.second, 20);
			else
				Battle.drawChain(Battle.catalog[waitReq.moveId], graphics, topSlot.first, topSlot.second);
			if(sideHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(sideHint, bottomSlot.first, bottomSlot.second, graphics);
			}
			break;

		// The branch mirrors setState. A single unit gives the two-card layout. Any other length
		// gives three cards from unitIds[0] and unitIds[1], which requires at least two entries.
		case 57:
			FormationPacket formation = (FormationPacket)current;
			if(formation.unitIds.length == 1) {
				Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
				Battle.drawFigure(ActorUtil.getActor(formation.unitType).sprite.figureId, graphics, leftCard.first, leftCard.second);
				graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
				Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
				Battle.drawFigure(ActorUtil.getActor(formation.unitIds[0]).sprite.figureId, graphics, thirdCard.first, thirdCard.second);
				if(leftHint != null) {
					graphics.setColor(0xffcc00);
					Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
				}
			} else {
				Battle.cardFrame.draw(firstCard.first - 2, firstCard.second - 2, 48, 48, graphics);
				Battle.drawFigure(ActorUtil.getActor(formation.unitType).sprite.figureId, graphics, firstCard.first, firstCard.second);
				graphics.drawImage(Battle.arrowImage, arrowPos2.first, arrowPos2.second, 20);
				Battle.cardFrame.draw(fourthCard.first - 2, fourthCard.second - 2, 48, 48, graphics);
				Battle.drawFigure(ActorUtil.getActor(formation.unitIds[0]).sprite.figureId, graphics, fourthCard.first, fourthCard.second);
				Battle.cardFrame.draw(fifthCard.first - 2, fifthCard.second - 2, 48, 48, graphics);
				Battle.drawFigure(ActorUtil.getActor(formation.unitIds[1]).sprite.figureId, graphics, fifthCard.first, fifthCard.second);
				if(firstHint != null) {
					graphics.setColor(0xffcc00);
					Battle.font.draw(firstHint, firstHintPos.first, firstHintPos.second, graphics);
				}
			}
			break;

		case 58:
			AckPacket ack = (AckPacket)current;
			Battle.cardFrame.draw(secondCard.first - 2, secondCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(ack.state).sprite.figureId, graphics, secondCard.first, secondCard.second);
			if(secondHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(secondHint, secondHintPos.first, secondHintPos.second, graphics);
			}
			break;

		case 59:
			ItemSelectCommand itemSel = (ItemSelectCommand)current;
			Battle.cardFrame.draw(secondCard.first - 2, secondCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(itemSel.unitIndex).sprite.figureId, graphics, secondCard.first, secondCard.second);
			if(secondHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(secondHint, secondHintPos.first, secondHintPos.second, graphics);
			}
			break;

		case 60:
			Pattern pattern = (Pattern)current;
			Battle.cardFrame.draw(secondCard.first - 2, secondCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(pattern.type).sprite.figureId, graphics, secondCard.first, secondCard.second);
			if(secondHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(secondHint, secondHintPos.first, secondHintPos.second, graphics);
			}
			break;

		case 62:
			SelectPacket select = (SelectPacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(select.color).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			Battle.drawChain(Battle.catalog[select.value], graphics, topSlot.first, topSlot.second);
			break;

		case 63:
			StatusRequest tag = (StatusRequest)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(tag.sourceSlot).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			Battle.drawChain(Battle.catalog[tag.value], graphics, topSlot.first, topSlot.second);
			break;

		case 64:
			ShortOrder shortOrder = (ShortOrder)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(shortOrder.unitType).sprite.figureId, graphics, leftCard.first, leftCard.second);
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(shortOrder.targetId).sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			break;

		// Three-card layout with type, group and level as actor ids, firstHint under the left card
		// and arrowPos2 between.
		case 66:
			ByteRecord byteRec = (ByteRecord)current;
			Battle.cardFrame.draw(firstCard.first - 2, firstCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(byteRec.type).sprite.figureId, graphics, firstCard.first, firstCard.second);
			graphics.drawImage(Battle.arrowImage, arrowPos2.first, arrowPos2.second, 20);
			Battle.cardFrame.draw(fourthCard.first - 2, fourthCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(byteRec.group).sprite.figureId, graphics, fourthCard.first, fourthCard.second);
			Battle.cardFrame.draw(fifthCard.first - 2, fifthCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(byteRec.level).sprite.figureId, graphics, fifthCard.first, fifthCard.second);
			if(firstHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(firstHint, firstHintPos.first, firstHintPos.second, graphics);
			}
			break;

		case 67:
			StatusPacket status = (StatusPacket)current;
			Battle.cardFrame.draw(secondCard.first - 2, secondCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(status.statusType).sprite.figureId, graphics, secondCard.first, secondCard.second);
			if(secondHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(secondHint, secondHintPos.first, secondHintPos.second, graphics);
			}
			break;

		// Type 69 follows the type 11 layout with typeCode on the left and flags as the right-hand
		// actor id.
		case 69:
			if(preview != null && previewActive) {
				graphics.drawRGB(preview, 0, 20, previewPos.first, previewPos.second, 20, 20, true);
			}
			if(figure != null && previewVisible) {
				graphics.drawRGB(figure, 0, 30, figurePos.first, figurePos.second, 30, 30, true);
			}
			if(counters != null) {
				graphics.setColor(0xff0000);
				Battle.font.draw(counters, badgePos.first, badgePos.second, graphics);
			}
			ActionCommand2 actionCmd = (ActionCommand2)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(actionCmd.typeCode).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			graphics.drawImage(Battle.arrowImage, arrowPos.first, arrowPos.second, 20);
			Player action2_b = ActorUtil.getActor(actionCmd.flags);
			Battle.cardFrame.draw(thirdCard.first - 2, thirdCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(action2_b.sprite.figureId, graphics, thirdCard.first, thirdCard.second);
			drawTimedText(now, graphics);
			if(action2_b.busy)
				Battle.drawTimer(graphics, action2_b.timeLeft, action2_b.lastUpdateTime, rightBox.x, rightBox.y, rightBox.width, rightBox.height, true);
			break;

		// Types 70, 72 and 73 draw one card, leftHint, the chain indexed by a packet field and the
		// side hint.
		case 70:
			CommandPacket command = (CommandPacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(command.cityId).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			Battle.drawChain(Battle.catalog[command.subType], graphics, topSlot.first, topSlot.second);
			if(sideHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(sideHint, bottomSlot.first, bottomSlot.second, graphics);
			}
			break;

		case 71:
			PlayCardsMessage playCards = (PlayCardsMessage)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(playCards.type).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			// A chain is drawn only when there is exactly one card. Zero or several cards show
			// emptyImage instead.
			if(playCards.cardIds.length == 1)
				Battle.drawChain(Battle.catalog[playCards.cardIds[0]], graphics, topSlot.first, topSlot.second);
			else
				graphics.drawImage(Battle.emptyImage, topSlot.first, topSlot.second, 20);
			if(sideHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(sideHint, bottomSlot.first, bottomSlot.second, graphics);
			}
			break;

		case 72:
			RoomActionMessage roomAction = (RoomActionMessage)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(roomAction.ownerId).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			Battle.drawChain(Battle.catalog[roomAction.targetId], graphics, topSlot.first, topSlot.second);
			if(sideHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(sideHint, bottomSlot.first, bottomSlot.second, graphics);
			}
			break;

		case 73:
			MoveOrder moveOrder = (MoveOrder)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(moveOrder.unitType).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			Battle.drawChain(Battle.catalog[moveOrder.slot], graphics, topSlot.first, topSlot.second);
			if(sideHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(sideHint, bottomSlot.first, bottomSlot.second, graphics);
			}
			break;

		// The left card shows the seat, and leftHint is the text assembled from the queue in
		// setState.
		case 74:
			TypedIntArrayPacket unitList = (TypedIntArrayPacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(unitList.seat).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			// At most five chains are drawn, the last starting 48 px right of topSlot.
			// unitList.cards must hold at least min(count, 5) entries. A count of zero or less draws
			// no chain.
			int count = unitList.count <= 5 ? unitList.count : 5;
			if(count > 0) {
				for(int i = 0; i < count; i++) {
					Chain chain = Battle.catalog[unitList.cards[i]];
					Battle.drawChain(chain, graphics, topSlot.first + i * 12, topSlot.second);
				}

			}
			break;

		case 82:
			StepSequencePacket stepSeq = (StepSequencePacket)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(stepSeq.sourceId).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			Battle.drawChain(Battle.catalog[stepSeq.timeout], graphics, topSlot.first, topSlot.second);
			// This timer follows the seat whose turn it is, not the actor drawn for sourceId.
			if(Battle.localPlayer.activePlayer.busy)
				Battle.drawTimer(graphics, Battle.localPlayer.activePlayer.timeLeft, Battle.localPlayer.activePlayer.lastUpdateTime, leftBox.x, leftBox.y, leftBox.width, leftBox.height, true);
			break;

		// One chain per unit, 12 px apart and uncapped as in type 52. The commander's figure takes
		// the left card.
		case 120:
			SquadData squad = (SquadData)current;
			Battle.cardFrame.draw(leftCard.first - 2, leftCard.second - 2, 48, 48, graphics);
			Battle.drawFigure(ActorUtil.getActor(squad.commander).sprite.figureId, graphics, leftCard.first, leftCard.second);
			if(leftHint != null) {
				graphics.setColor(0xffcc00);
				Battle.font.draw(leftHint, leftHintPos.first, leftHintPos.second, graphics);
			}
			for(int i = 0; i < squad.units.length; i++) {
				Battle.drawChain(Battle.catalog[squad.units[i]], graphics, topSlot.first + i * 12, topSlot.second);
			}

			break;

		// Types without a case here, such as 31, draw nothing. They still pass the expiry check
		// above, so active stays true until their timeout ends.
		default:
			break;
		}
	}
}
