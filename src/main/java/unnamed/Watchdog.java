/*
 * Plays one seat of a GameRoom automatically. handle(code, packet) first refreshes the seat, then
 * replies through the owner's handleMessage under the seat's ordinal; some replies carry a payload
 * and some are bare codes. Most choices rank the hand with scoreCard. sortCards orders the hand so
 * the lowest-scored cards sit last, and most pickers scan from the end so the cheapest fitting
 * card is spent first. hasLink, which reads the room's scoreBook, often flips a choice between
 * helping and declining. chooseDiscard plans on copies of the live seats through three passes of
 * planners, each returning a QueuedCommand, and sends the first one found.
 */
package unnamed;

// Computer-controlled seat: answers each request code with a decision for the seat it plays,
// posted through the owner's message handler.
public final class Watchdog {

    /**
     * The seat this controller plays. Every reply goes out under its ordinal. The pickers re-sort
     * its slots in place, so its hand order changes from one request to the next.
     */
    private RequestSlot piece;
    /**
     * Same object as piece.owner, cached at construction. It is read for seatViews and scoreBook,
     * while sending still goes through piece.owner.
     */
    private GameRoom board;

    /**
     * Scratch list used only by chooseOpen. It is cleared before each fill, so no seat carries
     * over between calls.
     */
    private BlockList candidates;
    /**
     * Scratch list of card ids used by chooseDiscard's stage 0 and stage 7 plans. It is cleared
     * before each fill.
     */
    private IntList indexList;

    /**
     * Takes the room from the seat, so the seat's owner must already be set. Both scratch lists
     * are created once here and then reused for the life of the controller.
     */
    public Watchdog(RequestSlot piece) {
        this.piece = piece;
        this.board = piece.owner;
        candidates = new BlockList();
        indexList = new IntList();
    }

    /**
     * With a payload, the event is sized as 3 plus the payload length and the bytes are copied in
     * at ev.offset. A null packet sends only the size-3 event, which is how the bare decline and
     * pass codes go out. The room stamps nothing itself: the current msgSeq is read from the owner
     * at send time, and the sender is named by the seat ordinal as a decimal string.
     */
    private void sendPayload(int code, Packet packet) {
        if (packet != null) {
            byte[] data = packet.toBytes();
            Packet3 ev = new Packet3(code, piece.owner.msgSeq, 3 + data.length);
            System.arraycopy(data, 0, ev.data, ev.offset, data.length);
            piece.owner.handleMessage(piece.ordinal + "", ev);
        } else {
            Packet3 ev = new Packet3(code, piece.owner.msgSeq, 3);
            piece.owner.handleMessage(piece.ordinal + "", ev);
        }
    }

    // Reply that carries one byte after the event header.
    private void sendByte(int code, byte b) {
        // Size 4 is the bare size 3 plus the one byte written at ev.offset. Callers mostly pass
        // this seat's own ordinal as the byte.
        Packet3 ev = new Packet3(code, piece.owner.msgSeq, 4);
        ev.data[ev.offset] = b;
        piece.owner.handleMessage(piece.ordinal + "", ev);
    }

    /**
     * True only when scoreBook.scores[this seat][other] is positive. A zero or negative entry
     * gives false, and so does the seat itself. Many handlers use this answer to choose between an
     * offer and a decline.
     */
    private boolean hasLink(BaseEntity other) {
        boolean result = false;
        if (piece.ordinal != other.ordinal) {
            // The row is this seat and the column is the other seat, so only one direction of the
            // relation is read.
            int score = board.scoreBook.scores[piece.ordinal][other.ordinal];
            result = (score > 0);
        }
        return result;
    }

    /**
     * Adds scoreCard over every entry, and -1 entries add 0. For example, cards scoring 5 and 3
     * sum to 8, which is the ceiling chooseDiscard's weapon 5 pair accepts.
     */
    private static final int sumScores(int[] cards, BaseEntity node) {
        int total = 0;
        for (int i = 0; i < cards.length; i++) {
            total += scoreCard(cards[i], node);
        }
        return total;
    }

    /**
     * A card's score is its type's base cost plus one bonus chosen by the holder's stage kind
     * (node.cursor.kind). bonus is assigned rather than added, so only the last matching rule
     * counts. The early-hand rule at the end can replace a stage bonus. Example: a Weapon with
     * weaponId 5 held at stage kind 2 scores Weapon.slotCounts[5] + 2. sortCards orders hands by
     * this value.
     */
    private static final int scoreCard(int card, BaseEntity node) {
        int total = 0;
        // -1 marks an empty slot. It short-circuits to 0, so Game.catalog is never indexed with -1
        // here.
        int result; if (card == -1) { result = 0; } else {
        int cardIndex = card;
        int costBase = 0;
        Chain equipment = Game.catalog[cardIndex];
        // The base is read from the static table of the card's concrete class, indexed by that
        // class's variant field. An unlisted type keeps a base of 0.
        switch (equipment.type) {
            case 0: {
                SkillEffect se = (SkillEffect) equipment;
                costBase = SkillEffect.costs[se.variant];
                break;
            }
            case 1: {
                Weapon w = (Weapon) equipment;
                costBase = Weapon.slotCounts[w.weaponId];
                break;
            }
            case 2: {
                ShieldSprite s = (ShieldSprite) equipment;
                costBase = ShieldSprite.sizes[s.shieldId];
                break;
            }
            case 3: {
                DefenceHorse d = (DefenceHorse) equipment;
                costBase = DefenceHorse.levels[d.horseType];
                break;
            }
            case 4: {
                AttackHorse a = (AttackHorse) equipment;
                costBase = AttackHorse.LEVELS[a.kind];
                break;
            }
            case 5: {
                ArrayEntry ae = (ArrayEntry) equipment;
                costBase = ArrayEntry.costs[ae.elementType];
                break;
            }
            default:
                break;
        }

        int cost = costBase;
        // Reads the holder's stage and its sentCount. node.cursor is dereferenced, so any real
        // card needs a holder with a stage.
        Hero stage = node.cursor;
        int sentCount = node.sentCount;
        int index = card;
        Hero stageInfo = stage;
        int bonus = 0;
        Chain equipmentCard = Game.catalog[index];
        // Each stage kind sets at most one bonus, and an unlisted stage adds nothing.
        switch (stageInfo.kind) {
            // Stage 1 gives tier 0 and tier 2 cards the variant 0 skill cost as their bonus.
            case 1: {
                if (equipmentCard.tier == 0 || equipmentCard.tier == 2) {
                    bonus = SkillEffect.costs[0];
                }
                break;
            }
            // At stage 2, weapon id 0 gets minus its own base, so its total comes to 0. Weapon 5
            // gets 2, other weapons get 1, and variant 0 skills get 1.
            case 2: {
                switch (equipmentCard.type) {
                    case 0: {
                        SkillEffect se = (SkillEffect) equipmentCard;
                        if (se.variant == 0) {
                            bonus = 1;
                        }
                        break;
                    }
                    case 1: {
                        Weapon w = (Weapon) equipmentCard;
                        switch (w.weaponId) {
                            case 0:
                                bonus = -Weapon.slotCounts[0];
                                break;
                            case 5:
                                bonus = 2;
                                break;
                            default:
                                bonus = 1;
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // At stage 4, skills other than variant 2 get 10 while sentCount is 0 or 1, and 2
            // after that.
            case 4: {
                if (equipmentCard.type == 0) {
                    SkillEffect se = (SkillEffect) equipmentCard;
                    if (se.variant != 2) {
                        if (sentCount <= 1) {
                            bonus = 10;
                        } else {
                            bonus = 2;
                        }
                    }
                }
                break;
            }
            // Stage 6 gives every ArrayEntry card 1.
            case 6: {
                if (equipmentCard.type == 5) {
                    bonus = 1;
                }
                break;
            }
            // Stage 8 gives tier 1 and tier 3 cards 1.
            case 8: {
                if (equipmentCard.tier == 1 || equipmentCard.tier == 3) {
                    bonus = 1;
                }
                break;
            }
            // Stage 9 gives a bonus of 2 only to weapon id 0.
            case 9: {
                switch (equipmentCard.type) {
                    case 1: {
                        Weapon w = (Weapon) equipmentCard;
                        switch (w.weaponId) {
                            case 0:
                                bonus = 2;
                                break;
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
            // Stage 16 gives 1 to tier 3 cards whose level is 1 through 8 inclusive.
            case 16: {
                if (equipmentCard.tier == 3 && equipmentCard.level >= 1 && equipmentCard.level <= 8) {
                    bonus = 1;
                }
                break;
            }
            // Stage 19 gives 1 to variant 0 skills and to element type 0 ArrayEntry cards.
            case 19: {
                switch (equipmentCard.type) {
                    case 0: {
                        SkillEffect se = (SkillEffect) equipmentCard;
                        if (se.variant == 0) {
                            bonus = 1;
                        }
                        break;
                    }
                    case 5: {
                        ArrayEntry ae = (ArrayEntry) equipmentCard;
                        if (ae.elementType == 0) {
                            bonus = 1;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Stage 21 gives tiers 1 and 3 the variant 1 skill cost as their bonus.
            case 21: {
                if (equipmentCard.tier == 1 || equipmentCard.tier == 3) {
                    bonus = SkillEffect.costs[1];
                }
                break;
            }
            // At stage 22, tiers 0 and 2 get 10. This moves them toward the front of sortCards
            // order and away from the end, which the pickers scan first.
            case 22: {
                if (equipmentCard.tier == 0 || equipmentCard.tier == 2) {
                    bonus = 10;
                }
                break;
            }
            // Stage 23 uses the same rule as stage 19.
            case 23: {
                switch (equipmentCard.type) {
                    case 0: {
                        SkillEffect se = (SkillEffect) equipmentCard;
                        if (se.variant == 0) {
                            bonus = 1;
                        }
                        break;
                    }
                    case 5: {
                        ArrayEntry ae = (ArrayEntry) equipmentCard;
                        if (ae.elementType == 0) {
                            bonus = 1;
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
        // Early-hand rule: outside stage 4, while sentCount is 0 or 1, a variant 1 skill's bonus
        // becomes 10 whatever the stage gave it. Example at stage 1 with sentCount 1: a tier 0
        // variant 1 skill gets 10 in place of SkillEffect.costs[0].
        if (stageInfo.kind != 4 && sentCount <= 1) {
            switch (equipmentCard.type) {
                case 0: {
                    SkillEffect se = (SkillEffect) equipmentCard;
                    if (se.variant == 1) {
                        bonus = 10;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        result = (cost + bonus);
        }
        return result;
    }

    // Bubble-sorts the node's hand by descending score; returns the scores in the new order.
    private static int[] sortCards(BaseEntity node) {
        // scores[i] follows the card at slot i and is exchanged together with it. Callers can
        // therefore read the last entry as the hand's lowest score.
        int[] scores = new int[node.slots.size];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = scoreCard(node.slots.get(i), node);
        }
        // Each pass carries the lowest remaining score to position sorted - 1, so the bound
        // shrinks by one per pass. swapped stays true only when a pass exchanges nothing, and then
        // the loop stops early. Only a strictly greater score moves up, so equal scores keep their
        // relative order.
        int sorted = node.slots.size;
        while (sorted >= 0) {
            boolean swapped = true;
            for (int i = 1; i < sorted; i++) {
                int prevCard = node.slots.get(i - 1);
                int prevScore = scores[i - 1];
                int curCard = node.slots.get(i);
                int curScore = scores[i];
                if (curScore > prevScore) {
                    swapped = false;
                    node.slots.set(curCard, i - 1);
                    node.slots.set(prevCard, i);
                    scores[i - 1] = curScore;
                    scores[i] = prevScore;
                }
            }
            if (swapped == true) {
                break;
            }
            sorted--;
        }
        return scores;
    }

    /**
     * Same descending bubble sort as sortCards, applied in place to a plain array. When flags is
     * given, it is permuted in step so that flags[i] stays with cards[i], and the returned scores
     * line up with the new order. handleAdvance relies on this pairing.
     */
    private static final int[] sortByValue(BaseEntity node, int[] cards, byte[] flags) {
        int[] values = new int[cards.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = scoreCard(cards[i], node);
        }
        int sorted = cards.length;
        while (sorted >= 0) {
            boolean swapped = true;
            for (int i = 1; i < sorted; i++) {
                int prevCard = cards[i - 1];
                int prevScore = values[i - 1];
                int curCard = cards[i];
                int curScore = values[i];
                if (curScore > prevScore) {
                    swapped = false;
                    cards[i - 1] = curCard;
                    cards[i] = prevCard;
                    if (flags != null) {
                        byte tmpFlag = flags[i - 1];
                        flags[i - 1] = flags[i];
                        flags[i] = tmpFlag;
                    }
                    values[i - 1] = curScore;
                    values[i] = prevScore;
                }
            }
            if (swapped == true) {
                break;
            }
            sorted--;
        }
        return values;
    }

    /**
     * Builds this seat's attack Action from its sorted hand, or returns null. The order of
     * preference is: first the lowest-scored variant 0 skill; then, only when the stage set no
     * mode, a tier 0 or 2 card at stage 1 (mode 1) or a variant 1 skill at stage 4 (mode 3); then
     * the weapon 5 pair. The target byte is -1, and handle's code 52 overwrites it.
     */
    private static final Action pickPlay(BaseEntity node) {
        sortCards(node);
        Action action = null;
        int[] cards = null;
        int type = 0;
        int mode = 0;
        // Stages 5 and 23 preset the mode to 4 and 6. A non-zero mode also skips the stage
        // fallbacks below, so these stages can play only a variant 0 skill or the weapon pair.
        switch (node.cursor.kind) {
            case 5: {
                mode = 4;
                break;
            }
            case 23: {
                mode = 6;
                break;
            }
            default:
                break;
        }
        SkillEffect se = null;
        int card = 0;
        int i = node.slots.size - 1;
        // Scanning from the end meets the lowest-scored card first, so the cheapest fitting card
        // is the one spent.
        while (i >= 0) {
            card = node.slots.get(i);
            if (card != -1) {
                Chain equipment = Game.catalog[card];
                if (equipment.type == 0) {
                    se = (SkillEffect) equipment;
                    if (se.variant == 0) {
                        cards = new int[1];
                        cards[0] = card;
                        break;
                    }
                }
            }
            i--;
        }
        // The stage fallbacks run only when no variant 0 skill was found and the stage left the
        // mode at 0. A fallback that matches also sets the mode.
        if (cards == null && mode == 0) {
            switch (node.cursor.kind) {
                case 1: {
                    int j = node.slots.size - 1;
                    while (j >= 0) {
                        card = node.slots.get(j);
                        if (card != -1) {
                            Chain equipment = Game.catalog[card];
                            if (equipment.tier == 0 || equipment.tier == 2) {
                                cards = new int[1];
                                cards[0] = card;
                                mode = 1;
                                break;
                            }
                        }
                        j--;
                    }
                    break;
                }
                case 4: {
                    int k = node.slots.size - 1;
                    while (k >= 0) {
                        card = node.slots.get(k);
                        if (card != -1) {
                            Chain equipment = Game.catalog[card];
                            if (equipment.type == 0) {
                                se = (SkillEffect) equipment;
                                if (se.variant == 1) {
                                    cards = new int[1];
                                    cards[0] = card;
                                    mode = 3;
                                    break;
                                }
                            }
                        }
                        k--;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // The weapon 5 pair takes the last two slots, which are the two lowest scores after the
        // sort, and marks the play with type 6, its subMode
        // (two cards played as one kill).
        if (cards == null && node.marker != null && node.marker.weaponId == 5 && node.slots.size >= 2) {
            type = 6;
            cards = new int[2];
            int idx = 0;
            for (int j = 0; j < cards.length; j++) {
                card = node.slots.get(node.slots.size - 1 - j);
                if (card != -1) {
                    cards[idx++] = card;
                }
            }
        }
        if (cards != null) {
            action = new Action(node.ordinal, (byte) -1, cards, (byte) type, (byte) mode);
        }
        return action;
    }

    /**
     * Picks a card for a ReleaseCommand. The first choice is the lowest-scored variant 1 skill,
     * with mode 0. Failing that, stage 4 accepts a variant 0 skill (mode 1) and stage 21 accepts a
     * tier 1 or 3 card (mode 2). index only signals success, and the command is built from card,
     * which holds the same id when a match ended the scan. Returns null when nothing fits.
     */
    private static final ReleaseCommand pickCandidate(RequestSlot army) {
        sortCards(army);
        ReleaseCommand result = null;
        int card = -1;
        int mode = 0;
        SkillEffect se = null;
        int index = -1;
        int i = army.slots.size - 1;
        while (i >= 0) {
            card = army.slots.get(i);
            if (card != -1) {
                Chain equipment = Game.catalog[card];
                if (equipment.type == 0) {
                    se = (SkillEffect) equipment;
                    if (se.variant == 1) {
                        index = card;
                        break;
                    }
                }
            }
            i--;
        }
        // The stage-specific searches run only when no variant 1 skill was found, so a held
        // variant 1 skill always wins over them.
        if (index < 0) {
            switch (army.cursor.kind) {
                case 4: {
                    int j = army.slots.size - 1;
                    while (j >= 0) {
                        card = army.slots.get(j);
                        if (card != -1) {
                            Chain equipment = Game.catalog[card];
                            if (equipment.type == 0) {
                                se = (SkillEffect) equipment;
                                if (se.variant == 0) {
                                    index = card;
                                    mode = 1;
                                    break;
                                }
                            }
                        }
                        j--;
                    }
                    break;
                }
                case 21: {
                    int k = army.slots.size - 1;
                    while (k >= 0) {
                        card = army.slots.get(k);
                        if (card != -1) {
                            Chain equipment = Game.catalog[card];
                            if (equipment.tier == 3 || equipment.tier == 1) {
                                index = card;
                                mode = 2;
                                break;
                            }
                        }
                        k--;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (index >= 0) {
            result = new ReleaseCommand(army.ordinal, card, (byte) mode);
        }
        return result;
    }

    /**
     * Wraps the lowest-scored variant 2 skill in an ItemUsePacket with target -1, or returns null.
     * handleCallOne uses only the null test, to ask whether such a skill is held.
     * handleAllyRequest redirects the packet to a seat.
     */
    private static final ItemUsePacket pickTarget(RequestSlot army) {
        sortCards(army);
        ItemUsePacket result = null;
        SkillEffect se = null;
        int card = -1;
        int i = army.slots.size - 1;
        while (i >= 0) {
            card = army.slots.get(i);
            if (card != -1) {
                Chain equipment = Game.catalog[card];
                if (equipment.type == 0) {
                    se = (SkillEffect) equipment;
                    if (se.variant == 2) {
                        result = new ItemUsePacket(army.ordinal, (byte) -1, card);
                        break;
                    }
                }
            }
            i--;
        }
        return result;
    }

    /**
     * Returns 1 to pursue the node, -1 to avoid it and 0 for no preference. The rule depends on
     * this seat's kind, the node's kind and how many seats BlockUtil.countActive reports. A node
     * whose sentCount is above limit always gets 0.
     */
    private final int priorityOf(BaseEntity node, int limit) {
        int result = 0;
        // The limit test runs first, so a node that has sent more than limit cards is neutral
        // whatever the kinds. planGroupTile passes 2 for mode 5 plays and 1 otherwise. The
        // chooseDiscard plans pass 1 or the element type 0 limit.
        if (node.sentCount > limit) {
            return 0;
        }
        // Kind 0 pursues any node once two or fewer seats are active. Kind 1 avoids kind 0 nodes
        // and pursues the rest at three or fewer. Kind 2 pursues kind 0 nodes whatever the count.
        // Kind 3 pursues kind 0 nodes at two or fewer and avoids them otherwise. Any other kind
        // stays neutral.
        switch (this.piece.kind) {
            case 0: {
                int alive = BlockUtil.countActive(board.seatViews);
                if (alive <= 2) {
                    result = 1;
                }
                break;
            }
            case 1: {
                if (node.kind == 0) {
                    result = -1;
                } else {
                    int alive = BlockUtil.countActive(board.seatViews);
                    if (alive <= 3) {
                        result = 1;
                    }
                }
                break;
            }
            case 2: {
                if (node.kind == 0) {
                    result = 1;
                }
                break;
            }
            case 3: {
                int alive = BlockUtil.countActive(board.seatViews);
                if (alive <= 2) {
                    if (node.kind == 0) {
                        result = 1;
                    }
                } else if (node.kind == 0) {
                    result = -1;
                }
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * Offers the lowest-scored element type 9 ArrayEntry as a Header under code 63, or declines
     * with code 64 and the ordinal. The hand is sorted first so that the scan from the end reaches
     * the lowest-scored match before any other.
     */
    private void tryClaimSpecial() {
        RequestSlot piece = this.piece;
        sortCards(piece);
        Header header = null;
        int card = 0;
        int i = piece.slots.size - 1;
        while (i >= 0) {
            card = piece.slots.get(i);
            if (card != -1) {
                Chain equipment = Game.catalog[card];
                if (equipment.type == 5) {
                    ArrayEntry ae = (ArrayEntry) equipment;
                    if (ae.elementType == 9) {
                        header = new Header(piece.ordinal, card, (byte) 0);
                    }
                }
            }
            if (header != null) {
                break;
            }
            i--;
        }
        Header found = header;
        if (found != null) {
            sendPayload(63, found);
        } else {
            sendByte(64, this.piece.ordinal);
        }
    }

    /**
     * Entry point for the room's requests. The seat's view is refreshed first so every decision
     * below reads current state. Each code casts packet to the type that code carries, so a
     * mismatched packet throws ClassCastException. Many codes answer with one reply code on
     * success and another on decline. Unlisted codes, and some paths inside cases, send nothing at
     * all.
     */
    public final void handle(int code, Packet packet) {
        this.piece.refresh();
        switch (code) {
            // Code 4 runs the full planner in chooseDiscard. Code 5 skips planning and only
            // returns the cards beyond sentCount, under reply code 15.
            case 4: {
                this.chooseDiscard();
                return;
            }
            case 5: {
                this.sendDiscardRemainder(15);
                return;
            }
            case 8: {
                // Answers only while the seat has no stage yet. A kind 0 seat picks uniformly from
                // operands. Any other seat finds its own ordinal in payload and picks uniformly
                // from the matching row of table. Reply 10 carries the ordinal and the picked
                // byte, hence size 5. A seat absent from payload, or one that already has a stage,
                // sends nothing.
                StackMapFrame selPacket = (StackMapFrame) packet;
                Watchdog self2 = this;
                if (this.piece.cursor == null) {
                    if (self2.piece.kind == 0) {
                        int idx = HitTest.randomBelow(selPacket.operands.length);
                        byte v = selPacket.operands[idx];
                        Packet3 ev = new Packet3(10, self2.piece.owner.msgSeq, 5);
                        int i = ev.offset;
                        ev.data[i++] = self2.piece.ordinal;
                        ev.data[i] = v;
                        self2.piece.owner.handleMessage(self2.piece.ordinal + "", ev);
                        break;
                    }
                    for (int j = 0; j < selPacket.payload.length; j++) {
                        if (self2.piece.ordinal == selPacket.payload[j]) {
                            int idx = HitTest.randomBelow(selPacket.table[j].length);
                            byte v = selPacket.table[j][idx];
                            Packet3 ev = new Packet3(10, self2.piece.owner.msgSeq, 5);
                            int i = ev.offset;
                            ev.data[i++] = self2.piece.ordinal;
                            ev.data[i] = v;
                            self2.piece.owner.handleMessage(self2.piece.ordinal + "", ev);
                            return;
                        }
                    }
                }
                return;
            }
            case 12:
                handleAllyRequest((MoveCommandPacket) packet);
                return;
            case 17: {
                // A win declaration takes precedence. When tryDeclareWin sends its own reply,
                // nothing more goes out for this request.
                Action actionPacket = (Action) packet;
                Watchdog self2 = this;
                boolean hasSpecial = self2.tryDeclareWin();
                if (!hasSpecial) {
                    int needed = 1;
                    if (actionPacket.mode == 6) {
                        needed++;
                    }
                    int matches = countMatches(self2.piece);
                    // A mode 6 play needs one more match. usedCount lowers the requirement. For
                    // example, mode 6 with usedCount 1 needs 2 - 1 = 1 match.
                    if (matches >= needed - self2.piece.stack.usedCount) {
                        // When enough matches are held, pickCandidate's card is offered under 35.
                        // When no card fits, the seat declines with 37.
                        ReleaseCommand pick = pickCandidate(self2.piece);
                        if (pick != null) {
                            self2.sendPayload(35, pick);
                        } else {
                            self2.sendByte(37, self2.piece.ordinal);
                        }
                    } else {
                        self2.sendByte(37, self2.piece.ordinal);
                    }
                }
                return;
            }
            case 21: {
                handleSelectTarget((ShieldCommand) packet);
                return;
            }
            case 25: {
                handleSelectOpponent((FormationCommand) packet);
                return;
            }
            // Like code 17 without the match count: the seat offers a candidate, or declines with
            // 60 when pickCandidate finds none.
            case 30: {
                Watchdog self2 = this;
                boolean hasSpecial = self2.tryDeclareWin();
                if (!hasSpecial) {
                    ReleaseCommand pick = pickCandidate(self2.piece);
                    if (pick != null) {
                        self2.sendPayload(35, pick);
                    } else {
                        self2.sendByte(60, self2.piece.ordinal);
                    }
                }
                return;
            }
            // A kong declaration comes first. Otherwise pickPlay's Action goes out wrapped in an
            // ExtendedRecord under code 57, or the seat declines with 55 when it has no play.
            case 33: {
                Watchdog self2 = this;
                boolean hasSpecial = self2.tryDeclareKong();
                if (!hasSpecial) {
                    Action action = pickPlay(self2.piece);
                    if (action != null) {
                        ExtendedRecord ext = new ExtendedRecord(null, 0);
                        ext.loadFrom(action);
                        self2.sendPayload(57, ext);
                    } else {
                        self2.sendByte(55, self2.piece.ordinal);
                    }
                }
                return;
            }
            case 38: {
                handleAdvance((SharedPick) packet);
                return;
            }
            // The seat needs one match, or two when BlockUtil.isPairedReturn reports a paired
            // return, minus stack.passCount. countAdjacent gets -1, so no hand card is excluded.
            // Example: a paired return with passCount 0 needs 2 matches, and passCount 1 lowers
            // that to 1.
            case 46: {
                Card card2 = (Card) packet;
                Watchdog self2 = this;
                boolean hasSpecial = self2.tryDeclareKong();
                if (!hasSpecial) {
                    int needed = 1;
                    boolean paired = BlockUtil.isPairedReturn(card2.ownerIndex, card2.opponentIndex, card2.targetIndex, self2.board.seatViews);
                    if (paired) {
                        needed++;
                    }
                    int matches = countAdjacent(-1, self2.piece);
                    if (matches >= needed - self2.piece.stack.passCount) {
                        // The seat judged is the owner when the request's target is its opponent
                        // seat, and the opponent otherwise.
                        byte opp = 0;
                        if (card2.targetIndex == card2.opponentIndex) {
                            opp = card2.ownerIndex;
                        } else {
                            opp = card2.opponentIndex;
                        }
                        // Toward a linked seat the play is made whenever pickPlay finds one.
                        // Otherwise the seat declines with 81.
                        boolean linked = self2.hasLink(self2.piece.owner.seatViews[opp]);
                        if (linked) {
                            Action action = pickPlay(self2.piece);
                            if (action != null) {
                                ExtendedRecord ext = new ExtendedRecord(null, 0);
                                ext.loadFrom(action);
                                self2.sendPayload(57, ext);
                            } else {
                                self2.sendByte(81, self2.piece.ordinal);
                            }
                        } else {
                            // Toward an unlinked seat the seat plays only while its own sentCount
                            // is below 2. The short-circuit skips pickPlay, and its hand sort,
                            // once 2 has been reached.
                            Action action;
                            if (self2.piece.sentCount >= 2 || (action = pickPlay(self2.piece)) == null) {
                                self2.sendByte(81, self2.piece.ordinal);
                            } else {
                                ExtendedRecord ext = new ExtendedRecord(null, 0);
                                ext.loadFrom(action);
                                self2.sendPayload(57, ext);
                            }
                        }
                    } else {
                        self2.sendByte(81, self2.piece.ordinal);
                    }
                }
                return;
            }
            // targetB is the seat being played against. When linked to it, the seat plays at it
            // under code 24, taking the mode from BlockUtil.switchCodeOf when pickPlay left 0, or
            // passes with 79. When unlinked, it passes if it is kind 1 against a kind 0 target or
            // is not linked to the unitIndex seat. Otherwise it plays only once the target has
            // sent at least 3 cards.
            case 52: {
                SwapUnitCommand csp = (SwapUnitCommand) packet;
                Watchdog self2 = this;
                boolean hasSpecial = self2.tryDeclareKong();
                if (!hasSpecial) {
                    RequestSlot targetary = self2.piece.owner.seatViews[csp.targetB];
                    boolean linked = self2.hasLink(targetary);
                    if (linked) {
                        Action action = pickPlay(self2.piece);
                        if (action != null) {
                            action.target = targetary.ordinal;
                            if (action.mode == 0) {
                                action.mode = BlockUtil.switchCodeOf(self2.piece);
                            }
                            self2.sendPayload(24, action);
                        } else {
                            self2.sendPayload(79, (Packet) null);
                        }
                    } else {
                        // A kind 1 seat facing a kind 0 target always passes here, whatever its
                        // link to the unitIndex seat.
                        boolean bothAgainst = (self2.piece.kind == 1) && (targetary.kind == 0);
                        if (bothAgainst || !self2.hasLink(self2.piece.owner.seatViews[csp.unitIndex])) {
                            self2.sendPayload(79, (Packet) null);
                        } else {
                            if (targetary.sentCount < 3) {
                                self2.sendPayload(79, (Packet) null);
                            } else {
                                Action action = pickPlay(self2.piece);
                                if (action != null) {
                                    action.target = targetary.ordinal;
                                    if (action.mode == 0) {
                                        action.mode = BlockUtil.switchCodeOf(self2.piece);
                                    }
                                    self2.sendPayload(24, action);
                                } else {
                                    self2.sendPayload(79, (Packet) null);
                                }
                            }
                        }
                    }
                }
                return;
            }
            // Prefers the target's waiterId, then its lockId. With neither held, tr.choice keeps
            // the value the request carried. Reply 38 is sent in every case.
            case 55: {
                OptionReply tr = (OptionReply) packet;
                Watchdog self2 = this;
                RequestSlot target = self2.piece.owner.seatViews[tr.target];
                if (target.waiter != null) {
                    tr.choice = target.waiterId;
                } else if (target.lockHolder != null) {
                    tr.choice = target.lockId;
                }
                self2.sendPayload(38, tr);
                return;
            }
            case 57: {
                handleRiskCheck((BattleActionPacket) packet);
                return;
            }
            case 62: {
                handleReplyChoice((CardSwapPacket) packet);
                return;
            }
            case 63: {
                handleRequestPick((Targeting) packet);
                return;
            }
            // Declines with 85 toward a linked source. Otherwise it plays as code 33 does, or
            // declines with 85 when no play exists.
            case 72: {
                BattleStepPacket bsp = (BattleStepPacket) packet;
                Watchdog self2 = this;
                boolean hasLink = self2.hasLink(this.piece.owner.seatViews[bsp.source]);
                if (hasLink) {
                    self2.sendByte(85, self2.piece.ordinal);
                } else {
                    Action action = pickPlay(self2.piece);
                    if (action != null) {
                        ExtendedRecord ext = new ExtendedRecord(null, 0);
                        ext.loadFrom(action);
                        self2.sendPayload(57, ext);
                    } else {
                        self2.sendByte(85, self2.piece.ordinal);
                    }
                }
                return;
            }
            // Replies 112 with a value drawn uniformly from 0 to 3.
            case 88:
                sendByte(112, (byte) HitTest.randomBelow(4));
                return;
            // Picks a uniformly random slot in the source seat's hand and sends that slot's card
            // id, cast to a byte, under 114.
            case 89: {
                StoreOp so = (StoreOp) packet;
                Watchdog self2 = this;
                RequestSlot storeArmy = self2.piece.owner.seatViews[so.source];
                int slotIdx = HitTest.randomBelow(storeArmy.slots.size);
                int pick = storeArmy.slots.get(slotIdx);
                self2.sendByte(114, (byte) pick);
                break;
            }
            case 92: {
                handleMultiTarget((ItemPacket) packet);
                return;
            }
            // Mirrors code 72 with pickCandidate. A linked source gets the decline 83; otherwise
            // the seat sends a ReleaseCommand under 35, or 83 when none fits.
            case 102: {
                ClaimCommand sct = (ClaimCommand) packet;
                Watchdog self2 = this;
                boolean hasLink2 = self2.hasLink(this.piece.owner.seatViews[sct.source]);
                if (hasLink2) {
                    self2.sendByte(83, self2.piece.ordinal);
                } else {
                    ReleaseCommand pick = pickCandidate(self2.piece);
                    if (pick != null) {
                        self2.sendPayload(35, pick);
                    } else {
                        self2.sendByte(83, self2.piece.ordinal);
                    }
                }
                return;
            }
            // Codes 105, 125 and 139 get the fixed bare replies 45, 47 and 140 without consulting
            // the hand.
            case 105: {
                sendPayload(45, (Packet) null);
                return;
            }
            case 106: {
                handleSwapChoice((Command2) packet);
                return;
            }
            // Toward a linked target, the seat names the first field of that target's first handle
            // under 50. When unlinked, or when buildHandles returns null, it answers 51.
            case 110: {
                TargetReply vp = (TargetReply) packet;
                Watchdog self2 = this;
                RequestSlot weaponary = this.piece.owner.seatViews[vp.target];
                boolean linked = self2.hasLink(weaponary);
                if (linked) {
                    IntPair[] handles = weaponary.buildHandles(false);
                    if (handles != null) {
                        vp.choice = handles[0].first;
                        self2.sendPayload(50, vp);
                    } else {
                        self2.sendPayload(51, (Packet) null);
                    }
                } else {
                    self2.sendPayload(51, (Packet) null);
                }
                return;
            }
            // Only the link decides: 121 toward a linked seat and 122 otherwise. The hand is not
            // read.
            case 113: {
                BattleAction battleAction = (BattleAction) packet;
                Watchdog self2 = this;
                boolean linked = self2.hasLink(this.piece.owner.seatViews[battleAction.index]);
                if (linked) {
                    self2.sendByte(121, self2.piece.ordinal);
                } else {
                    self2.sendByte(122, self2.piece.ordinal);
                }
                return;
            }
            case 115: {
                handleCallOne((BattleAction) packet);
                return;
            }
            case 118: {
                this.chooseOpen();
                return;
            }
            case 124: {
                this.checkSpecial();
                return;
            }
            case 125: {
                sendPayload(47, (Packet) null);
                return;
            }
            // Always answers 25 with a SelectPacket naming this seat.
            case 134: {
                Watchdog self2 = this;
                self2.sendPayload(25, new SelectPacket(self2.piece.ordinal));
                return;
            }
            // Chooses between claiming with tryClaimSpecial and declining with 64, based on how
            // this seat stands toward the seat the pending action aims at. Flags 0 to 4, 8, 10 and
            // 11 decline toward a linked pair seat and claim otherwise. Flags 5 to 7 do the
            // reverse. Flag 9 finds the aimed seat itself, and other flags send nothing.
            case 136: {
                SwitchDispatch sp = (SwitchDispatch) packet;
                Watchdog self2 = this;
                switch (sp.flag) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 8:
                    case 10:
                    case 11: {
                        boolean linkedToTarget = self2.hasLink(self2.piece.owner.seatViews[sp.pairIndex]);
                        if (linkedToTarget) {
                            self2.sendByte(64, self2.piece.ordinal);
                            break;
                        }
                        self2.tryClaimSpecial();
                        return;
                    }
                    case 5:
                    case 6:
                    case 7: {
                        boolean linkedToTarget = self2.hasLink(self2.piece.owner.seatViews[sp.pairIndex]);
                        if (linkedToTarget) {
                            self2.tryClaimSpecial();
                            return;
                        }
                        self2.sendByte(64, self2.piece.ordinal);
                        break;
                    }
                    // Flag 9 reads the queued action at position 1 of the owner's action list. Its
                    // type decides which field names the aimed seat and whether the seat falls
                    // under target kind 1 or 2.
                    case 9: {
                        int subKind = self2.piece.owner.actions.typeAt(1);
                        int targetKind = -1;
                        byte targetSlot = -1;
                        switch (subKind) {
                            case 22: {
                                ShieldCommand ap = (ShieldCommand) self2.piece.owner.actions.itemAt(1);
                                targetKind = 1;
                                targetSlot = ap.toIndex;
                                break;
                            }
                            case 28: {
                                FormationCommand fc = (FormationCommand) self2.piece.owner.actions.itemAt(1);
                                targetKind = 1;
                                targetSlot = fc.toIndex;
                                break;
                            }
                            case 29: {
                                AttackSequence pp = (AttackSequence) self2.piece.owner.actions.itemAt(1);
                                targetKind = 1;
                                targetSlot = pp.targetSlot;
                                break;
                            }
                            case 32: {
                                DuelRequest hp = (DuelRequest) self2.piece.owner.actions.itemAt(1);
                                targetKind = 1;
                                targetSlot = hp.target;
                                break;
                            }
                            case 35: {
                                ArrayCommand ac = (ArrayCommand) self2.piece.owner.actions.itemAt(1);
                                targetKind = 2;
                                targetSlot = ac.target;
                                break;
                            }
                            case 38: {
                                SharedPick ac = (SharedPick) self2.piece.owner.actions.itemAt(1);
                                targetKind = 2;
                                targetSlot = ac.picker;
                                break;
                            }
                            case 41: {
                                UseItemCommand uc = (UseItemCommand) self2.piece.owner.actions.itemAt(1);
                                targetKind = 1;
                                targetSlot = uc.unitIndex;
                                break;
                            }
                            // Type 42 declines at once and leaves targetKind at -1. Any unlisted
                            // type also leaves -1, and then nothing is sent.
                            case 42: {
                                self2.sendByte(64, self2.piece.ordinal);
                                break;
                            }
                            case 46: {
                                Card card = (Card) self2.piece.owner.actions.itemAt(1);
                                targetKind = 1;
                                targetSlot = card.opponentIndex;
                                break;
                            }
                            case 51: {
                                SwapUnitCommand csp = (SwapUnitCommand) self2.piece.owner.actions.itemAt(1);
                                targetKind = 1;
                                targetSlot = csp.targetA;
                                break;
                            }
                            case 138: {
                                ValuePacket2 cp = (ValuePacket2) self2.piece.owner.actions.itemAt(1);
                                targetKind = 2;
                                targetSlot = cp.index;
                                break;
                            }
                            default:
                                break;
                        }
                        // Kind 1 on an even phase declines toward a linked seat and claims
                        // otherwise; on an odd phase this is reversed. Kind 2 mirrors it: on an
                        // even phase it claims toward a linked seat and declines otherwise, and on
                        // an odd phase the reverse. Example: kind 2, phase 3, unlinked seat gives
                        // a claim.
                        switch (targetKind) {
                            case 1: {
                                if (sp.phase % 2 == 0) {
                                    boolean linkedToTarget = self2.hasLink(self2.piece.owner.seatViews[targetSlot]);
                                    if (linkedToTarget) {
                                        self2.sendByte(64, self2.piece.ordinal);
                                    } else {
                                        self2.tryClaimSpecial();
                                        return;
                                    }
                                } else {
                                    boolean linkedToTarget = self2.hasLink(self2.piece.owner.seatViews[targetSlot]);
                                    if (linkedToTarget) {
                                        self2.tryClaimSpecial();
                                    } else {
                                        self2.sendByte(64, self2.piece.ordinal);
                                        return;
                                    }
                                }
                                break;
                            }
                            case 2: {
                                if (sp.phase % 2 == 0) {
                                    boolean linkedToTarget2 = self2.hasLink(self2.piece.owner.seatViews[targetSlot]);
                                    if (linkedToTarget2) {
                                        self2.tryClaimSpecial();
                                    } else {
                                        self2.sendByte(64, self2.piece.ordinal);
                                        return;
                                    }
                                } else {
                                    boolean linkedToTarget2 = self2.hasLink(self2.piece.owner.seatViews[targetSlot]);
                                    if (linkedToTarget2) {
                                        self2.sendByte(64, self2.piece.ordinal);
                                        return;
                                    }
                                    self2.tryClaimSpecial();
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
                return;
            }
            // Replies 66 only when the action at position 1 is type 102 and its source seat is
            // linked. Every other case replies 65.
            case 137: {
                Watchdog self2 = this;
                int opp = self2.piece.owner.actions.typeAt(1);
                switch (opp) {
                    case 15: {
                        self2.sendPayload(65, (Packet) null);
                        break;
                    }
                    case 102: {
                        ClaimCommand psp = (ClaimCommand) self2.piece.owner.actions.itemAt(1);
                        boolean linkedToTarget = self2.hasLink(self2.piece.owner.seatViews[psp.source]);
                        if (linkedToTarget) {
                            self2.sendPayload(66, (Packet) null);
                        } else {
                            self2.sendPayload(65, (Packet) null);
                        }
                        break;
                    }
                    default: {
                        self2.sendPayload(65, (Packet) null);
                        break;
                    }
                }
                return;
            }
            case 139: {
                sendPayload(140, (Packet) null);
                return;
            }
            case 140: {
                handleArrange((DiscardSelection) packet);
                return;
            }
            default:
                break;
        }
    }

    /**
     * With a draw of 40 in 100, shows one random card from each of up to two seats that are alive,
     * are not this seat, hold cards and are linked, sending a FormationPacket under 29. Otherwise,
     * or when no such seat exists, it sends a bare 30.
     */
    private void chooseOpen() {
        int number = HitTest.randomBelow(100);
        if (number < 40) {
            candidates.clear();
            for (int i = 0; i < board.seatViews.length; i++) {
                RequestSlot v = board.seatViews[i];
                if (!v.dead && v.ordinal != this.piece.ordinal && v.slots.size > 0 && hasLink(v)) {
                    candidates.add(v);
                }
            }
            if (candidates.size <= 0) {
                sendPayload(30, (Packet) null);
                return;
            }
            RequestSlot[] flagarya;
            // Two or fewer candidates are all shown. With more, only the first two in seat order
            // are shown, not the best two.
            if (candidates.size <= 2) {
                flagarya = new RequestSlot[candidates.size];
                candidates.toArray(flagarya);
            } else {
                flagarya = new RequestSlot[2];
                for (int i = 0; i < flagarya.length; i++) {
                    flagarya[i] = (RequestSlot) candidates.get(i);
                }
            }
            FormationPacket echo = new FormationPacket(this.piece.ordinal);
            echo.unitIds = new byte[flagarya.length];
            for (int i = 0; i < echo.unitIds.length; i++) {
                echo.unitIds[i] = flagarya[i].ordinal;
            }
            echo.unitCounts = new int[flagarya.length];
            for (int i = 0; i < echo.unitCounts.length; i++) {
                // Each entry is the card found at a uniformly random slot of the matching seat's
                // hand.
                int random = HitTest.randomBelow(flagarya[i].slots.size);
                echo.unitCounts[i] = flagarya[i].slots.get(random);
            }
            sendPayload(29, echo);
        } else {
            sendPayload(30, (Packet) null);
        }
    }

    /**
     * Splits packet.kept into kept and dropped ids and sends the packet back under 142. With a
     * chain, an id that BlockUtil.isStackable rejects must lead; with a secondary chain, an id
     * that BlockUtil.isNotCallSite rejects must follow. Depending on which step fails, the packet
     * either keeps only the leader or drops everything. When both steps pass, the remaining ids
     * are kept if they score 4 or more. With fewer than two ids the packet is sent back unchanged.
     */
    private void handleArrange(DiscardSelection packet) {
        // sortByValue reorders packet.kept in place, and ids is that same array, so values[k]
        // keeps scoring ids[k]. Every exchange below swaps both arrays so that the pairing
        // survives.
        int[] values = sortByValue(this.piece, packet.kept, null);
        int[] ids = packet.kept;
        if (ids.length >= 2) {
            boolean placed = false;
            int preferred = 0;
            // With a chain, the first id scanned from the end that BlockUtil.isStackable
            // rejects is swapped into position 0. If no id qualifies, placed stays false and every
            // id goes to secondary.
            if (this.piece.chain != null && this.piece.chainId >= 0) {
                int i = ids.length - 1;
                while (i >= 0) {
                    if (BlockUtil.isStackable(ids[i])) {
                        i--;
                        continue;
                    }
                    int tick = ids[0];
                    ids[0] = ids[i];
                    ids[i] = tick;
                    tick = values[0];
                    values[0] = values[i];
                    values[i] = tick;
                    placed = true;
                    break;
                }
                // preferred counts the positions already claimed. It becomes 1 after the chain
                // step whether or not a match was found.
                preferred++;
            } else {
                placed = true;
            }
            // No id fit the chain, so nothing is kept and every id is dropped.
            if (!placed) {
                packet.kept = null;
                packet.dropped = ids;
            } else {
                boolean pushed = false;
                // The secondary search only scans positions from preferred onward, so it cannot
                // move the chain's choice out of position 0.
                if (this.piece.secondaryChain != null && this.piece.secondaryChainId >= 0) {
                    int j = ids.length - 1;
                    while (j >= preferred) {
                        // An id accepted by isNotCallSite is skipped. The first rejected id from
                        // the end moves to position preferred, and its score moves with it.
                        if (BlockUtil.isNotCallSite(ids[j])) {
                            j--;
                            continue;
                        }
                        int tick = ids[preferred];
                        ids[preferred] = ids[j];
                        ids[j] = tick;
                        tick = values[preferred];
                        values[preferred] = values[j];
                        values[j] = tick;
                        pushed = true;
                        break;
                    }
                    preferred++;
                } else {
                    pushed = true;
                }
                if (!pushed) {
                    // preferred is 1 here only when there was no chain and the secondary search
                    // failed, so everything is dropped. With both chains it is 2, and only the
                    // chain's choice at position 0 is kept.
                    if (preferred == 1) {
                        packet.kept = null;
                        packet.dropped = ids;
                    } else {
                        IntList tempA = new IntList(ids.length);
                        for (int k = 1; k < ids.length; k++) {
                            tempA.add(ids[k]);
                        }
                        int[] arrB = {ids[0]};
                        int[] arrA = tempA.toArray();
                        packet.kept = arrB;
                        packet.dropped = arrA;
                    }
                } else {
                    // Claimed positions are kept outright, and the others are kept when their
                    // score is at least 4. Example with neither chain: scores 6, 4 and 2 keep the
                    // first two ids and drop the third.
                    IntList tempA = new IntList(ids.length);
                    IntList tempB = new IntList(ids.length);
                    for (int k = 0; k < preferred; k++) {
                        tempA.add(ids[k]);
                    }
                    for (int k = preferred; k < ids.length; k++) {
                        if (values[k] >= 4) {
                            tempA.add(ids[k]);
                        } else {
                            tempB.add(ids[k]);
                        }
                    }
                    packet.kept = tempA.toArray();
                    packet.dropped = tempB.toArray();
                }
            }
        }
        sendPayload(142, packet);
    }

    /**
     * A seat whose stack.canDeclare is false never qualifies. Otherwise it qualifies with weapon 5
     * and at least one card, or with a variant 0 skill or an element type 0 ArrayEntry in hand. A
     * qualifying seat answers 27 with an Ack on a draw of 70 in 100, and 28 otherwise.
     */
    private void checkSpecial() {
        int flag = 0;
        if (!this.piece.stack.canDeclare) {
            flag = 0;
        } else if (this.piece.marker != null && this.piece.marker.weaponId == 5 && this.piece.slots.size >= 1) {
            flag = 1;
        } else {
            // The labelled break ends the scan at the first qualifying card; a plain break would
            // only leave the switch. Game.catalog is indexed with every slot, so a -1 slot is not
            // handled here.
            outer:
            for (int i = 0; i < this.piece.slots.size; i++) {
                int card = this.piece.slots.get(i);
                Chain equipment = Game.catalog[card];
                switch (equipment.type) {
                    case 0: {
                        SkillEffect se = (SkillEffect) equipment;
                        if (se.variant == 0) {
                            flag = 1;
                            break outer;
                        }
                        break;
                    }
                    case 5: {
                        ArrayEntry ae = (ArrayEntry) equipment;
                        if (ae.elementType == 0) {
                            flag = 1;
                            break outer;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // The draw is taken even when the seat does not qualify. The outcome then ignores it and
        // sends 28.
        int number = HitTest.randomBelow(100);
        if (flag != 0) {
            if (number < 70) {
                Ack ack = new Ack(this.piece.ordinal);
                sendPayload(27, ack);
            } else {
                sendPayload(28, (Packet) null);
            }
        } else {
            sendPayload(28, (Packet) null);
        }
    }

    /**
     * Holding a variant 2 skill answers 124 with the ordinal. Otherwise the two lowest-scored
     * cards are returned in packet.params under 123.
     */
    private void handleCallOne(BattleAction packet) {
        ItemUsePacket pair = pickTarget(this.piece);
        if (pair != null) {
            sendByte(124, this.piece.ordinal);
        } else {
            sortCards(this.piece);
            int[] cards = new int[2];
            for (int i = 0; i < cards.length; i++) {
                cards[i] = this.piece.slots.get(this.piece.slots.size - i - 1);
            }
            packet.params = cards;
            sendPayload(123, packet);
        }
    }

    /**
     * Only the first linked seat in packet.targets is considered. The seat offers it its
     * lowest-scored card under 61, unless that card is a variant 2 skill. In that case, or when no
     * target is linked, it answers 62.
     */
    private void handleMultiTarget(ItemPacket packet) {
        boolean ok = false;
        BaseEntity[] others = packet.targets;
        int i = 0;
        while (i < others.length) {
            BaseEntity other = others[i];
            ok = hasLink(other);
            if (ok != true) {
                i++;
                continue;
            } else {
                sortCards(this.piece);
                int card = this.piece.slots.get(this.piece.slots.size - 1);
                Chain equipment = Game.catalog[card];
                if (equipment.type == 0) {
                    SkillEffect se = (SkillEffect) equipment;
                    if (se.variant == 2) {
                        ok = false;
                    }
                }
                if (ok == true) {
                    packet.choice = card;
                    packet.target = other.ordinal;
                    sendPayload(61, packet);
                }
                break;
            }
        }
        if (ok == false) {
            sendPayload(62, (Packet) null);
        }
    }

    /**
     * Plans an attack by seat target with cards against a seat from BlockUtil.findCompatible,
     * returning a QueuedCommand or null. The holder's stage and weapon choose between three
     * results: a single-partner Action under code 24 whose type byte is cascade, a weapon 6
     * multi-target IndexedBranch under code 102, or no play. A mode of 0 is replaced by
     * BlockUtil.switchCodeOf, and mode 5 raises the limit passed to priorityOf from 1 to 2.
     */
    private QueuedCommand planGroupTile(int[] cards, byte target, BaseEntity[] others, byte mode) {
        // A null list means there is no compatible seat, and no plan is made.
        BaseEntity[] candidates = BlockUtil.findCompatible(others[target], others);
        if (candidates == null) {
            return null;
        }
        QueuedCommand cmd = null;
        if (mode == 0) {
            mode = BlockUtil.switchCodeOf(others[target]);
        }
        int limit = 1;
        if (mode == 5) {
            limit = 2;
        }
        int cascade = 0;
        // 1: choose a partner below, 3: decided by the equipped weapon, anything else: no play
        int position;
        // Without a weapon, stage 2 plays whatever the stack holds. Other stages without a weapon
        // play only while stack.count is 0 or less.
        BaseEntity startNode = others[target];
        switch (startNode.cursor.kind) {
            case 2: {
                if (startNode.marker != null) {
                    position = 3;
                } else {
                    position = 1;
                }
                break;
            }
            default: {
                if (startNode.marker != null) {
                    position = 3;
                } else if (startNode.stack.count <= 0) {
                    position = 1;
                } else {
                    position = 2;
                }
                break;
            }
        }
        // Each weapon id picks a cascade and then falls back to a single-partner play. Most of
        // them give up (position 2) when the stack holds something and the stage is not 2. An
        // unlisted weapon id leaves position at 3, and no plan is made.
        if (position == 3) {
            switch (startNode.marker.weaponId) {
                // Weapon 0 always plays: cascade 1 while the stack holds something and 0
                // otherwise.
                case 0: {
                    if (startNode.stack.count <= 0) {
                        cascade = 0;
                    } else {
                        cascade = 1;
                    }
                    position = 1;
                    break;
                }
                case 1: {
                    if (startNode.stack.count > 0 && startNode.cursor.kind != 2) {
                        position = 2;
                    } else {
                        cascade = 2;
                        position = 1;
                    }
                    break;
                }
                case 2: {
                    if (startNode.stack.count > 0 && startNode.cursor.kind != 2) {
                        position = 2;
                    } else {
                        cascade = 3;
                        position = 1;
                    }
                    break;
                }
                case 3: {
                    if (startNode.stack.count > 0 && startNode.cursor.kind != 2) {
                        position = 2;
                    } else {
                        cascade = 4;
                        position = 1;
                    }
                    break;
                }
                // When the stack is non-empty and holds a host index whose endGap is 0 or less,
                // the seat plays against the host with cascade 5. It gives up instead when the
                // host is at stage 3 with an empty hand. With an empty stack, or at stage 2, it
                // plays with cascade 0.
                case 4: {
                    if (startNode.stack.count > 0 && startNode.cursor.kind != 2) {
                        if (startNode.stack.hostIndex >= 0 && startNode.stack.endGap <= 0) {
                            BaseEntity host = others[startNode.stack.hostIndex];
                            if (host.cursor.kind == 3 && host.slots.size <= 0) {
                                position = 2;
                            } else {
                                cascade = 5;
                                position = 1;
                            }
                        } else {
                            position = 2;
                        }
                    } else {
                        cascade = 0;
                        position = 1;
                    }
                    break;
                }
                // Cascade 6 is used only for a multi-card play. A single card plays with cascade
                // 0.
                case 5: {
                    if (startNode.stack.count > 0 && startNode.cursor.kind != 2) {
                        position = 2;
                    } else if (cards.length == 1) {
                        cascade = 0;
                        position = 1;
                    } else {
                        cascade = 6;
                        position = 1;
                    }
                    break;
                }
                case 6: {
                    if (startNode.stack.count > 0 && startNode.cursor.kind != 2) {
                        position = 2;
                    } else if (startNode.slots.size == 1 && cards.length == 1) {
                        // Single card: score every reachable seat and target up to three of them.
                        int card = cards[0];
                        // A candidate whose timer has shieldId 1 is skipped when BlockUtil.allZeroOrTwo
                        // accepts the card.
                        int[] tags = {card};
                        // evals is filled in candidate order. A pursued seat scores 1000000 and
                        // stops the scan, which leaves the later entries at 0.
                        BaseEntity self = others[target];
                        int[] evals = new int[candidates.length];
                        int size = 0;
                        int winner = -1;
                        for (int k = 0; k < candidates.length; k++) {
                            BaseEntity opp2 = candidates[k];
                            // target is this seat's ordinal in all of chooseDiscard's calls, so
                            // this row is this seat's view of the opponent.
                            int linkLevel = board.scoreBook.scores[target][opp2.ordinal];
                            if (linkLevel > 0
                                    && (opp2.timer == null || opp2.timer.shieldId != 1 || !BlockUtil.allZeroOrTwo(tags))) {
                                int gradient;
                                if (priorityOf(opp2, limit) == 1) {
                                    gradient = 1000000;
                                } else {
                                    // Example: link 2, opponent sentCount 3, this seat holding 1
                                    // card, opponent holding 4 cards, card score 5 gives 2*3 + 1 +
                                    // (109 - 8) + 100 - 5 = 203. It drops to 103 when the opponent
                                    // has a timer. A smaller opponent hand and a lower sentCount
                                    // raise the value.
                                    gradient = linkLevel * (6 - opp2.sentCount) + self.slots.size
                                            + (109 - (opp2.slots.size << 1)) + 100 - sumScores(tags, self);
                                }
                                if (opp2.timer != null) {
                                    gradient -= 100;
                                }
                                evals[size++] = gradient;
                                // A pursued seat with a timer falls to 999900, so it does not end
                                // the scan and then counts like any other positive entry.
                                if (gradient > 0 && gradient >= 1000000) {
                                    winner = k;
                                    break;
                                }
                            } else {
                                evals[size++] = 0;
                            }
                        }
                        // A winner is targeted alone, with its value as the score. Otherwise the
                        // first three positive entries in candidate order are targeted and scored
                        // by their sum. Example: evals 203, 0, 50, 12, 7 target candidates 0, 2
                        // and 3 with score 265.
                        byte[] targets = null;
                        int score = 0;
                        if (winner >= 0) {
                            targets = new byte[1];
                            for (int k = 0; k < evals.length; k++) {
                                if (evals[k] >= 1000000) {
                                    score = evals[k];
                                    targets[0] = candidates[k].ordinal;
                                    break;
                                }
                            }
                        } else {
                            int positive = 0;
                            for (int k = 0; k < evals.length; k++) {
                                if (evals[k] > 0) {
                                    positive++;
                                }
                            }
                            if (positive > 3) {
                                positive = 3;
                            }
                            if (positive > 0) {
                                targets = new byte[positive];
                                int idx = 0;
                                for (int k = 0; k < evals.length; k++) {
                                    if (evals[k] > 0) {
                                        targets[idx++] = candidates[k].ordinal;
                                        score += evals[k];
                                        if (idx >= targets.length) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (targets != null && targets.length > 0) {
                            // The IndexedBranch carries this seat, the single card, the chosen
                            // seat ordinals and the mode. The score becomes the command's
                            // priority.
                            IndexedBranch pkt = new IndexedBranch(target, card, targets, mode);
                            cmd = new QueuedCommand(102, pkt, score);
                        }
                        return cmd;
                    } else {
                        cascade = 0;
                        position = 1;
                    }
                    break;
                }
                case 7: {
                    if (startNode.stack.count > 0 && startNode.cursor.kind != 2) {
                        position = 2;
                    } else {
                        cascade = 8;
                        position = 1;
                    }
                    break;
                }
                case 8: {
                    if (startNode.stack.count > 0 && startNode.cursor.kind != 2) {
                        position = 2;
                    } else {
                        cascade = 9;
                        position = 1;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Cascade 5 narrows the choice to the host seat. Each linked candidate scores link * (6 -
        // sentCount), or 1000000 when pursued, and only a strictly higher value replaces the best.
        // Cascade 2 skips the shield 1 filter. Example: link 3 at sentCount 2 and link 2 at
        // sentCount 0 both give 12, so the first candidate stays.
        if (position == 1) {
            if (cascade == 5) {
                candidates = new BaseEntity[]{others[others[target].stack.hostIndex]};
            }
            int drift = Integer.MIN_VALUE;
            int score = -1;
            byte partnerIndex = -1;
            for (int k = 0; k < candidates.length; k++) {
                BaseEntity partner = candidates[k];
                int linkLevel = board.scoreBook.scores[target][partner.ordinal];
                if (linkLevel > 0 && (cascade == 2 || partner.timer == null || partner.timer.shieldId != 1
                        || !BlockUtil.allZeroOrTwo(cards))) {
                    int pursuit = priorityOf(partner, limit);
                    if (pursuit == 1) {
                        score = 1000000;
                    } else {
                        score = linkLevel * (6 - partner.sentCount);
                    }
                    if (drift < score) {
                        drift = score;
                        partnerIndex = partner.ordinal;
                    }
                    if (drift >= 1000000) {
                        break;
                    }
                }
            }
            // This rejects the case where every linked candidate scored 0 or less, for example
            // candidates at sentCount 6 or more.
            if (drift > 0 && partnerIndex >= 0) {
                Action pkt = new Action(target, partnerIndex, cards, (byte) cascade, mode);
                cmd = new QueuedCommand(24, pkt, score);
            }
            return cmd;
        }
        return cmd;
    }

    /**
     * Counts the hand cards that count as matches, skipping -1 slots and the given card; callers
     * pass -1 to skip none. Stage 1 counts tier 0 or 2 cards and variant 0 skills, stage 4 counts
     * variant 0 and 1 skills, and other stages count variant 0 skills only. Every other card adds
     * to weight. With weapon 5, each two non-matching cards add one match, so 3 matches and 5
     * others give 3 + 2 = 5.
     */
    private static final int countAdjacent(int card, BaseEntity node) {
        int count = 0;
        int weight = 0;
        switch (node.cursor.kind) {
            case 1: {
                for (int v = 0; v < node.slots.size; v++) {
                    int pocket = node.slots.get(v);
                    if (pocket == -1 || pocket == card) {
                        continue;
                    }
                    Chain equipment = Game.catalog[pocket];
                    if (equipment.tier != 0 && equipment.tier != 2) {
                        if (equipment.type == 0) {
                            SkillEffect se = (SkillEffect) equipment;
                            if (se.variant == 0) {
                                count++;
                            } else {
                                weight++;
                            }
                        } else {
                            weight++;
                        }
                    } else {
                        count++;
                    }
                }
                break;
            }
            case 4: {
                for (int v = 0; v < node.slots.size; v++) {
                    int pocket = node.slots.get(v);
                    if (pocket == -1 || pocket == card) {
                        continue;
                    }
                    Chain equipment = Game.catalog[pocket];
                    if (equipment.type == 0) {
                        SkillEffect se = (SkillEffect) equipment;
                        if (se.variant != 0 && se.variant != 1) {
                            weight++;
                        } else {
                            count++;
                        }
                    } else {
                        weight++;
                    }
                }
                break;
            }
            default: {
                for (int v = 0; v < node.slots.size; v++) {
                    int pocket = node.slots.get(v);
                    if (pocket == -1 || pocket == card) {
                        continue;
                    }
                    Chain equipment = Game.catalog[pocket];
                    if (equipment.type == 0) {
                        SkillEffect se = (SkillEffect) equipment;
                        if (se.variant == 0) {
                            count++;
                        } else {
                            weight++;
                        }
                    } else {
                        weight++;
                    }
                }
                break;
            }
        }
        if (node.marker != null && node.marker.weaponId == 5) {
            count += weight >> 1;
        }
        return count;
    }

    /**
     * Prefers a chain holder when BlockUtil.findFirstCandidate names a linked seat. Otherwise it picks
     * the linked seat with pending work that has the best link * (6 - sentCount).
     */
    private QueuedCommand planDirectTile(int card, byte target, BaseEntity[] others, byte mode) {
        QueuedCommand cmd = null;
        // findFirstCandidate gives a negative index when there is none. The chain shortcut applies
        // only when it names a linked seat. Then the first live seat other than target that holds
        // a chain receives the card, at priority 1000000.
        byte cast = BlockUtil.findFirstCandidate(others);
        if (cast >= 0 && hasLink(others[cast])) {
            for (int i = 0; i < others.length; i++) {
                BaseEntity patron = others[i];
                if (!patron.dead && patron.ordinal != target && patron.chain != null && patron.chainId >= 0) {
                    ShieldCommand pkt = new ShieldCommand(target, patron.ordinal, card, patron.chainId, mode);
                    cmd = new QueuedCommand(71, pkt, 1000000);
                    break;
                }
            }
        }
        // Example of the fallback ranking: link 2 at sentCount 1 scores 10 and beats link 3 at
        // sentCount 4, which scores 6. Ties keep the earlier seat.
        if (cmd == null) {
            int drift = Integer.MIN_VALUE;
            byte lastPartner = -1;
            for (int i = 0; i < others.length; i++) {
                BaseEntity pos = others[i];
                int linkLevel;
                if (!pos.dead && pos.ordinal != target
                        && (linkLevel = board.scoreBook.scores[target][pos.ordinal]) > 0 && pos.hasPending(false)) {
                    int score = linkLevel * (6 - pos.sentCount);
                    if (drift < score) {
                        drift = score;
                        lastPartner = pos.ordinal;
                    }
                }
            }
            if (drift > 0 && lastPartner >= 0) {
                ShieldCommand pkt = new ShieldCommand(target, lastPartner, card, -1, mode);
                cmd = new QueuedCommand(71, pkt, drift);
            }
        }
        return cmd;
    }

    /**
     * Keeps packet.value when it already equals the first field of some target. Otherwise it takes
     * the first target whose second field is not 2; when none qualifies, the value stays as sent.
     * A negative value never counts as a match. Replies 72.
     */
    private void handleSelectTarget(ShieldCommand packet) {
        int frameIdx = 0;
        IntPair[] flagarya = packet.targets;
        if (packet.value >= 0) {
            for (int i = 0; i < flagarya.length; i++) {
                if (packet.value == flagarya[i].first) {
                    frameIdx = 1;
                    break;
                }
            }
        }
        if (frameIdx == 0) {
            for (int i = 0; i < flagarya.length; i++) {
                if (flagarya[i].second != 2) {
                    packet.value = flagarya[i].first;
                    break;
                }
            }
        }
        sendPayload(72, packet);
    }

    /**
     * Same choice rule as handleSelectTarget, replying 70.
     */
    private void handleSelectOpponent(FormationCommand packet) {
        int frameIdx = 0;
        IntPair[] flagarya = packet.targets;
        if (packet.value >= 0) {
            for (int i = 0; i < flagarya.length; i++) {
                if (packet.value == flagarya[i].first) {
                    frameIdx = 1;
                    break;
                }
            }
        }
        if (frameIdx == 0) {
            for (int i = 0; i < flagarya.length; i++) {
                if (flagarya[i].second != 2) {
                    packet.value = flagarya[i].first;
                    break;
                }
            }
        }
        sendPayload(70, packet);
    }

    /**
     * Among BlockUtil.filterFreeCandidates, picks the linked seat with the highest link plus hand
     * size and wraps a MovePacket under code 22, with that sum as its priority. Example: link 2
     * with 3 cards (5) beats link 4 with no cards (4). Returns null when the filter gives null or
     * no candidate is linked.
     */
    private QueuedCommand planRelated(int card, byte target, BaseEntity[] others, byte mode) {
        QueuedCommand cmd = null;
        BaseEntity[] flagarya = BlockUtil.filterFreeCandidates(others[target], others);
        if (flagarya != null) {
            byte patron = -1;
            int priority = Integer.MIN_VALUE;
            for (int i = 0; i < flagarya.length; i++) {
                BaseEntity node = flagarya[i];
                int linkLevel = board.scoreBook.scores[target][node.ordinal];
                if (linkLevel > 0) {
                    int score = linkLevel + node.slots.size;
                    if (priority < score) {
                        priority = score;
                        patron = node.ordinal;
                    }
                }
            }
            if (patron >= 0) {
                MovePacket pkt = new MovePacket(target, patron, card, mode);
                cmd = new QueuedCommand(22, pkt, priority);
            }
        }
        return cmd;
    }

    /**
     * Orders the hand by a fixed rank per card kind, highest first, using the same bubble sort as
     * sortCards. Variants or element types without a listed rank get 0 and sink to the end.
     * Example: an element type 5 entry (31) sorts ahead of an AttackHorse (24), and a variant 1
     * skill (4) sorts near the end. Game.catalog is read for every slot, so the hand must hold no
     * -1 entries.
     */
    private static void sortHandByType(BaseEntity node) {
        int[] values = new int[node.slots.size];
        for (int v = 0; v < node.slots.size; v++) {
            int card = node.slots.get(v);
            Chain equipment = Game.catalog[card];
            switch (equipment.type) {
                case 0: {
                    SkillEffect se = (SkillEffect) equipment;
                    switch (se.variant) {
                        case 0: {
                            values[v] = 11;
                            break;
                        }
                        case 1: {
                            values[v] = 4;
                            break;
                        }
                        case 2: {
                            values[v] = 9;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 1:
                    values[v] = 22;
                    break;
                case 2:
                    values[v] = 21;
                    break;
                case 3:
                    values[v] = 23;
                    break;
                case 4:
                    values[v] = 24;
                    break;
                case 5: {
                    ArrayEntry ae = (ArrayEntry) equipment;
                    switch (ae.elementType) {
                        case 0:
                            values[v] = 12;
                            break;
                        case 1:
                            values[v] = 17;
                            break;
                        case 2:
                            values[v] = 19;
                            break;
                        case 3:
                            values[v] = 13;
                            break;
                        case 4:
                            values[v] = 14;
                            break;
                        case 5:
                            values[v] = 31;
                            break;
                        case 6:
                            values[v] = 30;
                            break;
                        case 7:
                            values[v] = 29;
                            break;
                        case 8:
                            values[v] = 27;
                            break;
                        case 9:
                            values[v] = 3;
                            break;
                        case 10:
                            values[v] = 8;
                            break;
                        case 11:
                            values[v] = 7;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        int size = node.slots.size;
        while (size >= 0) {
            boolean changed = true;
            for (int k = 1; k < size; k++) {
                int prevCard = node.slots.get(k - 1);
                int prevValue = values[k - 1];
                int curCard = node.slots.get(k);
                int curValue = values[k];
                if (curValue > prevValue) {
                    changed = false;
                    node.slots.set(curCard, k - 1);
                    node.slots.set(prevCard, k);
                    values[k - 1] = curValue;
                    values[k] = prevValue;
                }
            }
            if (changed == true) {
                break;
            }
            size--;
        }
    }

    /**
     * Plans one action for this seat and sends it under the command's own code; with no plan it
     * returns excess cards under code 14. Planning runs on a snapshot in which every live seat is
     * copied field by field with its stage, counts, stack fields, equipment and hand. Dead seats
     * are used as they are. Three passes follow. Each tries a stage-specific plan and then every
     * hand card in type order, and the first non-null QueuedCommand wins.
     */
    private void chooseDiscard() {
        // The real hand is put in type order first, so that this seat's copy starts in that order.
        sortHandByType(this.piece);
        RequestSlot[] seats = board.seatViews;
        BaseEntity[] frames = new BaseEntity[seats.length];
        for (int i = 0; i < seats.length; i++) {
            if (seats[i].dead) {
                frames[i] = seats[i];
                continue;
            }
            int idx = i;
            BaseEntity source = seats[i];
            BaseEntity target = new RequestSlot(null, null, source.ordinal);
            target.kind = source.kind;
            target.cursor = source.cursor;
            target.sentCount = source.sentCount;
            target.sizeHint = source.sizeHint;
            Stack stackFrom = source.stack;
            Stack stackTo = target.stack;
            stackTo.count = stackFrom.count;
            stackTo.locked = stackFrom.locked;
            stackTo.endGap = stackFrom.endGap;
            stackTo.hostIndex = stackFrom.hostIndex;
            stackTo.canDeclare = stackFrom.canDeclare;
            stackTo.skillUses = stackFrom.skillUses;
            stackTo.pairUses = stackFrom.pairUses;
            stackTo.healUses = stackFrom.healUses;
            stackTo.ready = stackFrom.ready;
            stackTo.swapUses = stackFrom.swapUses;
            stackTo.giftUses = stackFrom.giftUses;
            stackTo.depth = stackFrom.depth;
            target.chain = source.chain;
            target.chainId = source.chainId;
            target.secondaryChain = source.secondaryChain;
            target.secondaryChainId = source.secondaryChainId;
            target.waiter = source.waiter;
            target.waiterId = source.waiterId;
            target.lockHolder = source.lockHolder;
            target.lockId = source.lockId;
            target.marker = source.marker;
            target.markerId = source.markerId;
            target.timer = source.timer;
            target.timerId = source.timerId;
            // The hand is copied in its current order, which the card scans below depend on.
            for (int bulk = 0; bulk < source.slots.size; bulk++) {
                target.slots.add(source.slots.get(bulk));
            }
            frames[idx] = target;
        }
        BaseEntity[] others = frames;
        // target is this seat's ordinal. It indexes both the snapshot array and scoreBook rows,
        // and self is this seat's copy.
        byte target = this.piece.ordinal;
        BaseEntity self = others[target];
        boolean linked = false;
        QueuedCommand cmd = null;
        // Pass 0: equipment and instant cards, pass 1: attacks, pass 2: the rest.
        search:
        for (int profile = 0; profile < 3; profile++) {
            // The stage plan runs before the card scan in each pass. Stage plans sort self by
            // score, so when they find nothing they restore type order with sortHandByType before
            // the scan.
            switch (profile) {
                case 1: {
                    switch (self.cursor.kind) {
                        // Stage 8 takes the lowest-scored tier 1 or 3 card that scores 4 or less
                        // and plans it through planDirectTile with mode 1. Only the first such
                        // card from the end is tried.
                        case 8: {
                            sortCards(self);
                            QueuedCommand found = null;
                            for (int i = others[target].slots.size - 1; i >= 0; i--) {
                                int card = others[target].slots.get(i);
                                Chain equipment;
                                if (card != -1 && ((equipment = Game.catalog[card]).tier == 1 || equipment.tier == 3)
                                        && scoreCard(card, others[target]) <= 4) {
                                    found = planDirectTile(card, target, others, (byte) 1);
                                    break;
                                }
                            }
                            cmd = found;
                            if (found == null) {
                                sortHandByType(self);
                            }
                            break;
                        }
                        // Allowed when this seat's copy has sent more than 2 cards, or when it has
                        // sent exactly 2 and the draw below 100 is at most 50, a chance of 51 in
                        // 100. The TargetPacket is queued under 107 with priority 8.
                        case 10: {
                            QueuedCommand found = null;
                            boolean allowed = false;
                            if (others[target].sentCount > 2) {
                                allowed = true;
                            } else if (this.piece.sentCount == 2 && HitTest.randomBelow(100) <= 50) {
                                allowed = true;
                            }
                            if (allowed) {
                                TargetPacket pkt = new TargetPacket(others[target].ordinal);
                                found = new QueuedCommand(107, pkt, 8);
                            }
                            cmd = found;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 2: {
                    switch (self.cursor.kind) {
                        // Stage 0 scores each linked live seat by its negated link and needs the
                        // best value to be above 0 before it hands over any cards.
                        case 0: {
                            sortCards(self);
                            QueuedCommand found = null;
                            if (others[target].slots.size > 0) {
                                byte patron = -1;
                                int lessened = Integer.MIN_VALUE;
                                for (int i = 0; i < others.length; i++) {
                                    BaseEntity col = others[i];
                                    int linkLevel;
                                    if (!col.dead && col.ordinal != target
                                            && (linkLevel = board.scoreBook.scores[target][col.ordinal]) > 0) {
                                        int evaluation = -linkLevel;
                                        if (lessened < evaluation) {
                                            lessened = evaluation;
                                            patron = col.ordinal;
                                        }
                                    }
                                }
                                if (lessened > 0 && patron >= 0) {
                                    indexList.clear();
                                    // Cards are collected from the end, stopping once two are held
                                    // and the position is at or beyond sentCount. Example with 5
                                    // cards and sentCount 2: positions 4 and 3 are taken and the
                                    // scan stops.
                                    for (int i = others[target].slots.size - 1; i >= 0; i--) {
                                        int card = others[target].slots.get(i);
                                        if (card != -1) {
                                            indexList.add(card);
                                            if (indexList.size >= 2 && i >= others[target].sentCount) {
                                                break;
                                            }
                                        }
                                    }
                                    int[] flagarya = indexList.toArray();
                                    if (flagarya.length > 0) {
                                        GroupPacket pkt = new GroupPacket(target, patron);
                                        pkt.team = flagarya;
                                        found = new QueuedCommand(103, pkt, lessened);
                                    }
                                }
                            }
                            cmd = found;
                            if (found == null) {
                                sortHandByType(self);
                            }
                            break;
                        }
                        // Stage 1 attacks with its lowest-scored tier 0 or 2 card through
                        // planGroupTile with mode 1.
                        case 1: {
                            sortCards(self);
                            QueuedCommand found = null;
                            for (int i = others[target].slots.size - 1; i >= 0; i--) {
                                int card = others[target].slots.get(i);
                                Chain equipment;
                                if (card != -1 && ((equipment = Game.catalog[card]).tier == 0 || equipment.tier == 2)) {
                                    found = planGroupTile(new int[]{card}, target, others, (byte) 1);
                                    break;
                                }
                            }
                            cmd = found;
                            if (found == null) {
                                sortHandByType(self);
                            }
                            break;
                        }
                        // Stage 4 attacks with its lowest-scored variant 1 skill through
                        // planGroupTile with mode 3.
                        case 4: {
                            sortCards(self);
                            QueuedCommand found = null;
                            for (int i = others[target].slots.size - 1; i >= 0; i--) {
                                int card = others[target].slots.get(i);
                                Chain equipment;
                                if (card != -1 && (equipment = Game.catalog[card]).type == 0
                                        && ((SkillEffect) equipment).variant == 1) {
                                    found = planGroupTile(new int[]{card}, target, others, (byte) 3);
                                    break;
                                }
                            }
                            cmd = found;
                            if (found == null) {
                                sortHandByType(self);
                            }
                            break;
                        }
                        // Runs only while skillUses is 0 or less. It gathers the equipped waiter,
                        // lock and marker ids when sentCount is at most 2, plus every hand card
                        // scoring 4 or less, and queues them under 106 at four priority per id.
                        // Example: a marker and two cheap cards give 3 ids and priority 12.
                        case 7: {
                            sortCards(self);
                            QueuedCommand found = null;
                            if (others[target].stack.skillUses <= 0) {
                                indexList.clear();
                                if (others[target].sentCount <= 2) {
                                    if (others[target].waiter != null && others[target].waiterId >= 0) {
                                        indexList.add(others[target].waiterId);
                                    }
                                    if (others[target].lockHolder != null && others[target].lockId >= 0) {
                                        indexList.add(others[target].lockId);
                                    }
                                    if (others[target].marker != null && others[target].markerId >= 0) {
                                        indexList.add(others[target].markerId);
                                    }
                                }
                                for (int i = 0; i < others[target].slots.size; i++) {
                                    int card = others[target].slots.get(i);
                                    if (card != -1 && scoreCard(card, others[target]) <= 4) {
                                        indexList.add(card);
                                    }
                                }
                                int[] flagarya = indexList.toArray();
                                if (flagarya.length > 0) {
                                    CommandPacket2 pkt = new CommandPacket2(target, flagarya);
                                    found = new QueuedCommand(106, pkt, flagarya.length << 2);
                                }
                            }
                            cmd = found;
                            if (found == null) {
                                sortHandByType(self);
                            }
                            break;
                        }
                        // Stage 11 needs cards in hand, no pair use yet, and an average hand score
                        // below 8.
                        case 11: {
                            sortCards(self);
                            QueuedCommand found = null;
                            if (others[target].slots.size > 0 && others[target].stack.pairUses <= 0) {
                                int[] flagarya = sortCards(others[target]);
                                int sum = 0;
                                if (flagarya.length > 0) {
                                    for (int i = 0; i < flagarya.length; i++) {
                                        sum += flagarya[i];
                                    }
                                    // Fixed-point average: the sum is scaled up by 256, divided by
                                    // the count and scaled back down. Example: scores 5, 3 and 2
                                    // give 2560 / 3 = 853, and 853 >> 8 = 3.
                                    sum = (sum << 8) / flagarya.length >> 8;
                                }
                                if (sum < 8) {
                                    byte patron = -1;
                                    int lessened = Integer.MIN_VALUE;
                                    for (int i = 0; i < others.length; i++) {
                                        BaseEntity col = others[i];
                                        int linkLevel;
                                        if (!col.dead && col.ordinal != target
                                                && (linkLevel = board.scoreBook.scores[target][col.ordinal]) > 0) {
                                            if (priorityOf(col, 1) == 1) {
                                                lessened = 1000000;
                                                patron = col.ordinal;
                                                break;
                                            }
                                            // Example: sizeHint 4, sentCount 2 and link 3 give (4
                                            // - 2 + 1) * 3 = 9. A pursued seat ends the search at
                                            // once with 1000000.
                                            int evaluation = (col.sizeHint - col.sentCount + 1) * linkLevel;
                                            if (lessened < evaluation) {
                                                lessened = evaluation;
                                                patron = col.ordinal;
                                            }
                                        }
                                    }
                                    if (lessened > 0 && patron >= 0) {
                                        StoreOp pkt = new StoreOp(target, patron);
                                        found = new QueuedCommand(110, pkt, lessened);
                                    }
                                }
                            }
                            cmd = found;
                            if (found == null) {
                                sortHandByType(self);
                            }
                            break;
                        }
                        // Stage 12 takes the lowest-scored tier 0 card. If that card is a variant
                        // 2 skill the scan ends with no plan; any other card goes to planRelated
                        // with mode 1.
                        case 12: {
                            sortCards(self);
                            QueuedCommand found = null;
                            int i = others[target].slots.size - 1;
                            while (i >= 0) {
                                int card = others[target].slots.get(i);
                                Chain equipment;
                                if (card == -1 || (equipment = Game.catalog[card]).tier != 0) {
                                    i--;
                                    continue;
                                }
                                if (equipment.type == 0) {
                                    SkillEffect se = (SkillEffect) equipment;
                                    if (se.variant != 2) {
                                        found = planRelated(card, target, others, (byte) 1);
                                    }
                                } else {
                                    found = planRelated(card, target, others, (byte) 1);
                                }
                                break;
                            }
                            cmd = found;
                            if (found == null) {
                                sortHandByType(self);
                            }
                            break;
                        }
                        // Needs two or more cards, no heal use yet and a non-null
                        // BlockUtil.filterPendingReady list. Only seats with a negative link are
                        // scored, by link * (sentCount - sizeHint). Example: link -2, sentCount 1,
                        // sizeHint 4 gives -2 * -3 = 6.
                        case 14: {
                            sortCards(self);
                            QueuedCommand found = null;
                            BaseEntity[] extras;
                            if (others[target].slots.size >= 2 && others[target].stack.healUses <= 0
                                    && (extras = BlockUtil.filterPendingReady(others)) != null) {
                                byte top = -1;
                                int drift = Integer.MIN_VALUE;
                                for (int i = 0; i < extras.length; i++) {
                                    BaseEntity partner = extras[i];
                                    int linkLevel = board.scoreBook.scores[target][partner.ordinal];
                                    if (linkLevel < 0) {
                                        int score = linkLevel * (partner.sentCount - partner.sizeHint);
                                        if (drift < score) {
                                            drift = score;
                                            top = partner.ordinal;
                                        }
                                    }
                                }
                                if (top >= 0) {
                                    // The two lowest cards are sent together. A -1 in either of
                                    // the last two slots leaves fill below 2 and cancels the plan.
                                    int[] cards = new int[2];
                                    int fill = 0;
                                    for (int i = 0; i < cards.length; i++) {
                                        int card = others[target].slots.get(others[target].slots.size - i - 1);
                                        if (card != -1) {
                                            cards[fill++] = card;
                                        }
                                    }
                                    if (fill >= 2) {
                                        ByteArrayPacket pkt = new ByteArrayPacket(target, top);
                                        pkt.values = cards;
                                        found = new QueuedCommand(118, pkt, drift);
                                    }
                                }
                            }
                            cmd = found;
                            if (found == null) {
                                sortHandByType(self);
                            }
                            break;
                        }
                        // Scores seats still below their sizeHint that have a negative link, by
                        // link * (sentCount - sizeHint). Both factors are negative, so the product
                        // is positive. Example: link -1, sentCount 2, sizeHint 5 gives 3.
                        case 22: {
                            sortCards(self);
                            QueuedCommand found = null;
                            BaseEntity[] blocks;
                            if (others[target].slots.size > 0 && others[target].stack.swapUses <= 0
                                    && (blocks = BlockUtil.filterWithHandler(others)) != null) {
                                byte winner = -1;
                                int score = Integer.MIN_VALUE;
                                for (int i = 0; i < blocks.length; i++) {
                                    BaseEntity partner = blocks[i];
                                    int link;
                                    if (partner.sentCount < partner.sizeHint
                                            && (link = board.scoreBook.scores[target][partner.ordinal]) < 0) {
                                        int gap = link * (partner.sentCount - partner.sizeHint);
                                        if (score < gap) {
                                            score = gap;
                                            winner = partner.ordinal;
                                        }
                                    }
                                }
                                if (score > 0 && winner >= 0) {
                                    int card = -1;
                                    // Empty-bodied loop that walks back from the end until a slot
                                    // is not -1. card stays -1 when the hand is empty or every
                                    // slot is -1.
                                    for (int i = others[target].slots.size - 1;
                                            i >= 0 && (card = others[target].slots.get(i)) == -1; i--) {
                                    }
                                    if (card >= 0) {
                                        TaggedPacket pkt = new TaggedPacket(target, winner, card);
                                        found = new QueuedCommand(132, pkt, score);
                                    }
                                }
                            }
                            cmd = found;
                            if (found == null) {
                                sortHandByType(self);
                            }
                            break;
                        }
                        // Takes the first two linked seats from BlockUtil.filterInstructionBlocks
                        // in list order and sums link * (sizeHint - sentCount + 1) over both as
                        // the priority. Example: link 1 with sizeHint 3 and sentCount 1 gives 3,
                        // link 2 with 2 and 2 gives 2, for a total of 5. A single linked seat is
                        // not enough.
                        case 24: {
                            sortCards(self);
                            QueuedCommand found = null;
                            BaseEntity[] extras;
                            if (others[target].slots.size > 0 && others[target].stack.giftUses <= 0
                                    && (extras = BlockUtil.filterInstructionBlocks(others)) != null) {
                                byte top = -1;
                                byte aux = -1;
                                int drift = 0;
                                for (int i = 0; i < extras.length; i++) {
                                    BaseEntity demo = extras[i];
                                    int linkLevel = board.scoreBook.scores[target][demo.ordinal];
                                    if (linkLevel > 0) {
                                        drift += linkLevel * (demo.sizeHint - demo.sentCount + 1);
                                        if (top >= 0) {
                                            aux = demo.ordinal;
                                            break;
                                        }
                                        top = demo.ordinal;
                                    }
                                }
                                if (top >= 0 && aux >= 0) {
                                    int card = -1;
                                    for (int i = others[target].slots.size - 1;
                                            i >= 0 && (card = others[target].slots.get(i)) == -1; i--) {
                                    }
                                    if (card >= 0 && scoreCard(card, others[target]) <= 4) {
                                        DisbandCommand pkt = new DisbandCommand(target, card);
                                        pkt.flagA = top;
                                        pkt.flagB = aux;
                                        found = new QueuedCommand(86, pkt, drift);
                                    }
                                }
                            }
                            cmd = found;
                            if (found == null) {
                                sortHandByType(self);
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
            // A stage plan ends the whole search. Otherwise the hand cards are tried below in the
            // same pass.
            if (cmd != null) {
                linked = true;
                break;
            }
            // Each card acts only in its own pass and then overwrites cmd, so the first card that
            // produces a command wins. Cards that do not act leave cmd at null, because a non-null
            // value would already have ended the search.
            for (int i = 0; i < self.slots.size; i++) {
                int card = self.slots.get(i);
                Chain equipment = Game.catalog[card];
                switch (equipment.type) {
                    case 0: {
                        SkillEffect se = (SkillEffect) equipment;
                        switch (se.variant) {
                            case 0:
                                if (profile == 1) {
                                    cmd = planGroupTile(new int[]{card}, target, others, (byte) 0);
                                }
                                break;
                            // A variant 1 skill is never played from this scan.
                            case 1:
                                cmd = null;
                                break;
                            // In pass 1 the seat uses the skill on itself while it has sent fewer
                            // than sizeHint cards, at priority 1000000.
                            case 2:
                                if (profile == 1) {
                                    QueuedCommand found = null;
                                    if (others[target].sentCount < others[target].sizeHint) {
                                        ItemUsePacket pkt = new ItemUsePacket(this.piece.ordinal, this.piece.ordinal, card);
                                        found = new QueuedCommand(36, pkt, 1000000);
                                    }
                                    cmd = found;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Equipping a weapon when no marker is held scores 500000. Replacing one
                    // scores the difference between the two cards' scores, for example new 6 over
                    // old 4 gives 2. Stage 2 never equips weapon 0, stage 14 adds 8, and only a
                    // positive result is queued under 21.
                    case 1: {
                        if (profile == 0) {
                            QueuedCommand found = null;
                            SlotPacket pkt = new SlotPacket(target, card);
                            Weapon existing = others[target].marker;
                            int existingId = others[target].markerId;
                            Weapon weapon = (Weapon) Game.catalog[card];
                            int drift;
                            if (existing == null) {
                                drift = 500000;
                            } else {
                                // The equipped id is scored as a catalog card, in the same way as
                                // the new card.
                                drift = scoreCard(card, others[target]) - scoreCard(existingId, others[target]);
                            }
                            switch (others[target].cursor.kind) {
                                case 2:
                                    if (weapon.weaponId == 0) {
                                        drift = 0;
                                    }
                                    break;
                                case 14:
                                    drift += 8;
                                    break;
                                default:
                                    break;
                            }
                            if (drift > 0) {
                                found = new QueuedCommand(21, pkt, drift);
                            }
                            cmd = found;
                        }
                        break;
                    }
                    // Same rule for the timer slot under code 20, without the stage 2 exception.
                    case 2: {
                        if (profile == 0) {
                            QueuedCommand found = null;
                            ValuePacket pkt = new ValuePacket(target, card);
                            ShieldSprite prior = others[target].timer;
                            int gap = others[target].timerId;
                            int drift;
                            if (prior == null) {
                                drift = 500000;
                            } else {
                                drift = scoreCard(card, others[target]) - scoreCard(gap, others[target]);
                            }
                            if (others[target].cursor.kind == 14) {
                                drift += 8;
                            }
                            if (drift > 0) {
                                found = new QueuedCommand(20, pkt, drift);
                            }
                            cmd = found;
                        }
                        break;
                    }
                    // A DefenceHorse scores 100 minus its card score when no lockHolder is
                    // equipped, and 0 when one is. At stage 14 the added 8 makes even the filled
                    // case positive, so the horse is still queued under 19.
                    case 3: {
                        if (profile == 0) {
                            QueuedCommand found = null;
                            KeyValuePacket pkt = new KeyValuePacket(target, card);
                            DefenceHorse horse = others[target].lockHolder;
                            int drift;
                            if (horse == null) {
                                drift = 100 - scoreCard(card, others[target]);
                            } else {
                                drift = 0;
                            }
                            if (others[target].cursor.kind == 14) {
                                drift += 8;
                            }
                            if (drift > 0) {
                                found = new QueuedCommand(19, pkt, drift);
                            }
                            cmd = found;
                        }
                        break;
                    }
                    // Same rule for the waiter slot with an AttackHorse, queued under 18.
                    case 4: {
                        if (profile == 0) {
                            QueuedCommand found = null;
                            FlagCommand pkt = new FlagCommand(target, card);
                            AttackHorse horse = others[target].waiter;
                            int drift;
                            if (horse == null) {
                                drift = 100 - scoreCard(card, others[target]);
                            } else {
                                drift = 0;
                            }
                            if (others[target].cursor.kind == 14) {
                                drift += 8;
                            }
                            if (drift > 0) {
                                found = new QueuedCommand(18, pkt, drift);
                            }
                            cmd = found;
                        }
                        break;
                    }
                    case 5: {
                        ArrayEntry ae = (ArrayEntry) equipment;
                        switch (ae.elementType) {
                            // Plays at seats from BlockUtil.filterWithOutputs. Stage 19 with a
                            // ready stack uses card mode 1 and limit 2, and stage 23 uses card
                            // mode 2. matches counts the other hand cards that match, with this
                            // card excluded, and decides how each linked seat is scored.
                            case 0:
                                if (profile == 1) {
                                    QueuedCommand found = null;
                                    BaseEntity[] reach = BlockUtil.filterWithOutputs(others[target], others);
                                    if (reach != null) {
                                        int limit = 1;
                                        int cardMode = 0;
                                        switch (others[target].cursor.kind) {
                                            case 19:
                                                if (others[target].stack.ready) {
                                                    cardMode = 1;
                                                    limit = 2;
                                                }
                                                break;
                                            case 23:
                                                cardMode = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                        int matches = countAdjacent(card, others[target]);
                                        int score = -1;
                                        int best = Integer.MIN_VALUE;
                                        byte partner = -1;
                                        for (int k = 0; k < reach.length; k++) {
                                            BaseEntity opp = reach[k];
                                            int linkLevel = board.scoreBook.scores[target][opp.ordinal];
                                            if (linkLevel > 0) {
                                                // When the matches cover the opponent's whole hand,
                                                // a pursued opponent scores 1000000 and others score
                                                // link * (6 - sentCount). With fewer but some
                                                // matches the seat scores the latter.
                                                if (matches >= opp.slots.size) {
                                                    if (priorityOf(opp, limit) == 1) {
                                                        score = 1000000;
                                                    } else {
                                                        score = linkLevel * (6 - opp.sentCount);
                                                    }
                                                } else if (matches > 0) {
                                                    score = linkLevel * (6 - opp.sentCount);
                                                }
                                                if (best < score) {
                                                    best = score;
                                                    partner = opp.ordinal;
                                                }
                                                if (best >= 1000000) {
                                                    break;
                                                }
                                            }
                                        }
                                        if (best > 0 && partner >= 0) {
                                            // The Card names the partner in both of its seat
                                            // fields and carries the card mode chosen above.
                                            Card pkt = new Card(target, partner, partner, card, (byte) cardMode);
                                            found = new QueuedCommand(80, pkt, best);
                                        }
                                    }
                                    cmd = found;
                                }
                                break;
                            // Element type 1 is planned by planDirectTile with mode 0.
                            case 1:
                                if (profile == 1) {
                                    cmd = planDirectTile(card, target, others, (byte) 0);
                                }
                                break;
                            case 2:
                                // Mirrors planDirectTile over the BlockUtil.filterByOpcodeMode
                                // members. A linked first candidate lets a chain-holding member
                                // take the card at 1000000. Otherwise the linked member with
                                // pending work and the best link * (6 - sentCount) wins. Both go
                                // under 69.
                                if (profile == 1) {
                                    QueuedCommand found = null;
                                    BaseEntity[] formation = BlockUtil.filterByOpcodeMode(others[target], others);
                                    if (formation != null) {
                                        byte single = BlockUtil.findFirstCandidate(others);
                                        if (single >= 0 && hasLink(others[single])) {
                                            for (int k = 0; k < formation.length; k++) {
                                                BaseEntity member = formation[k];
                                                if (member.chain != null && member.chainId >= 0) {
                                                    FormationCommand pkt = new FormationCommand(target, member.ordinal, card, member.chainId, (byte) 0);
                                                    found = new QueuedCommand(69, pkt, 1000000);
                                                    break;
                                                }
                                            }
                                        }
                                        if (found == null) {
                                            int best = Integer.MIN_VALUE;
                                            byte partner = -1;
                                            for (int k = 0; k < formation.length; k++) {
                                                BaseEntity member = formation[k];
                                                int linkLevel;
                                                if ((linkLevel = board.scoreBook.scores[target][member.ordinal]) > 0 && member.hasPending(false)) {
                                                    int score = linkLevel * (6 - member.sentCount);
                                                    if (best < score) {
                                                        best = score;
                                                        partner = member.ordinal;
                                                    }
                                                }
                                            }
                                            if (best > 0 && partner >= 0) {
                                                FormationCommand pkt = new FormationCommand(target, partner, card, -1, (byte) 0);
                                                found = new QueuedCommand(69, pkt, best);
                                            }
                                        }
                                    }
                                    cmd = found;
                                }
                                break;
                            case 3:
                                // Sums link * (6 - sentCount) over live other seats. A pursued
                                // seat forces 1000000 and an avoided one -1000000, whichever is
                                // met first. Example: link 2 at sentCount 1 and link -1 at
                                // sentCount 0 give 10 - 6 = 4, so the play goes ahead.
                                if (profile == 1) {
                                    QueuedCommand found = null;
                                    int drift = 0;
                                    for (int k = 0; k < others.length; k++) {
                                        BaseEntity test = others[k];
                                        if (!test.dead && test.ordinal != target) {
                                            int pursuit = priorityOf(test, 1);
                                            if (pursuit == 1) {
                                                drift = 1000000;
                                                break;
                                            }
                                            if (pursuit == -1) {
                                                drift = -1000000;
                                                break;
                                            }
                                            drift += board.scoreBook.scores[target][test.ordinal] * (6 - test.sentCount);
                                        }
                                    }
                                    if (drift > 0) {
                                        byte[] tilex = BlockUtil.dropFirstDepth(target, others);
                                        // tilex[0] is read directly, so BlockUtil.dropFirstDepth must return
                                        // at least one entry here.
                                        AttackSequence pkt = new AttackSequence(target, tilex[0], card, (byte) 1, (byte) tilex.length, tilex);
                                        found = new QueuedCommand(59, pkt, drift);
                                    }
                                    cmd = found;
                                }
                                break;
                            case 4:
                                // Same scoring as element type 3, sent as a Route under 54.
                                if (profile == 1) {
                                    QueuedCommand found = null;
                                    int drift = 0;
                                    for (int k = 0; k < others.length; k++) {
                                        BaseEntity test = others[k];
                                        if (!test.dead && test.ordinal != target) {
                                            int pursuit = priorityOf(test, 1);
                                            if (pursuit == 1) {
                                                drift = 1000000;
                                                break;
                                            }
                                            if (pursuit == -1) {
                                                drift = -1000000;
                                                break;
                                            }
                                            drift += board.scoreBook.scores[target][test.ordinal] * (6 - test.sentCount);
                                        }
                                    }
                                    if (drift > 0) {
                                        // Same one-entry requirement on BlockUtil.dropFirstDepth
                                        // as element type 3, because tilex[0] is read directly.
                                        byte[] tilex = BlockUtil.dropFirstDepth(target, others);
                                        Route pkt = new Route(target, tilex[0], card, (byte) 1, (byte) tilex.length, tilex);
                                        found = new QueuedCommand(54, pkt, drift);
                                    }
                                    cmd = found;
                                }
                                break;
                            case 5:
                                // Element type 5 is queued in pass 0 at priority 1000000, with no
                                // conditions.
                                if (profile == 0) {
                                    ValuePacket2 pkt = new ValuePacket2(target, card);
                                    cmd = new QueuedCommand(67, pkt, 1000000);
                                }
                                break;
                            case 6:
                                // Sums over every live seat without excluding this one, so the
                                // entry scoreBook.scores[target][target] is added too.
                                if (profile == 0) {
                                    QueuedCommand found = null;
                                    int drift = 0;
                                    for (int k = 0; k < others.length; k++) {
                                        BaseEntity test = others[k];
                                        if (!test.dead) {
                                            drift += board.scoreBook.scores[target][test.ordinal] * (6 - test.sentCount);
                                        }
                                    }
                                    if (drift > 0) {
                                        // BlockUtil.collectReadyDepths supplies the depth list
                                        // that the ArrayCommand carries.
                                        byte[] tilex = BlockUtil.collectReadyDepths(target, others);
                                        ArrayCommand pkt = new ArrayCommand(target, card, tilex);
                                        found = new QueuedCommand(73, pkt, drift);
                                    }
                                    cmd = found;
                                }
                                break;
                            case 7:
                                // Element type 7 is queued in pass 0 at 500000, with no
                                // conditions. BlockUtil.depthsFromPivot supplies the list, and
                                // this seat is named in the first two fields.
                                if (profile == 0) {
                                    byte[] tilex = BlockUtil.depthsFromPivot(target, others);
                                    SharedPick pkt = new SharedPick(target, target, (byte) 1, (byte) tilex.length, card, null, tilex);
                                    cmd = new QueuedCommand(74, pkt, 500000);
                                }
                                break;
                            case 8:
                                // Looks at every armed live seat other than this one, and at each
                                // seat compatible with it, scoring the pair by the sum of both
                                // links. The best positive pair becomes targetA and targetB of a
                                // SwapUnitCommand under 76. Example: links 3 and -1 give 2.
                                if (profile == 0) {
                                    QueuedCommand found = null;
                                    int best = Integer.MIN_VALUE;
                                    byte holder = -1;
                                    byte victim = -1;
                                    for (int k = 0; k < others.length; k++) {
                                        BaseEntity armed = others[k];
                                        if (!armed.dead && armed.ordinal != target && armed.marker != null) {
                                            int linkLevel = board.scoreBook.scores[target][armed.ordinal];
                                            BaseEntity[] reach = BlockUtil.findCompatible(armed, others);
                                            if (reach != null) {
                                                for (int m = 0; m < reach.length; m++) {
                                                    int score = linkLevel + board.scoreBook.scores[target][reach[m].ordinal];
                                                    if (best < score) {
                                                        best = score;
                                                        holder = armed.ordinal;
                                                        victim = reach[m].ordinal;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (best > 0) {
                                        SwapUnitCommand pkt = new SwapUnitCommand(target, card);
                                        pkt.targetA = holder;
                                        pkt.targetB = victim;
                                        found = new QueuedCommand(76, pkt, best);
                                    }
                                    cmd = found;
                                }
                                break;
                            case 9:
                                // Element type 9 is not planned here; tryClaimSpecial offers it in
                                // answer to code 136.
                                if (profile == 2) {
                                    cmd = null;
                                }
                                break;
                            case 10:
                                if (profile == 2) {
                                    cmd = planRelated(card, target, others, (byte) 0);
                                }
                                break;
                            case 11:
                                // Sums link * sentCount over live seats. Any live seat at stage 16
                                // forces 1000000 whatever its link.
                                if (profile == 2) {
                                    QueuedCommand found = null;
                                    int drift = 0;
                                    for (int k = 0; k < others.length; k++) {
                                        BaseEntity test = others[k];
                                        if (!test.dead) {
                                            int linkLevel = board.scoreBook.scores[target][test.ordinal];
                                            if (test.cursor.kind == 16) {
                                                if (linkLevel >= 0) {
                                                    drift = 1000000;
                                                    break;
                                                }
                                                drift = 1000000;
                                                break;
                                            }
                                            drift += linkLevel * test.sentCount;
                                        }
                                    }
                                    if (drift > 0) {
                                        SettingsPacket pkt = new SettingsPacket(target, card);
                                        found = new QueuedCommand(23, pkt, drift);
                                    }
                                    cmd = found;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (cmd != null) {
                    linked = true;
                    break search;
                }
            }
            // After pass 1's card scan, a weapon 5 holder with an empty stack tries its two lowest
            // cards as one group play. The plan is taken when its delay is at least 1000000, or
            // when the two cards score 8 or less together, for example 5 and 3. A -1 in either
            // slot cancels it.
            if (cmd == null && profile == 1 && self.marker != null && self.marker.weaponId == 5) {
                QueuedCommand found = null;
                if (others[target].slots.size >= 2 && others[target].stack.count <= 0) {
                    int[] tags = new int[2];
                    int idx = 0;
                    for (int k = 0; k < tags.length; k++) {
                        int card = others[target].slots.get(others[target].slots.size - k - 1);
                        if (card != -1) {
                            tags[idx++] = card;
                        }
                    }
                    if (idx == 2) {
                        QueuedCommand sat = planGroupTile(tags, target, others, (byte) 0);
                        if (sat != null) {
                            if (sat.delay >= 1000000) {
                                found = sat;
                            } else if (sumScores(tags, others[target]) <= 8) {
                                found = sat;
                            }
                        }
                    }
                }
                cmd = found;
                if (found != null) {
                    linked = true;
                    break;
                }
            }
        }
        // linked is set exactly when cmd holds a command, and the command's index becomes the
        // reply code.
        if (linked == true) {
            sendPayload(cmd.index, cmd.packet);
            return;
        }
        sendDiscardRemainder(14);
    }

    /**
     * Stage 9 with an unblocked stack answers with code 17 instead. Otherwise it returns
     * slots.size - sentCount cards from the end. For example, 6 cards with sentCount 4 return the
     * 2 lowest-scored cards. With nothing to return, an empty TypedIntArrayPacket is sent.
     */
    private void sendDiscardRemainder(int code) {
        if (piece.cursor.kind == 9 && !piece.stack.locked) {
            sendByte(17, piece.ordinal);
            return;
        }
        int count = piece.slots.size - piece.sentCount;
        if (count > 0) {
            // Sorting first puts the lowest-scored cards at the end, which is where the returned
            // cards are taken from.
            sortCards(piece);
            TypedIntArrayPacket pkt = new TypedIntArrayPacket(piece.ordinal, 0);
            pkt.count = count;
            int[] cards = new int[count];
            int last = piece.slots.size - 1;
            for (int i = 0; i < cards.length; i++) {
                cards[i] = piece.slots.get(last - i);
            }
            pkt.cards = cards;
            sendPayload(code, pkt);
            return;
        }
        sendPayload(code, new TypedIntArrayPacket(piece.ordinal, 0));
    }

    /**
     * Toward a linked source the seat declines with 52. Otherwise it redirects a held variant 2
     * skill to the source under 36. Without one, a stage 22 seat that has not ended its turn
     * offers the last tier 0 or 2 id from buildIds as a StatusRequest under 131. Every other path
     * declines with 52.
     */
    private void handleAllyRequest(MoveCommandPacket packet) {
        boolean linked = hasLink(this.piece.owner.seatViews[packet.source]);
        if (!linked) {
            ItemUsePacket pair = pickTarget(this.piece);
            if (pair == null) {
                if (this.piece.cursor.kind == 22 && !this.piece.endTurn) {
                    sortCards(this.piece);
                    int[] flagarya = this.piece.buildIds(false);
                    if (flagarya != null && flagarya.length > 0) {
                        boolean worked = false;
                        for (int i = flagarya.length - 1; i >= 0; i--) {
                            Chain equipment = Game.catalog[flagarya[i]];
                            if (equipment.tier == 0 || equipment.tier == 2) {
                                sendPayload(131, new StatusRequest(this.piece.ordinal, packet.source, flagarya[i]));
                                worked = true;
                                break;
                            }
                        }
                        if (!worked) {
                            sendByte(52, this.piece.ordinal);
                        }
                        return;
                    }
                    sendByte(52, this.piece.ordinal);
                    return;
                }
                sendByte(52, this.piece.ordinal);
                return;
            }
            pair.toSlot = packet.source;
            sendPayload(36, pair);
        } else {
            sendByte(52, this.piece.ordinal);
        }
    }

    /**
     * Counts variant 1 skills, plus variant 0 skills at stage 4, plus, at stage 21, tier 1 or 3
     * cards that are not variant 1 or 2 skills, so no card is counted twice. Example at stage 4:
     * two variant 1 skills and one variant 0 skill give 3. The hand is left sorted by score.
     */
    private static int countMatches(BaseEntity node) {
        int count = 0;
        sortCards(node);
        for (int i = node.slots.size - 1; i >= 0; i--) {
            int card = node.slots.get(i);
            Chain equipment = Game.catalog[card];
            if (equipment.type == 0 && ((SkillEffect) equipment).variant == 1) {
                count++;
            }
        }
        switch (node.cursor.kind) {
            case 4: {
                for (int i = node.slots.size - 1; i >= 0; i--) {
                    int card = node.slots.get(i);
                    Chain equipment = Game.catalog[card];
                    if (equipment.type == 0 && ((SkillEffect) equipment).variant == 0) {
                        count++;
                    }
                }
                break;
            }
            case 21: {
                for (int i = node.slots.size - 1; i >= 0; i--) {
                    int card = node.slots.get(i);
                    Chain equipment = Game.catalog[card];
                    if (equipment.tier == 3 || equipment.tier == 1) {
                        if (equipment.type == 0) {
                            SkillEffect se = (SkillEffect) equipment;
                            if (se.variant != 1 && se.variant != 2) {
                                count++;
                            }
                        } else {
                            count++;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        return count;
    }

    /**
     * Sorts the offered cards by score with their taken flags, then claims the highest-scored card
     * whose flag is 0. Reply 75 carries the ordinal and the card cast to a byte. When every card
     * is taken, nothing is sent.
     */
    private void handleAdvance(SharedPick packet) {
        sortByValue(piece, packet.cards, packet.taken);
        for (int i = 0; i < packet.taken.length; i++) {
            if (packet.taken[i] == 0) {
                int slot = packet.cards[i];
                Packet3 ev = new Packet3(75, piece.owner.msgSeq, 5);
                int i2 = ev.offset;
                ev.data[i2++] = piece.ordinal;
                ev.data[i2] = (byte) slot;
                piece.owner.handleMessage(piece.ordinal + "", ev);
                return;
            }
        }
    }

    /**
     * Averages the scores of the two lowest cards by halving their sum. At 4 or below those two
     * cards are offered under 33; otherwise 34 declines. Example: scores 5 and 4 give 9 >> 1 = 4,
     * so they are offered.
     */
    private void handleRiskCheck(BattleActionPacket packet) {
        int[] flagarya = sortCards(piece);
        int[] targets = new int[2];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = piece.slots.get(piece.slots.size - i - 1);
        }
        // The last two scores are read, so the hand must hold at least two cards.
        int average = flagarya[piece.slots.size - 1] + flagarya[piece.slots.size - 2];
        average >>= 1;
        if (average <= 4) {
            packet.hand = targets;
            sendPayload(33, packet);
        } else {
            sendPayload(34, (Packet) null);
        }
    }

    /**
     * Gives up the lowest card when it scores 4 or less. Otherwise, with two or more cards, it
     * walks up from the lowest card, counting variant 1 skills and, at stage 4, variant 0 skills.
     * It gives the card at which the count reaches 2. Failing both, it answers with an empty
     * CardSwapPacket under 98.
     */
    private void handleReplyChoice(CardSwapPacket packet) {
        int flag = 0;
        if (piece.slots.size > 0) {
            int[] vault = sortCards(piece);
            // After sorting, the last entry of vault is the lowest score in the hand.
            if (vault[piece.slots.size - 1] <= 4) {
                int card = piece.slots.get(piece.slots.size - 1);
                CardSwapPacket pkt = new CardSwapPacket(packet.sourceSlot, packet.targetSlot);
                pkt.moveId = card;
                sendPayload(98, pkt);
                flag = 1;
            } else if (piece.slots.size >= 2) {
                int total = 0;
                for (int i = piece.slots.size - 1; i >= 0; i--) {
                    int card = piece.slots.get(i);
                    Chain equipment = Game.catalog[card];
                    if (equipment.type == 0) {
                        SkillEffect se = (SkillEffect) equipment;
                        switch (se.variant) {
                            case 0:
                                if (piece.cursor.kind == 4) {
                                    total++;
                                }
                                break;
                            case 1:
                                total++;
                                break;
                            default:
                                break;
                        }
                    }
                    if (total >= 2) {
                        CardSwapPacket pkt = new CardSwapPacket(packet.sourceSlot, packet.targetSlot);
                        pkt.moveId = card;
                        sendPayload(98, pkt);
                        flag = 1;
                        break;
                    }
                }
            }
        }
        if (flag == 0) {
            sendPayload(98, new CardSwapPacket(packet.sourceSlot, packet.targetSlot));
        }
    }

    /**
     * Acts only against a target that has sent more than one card, and then only on a draw of 50
     * in 100. It names the first one or two handle ids, in buildHandles order, under 41.
     * Otherwise, or when there are no handles, it answers 43.
     */
    private void handleRequestPick(Targeting packet) {
        RequestSlot flagvarb = this.piece.owner.seatViews[packet.targetSlot];
        if (flagvarb.sentCount > 1 && HitTest.randomBelow(100) < 50) {
            IntPair[] handles = flagvarb.buildHandles(false);
            if (handles == null) {
                sendPayload(43, (Packet) null);
                return;
            }
            int[] flagarya;
            if (handles.length >= 2) {
                flagarya = new int[2];
            } else {
                flagarya = new int[1];
            }
            for (int i = 0; i < flagarya.length; i++) {
                flagarya[i] = handles[i].first;
            }
            packet.choices = flagarya;
            sendPayload(41, packet);
            return;
        }
        sendPayload(43, (Packet) null);
    }

    /**
     * Declares only while the stack is not enabled and BlockUtil finds callers. The first
     * caller becomes the primary id. A true result means a reply has already been sent.
     */
    private final boolean tryDeclareKong() {
        BaseEntity[] callers;
        // A set stack.targetable suppresses the declaration. All callers' ordinals are sent, the
        // first is also named as the primary, and the count travels as a byte.
        if (!piece.stack.targetable && (callers = BlockUtil.filterLeafCallers(piece, board.seatViews)) != null) {
            byte[] ids = new byte[callers.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = callers[i].ordinal;
            }
            sendPayload(84, new BattleStepPacket(piece.ordinal, ids[0], (byte) 1, (byte) ids.length, ids));
            return true;
        }
        return false;
    }

    /**
     * Same pattern as tryDeclareKong, gated on stack.chained and sending code 82.
     */
    private final boolean tryDeclareWin() {
        BaseEntity[] callers;
        // A set stack.chained suppresses the declaration. The ClaimCommand carries every caller's
        // ordinal, with the first as the primary.
        if (!piece.stack.chained && (callers = BlockUtil.filterSubroutineCallers(piece, board.seatViews)) != null) {
            byte[] ids = new byte[callers.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = callers[i].ordinal;
            }
            sendPayload(82, new ClaimCommand(piece.ordinal, ids[0], (byte) 1, (byte) ids.length, ids));
            return true;
        }
        return false;
    }

    /**
     * Sets packet.param to a card chosen by category and answers 31 with state 3. It answers 32 when
     * the hand is empty, when no card fits or for an unknown type.
     */
    private void handleSwapChoice(Command2 packet) {
        if (this.piece.slots.size > 0) {
            // linked is judged against seat y. flagarya lines up with the sorted hand, so
            // flagarya[i] is the score of slot i.
            boolean linked = hasLink(board.seatViews[packet.y]);
            int[] flagarya = sortCards(this.piece);
            boolean done = false;
            // Every case offers a card whose test result differs from that of packet.extra. A
            // linked seat y gets a card only when extra fails the test in cases 1, 2 and 4 or
            // passes it in cases 3, 5 and 6. An unlinked seat gets one in the opposite situations.
            switch (new int[] {0, 3, 1, 5, 6, 4, 2}[packet.type]) { // the room's type 1..6 (Command2.execute) as the cases below number them
                case 1: {
                    boolean terminal = BlockUtil.isStackable(packet.extra);
                    if (linked && !terminal) {
                        // This scan stops at the first card scoring 4 or more, so only cheap cards
                        // are offered. The linked branch of case 1 and both branches of case 5 use
                        // this bound.
                        for (int i = this.piece.slots.size - 1; i >= 0 && flagarya[i] < 4; i--) {
                            int card = this.piece.slots.get(i);
                            if (BlockUtil.isStackable(card)) {
                                done = true;
                                packet.param = card;
                                break;
                            }
                        }
                    } else if (!linked && terminal) {
                        for (int i = this.piece.slots.size - 1; i >= 0; i--) {
                            int card = this.piece.slots.get(i);
                            if (!BlockUtil.isStackable(card)) {
                                done = true;
                                packet.param = card;
                                break;
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    boolean honored = BlockUtil.isNotCallSite(packet.extra);
                    if (linked && !honored) {
                        for (int i = this.piece.slots.size - 1; i >= 0; i--) {
                            int card = this.piece.slots.get(i);
                            if (BlockUtil.isNotCallSite(card)) {
                                done = true;
                                packet.param = card;
                                break;
                            }
                        }
                    } else if (!linked && honored) {
                        for (int i = this.piece.slots.size - 1; i >= 0; i--) {
                            int card = this.piece.slots.get(i);
                            if (!BlockUtil.isNotCallSite(card)) {
                                done = true;
                                packet.param = card;
                                break;
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    boolean windy = BlockUtil.isNotJump(packet.extra);
                    if (linked && windy) {
                        for (int i = this.piece.slots.size - 1; i >= 0; i--) {
                            int card = this.piece.slots.get(i);
                            if (!BlockUtil.isNotJump(card)) {
                                done = true;
                                packet.param = card;
                                break;
                            }
                        }
                    } else if (!linked && !windy) {
                        for (int i = this.piece.slots.size - 1; i >= 0; i--) {
                            int card = this.piece.slots.get(i);
                            if (BlockUtil.isNotJump(card)) {
                                done = true;
                                packet.param = card;
                                break;
                            }
                        }
                    }
                    break;
                }
                case 4: {
                    boolean draconic = BlockUtil.isTypeOneOrThree(packet.extra);
                    if (linked && !draconic) {
                        for (int i = this.piece.slots.size - 1; i >= 0; i--) {
                            int card = this.piece.slots.get(i);
                            if (BlockUtil.isTypeOneOrThree(card)) {
                                done = true;
                                packet.param = card;
                                break;
                            }
                        }
                    } else if (!linked && draconic) {
                        for (int i = this.piece.slots.size - 1; i >= 0; i--) {
                            int card = this.piece.slots.get(i);
                            if (!BlockUtil.isTypeOneOrThree(card)) {
                                done = true;
                                packet.param = card;
                                break;
                            }
                        }
                    }
                    break;
                }
                case 5: {
                    boolean floral = BlockUtil.isTypeZeroOrTwo(packet.extra);
                    if (linked && floral) {
                        for (int i = this.piece.slots.size - 1; i >= 0 && flagarya[i] < 4; i--) {
                            int card = this.piece.slots.get(i);
                            if (!BlockUtil.isTypeZeroOrTwo(card)) {
                                done = true;
                                packet.param = card;
                                break;
                            }
                        }
                    } else if (!linked && !floral) {
                        for (int i = this.piece.slots.size - 1; i >= 0 && flagarya[i] < 4; i--) {
                            int card = this.piece.slots.get(i);
                            if (BlockUtil.isTypeZeroOrTwo(card)) {
                                done = true;
                                packet.param = card;
                                break;
                            }
                        }
                    }
                    break;
                }
                case 6: {
                    boolean seasonal = BlockUtil.isLeafKind(packet.extra);
                    if (linked && seasonal) {
                        for (int i = this.piece.slots.size - 1; i >= 0; i--) {
                            int card = this.piece.slots.get(i);
                            if (!BlockUtil.isLeafKind(card)) {
                                done = true;
                                packet.param = card;
                                break;
                            }
                        }
                    } else if (!linked && !seasonal) {
                        for (int i = this.piece.slots.size - 1; i >= 0; i--) {
                            int card = this.piece.slots.get(i);
                            if (BlockUtil.isLeafKind(card)) {
                                done = true;
                                packet.param = card;
                                break;
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            if (!done) {
                sendPayload(32, (Packet) null);
                return;
            }
            packet.state = 3;
            sendPayload(31, packet);
        } else {
            sendPayload(32, (Packet) null);
        }
    }

}
