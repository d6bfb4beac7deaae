package unnamed;

/**
 * What a dying seat's rescue hands back to, under the name the rescue (ActionCommand2) uses for
 * codes 86, 87 and 90: the suit challenge (RepairOrder).
 */
public abstract class ProcessAction extends Packet {

    ProcessAction(int type) {
        super(type);
    }

    /** The rescue is over for the damaged seat: the challenge goes on or ends. */
    public abstract void process(Player damaged);
}
