package app.game;

/**
 * Seat - 斗地主电脑玩家。
 *
 * The computer player of one PokerTable seat, working on the same 54-bit masks: four bits per rank
 * (nibble 0 is 3, nibble 12 is 2), bit 52 the small and bit 53 the big joker. choose puts the
 * chosen cards in played, and commit commits them. Seat 0 is the human: its choice only serves as
 * the hint, and commit takes its selection from pendingMasks[0].
 */
public final class Seat {

    // Bits 52 and 53: both jokers, the rocket.
    private static final long ROCKET = 13510798882111488L;

    private PokerTable table;
    private int seat;
    /**
     * Cards chosen for this turn; 0 means pass. PokerTable reads it after choose.
     */
    public long played;
    /**
     * The seat's hand as last read from handMasks, and the cards of it that make a bomb or the
     * rocket. The pick* helpers read handMasks themselves, so choose reads it again first.
     */
    private long hand;
    private long bombs;

    public Seat(PokerTable table, int seat) {
        this.table = table;
        this.seat = seat;
    }

    public final void reset() {
        this.hand = 0;
        this.bombs = 0;
        this.played = 0;
    }

    /**
     * Runs before the seat's turn, and for seat 0 after a rub changed its hand: reads the hand
     * again and drops any earlier choice.
     */
    public final void update() {
        load();
        this.played = 0;
    }

    public final void clearPlayed() {
        this.played = 0;
    }

    /**
     * Commits the choice: the cards leave the hand and become the seat's pending play. Seat 0's
     * cards are its selection, which collectSelection put in pendingMasks[0]. cardsHeld gets the cards left
     * and cardsPlayed the cards played, 0 for a pass.
     */
    public final void commit() {
        if (seat == 0) {
            this.played = table.pendingMasks[0];
        }
        table.handMasks[seat] &= ~this.played;
        table.pendingMasks[seat] = this.played;
        table.cardsHeld[seat] = BitCounter.countSetBitsLong(table.handMasks[seat]);
        table.cardsPlayed[seat] = BitCounter.countSetBitsLong(this.played);
        load();
    }

    /**
     * Chooses the cards to play. fromSeat == -1 means the seat leads. Otherwise combo is the play
     * of fromSeat to beat, as evaluateHand packs it: type in bits 0-3, rank in bits 4-7, run length
     * in bits 8-11. The answer is the lowest play of the same type that beats it, or else a bomb or
     * the rocket; played stays 0 for a pass.
     */
    public final void choose(int combo, int fromSeat) {
        load();
        this.played = 0;
        if (hand == 0) {
            return;
        }
        if (fromSeat == -1) {
            this.played = lead();
            return;
        }
        int type = combo & 15;
        int rank = (combo >> 4) & 15;
        int length = (combo >> 8) & 15;
        boolean partner = isPartner(fromSeat);
        long answer = -1L;
        // Types 11 to 14 have no answer of their own type here; a bomb or the rocket may follow.
        if (type <= 10) {
            answer = pickFree(type, rank + 2, length);
        }
        if (answer != -1 && !beats(table.evaluateHand(answer), combo)) {
            answer = -1L;
        }
        // The whole hand in one play that beats: the seat goes out.
        if (answer == -1 && beats(table.evaluateHand(hand), combo)) {
            answer = hand;
        }
        if (answer != -1) {
            // Against an opponent next to play with one card left, a single is the highest one.
            int next = (seat + 1) % PokerTable.SEAT_COUNT;
            if (type == 1 && seat != 0 && answer != hand && !isPartner(next) && table.cardsHeld[next] == 1) {
                answer = highestSingle();
            }
            // A computer seat lets its partner's play stand, unless it goes out, or the partner
            // played a single or pair of 10 or lower (rank field 8) and the answer is below an ace
            // (rank field 12).
            if (seat != 0 && partner && answer != hand && (type > 2 || rank > 8 || ((table.evaluateHand(answer) >> 4) & 15) > 11)) {
                return;
            }
            this.played = answer;
            return;
        }
        // A bomb or the rocket: never on a partner's play, and for a computer seat only when the
        // opponent who played is close to going out or the rest of the hand is one play.
        if (partner) {
            return;
        }
        long bomb = lowestBomb(type == 13 ? rank : 0);
        if (bomb == -1 && (hand & ROCKET) == ROCKET) {
            bomb = ROCKET;
        }
        if (bomb == -1 || !beats(table.evaluateHand(bomb), combo)) {
            return;
        }
        if (seat == 0 || table.cardsHeld[fromSeat] <= 5 || hand == bomb || table.evaluateHand(hand & ~bomb) > 0) {
            this.played = bomb;
        }
    }

    private void load() {
        this.hand = table.handMasks[seat];
        this.bombs = 0;
        for (int i = 0; i < 13; i++) {
            if (((hand >> (i << 2)) & 15) == 15) {
                this.bombs |= 15L << (i << 2);
            }
        }
        if ((hand & ROCKET) == ROCKET) {
            this.bombs |= ROCKET;
        }
    }

    /**
     * The farmers are partners: neither of the two seats is the landlord.
     */
    private boolean isPartner(int other) {
        return other != seat && seat != table.landlord && other != table.landlord;
    }

    /**
     * Cards held by a seat that plays against this one, the fewest of them; 20 when none is known.
     */
    private int fewestOpponentCards() {
        int fewest = 20;
        for (int i = 0; i < PokerTable.SEAT_COUNT; i++) {
            if (i != seat && !isPartner(i) && table.handMasks[i] != 0 && table.cardsHeld[i] < fewest) {
                fewest = table.cardsHeld[i];
            }
        }
        return fewest;
    }

    /**
     * Leads the whole hand if it is one play. Otherwise the play that starts at the lowest rank,
     * and of those the one with the most cards. Bombs and the rocket are kept, unless the rest is
     * one play or nothing else is left. With an opponent on one card a single comes last, and then
     * the highest one; a partner next with one card gets the lowest single.
     */
    private long lead() {
        if (table.evaluateHand(hand) > 0) {
            return hand;
        }
        if ((hand & ROCKET) == ROCKET && table.evaluateHand(hand & ~ROCKET) > 0) {
            return ROCKET;
        }
        long bomb = lowestBomb(0);
        if (bomb != -1 && table.evaluateHand(hand & ~bomb) > 0) {
            return bomb;
        }
        int next = (seat + 1) % PokerTable.SEAT_COUNT;
        if (isPartner(next) && table.cardsHeld[next] == 1) {
            long single = lowestSingle(0, false);
            if (single != -1) {
                return single;
            }
        }
        boolean opponentOnOneCard = fewestOpponentCards() == 1;
        long best = -1L;
        int bestRank = 99;
        int bestCount = 0;
        // Types 10, 8, 9, 7, 6, 5, 4, 3 and 2, runs at every length from the longest down.
        int[] types = { 10, 8, 9, 7, 6, 5, 4, 3, 2 };
        int[] longest = { 4, 6, 5, 10, 12, 1, 1, 1, 1 };
        int[] shortest = { 2, 2, 2, 3, 5, 1, 1, 1, 1 };
        for (int t = 0; t < types.length; t++) {
            for (int len = longest[t]; len >= shortest[t]; len--) {
                long c = pickFree(types[t], 0, len);
                if (c == -1) {
                    continue;
                }
                int r = (table.evaluateHand(c) >> 4) & 15;
                int n = BitCounter.countSetBitsLong(c);
                if (r < bestRank || (r == bestRank && n > bestCount)) {
                    best = c;
                    bestRank = r;
                    bestCount = n;
                }
            }
        }
        long single = lowestSingle(0, false);
        if (single != -1) {
            int r = (table.evaluateHand(single) >> 4) & 15;
            if (opponentOnOneCard) {
                if (best == -1) {
                    return highestSingle();
                }
            } else if (r < bestRank) {
                best = single;
            }
        }
        if (best != -1) {
            return best;
        }
        if (bomb != -1) {
            return bomb;
        }
        if ((hand & ROCKET) == ROCKET) {
            return ROCKET;
        }
        // Nothing else is left: the lowest card.
        return hand & -hand;
    }

    /**
     * The lowest play of the given type whose rank field is above minRank - 2 (minRank <= 2: any
     * rank), that keeps every bomb and the rocket whole and that evaluateHand reads as that type, or
     * -1. A pick failing either test is tried again above the rank it starts at.
     */
    private long pickFree(int type, int minRank, int length) {
        long c;
        while ((c = pick(type, minRank, length)) != -1 && ((c & bombs) != 0 || (table.evaluateHand(c) & 15) != type)) {
            int r = startOf(c, type);
            if (r + 2 <= minRank) {
                return -1L;
            }
            minRank = r + 2;
        }
        return c;
    }

    /**
     * The rank field a pick of the given type starts at: its lowest rank holding three cards for
     * the types with triples, two for pairs and pair runs, one otherwise (a joker gives 14 or 15).
     */
    private static int startOf(long c, int type) {
        int k = type == 2 || type == 7 ? 2 : type == 1 || type == 6 ? 1 : 3;
        for (int i = 0; i < 13; i++) {
            if (BitCounter.countSetBitsLong(c & (15L << (i << 2))) >= k) {
                return i + 1;
            }
        }
        return ((c >> 53) & 1) > 0 && ((c >> 52) & 1) == 0 ? 15 : 14;
    }

    private long pick(int type, int minRank, int length) {
        byte b = (byte) seat;
        switch (type) {
            case 1:
                return lowestSingle(minRank - 2, true);
            case 2:
                return lowestPair(minRank - 2);
            case 3:
                return table.pickTriple(b, minRank);
            case 4:
                return withSingles(table.pickTriple(b, minRank), 1, 4);
            case 5:
                return table.pickTripleWithPair(b, minRank);
            case 6:
                return table.pickSequence(b, minRank, length);
            case 7:
                return table.pickPairSequence(b, minRank, length);
            case 8:
                return table.pickTripleSequence(b, minRank, length);
            case 9:
                return withSingles(table.pickTripleSequence(b, minRank, length), length, 9);
            case 10:
                return table.pickPlaneWithWings(b, minRank, length);
            default:
                return -1L;
        }
    }

    /**
     * Adds count single cards to the triples in base, lowest first, from ranks outside base and
     * outside any bomb or the rocket. -1 when base is -1, the cards run short, or evaluateHand does
     * not read the result as the given type.
     */
    private long withSingles(long base, int count, int type) {
        if (base == -1) {
            return -1L;
        }
        long used = base;
        for (int i = 0; i < 13; i++) {
            if (((base >> (i << 2)) & 15) != 0) {
                used |= 15L << (i << 2);
            }
        }
        long rest = hand & ~used & ~bombs;
        long c = base;
        for (int k = 0; k < count; k++) {
            int at = -1;
            // Ranks holding one card first, so pairs stay whole; then any card left.
            for (int i = 0; i < PokerTable.DECK_SIZE && at == -1; i++) {
                if (((rest >> i) & 1) > 0 && (i >= 52 || BitCounter.countSetBitsLong(rest & (15L << (i & ~3))) == 1)) {
                    at = i;
                }
            }
            for (int i = 0; i < PokerTable.DECK_SIZE && at == -1; i++) {
                if (((rest >> i) & 1) > 0) {
                    at = i;
                }
            }
            if (at == -1) {
                return -1L;
            }
            c |= 1L << at;
            // One card per rank, so no single joins a triple or another single.
            rest &= at >= 52 ? ~(1L << at) : ~(15L << (at & ~3));
        }
        return (table.evaluateHand(c) & 15) == type ? c : -1L;
    }

    /**
     * The lowest single card above rank field r, outside any bomb or the rocket, or -1. Cards from
     * a rank of one come first; with broken set, a pair or triple may give one.
     */
    private long lowestSingle(int r, boolean broken) {
        long free = hand & ~bombs;
        for (int pass = 1; pass <= (broken ? 3 : 1); pass++) {
            for (int i = 0; i < PokerTable.DECK_SIZE; i++) {
                if (((free >> i) & 1) == 0 || valueOf(i) <= r) {
                    continue;
                }
                if (i >= 52 ? pass == 1 : BitCounter.countSetBitsLong(free & (15L << (i & ~3))) == pass) {
                    return 1L << i;
                }
            }
        }
        return -1L;
    }

    private long highestSingle() {
        long free = hand & ~bombs;
        for (int i = 53; i >= 0; i--) {
            if (((free >> i) & 1) > 0) {
                return 1L << i;
            }
        }
        return -1L;
    }

    /**
     * The lowest pair above rank field r, outside any bomb: a rank of two first, then two cards of
     * a triple. Jokers never pair; together they are the rocket.
     */
    private long lowestPair(int r) {
        long free = hand & ~bombs;
        for (int size = 2; size <= 3; size++) {
            for (int i = r < 0 ? 0 : r; i < 13; i++) {
                long cards = free & (15L << (i << 2));
                if (BitCounter.countSetBitsLong(cards) == size) {
                    long pair = cards & -cards;
                    cards &= ~pair;
                    return pair | (cards & -cards);
                }
            }
        }
        return -1L;
    }

    /**
     * The lowest four of a rank above rank field r, or -1.
     */
    private long lowestBomb(int r) {
        for (int i = r < 0 ? 0 : r; i < 13; i++) {
            if (((hand >> (i << 2)) & 15) == 15) {
                return 15L << (i << 2);
            }
        }
        return -1L;
    }

    /**
     * The rank field of one card: nibble + 1, 14 for the small joker and 15 for the big one.
     */
    private static int valueOf(int bit) {
        return bit == 52 ? 14 : bit == 53 ? 15 : (bit >> 2) + 1;
    }

    /**
     * Whether play a beats play b, both as evaluateHand packs them; the rules of canPlay. The
     * rocket beats all, a bomb any other play or a lower bomb; otherwise the type and run length
     * must match and the rank be higher.
     */
    private static boolean beats(int a, int b) {
        if (a == -1) {
            return false;
        }
        if ((a & 15) == 14) {
            return true;
        }
        if ((b & 15) == 14) {
            return false;
        }
        if ((a & 15) == 13) {
            return (b & 15) < 13 || ((a >> 4) & 15) > ((b >> 4) & 15);
        }
        return (a & 15) == (b & 15) && ((a >> 8) & 15) == ((b >> 8) & 15) && ((a >> 4) & 15) > ((b >> 4) & 15);
    }
}
