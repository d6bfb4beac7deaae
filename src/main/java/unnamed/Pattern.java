/*
 * Packet of type 60 carrying a type byte, a subtype byte and a list of small ints, written as
 * type, subtype, count, then one byte per value. dispatch optionally gives the values as cards to
 * the actor for type and shows a panel built from BattleQueue.queue. It then advances whatever
 * screen is on top of Battle.stage.screens, with the step chosen by the code.
 */
package unnamed;

public final class Pattern extends Packet {
   public byte type;
   private int[] values;
   public byte subtype;

   public Pattern(byte type) {
      super(60);
      this.type = type;
      this.values = new int[0];
      this.timeout = 1800;
   }

   public Pattern(byte[] data, int offset) {
      super(60);
      this.timeout = 1800;
      int pos = offset;
      byte[] src = data;
      Pattern self = this;
      if (src != null) {
         int idx = pos;
         self.type = src[idx++];
         self.subtype = src[idx++];
         byte count;
         if ((count = src[idx++]) > 0) {
            // The count is clamped to the bytes left, e.g. count 5 with 3 bytes remaining reads 3
            // values; a count of zero or less reads none.
            int available = Math.min(count, src.length - idx);
            self.values = new int[available];

            for(int k = 0; k < available; ++k) {
               self.values[k] = src[idx++];
            }
         }
      }

   }

   public final byte[] toBytes() {
      if (this.buffer == null) {
         // Sized from values.length on the first call only; later calls reuse that array.
         this.buffer = new byte[3 + this.values.length];
      }

      this.buffer[0] = this.type;
      this.buffer[1] = this.subtype;
      this.buffer[2] = (byte)this.values.length;
      int k = 0;

      for(int idx = 3; k < this.values.length; ++idx) {
         this.buffer[idx] = (byte)this.values[k];
         ++k;
      }

      return this.buffer;
   }

   public final void dispatch(int code, boolean show) {
      if (show) {
         Player player;
         (player = ActorUtil.getActor(this.type)).addCards(this.values);
         // The shared queue is cleared first so the panel holds only the four entries added here.
         BattleQueue.queue.removeAllElements();
         BattleQueue.queue.addElement(player.cursor.name);
         BattleQueue.queue.addElement(new int[]{69804, 85212, 83556, 46350, 45432, 34452});
         // Grows by 18 per value, e.g. 2 values give 3654 + 36 = 3690.
         BattleQueue.queue.addElement(new int[]{3654 + this.values.length * 18});
         BattleQueue.queue.addElement(new int[]{88632, 61578});
         Battle.display.showPanel(BattleQueue.build(BattleQueue.queue), true);
         Battle.display.listener.onPanelShown(this);
      }

      // Each code casts the top screen to one class, so the screen on top must match the code or
      // the cast throws ClassCastException; unlisted codes do nothing.
      switch(code) {
      case 15:
      case 17:
      case 18:
         UnitAction action;
         (action = (UnitAction)Battle.stage.screens.peek()).finish();
         break;
      case 29:
      case 30:
         TroopMoveCommand move;
         (move = (TroopMoveCommand)Battle.stage.screens.peek()).advanceStep();
         break;
      case 32:
      case 33:
         Route route;
         (route = (Route)Battle.stage.screens.peek()).advance();
         break;
      case 42:
         MoveOrder order;
         (order = (MoveOrder)Battle.stage.screens.peek()).state = 1;
         order.finish();
         break;
      case 46:
      case 47:
         Charge charge;
         (charge = (Charge)Battle.stage.screens.peek()).finishBattle();
         break;
      case 86:
      case 87:
      case 90:
         RepairOrder repair;
         (repair = (RepairOrder)Battle.stage.screens.peek()).apply();
         break;
      case 114:
      case 115:
      case 116:
         WaitRequest request;
         (request = (WaitRequest)Battle.stage.screens.peek()).finishTurn();
         break;
      default:
         break;
      }

   }
}
