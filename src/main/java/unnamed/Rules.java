package unnamed;

/**
 * The host's rules as the card classes call them: the seat tests are BlockUtil's, and a seat that
 * falls in its own turn ends that turn with the message its player would send (code 17).
 */
final class Rules {

    /** BlockUtil.isPairedReturn: the answering seat must answer twice. */
    static boolean canHold(int owner, int opponent, int target, BaseEntity[] seats) {
        return BlockUtil.isPairedReturn(owner, opponent, target, seats);
    }

    /** BlockUtil.adjustPriority: the score of the seat that felled another. */
    static void applyPairing(BaseEntity fallen, BaseEntity other) {
        BlockUtil.adjustPriority(fallen, other);
    }

    /**
     * The end of slot's turn (code 17 with its ordinal, as Player.finishAction sends it), wrapped
     * for GameRoom.postInternal, which hands kind 0x13 on to handleMessage.
     */
    static Packet2 buildResult(RequestSlot slot, RequestSlot[] seats) {
        // The seat's ordinal is the message's first data byte.
        Packet3 fold = new Packet3(17, slot.owner.msgSeq, 4);
        fold.data[fold.offset] = slot.ordinal;
        // Kind 0x13 is the one postInternal passes to handleMessage. seats is not read.
        return new Packet2((byte) 0x13, fold.data);
    }
}
