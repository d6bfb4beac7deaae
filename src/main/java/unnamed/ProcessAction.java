package unnamed;

/**
 * What the rescue of a dying seat (ActionCommand2) and a hero's answer (WaitRequest) hand back to
 * under codes 86, 87 and 90: the suit challenge (RepairOrder).
 */
public abstract class ProcessAction extends Packet {

    /**
     * Subclasses give their packet type id; this class adds only the two callbacks below.
     */
    ProcessAction(int type) {
        super(type);
    }

    /** The rescue is over for the damaged seat: the challenge goes on or ends. */
    public abstract void process(Player damaged);

    /** The hurt seat's hero has answered (WaitRequest): the challenge ends. */
    public abstract void resolve();
}
