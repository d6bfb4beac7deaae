package unnamed;

public final class Player extends BaseEntity implements Task {
	public final StateMachine actionQueue;
	public long timeLeft;
	public static long globalTimerBase;
	public boolean busy;

	public final void processEvent(Button button) {
		// The whole handler holds this player's lock, so the state index, the counters and the
		// sends below all see one consistent player.
		synchronized (this) {
			Player self = this;

			// Only the OK button branches on the panel state. The confirm and cancel buttons at
			// the end do not look at the state at all.
			if (button == Battle.controller.panel.okButton) {
				switch (Battle.controller.panel.getStateIndex()) {
				case 0: {
					int[] targets;
					// A null or empty target list skips this block. Control then falls to the
					// generic message after it, because the break that ends this case sits inside
					// the if.
					if ((targets = Battle.controller.targets.getTargetIds()) != null && targets.length > 0) {
						int index = self.actionQueue.getCurrentState();
						Player[] players = Battle.players;
						LoginData data1 = Battle.controller.selection.getSelected();

						// size: 1 = send the order now, 2 = show the ids as an error, 3 = wait for a further choice
						Snapshot snapshot = new Snapshot();
						if (data1 != null) {
							switch (data1.code) {
							case 0: {
								// Building a selection order is allowed only while the action
								// queue is in state 4. Any other state ends in the error ids.
								switch (index) {
								case 4:
									// In game mode 2 the code is chosen at once and the order goes
									// straight out. Otherwise the code stays -1, and the collected
									// units are offered for a further choice.
									switch (Battle.gameMode.type) {
									case 2: {
										SelectionOrder order = new SelectionOrder(self.ordinal, ActorUtil.selectCode(self, players));
										order.targets = targets;
										snapshot.parent = order;
										snapshot.size = 1;
										break;
									}
									default: {
										SelectionOrder order = new SelectionOrder(self.ordinal, (byte) -1);
										order.targets = targets;
										snapshot.parent = order;
										snapshot.items = BlockUtil.collectUnits(self.ordinal, players);
										snapshot.size = 3;
										break;
									}
									}
									break;
								default:
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 78786, 87318, 29232, 60282, 69804, 85212, 66726, 34434
									};
									break;
								}
								break;
							}
							case 3: {
								// Each selected-item code below accepts only one target. Two or
								// more always produce the same error ids.
								if (targets.length >= 2) {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
									};
								} else {
									// Here targets has exactly one element, since it is non-empty
									// and shorter than two.
									Chain chain = Battle.chains[targets[0]];
									if (chain.state == 0 || chain.state == 2) {
										ActorUtil.planAction(snapshot, targets, self, players, index);
										// This check is needed before the cast below. Only a
										// snapshot the planner did not turn into an error is known
										// to hold a Packet parent.
										if (snapshot.size != 2) {
											// The same plan is tuned per item code. Item code 3
											// stamps 1 into the UnitAction arg or the
											// GroupCommand2 timeout, and item code 6 (mode 1)
											// stamps 3.
											switch (((Packet) snapshot.parent).opcode) {
											case 5: {
												((UnitAction) snapshot.parent).arg = 1;
												break;
											}
											case 26: {
												((GroupCommand2) snapshot.parent).timeout = 1;
												break;
											}
											default:
												break;
											}
										}
									} else {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											77346, 69444, 46170, 60282, 83070, 43650, 67860, 61578, 29412, 51480, 83826, 34128, 67968, 69804, 85212
										};
									}
								}
								break;
							}
							case 6: {
								if (targets.length >= 2) {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
									};
								} else {
									Chain chain = Battle.chains[targets[0]];
									switch (chain.kind) {
									case 0: {
										// This cast relies on chain kind 0 always being a
										// SkillEffect.
										SkillEffect effect = (SkillEffect) chain;
										switch (effect.mode) {
										case 0:
											ActorUtil.planSimpleAction(snapshot, targets[0], self, index, (byte) 1);
											break;
										case 1: {
											ActorUtil.planAction(snapshot, targets, self, players, index);
											if (snapshot.size != 2) {
												switch (((Packet) snapshot.parent).opcode) {
												case 5: {
													((UnitAction) snapshot.parent).arg = 3;
													break;
												}
												case 26: {
													((GroupCommand2) snapshot.parent).timeout = 3;
													break;
												}
												default:
													break;
												}
											}
											break;
										}
										default: {
											snapshot.size = 2;
											snapshot.ids = new int[] {
												69804, 85212, 55746, 33966, 46170, 60282, 69660, 29232, 60282, 31986, 63810, 72702, 61578, 3510,
												60822, 51480, 83826, 66060, 35334, 55746, 33966, 46170, 60282, 34470, 81216, 90522, 3528
											};
											break;
										}
										}
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											69804, 85212, 55746, 33966, 46170, 60282, 69660, 29232, 60282, 31986, 63810, 72702, 61578, 3510,
											60822, 51480, 83826, 66060, 35334, 55746, 33966, 46170, 60282, 34470, 81216, 90522, 3528
										};
										break;
									}
									}
								}
								break;
							}
							case 13: {
								if (targets.length >= 2) {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
									};
								} else {
									Chain chain = Battle.chains[targets[0]];
									if (chain.state == 1 || chain.state == 3) {
										ActorUtil.planTargetAction(snapshot, targets[0], self, players, index, (byte) 1);
									} else {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											69804, 85212, 63846, 78066, 46170, 60282, 69660, 90144, 60282, 43326, 67860, 61578, 34128, 42264,
											43200, 30186, 64944, 69804, 85212
										};
									}
								}
								break;
							}
							case 18: {
								if (targets.length >= 2) {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
									};
								} else {
									Chain chain = Battle.chains[targets[0]];
									if (chain.state == 0) {
										ActorUtil.planDirectionAction(snapshot, targets[0], self, players, index, (byte) 1);
									} else {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											69804, 85212, 42210, 67860, 46170, 60282, 69660, 90144, 60282, 37728, 52056, 44118, 67860, 34128,
											53406, 29232, 71550, 70812, 69804, 85212
										};
									}
								}
								break;
							}
							case 33: {
								if (targets.length >= 2) {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
									};
								} else {
									Chain chain = Battle.chains[targets[0]];
									if (chain.state == 1 || chain.state == 3) {
										ActorUtil.planSimpleAction(snapshot, targets[0], self, index, (byte) 2);
									} else {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											81216, 90522, 65484, 42210, 46170, 60282, 69660, 90144, 60282, 43326, 67860, 61578, 34128, 68256
										};
									}
								}
								break;
							}
							case 36: {
								if (targets.length >= 2) {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
									};
								} else {
									switch (index) {
									case 4: {
										// A stack count of at least 1 blocks this order.
										if (self.stack.count >= 1) {
											snapshot.size = 2;
											snapshot.ids = new int[] {
												58068, 44982, 43128, 90144, 60282, 69804, 85212, 83376, 32958, 65430, 60102, 46170, 60282
											};
										} else {
											snapshot.items = BlockUtil.findReadyUnits(players);
											// A null list means no unit is ready, so the order is
											// refused rather than waiting on an empty choice.
											if (snapshot.items != null) {
												snapshot.size = 3;
												snapshot.parent = new FleetOrderShort(self.ordinal, (byte) -1, targets[0]);
											} else {
												snapshot.size = 2;
												snapshot.ids = new int[] {
													57996, 85446, 51480, 83826, 36450, 63810, 69804, 85212, 65430, 60102, 34470, 75690, 46566
												};
											}
										}
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 69804, 85212, 65430, 60102, 46170, 60282
										};
										break;
									}
									}
								}
								break;
							}
							default:
								break;
							}
						} else if (targets.length >= 2) {
							// With no item selected, a multi-target plan is accepted only for
							// exactly two targets, and only when the player's marker exists with
							// type 5.
							if ((self.marker == null) || (self.marker.type != 5) || targets.length != 2) {
								snapshot.size = 2;
								snapshot.ids = new int[] {
									60822, 29232, 60282, 74646, 69660, 31986, 36666, 88632, 61578
								};
							} else {
								ActorUtil.planAction(snapshot, targets, self, players, index);
								if (snapshot.size != 2) {
									// A plan that becomes a UnitAction is forced into mode 6 for
									// this two-target case. Other opcodes pass through unchanged.
									if (((Packet) snapshot.parent).opcode == 5) ((UnitAction) snapshot.parent).mode = 6;
								}
							}
						} else {
							Chain chain = Battle.chains[targets[0]];
							switch (chain.kind) {
							case 0: {
								SkillEffect effect = (SkillEffect) Battle.chains[targets[0]];
								switch (effect.mode) {
								case 0:
									ActorUtil.planAction(snapshot, new int[] {
										targets[0]
									}, self, players, index);
									break;
								case 1: {
									ActorUtil.planSimpleAction(snapshot, targets[0], self, index, (byte) 0);
									break;
								}
								case 2: {
									switch (index) {
									case 4: {
										// Once sentCount reaches sizeHint, no more items may be
										// used in state 4.
										if (self.sentCount >= self.sizeHint) {
											snapshot.size = 2;
											snapshot.ids = new int[] {
												60822, 57996, 85446, 68688, 81378, 29232, 60282, 31986, 73638
											};
										} else {
											snapshot.size = 1;
											snapshot.parent = new ItemUsePacket(self.ordinal, self.ordinal, targets[0]);
										}
										break;
									}
									case 12: {
										// In state 12 the current queue data must be an
										// ActionCommand2. Its type code replaces the player's own
										// ordinal as the second packet field.
										ActionCommand2 cmd = (ActionCommand2) self.actionQueue.getCurrentData();
										snapshot.size = 1;
										snapshot.parent = new ItemUsePacket(self.ordinal, cmd.typeCode, targets[0]);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 73638
										};
										break;
									}
									}
									break;
								}
								default:
									break;
								}
								break;
							}
							case 1: {
								switch (index) {
								case 4: {
									snapshot.size = 1;
									snapshot.parent = new SlotPacket(self.ordinal, targets[0]);
									break;
								}
								default: {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 78786, 87318, 29232, 60282, 91638, 27486, 77346, 64152
									};
									break;
								}
								}
								break;
							}
							case 2: {
								switch (index) {
								case 4: {
									snapshot.size = 1;
									snapshot.parent = new ValuePacket(self.ordinal, targets[0]);
									break;
								}
								default: {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 78786, 87318, 29232, 60282, 91638, 27486, 37782, 50184
									};
									break;
								}
								}
								break;
							}
							case 3: {
								switch (index) {
								case 4: {
									snapshot.size = 1;
									snapshot.parent = new CardMessage(self.ordinal, targets[0]);
									break;
								}
								default: {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 78786, 87318, 29232, 60282, 91638, 27486, 37782, 86184, 57204
									};
									break;
								}
								}
								break;
							}
							case 4: {
								switch (index) {
								case 4: {
									snapshot.size = 1;
									snapshot.parent = new KeyValuePacket(self.ordinal, targets[0]);
									break;
								}
								default: {
									snapshot.size = 2;
									snapshot.ids = new int[] {
										60822, 78786, 87318, 29232, 60282, 91638, 27486, 40680, 45540, 57204
									};
									break;
								}
								}
								break;
							}
							case 5: {
								// This cast relies on chain kind 5 always being an ArrayEntry.
								ArrayEntry entry = (ArrayEntry) Battle.chains[targets[0]];
								switch (entry.type) {
								case 0: {
									switch (index) {
									case 4: {
										snapshot.items = ActorUtil.findIds(self, players);
										if (snapshot.items == null) {
											snapshot.size = 2;
											snapshot.ids = new int[] {
												57996, 85446, 51480, 83826, 50598, 35928, 34470, 59760, 28386
											};
										} else {
											// The flag is 1 when the cursor kind is 19 and the
											// stack is dirty, and 2 for cursor kind 23. Every
											// other case leaves it at 0.
											byte foo = 0;
											switch (self.cursor.kind) {
											case 19: {
												if (self.stack.dirty) foo = 1;
												break;
											}
											case 23: {
												foo = 2;
												break;
											}
											default:
												break;
											}
											switch (Battle.gameMode.type) {
											case 2: {
												snapshot.size = 1;
												byte v2 = ActorUtil.selectCode(self, players);
												// In mode 2 the same selected code fills both code
												// fields of the Charge.
												snapshot.parent = new Charge(self.ordinal, v2, v2, targets[0], foo);
												break;
											}
											default: {
												snapshot.size = 3;
												snapshot.parent = new Charge(self.ordinal, (byte) -1, (byte) -1, targets[0], foo);
												break;
											}
											}
										}
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 50598, 35928
										};
										break;
									}
									}
									break;
								}
								case 1: {
									ActorUtil.planTargetAction(snapshot, targets[0], self, players, index, (byte) 0);
									break;
								}
								case 2: {
									switch (index) {
									case 4: {
										snapshot.items = ActorUtil.findTargets(self, players);
										if (snapshot.items == null) {
											snapshot.size = 2;
											snapshot.ids = new int[] {
												57996, 85446, 51480, 83826, 71388, 70326, 64332, 82674, 34470, 59760, 28386
											};
										} else {
											switch (Battle.gameMode.type) {
											case 2: {
												snapshot.size = 1;
												snapshot.parent = new ArrayInstruction(self.ordinal, ActorUtil.selectCode(self, players), targets[0], -1, (byte) 0);
												break;
											}
											default: {
												snapshot.size = 3;
												snapshot.parent = new ArrayInstruction(self.ordinal, (byte) -1, targets[0], -1, (byte) 0);
												break;
											}
											}
										}
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 71388, 70326, 64332, 82674
										};
										break;
									}
									}
									break;
								}
								case 3: {
									switch (index) {
									case 4: {
										// The first route byte is also passed as a separate field,
										// and the length is narrowed to a byte. A route longer
										// than 127 would wrap negative.
										byte[] route = BlockUtil.planRoute(self.ordinal, players);
										snapshot.size = 1;
										snapshot.parent = new TroopMoveCommand(self.ordinal, route[0], targets[0], (byte) 1, (byte) route.length, route);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 75906, 47340, 63936, 37242
										};
										break;
									}
									}
									break;
								}
								case 4: {
									switch (index) {
									case 4: {
										byte[] route = BlockUtil.planRoute(self.ordinal, players);
										snapshot.size = 1;
										snapshot.parent = new Route(self.ordinal, route[0], targets[0], (byte) 1, (byte) route.length, route);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 60048, 57420, 67320, 65250
										};
										break;
									}
									}
									break;
								}
								case 5: {
									switch (index) {
									case 4: {
										snapshot.size = 1;
										snapshot.parent = new HoldPacket(self.ordinal, targets[0]);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 77238, 90522, 69282, 85446
										};
										break;
									}
									}
									break;
								}
								case 6: {
									switch (index) {
									case 4: {
										snapshot.size = 1;
										byte[] reinforcements = ActorUtil.buildPayload(self.ordinal, players);
										snapshot.parent = new ReleaseCommand(self.ordinal, targets[0], reinforcements);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 73638, 86562, 48528, 84132
										};
										break;
									}
									}
									break;
								}
								case 7: {
									switch (index) {
									case 4: {
										snapshot.size = 1;
										byte[] reinforcements = BlockUtil.buildSteps(self.ordinal, players);
										snapshot.parent = new DeployPacket(self.ordinal, self.ordinal, (byte) 1, (byte) reinforcements.length, targets[0], null, reinforcements);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 77364, 41310, 38376, 34524
										};
										break;
									}
									}
									break;
								}
								case 8: {
									switch (index) {
									case 4: {
										snapshot.items = BlockUtil.filterWithHandler(self, players);
										if (snapshot.items == null) {
											snapshot.size = 2;
											snapshot.ids = new int[] {
												57996, 85446, 75690, 46566, 85446, 34218
											};
										} else {
											snapshot.size = 3;
											snapshot.parent = new Effect(self.ordinal, targets[0]);
										}
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 48654, 34218, 67968, 66744
										};
										break;
									}
									}
									break;
								}
								case 9: {
									switch (index) {
									// Only this kind answers to state 136, not state 4. This
									// matches the state-136 cancel branch further down, which also
									// disables the panel.
									case 136: {
										snapshot.size = 1;
										snapshot.parent = new UnitPacket(self.ordinal, targets[0], (byte) 0);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 77238, 79938, 51480, 45540
										};
										break;
									}
									}
									break;
								}
								case 10: {
									ActorUtil.planDirectionAction(snapshot, targets[0], self, players, index, (byte) 0);
									break;
								}
								case 11: {
									switch (index) {
									case 4: {
										snapshot.size = 1;
										snapshot.parent = new Rally(self.ordinal, targets[0]);
										break;
									}
									default: {
										snapshot.size = 2;
										snapshot.ids = new int[] {
											60822, 78786, 87318, 29232, 60282, 31986, 68256, 35100
										};
										break;
									}
									}
									break;
								}
								default:
									break;
								}
								break;
							}
							default:
								break;
							}
						}
						// Size 1 sends now, size 2 shows the error ids, and size 3 lists the
						// choices and parks the order in the action queue.
						switch (snapshot.size) {
						case 1: {
							// The item selection is cleared only on an actual send. An error or a
							// pending choice keeps it.
							Battle.controller.selection.clear();
							// Each opcode maps to its own send id. The casts rely on the planners
							// pairing every opcode with that packet class.
							switch (((Packet) snapshot.parent).opcode) {
							case 1: {
								KeyValuePacket data7 = (KeyValuePacket) snapshot.parent;
								self.sendData(18, data7);
								break;
							}
							case 2: {
								CardMessage data6 = (CardMessage) snapshot.parent;
								self.sendData(19, data6);
								break;
							}
							case 3: {
								ValuePacket data9 = (ValuePacket) snapshot.parent;
								self.sendData(20, data9);
								break;
							}
							case 4: {
								SlotPacket data17 = (SlotPacket) snapshot.parent;
								self.sendData(21, data17);
								break;
							}
							case 5: {
								self.dispatchOrder((UnitAction) snapshot.parent);
								break;
							}
							case 6: {
								PathPacket data13 = (PathPacket) snapshot.parent;
								self.sendData(35, data13);
								break;
							}
							case 7: {
								ItemUsePacket data12 = (ItemUsePacket) snapshot.parent;
								self.sendData(36, data12);
								break;
							}
							case 8: {
								self.sendMoveOrder((Charge) snapshot.parent);
								break;
							}
							case 9: {
								self.dispatchFollow((AttackPacket) snapshot.parent);
								break;
							}
							case 10: {
								self.dispatchTarget((ArrayInstruction) snapshot.parent);
								break;
							}
							case 11: {
								TroopMoveCommand data8 = (TroopMoveCommand) snapshot.parent;
								self.sendData(59, data8);
								break;
							}
							case 12: {
								Route data10 = (Route) snapshot.parent;
								self.sendData(54, data10);
								break;
							}
							case 13: {
								HoldPacket data14 = (HoldPacket) snapshot.parent;
								self.sendData(67, data14);
								break;
							}
							case 14: {
								ReleaseCommand data11 = (ReleaseCommand) snapshot.parent;
								self.sendData(73, data11);
								break;
							}
							case 15: {
								DeployPacket data15 = (DeployPacket) snapshot.parent;
								self.sendData(74, data15);
								break;
							}
							case 17: {
								UnitPacket data = (UnitPacket) snapshot.parent;
								// The panel is disabled before the send so it cannot be pressed
								// again while this order is pending.
								Battle.controller.panel.setEnabled(false);
								self.sendData(63, data);
								break;
							}
							case 18: {
								self.sendSupportOrder((SupportOrder) snapshot.parent);
								break;
							}
							case 19: {
								Rally data16 = (Rally) snapshot.parent;
								self.sendData(23, data16);
								break;
							}
							case 26: {
								self.sendBuildOrder((GroupCommand2) snapshot.parent);
								break;
							}
							case 29: {
								self.sendSelectionOrder((SelectionOrder) snapshot.parent);
								break;
							}
							default:
								break;
							}
							break;
						}
						case 2: {
							Battle.controller.showMessage(snapshot.ids, false);
							break;
						}
						case 3: {
							Battle.controller.messageLog.clear();
							// Every size-3 branch sets items. The list is rebuilt from scratch so
							// that only the current choices show.
							for (int i = 0; i < snapshot.items.length; ++i) Battle.controller.messageLog.append(snapshot.items[i]);
							switch (((Packet) snapshot.parent).opcode) {
							case 5: {
								// The pushed state number tells the later choice handler which
								// kind of order is waiting. Each opcode keeps its own state.
								self.actionQueue.pushStateWithData(13, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 67968, 34470, 59760, 28386
								}, 1);
								break;
							}
							case 8: {
								self.actionQueue.pushStateWithData(44, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 50598, 35928, 34470, 59760, 28386
								}, 1);
								break;
							}
							case 9: {
								self.actionQueue.pushStateWithData(19, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 42264, 43200, 30186, 64944, 34470, 59760, 28386
								}, 1);
								break;
							}
							case 10: {
								self.actionQueue.pushStateWithData(24, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 71388, 70326, 64332, 82674, 34470, 59760, 28386
								}, 1);
								break;
							}
							case 16: {
								// For opcode 16, the candidate list is also kept on the stack, so
								// the later choice can read it back.
								self.stack.values = snapshot.items;
								self.actionQueue.pushStateWithData(49, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 83070, 48654, 34218, 34470, 66744
								}, 1);
								break;
							}
							case 18: {
								self.actionQueue.pushStateWithData(39, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 53406, 29232, 71550, 70812, 34470, 59760, 28386
								}, 1);
								break;
							}
							case 26: {
								self.actionQueue.pushStateWithData(65, snapshot.parent);

								// This caps the displayed count at 3. For example, 5 items give 3
								// and 2 items give 2.
								int count = 3 > snapshot.items.length ? snapshot.items.length : 3;

								// The shared static buffer is emptied first, so no text from an
								// earlier message gets flattened into this one.
								BattleQueue.buffer.removeAllElements();
								BattleQueue.buffer.addElement(new int[] {
									522, 37728, 74106, 44208, 123678, 540, 92754, 36666, 51480, 83826, 40680, 45540
								});

								BattleQueue.buffer.addElement(BattleQueue.encodeCount((long) count));
								BattleQueue.buffer.addElement(new int[] {
									40446, 66744
								});

								Battle.controller.messageLog.append(BattleQueue.flatten(BattleQueue.buffer), count);
								break;
							}
							case 29: {
								self.actionQueue.pushStateWithData(70, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 83070, 40482, 61578, 34470, 75690, 46566
								}, 1);
								break;
							}
							case 64: {
								self.actionQueue.pushStateWithData(126, snapshot.parent);
								Battle.controller.messageLog.append(new int[] {
									65628, 81216, 87732, 83070, 44946, 39258, 73980, 54234, 34470, 75690, 46566
								}, 1);
								break;
							}
							default:
								break;
							}
							break;
						}
						default:
							break;
						}
						break;
					}
					Battle.controller.showMessage(new int[] {
						65628, 81216, 87732, 61578
					}, false);
					break;
				}
				case 1: {
					if (self.actionQueue.getCurrentState() == 4) {
						// The number of ids to submit must match the open slots. For example, 5
						// slots with 2 already sent need exactly 3 ids.
						int maxCount = self.slots.count - self.sentCount;
						int[] targets = Battle.controller.targets.getTargetIds();
						// In state 4, a wrong or missing selection still sends an empty list under
						// id 14 instead of showing an error.
						if ((targets != null) && (targets.length == maxCount)) {
							IdListPacket packet = new IdListPacket(self.ordinal, 0);
							packet.count = targets.length;
							packet.ids = targets;
							self.sendData(14, packet);
						} else {
							IdListPacket packet = new IdListPacket(self.ordinal, 0);
							self.sendData(14, packet);
						}
					} else {
						int maxCount = self.slots.count - self.sentCount;
						int[] targets = Battle.controller.targets.getTargetIds();

						if (targets == null) {
							Battle.controller.showMessage(new int[] {
								65628, 81216, 87732, 83070, 64206, 34470, 61578
							}, false);
						} else if (targets.length != maxCount) {
							Battle.controller.showMessage(new int[] {
								69408, 85734, 34470, 61578, 71028, 28062, 80856, 43092, 60822, 34470, 81378, 71028, 83376, 82800
							}, false);
						} else {
							// Outside state 4, the pending IdListPacket already held by the queue
							// is filled in and sent under id 15, not a new one.
							IdListPacket data1 = (IdListPacket) self.actionQueue.getCurrentData();
							data1.count = targets.length;
							data1.ids = targets;
							self.sendData(15, data1);
						}
					}
					break;
				}
				case 2: {
					Snapshot snapshot = new Snapshot();
					switch (self.cursor.kind) {
					case 9:
						// For cursor kind 9, with nothing remaining and nothing held, the turn
						// ends without the open-slot check.
						if (self.stack.remaining <= 0 && !self.stack.held) {
							snapshot.size = 1;
							break;
						}
						// The turn cannot end while slots are still unfilled.
						if (self.sentCount < self.slots.count) {
							snapshot.size = 2;
							snapshot.ids = new int[] {
								69408, 85734, 34470, 61578, 71028, 29232, 60282, 36666, 85626, 60822, 34470, 81378, 71028
							};
							break;
						}
						snapshot.size = 1;
						break;
					default:
						if (self.sentCount < self.slots.count) {
							snapshot.size = 2;
							snapshot.ids = new int[] {
								69408, 85734, 34470, 61578, 71028, 29232, 60282, 36666, 85626, 60822, 34470, 81378, 71028
							};
							break;
						}
						snapshot.size = 1;
						break;
					}
					if (snapshot.size == 1) {
						self.submitTurn(false);
						break;
					}
					// The refusal is shown only when this player is the local one. Submitting the
					// turn is not limited this way.
					if (Battle.player.ordinal == self.ordinal) {
						Battle.controller.showMessage(snapshot.ids, false);
					}
					break;
				}
				case 3: {
					// Cancelling sends a state-specific id. States not listed here ignore the
					// button.
					int index = self.actionQueue.getCurrentState();
					switch (index) {
					case 0xC: {
						self.sendByte(52, self.ordinal);
						break;
					}
					case 0x11: {
						Battle.controller.panel.setEnabled(false);
						self.sendByte(37, self.ordinal);
						break;
					}
					case 0x1E: {
						self.sendByte(60, self.ordinal);
						break;
					}
					case 0x21: {
						self.sendByte(55, self.ordinal);
						break;
					}
					case 0x2E: {
						self.sendByte(81, self.ordinal);
						break;
					}
					case 0x34: {
						// This state sends id 79 with no payload, unlike the others, which send
						// the player ordinal.
						self.sendData(79, null);
						break;
					}
					case 0x49: {
						self.sendByte(85, self.ordinal);
						break;
					}
					case 0x67: {
						self.sendByte(83, self.ordinal);
						break;
					}
					case 0x88: {
						Battle.controller.panel.setEnabled(false);
						self.sendByte(64, self.ordinal);
						break;
					}
					default:
						break;
					}
					break;
				}
				default:
					break;
				}
			} else if (button == Battle.controller.buttons.confirm) {
				confirmTurn();
			} else if (button == Battle.controller.buttons.cancel) {
				cancelTurn();
			}
		}
	}
}
