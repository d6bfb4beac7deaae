package unnamed;

/**
 * The kill a borrowed-kill card forces on the phones when its first target plays it through the
 * group step (GroupCommand): a Scene started there, as the room starts its ActionEntry.
 */
public final class EffectCommand extends Scene {

    /**
     * Passes its arguments to Scene unchanged and adds nothing.
     */
    public EffectCommand(byte kind, byte slot, int[] targets, byte mode, byte arg) {
        super(kind, slot, targets, mode, arg);
    }
}
