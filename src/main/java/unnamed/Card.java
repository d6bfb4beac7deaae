/*
 * Represents one card play between seats as a 9-byte packet of type 8, and drives it through the
 * room's action stack. apply checks the three seat indices, plays the value from the owner's seat,
 * pushes state 46 and then either lets tryIntercept take over or calls finish to hand the turn to
 * the target seat. After the target answers, resolve lowers that seat's sentCount and either runs
 * a cursor-specific action or ends the play. retarget handles a timed-out target, and handleEnd
 * pops state 46 and moves the game to the next turn.
 */
package unnamed;

public final class Card extends Packet {
   public byte ownerIndex;
   public byte opponentIndex;
   public byte targetIndex;
   /**
    * Kept as an int but written as a single byte, so only values in -128..127 survive a
    * toBytes/parse round trip.
    */
   private int value;
   private byte done;
   private byte state;
   public byte mode;
   public byte flag;

   public Card(byte owner, byte opponent, byte target, int value, byte mode) {
      super(8);
      this.ownerIndex = owner;
      this.opponentIndex = opponent;
      this.targetIndex = target;
      this.value = value;
      this.mode = mode;
      // A timeout of -1 means none; on the wire only "is -1 or not" is kept, so any other timeout
      // comes back as 1800 after parsing.
      this.timeout = -1;
      this.state = 1;
      this.done = 0;
      this.flag = 1;
   }

   /**
    * Reads nine signed bytes from offset in the same order toBytes writes them; with null data the
    * defaults set above stay and the seat indices, value and mode stay zero.
    */
   public Card(byte[] data, int offset) {
      super(8);
      this.timeout = -1;
      this.state = 1;
      this.done = 0;
      this.flag = 1;
      int pos = offset;
      byte[] src = data;
      Card self = this;
      if (src != null) {
         int idx = pos;
         self.ownerIndex = src[idx++];
         self.opponentIndex = src[idx++];
         self.targetIndex = src[idx++];
         self.value = src[idx++];
         self.mode = src[idx++];
         self.done = src[idx++];
         self.state = src[idx++];
         // Byte -1 restores "no timeout"; any other byte, such as the 1 written by toBytes,
         // becomes 1800.
         self.timeout = src[idx++] == -1 ? -1 : 1800;
         self.flag = src[idx];
      }
   }

   /**
    * The nine-byte buffer is allocated once and refilled on each call, so every call returns the
    * same array object.
    */
   public final byte[] toBytes() {
      if (this.buffer == null) {
         this.buffer = new byte[9];
      }

      this.buffer[0] = this.ownerIndex;
      this.buffer[1] = this.opponentIndex;
      this.buffer[2] = this.targetIndex;
      // Keeps only the low 8 bits, e.g. a value of 200 is sent as -56.
      this.buffer[3] = (byte)this.value;
      this.buffer[4] = this.mode;
      this.buffer[5] = this.done;
      this.buffer[6] = this.state;
      this.buffer[7] = this.timeout == -1 ? (byte)-1 : (byte)1;
      this.buffer[8] = this.flag;
      return this.buffer;
   }

   public final void apply(GameRoom context, Packet3 packet, boolean silent) {
      // An index outside seatViews would throw on the array accesses below, so the play is dropped
      // with no state change.
      if (!this.hasValidSeats(context)) {
         return;
      }

      // Silent mode skips seat selection, the animation, prepare and interception, and goes
      // straight to finish.
      if (!silent) {
         context.selectSeat(this.ownerIndex);
         context.animations.start(this.ownerIndex, this.opponentIndex, 30);
      }

      // State 46 stays on the stack until handleEnd pops it.
      context.actions.push(46, this);
      RequestSlot owner;
      (owner = context.seatViews[this.ownerIndex]).playCard(this.value);
      RequestSlot target;
      (target = context.seatViews[this.targetIndex]).turn.attempts = 0;
      target.turn.waiting = false;
      if (!silent) {
         BattleActions.prepare(context, packet);
      }

      if (!silent) {
         boolean intercepted;
         // When tryIntercept returns true, finish is not called here.
         if (!(intercepted = context.tryIntercept(this.ownerIndex, this.opponentIndex, (byte)0, this.value))) {
            this.finish(context);
         }
      } else {
         this.finish(context);
      }
   }

   /**
    * Each of the three indices must lie in 0..seatViews.length-1; with 4 seats an index of 4 or -1
    * fails.
    */
   private boolean hasValidSeats(GameRoom context) {
      int n = context.seatViews.length;
      return this.ownerIndex >= 0 && this.ownerIndex < n
         && this.opponentIndex >= 0 && this.opponentIndex < n
         && this.targetIndex >= 0 && this.targetIndex < n;
   }

   /**
    * An active target seat is armed with code 46 and this card; otherwise the room loop is woken
    * instead.
    */
   public final void finish(GameRoom context) {
      RequestSlot slot;
      if ((slot = context.seatViews[this.targetIndex]).active) {
         slot.arm(46, this);
      } else {
         context.wakeLoop();
      }
   }

   /**
    * Marks the play done, sets a 1800 timeout and charges the target seat's sentCount before
    * choosing what follows.
    */
   public final void resolve(GameRoom context, Packet3 packet) {
      BattleActions.prepare(context, packet);
      this.done = 1;
      this.timeout = 1800;
      RequestSlot slot = context.seatViews[this.targetIndex];
      // Mode 1 costs two unless the target's cursor kind is 19; e.g. sentCount 3, mode 1, kind 12
      // gives 1, which is still positive, so tryAction runs.
      if (this.mode != 1 || slot.cursor.kind == 19) {
         --slot.sentCount;
      } else {
         slot.sentCount -= 2;
      }

      if (slot.sentCount > 0) {
         boolean handled;
         if (!(handled = this.tryAction(context))) {
            this.handleEnd(context);
         }
      } else {
         int unused = 0;
         byte other;
         // The other party is the opponent when the target is the owner, and the owner in every
         // other case, including a target that is neither.
         if (this.targetIndex == this.ownerIndex) {
            other = this.opponentIndex;
         } else {
            other = this.ownerIndex;
         }

         context.queueAction(this.targetIndex, other);
      }

   }

   /**
    * Marks the target as timed out and counts the attempt; the same target is re-armed only while
    * Rules.canHold allows it and attempts stays below 2, so after a reset to 0 it gets one retry.
    */
   public final void retarget(GameRoom context) {
      RequestSlot owner;
      (owner = context.seatViews[this.targetIndex]).turn.timedOut = true;
      owner.turn.attempts++;
      boolean allowed;
      if ((allowed = Rules.canHold(this.ownerIndex, this.opponentIndex, this.targetIndex, context.seatViews)) && owner.turn.attempts < 2) {
         owner.turn.waiting = false;
         if (owner.active) {
            owner.arm(46, this);
         } else {
            context.wakeLoop();
         }

      } else {
         // Swaps the target between opponent and owner: a target equal to the opponent becomes the
         // owner, anything else becomes the opponent.
         if (this.targetIndex == this.opponentIndex) {
            this.targetIndex = this.ownerIndex;
         } else {
            this.targetIndex = this.opponentIndex;
         }

         RequestSlot next;
         (next = context.seatViews[this.targetIndex]).turn.attempts = 0;
         next.turn.waiting = false;
         if (next.active) {
            next.arm(46, this);
         } else {
            context.wakeLoop();
         }

      }
   }

   /**
    * Chooses a follow-up by the target cursor's kind: 15 queues a selection of value unless the
    * state one below the top is 131, 16 queues a pong, 17 a bonus, 20 a drop; any other kind
    * returns false so the caller ends the play.
    */
   private boolean tryAction(GameRoom context) {
      RequestSlot slot = context.seatViews[this.targetIndex];
      boolean result = false;
      int peeked;
      label102:
      switch(slot.cursor.kind) {
      case 15:
         if ((peeked = context.actions.getPreviousState(1)) == 131) {
            result = false;
         } else {
            context.queueSelection(this.targetIndex, new int[]{this.value});
            result = true;
         }
         break;
      case 16:
         int unused = 0;
         byte other;
         if (this.targetIndex == this.ownerIndex) {
            other = this.opponentIndex;
         } else {
            other = this.ownerIndex;
         }

         context.queuePong(this.targetIndex, other);
         result = true;
         break;
      case 17:
         int unusedFlag = 0;
         byte source;
         if (this.targetIndex == this.ownerIndex) {
            source = this.opponentIndex;
         } else {
            source = this.ownerIndex;
         }

         context.queueBonus(this.targetIndex, source);
         result = true;
         break;
      default:
         // Kind 20 falls through to default, which only leaves the outer switch, so its true
         // result is kept.
         switch(slot.cursor.kind) {
         case 20:
            int unused2 = 0;
            // Mode 1 drops two, any other mode one.
            if (this.mode == 1) {
               context.queueDrop(this.targetIndex, 2);
            } else {
               context.queueDrop(this.targetIndex, 1);
            }

            result = true;
         default:
            break label102;
         }
      }

      return result;
   }

   /**
    * A dead slot skips the follow-up action and ends the play at once.
    */
   public final void onStep(RequestSlot slot, GameRoom context) {
      if (!slot.dead) {
         boolean handled;
         if (!(handled = this.tryAction(context))) {
            this.handleEnd(context);
         }

      } else {
         this.handleEnd(context);
      }
   }

   /**
    * Removes the card from the hand only when flag is 1, pops state 46, then looks at the new top
    * code.
    */
   public final void handleEnd(GameRoom context) {
      int code;
      if (this.flag == 1) {
         context.hand.removeItem(this.value);
      }

      context.actions.popState(46);
      switch(code = context.actions.readCode()) {
      // Code 131 is popped too and the turn advances directly.
      case 131:
         context.actions.popState(131);
         context.nextTurn();
         break;
      default:
         RequestSlot slot;
         if ((slot = context.seatViews[this.ownerIndex]).dead) {
            // the end of turn posted here is taken in state 4, so that state stays
            context.postInternal(Rules.buildResult(slot, context.seatViews));
         } else {
            context.nextTurn();
         }
      }

   }
}
