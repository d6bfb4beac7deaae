/*
 * Shows a row of skill buttons for the active battle player and turns a chosen skill into either a
 * queued action or a refusal message. Skills are added as SessionFlags entries and drawn side by
 * side 52 pixels apart, and the same spacing is used when a pointer press is matched to a button.
 * The current choice is held in selectedIndex and selected and is mirrored in each entry's locked
 * flag. Entries whose enabled flag is set only toggle their visible flag; confirming any other
 * entry that is not cached calls useSkill. useSkill reads the skill's action and the kind at the
 * head of the active player's action queue, then either stores targets on the player, pushes a
 * follow-up kind and queues values on Battle.queue.pendingQueue, or sends a refusal through
 * battleScreen. Key input does nothing until activate has run, and the tooltip follows the
 * selection while the skill hint setting is on.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SkillBar extends Panel {
   /**
    * SessionFlags entries in display order; entry i is drawn at x + 52 * i, and handlePointer
    * tests the same spot for it.
    */
   private final BlockList entries;
   /**
    * -1 after reset or before the first pick; otherwise an index into entries that matches
    * selected.
    */
   private int selectedIndex;
   /**
    * The highlighted entry; its locked flag is set while the bar is activated and cleared by
    * deactivate.
    */
   private SessionFlags selected;
   /**
    * Where paint draws the player-kind icon, 120 pixels right of the bar origin; set from x, so it
    * must be built after x.
    */
   private final IntPair cancelPos;
   /**
    * Where paint draws the player marker, 166 pixels right of the bar origin.
    */
   private final IntPair helpPos;
   /**
    * Lists the selected skill's requirements; it is painted only while activated, with a
    * selection, and with hints on.
    */
   private final ItemList tooltip;
   /**
    * Package-visible so other classes can set it; while it is set, paint draws icon -1 in the
    * cancel slot unless the player kind is 0.
    */
   boolean cancelFocused;
   /**
    * Gates handleKey and tooltip painting; set by activate and cleared by deactivate.
    */
   private boolean activated;

   public SkillBar(int x, int y) {
      // The panel is 154 by 14 pixels, one button height tall.
      super(154, 14);
      // Places the bar 56 pixels inside the left edge of the centred board; subtraction binds
      // tighter than the shift. With screen 240 and panel 176 the result is 32 + 56 = 88.
      this.x = (GameCanvas.screenWidth - Battle.panelWidth >> 1) + 56;
      // (screenHeight + panelHeight) >> 1 is the bottom edge of the centred board; the bar sits 92
      // pixels above it, less the menu bar. With screen 320 and panel 208 that is 264 - 92 -
      // menuBarHeight.
      this.y = (GameCanvas.screenHeight + Battle.panelHeight >> 1) - 92 - MenuBar.menuBarHeight;
      this.visible = true;
      this.cancelPos = new IntPair(this.x + 120, this.y);
      this.helpPos = new IntPair(this.x + 166, this.y);
      this.entries = new BlockList();
      new BlockList();
      // No items yet and a width of panelWidth - 4; updateTooltip fills it in.
      this.tooltip = new ItemList(null, Battle.font, -1, Battle.panelWidth - 4);
      this.tooltip.visible = true;
   }

   /**
    * Empties the bar and drops the selection but leaves activated alone, so activate does nothing
    * until deactivate has been called.
    */
   public final void reset() {
      this.entries.clear();
      this.selectedIndex = -1;
      this.selected = null;
      this.cancelFocused = false;
   }

   /**
    * Has no effect while already activated. It highlights the remembered selection again, or else
    * picks the first entry. With no entries, activated is still set but nothing is selected, so
    * the keys have no effect.
    */
   public final void activate() {
      if(!this.activated) {
         this.activated = true;
         if(this.selected != null && this.selectedIndex >= 0) {
            // A remembered selection keeps its old tooltip; refresh rebuilds it.
            this.selected.locked = true;
         } else {
            SessionFlags entry = null;
            if(this.entries.size > 0) {
               entry = (SessionFlags)this.entries.get(0);
               entry.locked = true;
               this.selected = entry;
               this.selectedIndex = 0;
               // The tooltip is rebuilt only when the first entry is newly picked here.
               this.updateTooltip(this.selected.source.requirements);
            }
         }
      }

   }

   /**
    * Clears only the highlight; selectedIndex and selected are kept so the next activate can
    * restore them.
    */
   public final void deactivate() {
      this.activated = false;
      if(this.selected != null) {
         this.selected.locked = false;
      }

   }

   /**
    * Copies visible into the inherited active field and returns it, so the answer depends on
    * visibility, not on activated.
    */
   public final boolean isActive() {
      return this.active = this.visible;
   }

   /**
    * Clears the toggled visible flag on every entry; locked flags and the selection are left as
    * they are.
    */
   public final void clearSelections() {
      SessionFlags entry = null;

      for(int i = 0; i < this.entries.size; ++i) {
         entry = (SessionFlags)this.entries.get(i);
         entry.visible = false;
      }

   }

   /**
    * Appends to the end, so the button's slot follows call order; the same skill added twice gets
    * two buttons.
    */
   public final void addSkill(Skill skill) {
      SessionFlags entry = new SessionFlags(skill);
      this.entries.add(entry);
   }

   /** addSkill under the name the seats call it by. */
   final void add(Skill skill) {
      this.addSkill(skill);
   }

   /**
    * Rebuilds the tooltip from the selected skill's requirements, for example after the selection
    * was restored by activate; without a selection it does nothing.
    */
   protected final void refresh() {
      if(this.selected != null && this.selectedIndex >= 0) {
         this.updateTooltip(this.selected.source.requirements);
      }

   }

   /**
    * The tooltip is only rebuilt when Battle.settings.skillHint is set. It is centred horizontally, and
    * goes below the bar unless it is taller than the busy list panel, in which case it is anchored
    * to the board bottom.
    */
   private void updateTooltip(int[] ids) {
      if(Battle.settings.skillHint) {
         this.tooltip.setItems(ids);
         // Centres the tooltip on the screen: with screen 240 and width 172 it gets x = 34.
         this.tooltip.x = GameCanvas.screenWidth - this.tooltip.width >> 1;
         // The battle screen's item panel must exist whenever a
         // tooltip is shown.
         if(this.tooltip.height > Battle.battleScreen.itemPanel.height) {
            // The bottom of the board is originY + panelHeight; the tooltip ends menuBarHeight
            // above it.
            this.tooltip.y = Battle.originY + Battle.panelHeight - this.tooltip.height - MenuBar.menuBarHeight;
         } else {
            this.tooltip.y = this.y + this.height;
         }

      }
   }

   /**
    * Returns the skill of the first entry, in bar order, whose visible flag is set and that is not
    * cached, or null if there is none. visible is set only by the enabled toggle in handleKey and
    * handlePointer and cleared by clearSelections.
    */
   public final Skill getPickedSkill() {
      Skill picked = null;
      SessionFlags entry = null;

      for(int i = 0; i < this.entries.size; ++i) {
         entry = (SessionFlags)this.entries.get(i);
         if(!entry.cached && entry.visible) {
            picked = entry.source;
            break;
         }
      }

      return picked;
   }

   /**
    * Loads the skill sprite sheet of 50 by 14 frames on first use and shares it through
    * Battle.skillSprite. It then paints one frame and writes the skill label over it.
    */
   private static void drawSkillIcon(int frame, int label, int px, int py, Graphics g) {
      if(Battle.skillSprite == null) {
         try {
            Battle.skillSprite = new Sprite(Image.createImage("/skill.png"), 50, 14);
         } catch (IOException e) {
            e.printStackTrace();
         }

         Battle.skillSprite.setRefPixelPosition(0, 0);
      }

      Battle.skillSprite.setPosition(px, py);
      Battle.skillSprite.setFrame(frame);
      Battle.skillSprite.paint(g);
      // Frame 3 gets black text (0xFF000000, which setColor reads as RGB 0) and all other frames
      // get white (-1 is 0xFFFFFFFF).
      if(frame == 3) {
         g.setColor(-16777216);
      } else {
         g.setColor(-1);
      }

      // label is the skill's action value passed from paint and indexes Skill.labels; the text
      // starts 13 pixels in and 1 pixel down.
      Battle.font.drawText(Skill.labels[label], px + 13, py + 1, g);
   }

   /**
    * Chooses each button's frame: a cached entry uses 2 if locked, else 1; an entry that is not
    * cached uses 3 if visible, else 2 if locked, else 0. For example, a selected, uncached entry
    * shows 2, and after its visible flag is toggled on it shows 3 even though it is still locked.
    */
   protected final void paint(Graphics g) {
      SessionFlags entry = null;
      int offset = 0;

      int i;
      for(i = 0; i < this.entries.size; ++i) {
         entry = (SessionFlags)this.entries.get(i);
         if(entry.cached) {
            if(entry.locked) {
               drawSkillIcon(2, entry.source.action, this.x + offset, this.y, g);
            } else {
               drawSkillIcon(1, entry.source.action, this.x + offset, this.y, g);
            }
         } else if(entry.visible) {
            drawSkillIcon(3, entry.source.action, this.x + offset, this.y, g);
         } else if(entry.locked) {
            drawSkillIcon(2, entry.source.action, this.x + offset, this.y, g);
         } else {
            drawSkillIcon(0, entry.source.action, this.x + offset, this.y, g);
         }

         // 50-pixel frames plus a 2-pixel gap; handlePointer must use the same step.
         offset += 52;
      }

      // With cancelFocused set and kind not 0 the slot shows icon -1. Otherwise the kind icon is
      // drawn only when kind is 0 or more, so a negative kind with cancelFocused off leaves the
      // slot empty.
      if(this.cancelFocused && Battle.activePlayer.kind != 0) {
         Battle.drawIcon(-1, g, this.cancelPos.first, this.cancelPos.second);
      } else if(Battle.activePlayer.kind >= 0) {
         Battle.drawIcon(Battle.activePlayer.kind, g, this.cancelPos.first, this.cancelPos.second);
      }

      // The marker index is the player id plus one, so player 0 uses marker 1.
      Battle.drawMarker(Battle.activePlayer.id + 1, g, this.helpPos.first, this.helpPos.second);
      if(this.activated && this.selected != null && Battle.settings.skillHint) {
         // Builds a backdrop as tall as the tooltip by copying a 1-pixel strip from the top row of
         // Battle.tiles once per row. Anchor 20 is Graphics.TOP | Graphics.LEFT.
         for(i = 0; i < this.tooltip.height; ++i) {
            g.drawRegion(Battle.tiles, 0, 0, this.tooltip.width, 1, 0, this.tooltip.x, this.tooltip.y + i, 20);
         }

         this.tooltip.paint(g);
      }

   }

   // Checks whether the active player may use the skill now; either queues the action or shows the refusal message.
   private static void useSkill(Skill skill) {
		// Refreshes the battle first when it is paused, then carries on in either case.
		if(Battle.paused) {
         Battle.refresh();
      }

      // A trustee player gets the same fixed message for every skill, and no queue is changed.
      if(Battle.activePlayer.trustee) {
         Battle.battleScreen.enqueueAction(new int[]{65628, 78534, 65988, 79452, 522, 75294, 41670, 540}, false);
      } else {
         Player player;
         Player actor;
         // Dispatches on skill.action. Actions without their own case, listed or not, do nothing.
         // Each handled case fills a Snapshot whose size picks the outcome: 1 accepts, storing
         // data on the player, pushing a follow-up kind and queueing result.values on
         // pendingQueue; 2 refuses by passing result.ids to battleScreen.
         switch(skill.action) {
         case 1: {
        	    actor = Battle.activePlayer;
             final Player[] players = Battle.players;
             player = Battle.activePlayer;
             final Snapshot result = new Snapshot();
             int kind;

             // Action 1 accepts a head of kind 33 or 52 when BlockUtil.findTargets finds targets.
             // For kind 46 it uses ActorUtil.findTargetsFor, but only when the Charge's activeSide
             // is this player. Any other head kind, or null targets, leads to a refusal; the
             // message differs between the two.
             switch(kind = player.actionQueue.peekKind()) {
             case 33:
            	      result.items = BlockUtil.findTargets(player, players);
                  if(result.items != null) {
                     result.size = 1;
                     result.values = new int[] {70056, 38664, 69804, 85212, 45738, 47556, 66600, 63810, 72684, 70812, 70038, 54234, 26784, 60822, 31986, 67968, 3924};
                     break;
                  }

                  result.size = 2;
                  result.ids = new int[] {57996, 85446, 70812, 70038, 54234, 33390, 87318};
                  break;
             case 52:
                 result.items = BlockUtil.findTargets(player, players);
                 if(result.items != null) {
                     result.size = 1;
                     result.values = new int[] {70056, 38664, 69804, 85212, 45738, 47556, 66600, 63810, 72684, 70812, 70038, 54234, 26784, 60822, 31986, 67968, 3924};
                     break;
                 }

                 result.size = 2;
                 result.ids = new int[] {57996, 85446, 70812, 70038, 54234, 33390, 87318};
                 break;
             case 46:
                 // Kind 46 at the head is read as a Charge; the cast relies on that pairing.
                 Charge charge = (Charge)player.actionQueue.peek();
                 if(charge.activeSide == player.id) {
                     result.items = ActorUtil.findTargetsFor(player, players);
                     if(result.items != null) {
                         result.size = 1;
                         result.values = new int[] {70056, 38664, 69804, 85212, 45738, 47556, 66600, 63810, 72684, 70812, 70038, 54234, 26784, 60822, 31986, 67968, 3924};
                         break;
                     }

                     result.size = 2;
                     result.ids = new int[] {57996, 85446, 70812, 70038, 54234, 33390, 87318};
                     break;
                 }

                 result.size = 2;
                 result.ids = new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 45738, 47556};
                 break;
             default:
            	      result.size = 2;
                  result.ids = new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 45738, 47556};
             }

             switch(result.size) {
             case 1:
            	      // The targets are stored on pending before kind 71 is pushed and the message
            	      // is queued.
            	      actor.pending.items = result.items;
                  actor.actionQueue.push(71);
                  Battle.queue.pendingQueue.enqueue(result.values);
                  break;
             case 2:
                 Battle.battleScreen.enqueueAction(result.ids, false);
                 break;
             default:
                 Battle.battleScreen.enqueueAction(new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 45738, 47556}, false);
                 return;
             }
             break;
        }
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 12:
        case 13:
        case 14:
        case 16:
        case 18:
        case 19:
        case 20:
        case 21:
        case 23:
        case 24:
        case 26:
        case 27:
        case 28:
        case 29:
        case 31:
        case 32:
        case 33:
        case 34:
        case 36:
        case 37:
        case 39:
        default:
            break;
        // Action 11 goes on only with a head of kind 4. The checks run in order: canUse(false)
        // must pass, pending.count must be 0, and pending.busy must be set to accept.
        case 11: {
      	    actor = Battle.activePlayer;
            player = Battle.activePlayer;
            final Snapshot result = new Snapshot();
            int kind;
            switch(kind = player.actionQueue.peekKind()){
                case 4:
                    if(!player.canUse(false)) {
                        result.size = 2;
                        result.ids = new int[] {60822, 57996, 61578, 54900, 29232, 60282, 69804, 85212, 90342, 43470};
                        break;
                    }

                    if(player.pending.count >= 1) {
                        result.size = 2;
                        result.ids = new int[] {58068, 44982, 43128, 90144, 60282, 85212, 83376, 32958, 90342, 43470};
                        break;
                    }

                    if(player.pending.busy) {
                        result.size = 1;
                        result.values = new int[] {70056, 38664, 69804, 85212, 46170, 60282, 90342, 43470, 3924, 522, 60408, 51480, 83826, 64206, 35334, 66798, 84078, 71028, 54684, 34470, 61578, 3582, 66456, 43776, 59202, 65988, 34542, 54684, 34470, 61578, 36, 58068, 44982, 43128, 78930, 85212, 83376, 32958, 540};
                        break;
                    }
                // Reached by falling through from kind 4 when busy is false, so a player who can
                // act and has no pending count still gets the generic refusal.
                default:
                    result.size = 2;
                    result.ids = new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 90342, 43470};
            }

            switch(result.size) {
                case 1:
                    // Action 11 stores no targets and pushes only kind 76.
                    actor.actionQueue.push(76);
                    Battle.queue.pendingQueue.enqueue(result.values);
                    break;
                case 2:
                    Battle.battleScreen.enqueueAction(result.ids, false);
                    break;
                default:
                    Battle.battleScreen.enqueueAction(new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 90342, 43470}, false);
                    return;
             }
            break;
        }
        // Action 15 is accepted whenever the head is kind 4 and pushes kind 79; any other head is
        // refused.
        case 15: {
      	    actor = Battle.activePlayer;
            player = Battle.activePlayer;
            final Snapshot result = new Snapshot();
            int kind;
            switch(kind = player.actionQueue.peekKind()){
                case 4:
                    result.size = 1;
                    result.values = new int[] {70056, 38664, 69804, 85212, 46170, 60282, 51894, 67158, 3924, 522, 60408, 51480, 83826, 69480, 66060, 83376, 35028, 73980, 54234, 3582, 66456, 43776, 59202, 54648, 88632, 61578, 36, 58068, 44982, 43128, 90522, 3582, 60408, 51480, 83826, 36666, 32958, 69804, 85212, 51894, 67158, 540};
                    break;

                default:
                    result.size = 2;
                    result.ids = new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 51894, 67158};
            }

            switch(result.size) {
                case 1:
                    actor.actionQueue.push(79);
                    Battle.queue.pendingQueue.enqueue(result.values);
                    break;
                case 2:
                    Battle.battleScreen.enqueueAction(result.ids, false);
                    break;
                default:
                    Battle.battleScreen.enqueueAction(new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 51894, 67158}, false);
                    return;
                }
            break;
        }
        // Action 17 needs a head of kind 4, at least one block and a pending count of 0. Targets
        // come from ActorUtil.findTargetsById by player id, and kind 84 is pushed.
        case 17: {
      	    actor = Battle.activePlayer;
            final Player[] players = Battle.players;
            player = Battle.activePlayer;
            final Snapshot result = new Snapshot();
            int kind;
            switch(kind = player.actionQueue.peekKind()){
                case 4:
                    if(player.blocks.size <= 0) {
                        result.size = 2;
                        result.ids = new int[] {60822, 57996, 70326, 61578, 54900, 29232, 60282, 69804, 85212, 37566, 46890};
                        break;
                    }

                    if(player.pending.count >= 1) {
                        result.size = 2;
                        result.ids = new int[] {58068, 44982, 43128, 90144, 60282, 85212, 83376, 32958, 37566, 46890};
                        break;
                    }

                    result.size = 1;
                    result.values = new int[] {70056, 38664, 69804, 85212, 37566, 46890, 3924, 522, 31986, 61578, 48348, 36342, 3582, 60408, 51480, 83826, 55530, 55512, 83376, 59148, 48060, 67860, 81216, 87732, 83376, 90630, 44118, 67860, 3582, 31752, 65988, 60408, 34470, 83376, 88632, 70326, 61578, 28782, 54720, 31986, 3582, 67482, 32904, 61578, 85932, 72648, 81216, 44118, 67860, 29232, 76824, 43128, 3582, 87750, 60408, 36450, 39528, 48060, 67860, 87642, 31176, 3672, 35028, 68436, 42390, 36, 66456, 43776, 29232, 56880, 48528, 42228, 3582, 39528, 48060, 67860, 36018, 45432, 34452, 32904, 61578, 3582, 58068, 44982, 43128, 78930, 85212, 83376, 32958, 540};
                    result.items = ActorUtil.findTargetsById(player.id, players);
                    break;
                default:
                    result.size = 2;
                    result.ids = new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 37566, 46890};
            }

            switch(result.size) {
                case 1:
                    actor.pending.items = result.items;
                    actor.actionQueue.push(84);
                    Battle.queue.pendingQueue.enqueue(result.values);
                    break;
                case 2:
                    Battle.battleScreen.enqueueAction(result.ids, false);
                    break;
                default:
                    Battle.battleScreen.enqueueAction(new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 37566, 46890}, false);
                    return;
            }
            break;
        }
        // Action 22 needs a head of kind 4, at least two blocks (size 1 is refused), no pending
        // repairs and a non-null result from BlockUtil.findIdleTarget. It then pushes kind 97.
        case 22: {
      	    actor = Battle.activePlayer;
            final Player[] players = Battle.players;
            player = Battle.activePlayer;
            final Snapshot result = new Snapshot();
            int kind;
            switch(kind = player.actionQueue.peekKind()){
                case 4:
                    if(player.blocks.size <= 1) {
                        result.size = 2;
                        result.ids = new int[] {60822, 28062, 80856, 83070, 85446, 54648, 88632, 83826, 68508, 34470, 70326, 61578, 29412, 51480, 83826, 69804, 85212, 48528, 84438};
                        break;
                    }

                    if(player.pending.repairs >= 1) {
                        result.size = 2;
                        result.ids = new int[] {58068, 44982, 43128, 90144, 60282, 85212, 83376, 32958, 48528, 84438};
                        break;
                    }

                    // Each branch of the null test below ends in break, so kind 4 never falls
                    // through to the default.
                    result.items = BlockUtil.findIdleTarget(players);
        			if(result.items == null) {
                        result.size = 2;
                        result.ids = new int[] {57996, 85446, 70434, 68436, 34470, 60066, 80442, 48060, 67860, 3582, 29232, 60282, 69804, 85212, 48528, 84438};
        				break;
        			} else {
                        result.size = 1;
        				result.values = new int[] {70056, 38664, 69804, 85212, 46170, 60282, 48528, 84438, 522, 31986, 61578, 48348, 36342, 3582, 60408, 51480, 83826, 64206, 54648, 88632, 70326, 61578, 28782, 81216, 87732, 83376, 59148, 70434, 68436, 34470, 60066, 80442, 48060, 67860, 3834, 60408, 43092, 59760, 28386, 48060, 67860, 40464, 44982, 39258, 3672, 35028, 73980, 54234, 36, 58068, 44982, 43128, 78930, 85212, 83376, 32958, 540};
        				break;
        			}
                default:
                    result.size = 2;
                    result.ids = new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 48528, 84438};
            }

            switch(result.size) {
        		case 1:
                    actor.pending.items = result.items;
                    actor.actionQueue.push(97);
                    Battle.queue.pendingQueue.enqueue(result.values);
                    break;
        		case 2:
                    Battle.battleScreen.enqueueAction(result.ids, false);
                    break;
        		default:
                    Battle.battleScreen.enqueueAction(new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 48528, 84438}, false);
                    return;
            }
            break;
        }
        // Action 25 accepts a head of kind 17 or 30 when ActorUtil.findNearbyTargets returns
        // targets, and pushes kind 101.
        case 25: {
      	    actor = Battle.activePlayer;
            final Player[] players = Battle.players;
            player = Battle.activePlayer;
            final Snapshot result = new Snapshot();
			int kind;
			switch(kind = player.actionQueue.peekKind()){
			case 17:
                result.items = ActorUtil.findNearbyTargets(player, players);
                if(result.items != null) {
                    result.size = 1;
                    result.values = new int[] {70056, 38664, 69804, 85212, 44046, 46764, 66600, 63810, 72684, 76590, 70038, 54234, 26784, 60822, 31986, 68256, 3924};
                    break;
                } else {
                    result.size = 2;
                    result.ids = new int[] {57996, 85446, 76590, 70038, 54234, 33390, 87318};
                    break;
                }
			case 30:
                result.items = ActorUtil.findNearbyTargets(player, players);
                if(result.items != null) {
                    result.size = 1;
                    result.values = new int[] {70056, 38664, 69804, 85212, 44046, 46764, 66600, 63810, 72684, 76590, 70038, 54234, 26784, 60822, 31986, 68256, 3924};
                    break;
                } else {
                    result.size = 2;
                    result.ids = new int[] {57996, 85446, 76590, 70038, 54234, 33390, 87318};
                    break;
                }
            default:
                result.size = 2;
                result.ids = new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 44046, 46764};
			}
			
			switch(result.size) {
			case 1:
                actor.pending.items = result.items;
                actor.actionQueue.push(101);
                Battle.queue.pendingQueue.enqueue(result.values);
				break;
			case 2:
                Battle.battleScreen.enqueueAction(result.ids, false);
				break;
			default:
                Battle.battleScreen.enqueueAction(new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 44046, 46764}, false);
				return;
			}
            break;
        }
        // Action 35 needs a head of kind 12, a player that is not closed, an ActionCommand2 at the
        // head whose flags equal the player id, and canUse(false). It also needs at least one
        // collected chain of kind 0 or 2.
        case 35: {
      	    actor = Battle.activePlayer;
            player = Battle.activePlayer;
            final Snapshot result = new Snapshot();
            int kind;
            switch(kind = player.actionQueue.peekKind()){
                case 12:
                    if(player.closed) {
                        result.size = 2;
                        result.ids = new int[] {60408, 34470, 44982, 43128, 75618, 29412, 51480, 83826, 69804, 85212, 45972, 49770, 46170, 60282};
                        break;
                    }

                    ActionCommand2 command = (ActionCommand2)player.actionQueue.peek();
                    if(command.flags == player.id) {
                        if(!player.canUse(false)) {
                            result.size = 2;
                            result.ids = new int[] {57996, 85446, 61578, 54900, 3582, 29232, 60282, 37242, 35784, 45972, 49770, 46170, 60282};
                            break;
                        }

                        // Keeps only chains of kind 0 or 2; for ids 3, 5 and 8 with chain kinds 0,
                        // 1 and 2 the result is 3 and 8.
                        int[] chainIds = player.collectIds(false);
                        IntList usable = new IntList(chainIds.length);

                        int i;
                        for(i = 0; i < chainIds.length; ++i) {
                            Chain chain = Battle.chains[chainIds[i]];
                            if(chain.kind == 2 || chain.kind == 0) {
                                usable.add(chainIds[i]);
                            }
                        }
                        if(usable.size > 0) {
                           // Copied out of the IntList into an int array because
                           // pending.waypointIds is set from result.indices.
                           result.indices = new int[usable.size];

                           for(i = 0; i < result.indices.length; ++i) {
                               result.indices[i] = usable.get(i);
                           }

                           result.size = 1;
                           result.values = new int[] {70056, 38664, 69804, 85212, 46170, 60282, 522, 45972, 49770, 540};
                           break;
                        } else {
                            result.size = 2;
            				result.ids = new int[] {57996, 85446, 43650, 67860, 61578, 3582, 29232, 60282, 37242, 35784, 45972, 49770, 46170, 60282};
            				break;
            			}
                    }
        			else {
                        result.size = 2;
        				result.ids = new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 45972, 49770, 46170, 60282};
        				break;
        			}
                default:
                    result.size = 2;
                    result.ids = new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 45972, 49770, 46170, 60282};
            }

            switch(result.size) {
        		case 1:
                    // Action 35 stores chain ids rather than targets, then pushes kind 123.
                    actor.pending.waypointIds = result.indices;
                    actor.actionQueue.push(123);
                    Battle.queue.pendingQueue.enqueue(result.values);
                    break;
        		case 2:
                    Battle.battleScreen.enqueueAction(result.ids, false);
                    break;
        		default:
                    Battle.battleScreen.enqueueAction(new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 45972, 49770}, false);
                    return;
    		}
            break;
        }
        // Action 38 needs a head of kind 4, canUse(false), no pending move orders and at least two
        // allies from BlockUtil.findAllyTargets; one ally or null is refused.
        case 38: {
      	    actor = Battle.activePlayer;
            final Player[] players = Battle.players;
            player = Battle.activePlayer;
            final Snapshot result = new Snapshot();
            int kind;
            switch(kind = player.actionQueue.peekKind()){
                case 4:
                    if(!player.canUse(false)) {
                        result.size = 2;
                        result.ids = new int[] {60822, 28062, 80856, 83070, 85446, 83376, 88632, 83826, 68508, 34470, 61578, 29412, 51480, 83826, 69804, 85212, 53784, 46890};
                        break;
                    }

                    if(player.pending.moveOrders >= 1) {
                        result.size = 2;
                        result.ids = new int[] {58068, 44982, 43128, 90144, 60282, 85212, 83376, 32958, 53784, 46890};
                        break;
                    }

                    BaseEntity[] allies = BlockUtil.findAllyTargets(players);
                    if(allies == null || allies.length <= 1) {
                		result.size = 2;
                        result.ids = new int[] {57996, 85446, 54648, 59148, 83826, 68508, 34470, 60066, 80442, 48060, 67860, 29232, 60282, 69804, 85212, 53784, 46890};
                		break;
            		}
        			else {
        				// On acceptance both the allies and the player's collected ids are kept;
        				// they are stored together below before kind 128 is pushed.
        				result.indices = player.collectIds(false);
                        result.items = allies;
                        result.size = 1;
        				result.values = new int[] {70056, 38664, 69804, 85212, 46170, 60282, 53784, 46890, 3924, 522, 31986, 61578, 48348, 36342, 3582, 60408, 51480, 83826, 64206, 83376, 88632, 61578, 28782, 81216, 87732, 54648, 59148, 60066, 80442, 48060, 67860, 36, 67482, 67248, 32904, 92916, 3582, 70272, 76302, 63810, 90522, 83376, 59148, 60066, 80442, 48060, 67860, 36450, 55512, 83376, 59148, 60066, 80442, 48060, 67860, 69804, 85212, 83376, 88632, 306, 50598, 35928, 324, 36, 36918, 75618, 34470, 3582, 32904, 306, 50598, 35928, 324, 29232, 60282, 27540, 306, 77238, 79938, 51480, 45540, 324, 79182, 84690, 36, 58068, 44982, 43128, 78930, 85212, 83376, 32958, 540};
                        break;
        			}
                default:
                    result.size = 2;
                    result.ids = new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 53784, 46890};
            }

            switch(result.size) {
                case 1:
                    actor.pending.items = result.items;
                    actor.pending.waypointIds = result.indices;
                    actor.actionQueue.push(128);
                    Battle.queue.pendingQueue.enqueue(result.values);
                    break;
                case 2:
                    Battle.battleScreen.enqueueAction(result.ids, false);
                    break;
                default:
                    Battle.battleScreen.enqueueAction(new int[] {60822, 78786, 87318, 29232, 60282, 69804, 85212, 53784, 46890}, false);
                    return;
            }
            break;
        }
        }
      }
	}

   /**
    * Reacts only to presses while activated. Game actions 2, 5 and 8 are the MIDP Canvas LEFT,
    * RIGHT and FIRE codes. For these three it returns true even when nothing changed, and false
    * for every other key.
    */
   public final boolean handleKey(int keyCode, int gameAction, boolean pressed) {
      boolean handled = false;
      if(this.activated && pressed) {
         switch(gameAction) {
         case 2:
            handled = true;
            if(this.selectedIndex >= 0) {
               // Moving left wraps from the first entry to the last. With a single entry prev
               // equals selectedIndex, so nothing changes.
               int prev = this.selectedIndex - 1;
               if(prev < 0) {
                  prev = this.entries.size - 1;
               }

               if(prev >= 0 && prev != this.selectedIndex) {
                  this.selected.locked = false;
                  this.selectedIndex = prev;
                  this.selected = (SessionFlags)this.entries.get(this.selectedIndex);
                  this.selected.locked = true;
                  
                  this.updateTooltip(this.selected.source.requirements);
               }
            }
         // LEFT falls through to this break once its work is done.
         case 3:
         case 4:
         case 6:
         case 7:
         default:
            break;
         case 5:
            handled = true;
            if(this.selectedIndex >= 0) {
               int next = this.selectedIndex + 1;
               // Moving right wraps from the last entry back to 0.
               if(next >= this.entries.size) {
                  next = 0;
               }

               if(next >= 0 && next != this.selectedIndex) {
                  this.selected.locked = false;
                  this.selectedIndex = next;
                  this.selected = (SessionFlags)this.entries.get(this.selectedIndex);
                  this.selected.locked = true;
                  
                  this.updateTooltip(this.selected.source.requirements);
               }
            }
            break;
         case 8:
            handled = true;
            // On FIRE every other entry loses its visible and locked flags, so at most one toggled
            // pick remains. A cached selection is highlighted again and nothing else happens.
            if(this.selected != null && this.selectedIndex >= 0) {
               SessionFlags entry = null;

               for(int i = 0; i < this.entries.size; ++i) {
                  entry = (SessionFlags)this.entries.get(i);
                  if(entry != this.selected) {
                     entry.visible = false;
                     entry.locked = false;
                  }
               }

               this.selected.locked = true;
                  if(!this.selected.cached) {
                     // An enabled entry only flips its own visible flag, and getPickedSkill
                     // reports it. Any other uncached entry is used at once through useSkill.
                     if(this.selected.enabled) {
                        SessionFlags current = this.selected;
                        current.visible = !current.visible;
                     } else {
                        useSkill(this.selected.source);
                     }
                  }
            }
         }
      }

      return handled;
   }

   /**
    * Tests each slot as a 50 by 14 box at x + 52 * index, so the third entry is tested at x + 104,
    * and stops at the first hit. It works whether or not the bar is activated, and returns false
    * when no slot is hit.
    */
   public final boolean handlePointer(int px, int py) {
      boolean handled = false;
      int offset = 0;
      SessionFlags entry = null;
      SessionFlags other = null;
      int index = 0;

      while(index < this.entries.size) {
         entry = (SessionFlags)this.entries.get(index);
         if(BattleQueue.contains(this.x + offset, this.y, 50, 14, px, py)) {
            // Pressing a new slot clears visible on the other entries and locked on all of them,
            // selects the pressed one and rebuilds its tooltip. It then acts on it in the same way
            // as FIRE.
            if(this.selectedIndex != index) {
               other = null;

               for(int i = 0; i < this.entries.size; ++i) {
                  other = (SessionFlags)this.entries.get(i);

                  if(index != i) {
                     other.visible = false;
                  }

                  other.locked = false;
               }

               this.selectedIndex = index;
               this.selected = entry;
               this.selected.locked = true;

               this.updateTooltip(this.selected.source.requirements);

               if(!this.selected.cached) {
                  if(this.selected.enabled) {
                     SessionFlags current = this.selected;
                     current.visible = !current.visible;
                  } else {
                     useSkill(this.selected.source);
                  }
               }
            } else if(this.selected != null && !this.selected.cached) {
               if(this.selected.enabled) {
                  SessionFlags current = this.selected;
                  current.visible = !current.visible;
               } else {
                  useSkill(this.selected.source);
               }
            }

            handled = true;
            break;
         }

         offset += 52;
         ++index;
      }

      return handled;
   }
}
