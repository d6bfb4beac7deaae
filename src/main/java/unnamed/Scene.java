package unnamed;

/**
 * A kill as the phones replay it from the room's messages (24 starts it, 35 a dodge, 37 no dodge,
 * 98 the twin swords' answer): UnitAction itself. A phone that starts one itself (EffectCommand)
 * starts a Scene too, so the handlers of those messages find one.
 */
public class Scene extends UnitAction {

    /**
     * Replays a kill from a room message starting at offset.
     */
    public Scene(byte[] data, int offset) {
        super(data, offset);
    }

    /**
     * The phone's own start, so the message handlers find this Scene.
     */
    public Scene(byte kind, byte slot, int[] targets, byte mode, byte arg) {
        super(kind, slot, targets, mode, arg);
    }

    /** The twin swords are answered: the play goes on at the shield check, as on the room. */
    public final void resume(Player src, Player dst) {
        this.checkPreCast(src, dst);
    }

    /** The target's triggered answer is in (it may have passed the kill on): the hit is resolved. */
    public final void refresh(Player src, Player dst) {
        // Runs only after the target's answer is in.
        this.resolveHit(src, dst);
    }
}
