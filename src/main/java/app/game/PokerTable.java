/*
 * Holds a three-seat card round as 54-bit card masks per seat and runs it from deal to settlement:
 * dealing, bid and rob choices, classifying and comparing plays, picking combinations out of a
 * hand, scoring and drawing. Seat 0's hand is mirrored into the 20-slot cardCodes buffer, where
 * bit 7 marks a selected card, and collectSelection turns that selection back into
 * pendingMasks[0]. pendingMasks holds what each seat shows on the table. A play is judged against
 * the previous seat's cards, or the seat before when those are empty, through the packed value
 * from evaluateHand. deal needs cleared hands, and assignBottomCards needs a landlord already set.
 */
package app.game;

import com.dralatec.game.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * PokerTable - 斗地主计分牌桌。
 *
 * Cards are kept as 54-bit masks: four bits per rank (suit in the low two bits),
 * bit 52 and bit 53 for the two jokers.
 */
public final class PokerTable extends Board {

    // ==================== Constants ====================
    public static final int BOTTOM_CARD_TYPE = 2;

    public static final int DECK_SIZE = 54;				// Full deck size
    public static final int HAND_SIZE = 17;				// Cards dealt per hand
    /**
     * Seat indexes run 0 to 2. Seat 0 is the one whose hand is copied into cardCodes and whose
     * selection collectSelection reads back.
     */
    public static final int SEAT_COUNT = 3;

    // ==================== State ====================
    public long[] handMasks;
    /**
     * Cards each seat shows on the table, one mask per seat. A seat that leads with nothing to
     * beat clears all three entries first, and 0 means that seat shows nothing.
     */
    public long[] pendingMasks;
    /**
     * Cards that deal did not deal. assignBottomCards hands them to one seat, and drawBottomCards draws them.
     */
    private long bottomMask;
    /**
     * Built in the constructor with this table and the seat index. choose, update, commit and
     * reset are handed to these objects.
     */
    public Seat[] seats = new Seat[SEAT_COUNT];
    /**
     * Cards that computeHint suggests for seat 0. selectHint and hintSlot match cardCodes slots
     * against it.
     */
    private long hintMask;
    /**
     * Filled by settle. The first three name the entries of stats, and the fourth holds the spring
     * text or an empty string.
     */
    private String[] labels = new String[4];
    /**
     * Copied in settle: bid, rocket count, bomb count.
     */
    private int[] stats = new int[3];
    /**
     * Copy of cardCodes saved by shuffleHand, with its first 17 slots in random order. The reveal
     * methods write it back.
     */
    private byte[] shuffledHand;
    /**
     * Code last written by rubCard, which rubbedSlot searches for.
     */
    private byte lastCard = 0;
	/**
	 * Starts at 100 for each seat and is changed only by settle, so it carries across rounds.
	 */
	private int[] scores;					// Running score per seat
    // ==================== Init ====================

    public PokerTable() {
        // Board fields take this table's sizes: three players, 17 cards each and a bottomCount of
        // 3, the same number of cards deal leaves in bottomMask.
        this.doubleDeck = 0;
        this.playerCount = SEAT_COUNT;
        this.handSize = HAND_SIZE;
        this.bottomCount = 3;
        this.robChoices = new int[SEAT_COUNT];
        this.handMasks = new long[SEAT_COUNT];
        this.pendingMasks = new long[SEAT_COUNT];
        // cardCodes and shuffledHand have 20 slots, the most seat 0 holds once it takes the three
        // undealt cards.
        this.cardCodes = new byte[20];
        this.shuffledHand = new byte[20];
        this.bids = new int[SEAT_COUNT];
        this.scoreChanges = new int[SEAT_COUNT];
        this.cardsPlayed = new int[SEAT_COUNT];
        this.cardsHeld = new int[SEAT_COUNT];
        this.scores = new int[SEAT_COUNT];
        this.playCounts = new int[SEAT_COUNT];
        // resetRound does not touch scores, so the starting 100 points are set only here.
        this.scores[2] = 100;
        this.scores[1] = 100;
        this.scores[0] = 100;
        // cardsPlayed starts at -1 for every seat, the same value resetRound gives it.
        this.cardsPlayed[2] = -1;
        this.cardsPlayed[1] = -1;
        this.cardsPlayed[0] = -1;
        // resetRound advances firstBidder before each later round, so after the first reset it is
        // 0.
        this.firstBidder = 2;
        this.multiplier = 1;
        // cardsHeld starts at 17 here. resetRound sets it to 0, and assignBottomCards sets it back
        // to 17 and then 20 for the landlord.
        for (int i = 0; i < SEAT_COUNT; i++) {
            this.cardsHeld[i] = HAND_SIZE;
        }
        this.landlord = -1;

        // The clear helpers write into the arrays allocated above, so they must run after them.
        resetRobChoices();
        clearHands();
        clearPlays();
        clearCardCodes();
        clearShuffledHand();
        resetBids();

        // Seats are created last, once every array on the table exists.
        for (int seat = 0; seat < SEAT_COUNT; seat++) {
            this.seats[seat] = new Seat(this, seat);
        }
    }
    /**
     * Same call that playTurn makes for action 0.
     */
    public final void updateSeat(int seat) {
    	seats[seat].update();
    }
    /**
     * Same call that playTurn makes for action 2.
     */
    public final void commitPlay(int seat) {
    	seats[seat].commit();
    }
    /**
     * An empty table entry gives -1, because evaluateHand rejects a count of 0.
     */
    public final int evaluatePlay(int seat) {
        return evaluateHand(pendingMasks[seat]);
    }
    public final void resetRound() {
        // Prepares the next round but keeps scores. Hands, table, buffers and bids are cleared,
        // cardsHeld drops to 0, cardsPlayed to -1, and landlord returns to -1.
        clearHands();
        clearPlays();
        clearCardCodes();
        clearShuffledHand();
        resetBids();
        this.landlord = -1;
        this.cardsPlayed[2] = -1;
        this.cardsPlayed[1] = -1;
        this.cardsPlayed[0] = -1;
        this.cardsHeld[2] = 0;
        this.cardsHeld[1] = 0;
        this.cardsHeld[0] = 0;
        // Moves firstBidder to the next seat, 0 to 1 to 2 to 0.
        this.firstBidder++;
        this.firstBidder %= SEAT_COUNT;
        // The multiplier restarts at 1. Rockets, bombs and spring double it again during the
        // round.
        this.multiplier = 1;
        for (int i = 0; i < SEAT_COUNT; i++) {
            this.seats[i].reset();
            this.playCounts[i] = 0;
        }
        this.spring = 0;
        this.bombCount = 0;
        this.rocketCount = 0;
        // Clears the three stats entries that settle copies out. The loop returns once every entry
        // is 0.
        int i = 0;
        while (true) {
            if (i < this.stats.length) {
                this.stats[i] = 0;
                i++;
            } else {
                return;
            }
        }
    }
    /**
     * -1 marks a seat that has made no rob choice. decideRob writes 1 or 2 over it.
     */
    public final void resetRobChoices() {
        for (int i = 0; i < SEAT_COUNT; i++) {
            this.robChoices[i] = -1;
        }
    }
    private void clearHands() {
        for (int i = 0; i < SEAT_COUNT; i++) {
            this.handMasks[i] = 0;
        }
    }

    /**
     * seat must be 0 to 2, or the array access throws.
     */
    public final boolean hasCards(int seat) {
        if (this.handMasks[seat] != 0) {
            return true;
        }
        return false;
    }

    /**
     * -1 lets maxOtherBid see that no bid was made. scoreChanges from the last settle is cleared
     * at the same time.
     */
    private void resetBids() {
        for (int i = 0; i < SEAT_COUNT; i++) {
            this.bids[i] = -1;
            this.scoreChanges[i] = 0;
        }
    }
    public final void clearPlays() {
        for (int i = 0; i < SEAT_COUNT; i++) {
            this.pendingMasks[i] = 0;
        }
    }
    /**
     * A seat outside 0 to 2 is ignored instead of throwing.
     */
    public final void clearPlay(int seat) {
        if (seat <= 2 && seat >= 0) {
            this.pendingMasks[seat] = 0;
            return;
        }
    }
    /**
     * A seat outside 0 to 2 reports false.
     */
    public final boolean hasPlay(int seat) {
        if (seat <= 2 && seat >= 0) {
            if (this.pendingMasks[seat] != 0) {
                return true;
            }
            return false;
        }
        return false;
    }
    public final void computeHint() {
        // Runs seat 0's choice logic the same way playTurn does for the other seats. With nothing
        // from seats 2 and 1 on the table it leads freely. Otherwise it must beat seat 2's cards,
        // or seat 1's when seat 2 shows none.
        if (this.pendingMasks[2] <= 0 && this.pendingMasks[1] <= 0) {
            // Leading also wipes pendingMasks[0], because clearPlays clears all three seats.
            this.clearPlays();
            this.seats[0].choose(-1, -1);
        } else {
            int fromSeat = 2;
            long toBeat;
            if ((toBeat = this.pendingMasks[2]) == 0) {
                fromSeat = 1;
                toBeat = this.pendingMasks[1];
            }
            this.seats[0].choose(this.evaluateHand(toBeat), fromSeat);
        }
        // The choice for seat 0 is kept in hintMask and taken off the seat.
        long choice = this.seats[0].played;
        this.seats[0].clearPlayed();
        hintMask = choice;
    }

    public final void selectHint() {
        // Nothing is marked when GameCanvas.checkEntry1() is true. Otherwise each slot whose card
        // is in hintMask gets bit 7 set, and marks already on other slots stay as they are.
        if (GameCanvas.checkEntry1()) {
            return;
        }
        for (int slot = 0; slot < 20; slot++) {
            if (this.cardCodes[slot] != 0) {
                // Turns a slot code into a mask bit. Low three bits 4 and 5 stand for bits 52 and
                // 53, and any other code gives (rank field - 1) * 4 + suit. Example: rank field 3,
                // suit 2 gives 2 * 4 + 2 = 10.
                int bit = (this.cardCodes[slot] & 7) == 4 ? DECK_SIZE - 2 : (this.cardCodes[slot] & 7) == 5 ? DECK_SIZE - 1 : ((((this.cardCodes[slot] >> 3) & 15) - 1) << 2) + (this.cardCodes[slot] & 3);
                if (((hintMask >> bit) & 1) > 0) {
                    // mark the card as selected
                    this.cardCodes[slot] = (byte) (this.cardCodes[slot] | 128);
                }
            }
        }
    }
    public final boolean hasHint() {
        if (hintMask == 0) {
            return false;
        }
        return true;
    }
    public final void deal(int i) {
        int seat = 0;
        int round = 0;
        // all 54 cards still in the deck
        bottomMask = 18014398509481983L;
        // Deals 17 rounds to the three seats in turn. A draw that hits a card already taken is
        // retried without moving to the next seat. 3 * 17 = 51 cards leave 3 bits in bottomMask.
        // Hands are ORed into, so they must be cleared first.
        while (round < HAND_SIZE) {
            int bit = GameScreen.randomInRange(0, DECK_SIZE - 1);
            if (((bottomMask >> bit) & 1) > 0) {
                bottomMask &= ~(1L << bit);
                handMasks[seat] |= 1L << bit;
                // Seats receive cards in the order 0, 1, 2, and the round count rises only after
                // seat 2 has its card.
                seat++;
                if (seat == SEAT_COUNT) {
                    seat = 0;
                    round++;
                }
            }
        }
    }
    /**
     * Copies back the first handSize saved slots.
     */
    public final void revealAllCards() {
        // Slots from handSize upward keep what they hold, which is 0 right after shuffleHand.
        for (int i = 0; i < this.handSize; i++) {
            this.cardCodes[i] = this.shuffledHand[i];
        }
    }
    public final void revealNextCard() {
        // The method does not change cardsHeld[0], so calling it again without changing that count
        // rewrites the same slot.
        if (this.cardsHeld[0] >= HAND_SIZE) {
            return;
        }
        // Copies back one saved slot at index cardsHeld[0], only while that index is below 17.
        this.cardCodes[this.cardsHeld[0]] = shuffledHand[this.cardsHeld[0]];
    }
    public final void buildCardCodes() {
        clearCardCodes();
        int slot = 0;
        // Starts one above the highest card and walks down, so the buffer fills jokers first, then
        // ranks in descending order. The slots are ORed, so clearCardCodes must run first.
        for (int bit = DECK_SIZE; bit >= 0; bit--) {
            if (((handMasks[0] >> bit) & 1) > 0) {
                if (bit == DECK_SIZE - 2) {
                    // Jokers get codes 116 and 125. Their low three bits, 4 and 5, are what the
                    // decoders map back to bits 52 and 53, and their rank fields, 14 and 15, sit
                    // above every plain rank.
                    this.cardCodes[slot] = (byte) (this.cardCodes[slot] | 116);
                    slot++;
                } else if (bit == DECK_SIZE - 1) {
                    this.cardCodes[slot] = (byte) (this.cardCodes[slot] | 125);
                    slot++;
                } else {
                    // A plain card keeps its suit in the low two bits and its nibble plus one from
                    // bit 3 up. The plus one keeps every card code nonzero, so 0 can mark an empty
                    // slot. Example: bit 10 gives suit 2, rank field 3 and code 26.
                    this.cardCodes[slot] = (byte) (this.cardCodes[slot] | (bit & 3));
                    this.cardCodes[slot] = (byte) (this.cardCodes[slot] | (((bit / 4) + 1) << 3));
                    slot++;
                }
            }
        }
    }
    public final void collectSelection() {
        // Rebuilt from scratch on each call. A slot counts as selected when bit 7 is set, which
        // makes the signed byte negative.
        this.pendingMasks[0] = 0;
        for (int i = 0; i < 20; i++) {
            if (this.cardCodes[i] < 0) {
                if ((this.cardCodes[i] & 7) == 4) {
                    this.pendingMasks[0] |= 1L << 52;
                } else if ((this.cardCodes[i] & 7) == 5) {
                    this.pendingMasks[0] |= 1L << 53;
                } else {
                    this.pendingMasks[0] |= 1L << (((((this.cardCodes[i] >> 3) & 15) - 1) << 2) + (this.cardCodes[i] & 3));
                }
            }
        }
    }
    public final int hintSlot() {
        for (int slot = 0; slot < 20; slot++) {
            // Index of the first slot holding a card of hintMask. 0 also means none was found.
            if (this.cardCodes[slot] != 0) {
                int bit = (this.cardCodes[slot] & 7) == 4 ? DECK_SIZE - 2 : (this.cardCodes[slot] & 7) == 5 ? DECK_SIZE - 1 : ((((this.cardCodes[slot] >> 3) & 15) - 1) << 2) + (this.cardCodes[slot] & 3);
                if (((hintMask >> bit) & 1) > 0) {
                    return slot;
                }
            }
        }
        return 0;
    }

    public final void playTurn(byte seat, int action) {
        if (GameCanvas.checkEntry1()) {
            return;
        }
        // Returns without acting when GameCanvas.checkEntry1() is true. Action 0 updates the seat,
        // action 2 commits it, and any other value makes the seat choose a play.
        if (action == 0) {
            this.seats[seat].update();
            return;
        }
        if (action == 2) {
            this.seats[seat].commit();
            return;
        }
        // Seat (seat + 2) % 3 played just before this seat, and (seat + 1) % 3 before that. If both
        // are empty, this seat leads freely. Masks use bits 0..53 only, so <= 0 means == 0.
        if (pendingMasks[(seat + 2) % SEAT_COUNT] <= 0 && pendingMasks[(seat + 1) % SEAT_COUNT] <= 0) {
            clearPlays();
            // A lead passes -1 for both the value to beat and the source seat. Otherwise choose
            // gets evaluateHand's packed value of the cards to beat and the seat that showed them.
            seats[seat].choose(-1, -1);
        } else {
            int fromSeat = (seat + 2) % SEAT_COUNT;
            long toBeat;
            if ((toBeat = pendingMasks[fromSeat]) == 0) {
                fromSeat = (seat + 1) % SEAT_COUNT;
                toBeat = pendingMasks[fromSeat];
            }
            seats[seat].choose(evaluateHand(toBeat), fromSeat);
        }
        // A rocket or a four of one rank doubles the multiplier. rocketCount counts rockets and bombCount
        // counts bombs.
        if (seats[seat].played != 0) {
            // both jokers
            if (seats[seat].played == 13510798882111488L) {
                rocketCount++;
                multiplier <<= 1;
            }
            if (BitCounter.countSetBitsLong(seats[seat].played) == 4) {
                for (int rank = 0; rank < 13; rank++) {
                    // A nibble of 15 holds all four suits of one rank. With exactly four cards
                    // played, that is a bomb. Only the first such rank is counted, and then the
                    // method returns.
                    if (((seats[seat].played >> (rank << 2)) & 15) == 15) {
                        bombCount++;
                        multiplier <<= 1;
                        return;
                    }
                }
            }
        }
    }

    public final long pickTriple(byte seat, int minRank) {
        // Returns three cards of the lowest rank whose triple passes the minRank threshold, or -1.
        // The rank is found on the normalized counts, then the first three suits held in that
        // nibble are taken from the real hand.
        long counts = normalizeMask(handMasks[seat]);
        long threshold = 0;
        if (minRank > 2) {
            // Threshold with the same shape as the wanted triple. A normalized run compares
            // numerically by its position, so run > threshold accepts only runs starting above
            // nibble minRank-3. Example: minRank = 5 gives 7L << 8, so nibble 2 ties and is rejected,
            // and nibble 3 and up pass. For minRank <= 2 any triple passes.
            threshold = 7L << ((minRank - 3) << 2);
        }
        while (true) {
            long run = findRun(3, 1, counts);
            if (run <= -1) {
                return -1L;
            }
            if (run > threshold) {
                // The run has bits in only one nibble, so the first set bit found marks its rank.
                for (int rankBit = 0; rankBit < 52; rankBit += 4) {
                    if (((run >> rankBit) & 1) > 0) {
                        byte taken = 0;
                        long cards = 0;
                        for (int bit = rankBit; bit < rankBit + 4; bit++) {
                            if (((handMasks[seat] >> bit) & 1) > 0) {
                                taken++;
                                cards |= 1L << bit;
                                if (taken == 3) {
                                    return cards;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // Takes three counted cards off the rejected rank. A four (15) drops to one card, so
            // that rank cannot match a triple again. The loop ends when no triple is left.
            counts = normalizeMask(counts - run);
        }
    }
    public final long pickTripleWithPair(byte seat, int minRank) {
        long cards;
        if ((cards = pickTriple(seat, minRank)) == -1) {
            return -1L;
        }
        // Subtracting removes the triple, because cards holds only bits set in the hand. The pair
        // comes from the lowest rank left, with no rank limit. A four of the triple's rank leaves
        // one card, so that rank cannot supply the pair.
        long rest = handMasks[seat] - cards;
        long pair = findRun(2, 1, normalizeMask(rest));
        if (cards != -1) {
            for (int rankBit = 0; rankBit < DECK_SIZE; rankBit += 4) {
                if (((pair >> rankBit) & 1) > 0) {
                    byte taken = 0;
                    for (int bit = rankBit; bit < rankBit + 4; bit++) {
                        if (((rest >> bit) & 1) > 0) {
                            taken++;
                            cards |= 1L << bit;
                            if (taken == 2) {
                                return cards;
                            }
                        }
                    }
                }
            }
        }
        return -1L;
    }
    public final long pickSequence(byte seat, int minRank, int length) {
        // Finds the lowest straight of length ranks that starts above nibble minRank - 3, and
        // returns one card per rank, the lowest suit held there, or -1 when none qualifies.
        long counts = normalizeMask(handMasks[seat]);
        long threshold = 0;
        if (minRank > 2) {
            // The threshold has the same shape as a run, so comparing numbers compares start
            // positions. Example: minRank 5 and length 5 set bit 0 of nibbles 2 to 6, and a
            // straight starting at nibble 2 ties and is rejected.
            for (int k = 0; k < length; k++) {
                threshold |= 1L << (((minRank - 3) + k) << 2);
            }
        }
        while (true) {
            long run = findRun(1, length, counts);
            if (run <= -1) {
                return -1L;
            }
            // For a length of 2 or more, findRun keeps runs within nibbles 0 to 11, so scanning
            // rankBit below 48 reaches every rank of the run.
            if (run > threshold) {
                byte ranks = 0;
                long cards = 0;
                for (int rankBit = 0; rankBit < 48; rankBit += 4) {
                    if (((run >> rankBit) & 1) > 0) {
                        for (int bit = rankBit; bit < rankBit + 4; bit++) {
                            if (((handMasks[seat] >> bit) & 1) > 0) {
                                cards |= 1L << bit;
                                break;
                            }
                        }
                        ranks++;
                        if (ranks == length) {
                            return cards;
                        }
                    }
                }
            }
            // drop the lowest rank of this run and search again
            for (int bit = 0; bit < DECK_SIZE; bit++) {
                if (((run >> bit) & 1) > 0) {
                    // Clearing the whole nibble, not one card, keeps that rank out of later runs.
                    // Each pass therefore moves the lowest possible start upward until findRun
                    // returns -1.
                    counts &= ~(15L << bit);
                    break;
                }
            }
            counts = normalizeMask(counts);
        }
    }
    public final long pickPairSequence(byte seat, int minRank, int length) {
        // Same search as pickSequence with two cards per rank. Threshold nibbles hold 3, and the
        // first two suits held in each rank are taken.
        long counts = normalizeMask(handMasks[seat]);
        long threshold = 0;
        if (minRank > 2) {
            for (int k = 0; k < length; k++) {
                threshold |= 3L << (((minRank - 3) + k) << 2);
            }
        }
        while (true) {
            long run = findRun(2, length, counts);
            if (run <= -1) {
                return -1L;
            }
            if (run > threshold) {
                byte ranks = 0;
                long cards = 0;
                for (int rankBit = 0; rankBit < 48; rankBit += 4) {
                    if (((run >> rankBit) & 1) > 0) {
                        byte taken = 0;
                        for (int bit = rankBit; bit < rankBit + 4; bit++) {
                            if (((handMasks[seat] >> bit) & 1) > 0) {
                                taken++;
                                cards |= 1L << bit;
                                if (taken == 2) {
                                    break;
                                }
                            }
                        }
                        ranks++;
                        if (ranks == length) {
                            return cards;
                        }
                    }
                }
            }
            for (int bit = 0; bit < DECK_SIZE; bit++) {
                if (((run >> bit) & 1) > 0) {
                    counts &= ~(15L << bit);
                    break;
                }
            }
            counts = normalizeMask(counts);
        }
    }
    public final long pickTripleSequence(byte seat, int minRank, int length) {
        // Same search with three cards per rank and threshold nibbles of 7. The for loop ends with
        // -1 once findRun finds no run.
        long counts = normalizeMask(handMasks[seat]);
        long threshold = 0;
        if (minRank > 2) {
            for (int k = 0; k < length; k++) {
                threshold |= 7L << (((minRank - 3) + k) << 2);
            }
        }
        for (long run = findRun(3, length, counts); run > -1; run = findRun(3, length, counts)) {
            if (run > threshold) {
                byte ranks = 0;
                long cards = 0;
                for (int rankBit = 0; rankBit < 48; rankBit += 4) {
                    if (((run >> rankBit) & 1) > 0) {
                        byte taken = 0;
                        for (int bit = rankBit; bit < rankBit + 4; bit++) {
                            if (((handMasks[seat] >> bit) & 1) > 0) {
                                taken++;
                                cards |= 1L << bit;
                                if (taken == 3) {
                                    break;
                                }
                            }
                        }
                        ranks++;
                        if (ranks == length) {
                            return cards;
                        }
                    }
                }
            }
            for (int bit = 0; bit < DECK_SIZE; bit++) {
                if (((run >> bit) & 1) > 0) {
                    counts &= ~(15L << bit);
                    break;
                }
            }
            counts = normalizeMask(counts);
        }
        return -1L;
    }
    public final long pickPlaneWithWings(byte seat, int minRank, int length) {
        long cards;
        // Returns the triple sequence plus length pairs of the lowest ranks among the remaining
        // cards, or -1.
        if ((cards = pickTripleSequence(seat, minRank, length)) == -1) {
            return -1L;
        }
        long rest = handMasks[seat] - cards;
        byte pairs = 0;
        // One pair is attached per triple, so length pairs are needed, otherwise -1.
        for (long pair = findRun(2, 1, normalizeMask(rest)); pair > -1; pair = findRun(2, 1, normalizeMask(rest))) {
            int rankBit = 0;
            while (rankBit < DECK_SIZE) {
                if (((pair >> rankBit) & 1) <= 0) {
                    rankBit += 4;
                    continue;
                }
                byte taken = 0;
                for (int bit = rankBit; bit < rankBit + 4; bit++) {
                    if (((rest >> bit) & 1) > 0) {
                        cards |= 1L << bit;
                        if (++taken == 2) {
                            if (++pairs == length) {
                                return cards;
                            }
                            break;
                        }
                    }
                }
                break;
            }
            // rest is rebuilt from the hand after every pair, so a rank with four free cards can
            // supply two pairs.
            rest = handMasks[seat] - cards;
        }
        return -1L;
    }
    public final void compactCardCodes() {
        // Closes gaps among seat 0's first cardsHeld[0] slots and keeps the order. It stops once
        // a gap has no card after it.
        for (int i = 0; i < cardsHeld[0]; i++) {
            if (cardCodes[i] == 0) {
                for (int next = i + 1; next < cardsHeld[0]; next++) {
                    if (cardCodes[next] != 0) {
                        // Only one later card moves per gap, so a run of gaps closes one slot at a
                        // time as i advances.
                        cardCodes[i] = cardCodes[next];
                        cardCodes[next] = 0;
                        break;
                    } else if (next == cardsHeld[0] - 1) {
                        return;
                    }
                }
            }
        }
    }
    public final boolean canPlay() {
        int combo;
        // Checks seat 0's selection. With nothing from seats 2 and 1 on the table, any valid
        // combination passes, and a rocket or bomb also raises its count and doubles the
        // multiplier.
        if (pendingMasks[2] <= 0 && pendingMasks[1] <= 0) {
            if ((combo = evaluateHand(pendingMasks[0])) > 0) {
                int type;
                // 14: rocket, 13: bomb
                if ((type = combo & 15) == 14 || type == 13) {
                    if (type == 14) {
                        rocketCount++;
                    } else {
                        bombCount++;
                    }
                    multiplier <<= 1;
                }
                return true;
            }
            return false;
        }
        // Otherwise the play must beat seat 2's cards, or seat 1's when seat 2 shows none.
        long toBeat;
        if ((toBeat = pendingMasks[2]) == 0) {
            toBeat = pendingMasks[1];
        }
        int previous = evaluateHand(toBeat);
        int mine = evaluateHand(pendingMasks[0]);
        // A rocket beats anything, and nothing else beats a rocket.
        if ((mine & 15) == 14) {
            rocketCount++;
            multiplier <<= 1;
            return true;
        } else if ((previous & 15) == 14) {
            return false;
        } else {
            // A bomb beats every non-bomb, and beats a bomb only with a higher rank field in bits
            // 4 to 7.
            if ((mine & 15) == 13) {
                if ((previous & 15) < 13) {
                    bombCount++;
                    multiplier <<= 1;
                    return true;
                } else if (((mine >> 4) & 15) > ((previous >> 4) & 15)) {
                    bombCount++;
                    multiplier <<= 1;
                    return true;
                } else {
                    return false;
                }
            } else if ((mine & 15) != (previous & 15) || ((mine >> 8) & 15) != ((previous >> 8) & 15) || ((mine >> 4) & 15) <= ((previous >> 4) & 15)) {
                // Any other play needs the same type, the same run length in bits 8 to 11 and a
                // strictly higher rank field. Example: a 5-card straight from rank field 3 (0x536)
                // is beaten by one from rank field 4 (0x546) but not by a 6-card straight.
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns the combination packed as (rank << 4 | type), with the run length
     * in bits 8..11 for sequences, or -1 when the cards form no valid combination.
     */
    public final int evaluateHand(long cards) {
        // Works on normalized counts, so only how many cards each rank has matters, not which
        // suits they are.
        long counts = normalizeMask(cards);
        byte count = countCards(counts);
        byte[] types = new byte[8];
        for (int k = 0; k < 8; k++) {
            types[k] = 0;
        }
        // Counts 1 to 4 are decided directly. Larger counts list candidate types that are tried in
        // order, and the first that fits wins. Counts with no list, such as 13, 17 and 19, give
        // -1.
        switch (count) {
            case 0:
                return -1;
            case 1:
                return encodeCombo(counts, 1);
            case 2: {
                // Both jokers make a rocket, returned as type 14 with rank field 0.
                if (((counts >> (DECK_SIZE - 2)) & 3) == 3) {
                    return 14;
                }
                long pair;
                if ((pair = findRun(2, 1, counts)) == -1) {
                    return -1;
                }
                return encodeCombo(pair, 2);
            }
            case 3: {
                long triple;
                if ((triple = findRun(3, 1, counts)) == -1) {
                    return -1;
                }
                return encodeCombo(triple, 3);
            }
            // Four cards need a triple. Four of one rank is a bomb (13), a triple plus one other
            // card is type 4, and anything else gives -1.
            case 4: {
                long triple;
                if ((triple = findRun(3, 1, counts)) == -1) {
                    return -1;
                }
                long four;
                if ((four = findRun(4, 1, counts)) == -1) {
                    // The rank comes from the triple, not the extra card, so comparisons ignore
                    // the extra card.
                    return encodeCombo(triple, 4);
                }
                return encodeCombo(four, 13);
            }
            // candidate combination types for the remaining card counts
            case 5:
                // Type numbers used below: 5 triple and pair, 6 straight, 7 pair sequence, 8
                // triple sequence, 9 and 10 triple sequence with single or paired extras, 11 and
                // 12 four with two cards or with two pairs.
                types[0] = 5;
                types[1] = 6;
                break;
            case 6:
                types[0] = 6;
                types[1] = 7;
                types[2] = 8;
                types[3] = 11;
                break;
            case 7:
                types[0] = 6;
                break;
            case 8:
                types[0] = 6;
                types[1] = 7;
                types[2] = 9;
                types[3] = 12;
                break;
            case 9:
                types[0] = 6;
                types[1] = 8;
                break;
            case 10:
                types[0] = 6;
                types[1] = 7;
                types[2] = 10;
                break;
            case 11:
                types[0] = 6;
                break;
            case 12:
                types[0] = 6;
                types[1] = 7;
                types[2] = 8;
                types[3] = 9;
                break;
            case 14:
                types[0] = 7;
                break;
            case 15:
                types[0] = 8;
                types[1] = 10;
                break;
            case 16:
                types[0] = 7;
                types[1] = 9;
                break;
            case 18:
                types[0] = 7;
                types[1] = 8;
                break;
            case 20:
                types[0] = 7;
                types[1] = 9;
                types[2] = 10;
                break;
            default:
                break;
        }
        for (int t = 0; t < 8 && types[t] != 0; t++) {
            byte type = types[t];
            // rest starts again from counts for each candidate, because the checks below subtract
            // from it.
            long rest = counts;
            int result;
            check:
            switch (type) {
                case 5: {
                    long triple;
                    if ((triple = findRun(3, 1, rest)) != -1) {
                        long remaining = normalizeMask(rest - triple);
                        long pair;
                        // The triple and pair must use every card, so after the triple is removed,
                        // the lowest pair must be all that remains.
                        if ((pair = findRun(2, 1, remaining)) != -1 && remaining - pair == 0) {
                            result = encodeCombo(triple, 5);
                            break;
                        }
                    }
                    result = -1;
                    break;
                }
                case 6: {
                    // The longest straight is tried first, and the first length found decides: it
                    // fits only if it uses every card. Runs stop at nibble 11, so no straight
                    // holds nibble 12 or a joker.
                    for (int length = 12; length >= 5; length--) {
                        long run;
                        if ((run = findRun(1, length, rest)) != -1) {
                            result = rest - run == 0 ? encodeCombo(run, 6) | length << 8 : -1;
                            break check;
                        }
                    }
                    result = -1;
                    break;
                }
                case 7: {
                    // Pair sequences of 3 to 10 ranks, longest first, under the same rule that the
                    // run must use every card.
                    for (int length = 10; length >= 3; length--) {
                        long run;
                        if ((run = findRun(2, length, rest)) != -1) {
                            result = rest - run == 0 ? encodeCombo(run, 7) | length << 8 : -1;
                            break check;
                        }
                    }
                    result = -1;
                    break;
                }
                case 8: {
                    // Triple sequences of 2 to 6 ranks, longest first, also required to use every
                    // card.
                    for (int length = 6; length >= 2; length--) {
                        long run;
                        if ((run = findRun(3, length, rest)) != -1) {
                            result = rest - run == 0 ? encodeCombo(run, 8) | length << 8 : -1;
                            break check;
                        }
                    }
                    result = -1;
                    break;
                }
                case 9: {
                    for (int length = 5; length >= 2; length--) {
                        long run;
                        if ((run = findRun(3, length, rest)) != -1) {
                            // Extras are counted, not matched by rank: the cards left after the
                            // triple run must number exactly length. Example: 8 cards with triples
                            // on two neighbouring ranks plus two cards of other ranks give type 9
                            // with length 2.
                            result = rest - run != 0 ? countCards(rest - run) == length ? encodeCombo(run, 9) | length << 8 : -1 : -1;
                            break check;
                        }
                    }
                    result = -1;
                    break;
                }
                case 10: {
                    pairs:
                    for (int length = 4; length >= 2; length--) {
                        long run;
                        if ((run = findRun(3, length, rest)) != -1) {
                            if (rest - run != 0) {
                                long last = run;
                                // Each pass removes the previous match and takes the lowest pair
                                // left, and after length pairs nothing else may remain. A missing
                                // pair leaves the labelled loop and gives -1.
                                for (int k = length; k >= 1; k--) {
                                    rest = normalizeMask(rest - last);
                                    if ((last = findRun(2, 1, rest)) == -1) {
                                        break pairs;
                                    }
                                }
                                result = rest - last == 0 ? encodeCombo(run, 10) | length << 8 : -1;
                                break check;
                            }
                            result = -1;
                            break check;
                        }
                    }
                    result = -1;
                    break;
                }
                case 11: {
                    long four;
                    // Four of a kind plus exactly two more cards of any kind.
                    result = (four = findRun(4, 1, rest)) != -1 ? rest - four != 0 ? countCards(rest - four) == 2 ? encodeCombo(four, 11) : -1 : -1 : -1;
                    break;
                }
                case 12: {
                    wings:
                    {
                        long four;
                        if ((four = findRun(4, 1, rest)) != -1) {
                            if (rest - four != 0) {
                                long last = four;
                                // Removes the four and then two pairs in turn. The second pair
                                // must be all that remains.
                                for (int k = 0; k < 2; k++) {
                                    rest = normalizeMask(rest - last);
                                    if ((last = findRun(2, 1, rest)) == -1) {
                                        break wings;
                                    }
                                }
                                result = rest - last == 0 ? encodeCombo(four, 12) : -1;
                                break check;
                            }
                            result = -1;
                            break check;
                        }
                    }
                    result = -1;
                    break;
                }
                default:
                    result = 1;
                    break;
            }
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    private static int encodeCombo(long cards, int type) {
        // The rank field is the lowest nibble of the cards plus one, so plain ranks give 1 to 13
        // and the jokers 14 and 15. Example: a pair on nibble 4 gives (5 << 4) | 2 = 82.
        for (int bit = 0; bit < 52; bit++) {
            if (((cards >> bit) & 1) > 0) {
                return (((bit / 4) + 1) << 4) | type;
            }
        }
        if (((cards >> (DECK_SIZE - 2)) & 1) > 0) {
            return 224 | type;
        }
        if (((cards >> (DECK_SIZE - 1)) & 1) > 0) {
            return 240 | type;
        }
        return -1;
    }
    private static long findRun(int count, int length, long counts) {
        // Builds count low bits per nibble, repeated length times, and slides the pattern up one
        // nibble at a time. It returns the lowest position fully covered by counts, else -1.
        // counts must be normalized, because only low bits are tested. Example: count 2 and length
        // 3 give 0x333, tried at nibbles 0 to 9.
        long pattern = 0;
        byte nibble = 0;
        for (int k = 0; k < count; k++) {
            nibble = (byte) ((nibble << 1) | 1);
        }
        for (int k = 0; k < length; k++) {
            pattern = (pattern << 4) | nibble;
        }
        int positions = length == 1 ? 14 : 13 - length;
        for (int k = 0; k < positions; k++) {
            if ((pattern & counts) == pattern) {
                return pattern;
            }
            pattern <<= 4;
        }
        return -1L;
    }
    private static byte countCards(long cards) {
        // Counts bits 0 to 53. Normalizing keeps each rank's count, so a raw or a normalized mask
        // gives the same total.
        byte count = 0;
        for (int bit = 0; bit < DECK_SIZE; bit++) {
            if (((cards >> bit) & 1) > 0) {
                count = (byte) (count + 1);
            }
        }
        return count;
    }
    // Packs each rank's cards into the lowest bits of its nibble, so runs can be matched by count.
    private static long normalizeMask(long mask) {
        for (int nibble = 0; nibble < 13; nibble++) {
            long packed = 0;
            // Only nibbles 0 to 12 are repacked, and joker bits 52 and 53 stay as they are. Each
            // value maps by how many bits it has. Example: 0b1010, two cards, becomes 0b0011.
            switch ((byte) ((mask >> (nibble << 2)) & 15)) {
                case 1:
                case 2:
                case 4:
                case 8:
                    packed = 0 | 1;
                    break;
                case 3:
                case 5:
                case 6:
                case 9:
                case 10:
                case 12:
                    packed = 0 | 3;
                    break;
                case 7:
                case 11:
                case 13:
                case 14:
                    packed = 0 | 7;
                    break;
                case 15:
                    packed = 0 | 15;
                    break;
                default:
                    break;
            }
            mask = (mask & (~(15L << (nibble << 2)))) | (packed << (nibble << 2));
        }
        return mask;
    }
    public final byte deselect(byte code) {
        // Clears bit 7, the selection mark, because -129 has every bit set except 128.
        return (byte) (code & (-129));
    }

    public final byte select(byte code) {
        // Sets bit 7, which collectSelection reads as selected.
        return (byte) (code | 128);
    }

    public final void shuffleHand() {
        // Moves all 20 codes into shuffledHand and empties cardCodes, so cards come back only
        // through the reveal methods.
        for (int i = 0; i < 20; i++) {
            shuffledHand[i] = cardCodes[i];
            cardCodes[i] = 0;
        }
        // Each of the first 17 slots swaps with a slot drawn by randomInRange(0, 16). Slots 17 to
        // 19 are copied but never swapped.
        for (int slot = 0; slot < HAND_SIZE; slot++) {
            int swapIndex = GameScreen.randomInRange(0, 16);
            byte saved = shuffledHand[slot];
            shuffledHand[slot] = shuffledHand[swapIndex];
            shuffledHand[swapIndex] = saved;
        }
    }

    private void clearCardCodes() {
        for (int i = 0; i < 20; i++) {
            cardCodes[i] = 0;
        }
    }

    private void clearShuffledHand() {
        for (int i = 0; i < 20; i++) {
            shuffledHand[i] = 0;
        }
    }
    public final void assignBottomCards() {
        for (int i = 0; i < SEAT_COUNT; i++) {
            this.cardsHeld[i] = HAND_SIZE;
        }
        // Adding works as a union because bottomMask holds only cards that deal left out of
        // every hand. landlord must be a seat, not -1.
        handMasks[landlord] += bottomMask;
        if (landlord == 0) {
            clearCardCodes();
            buildCardCodes();
            // The seat that took the three extra cards now holds 17 + 3 = 20, the size of
            // cardCodes.
            cardsHeld[0] = 20;
        } else {
            cardsHeld[landlord] = 20;
        }
    }
    public final int suitOf(byte code) {
        // Low three bits: 0 to 3 for plain suits, and 4 and 5 for the jokers as buildCardCodes
        // writes them.
        return code & 7;
    }

    public final int rankOf(byte code) {
        // Bits 3 to 6: the nibble plus one for plain cards, and 14 and 15 for the jokers.
        return (code >> 3) & 15;
    }

    private int maxOtherBid(int seat) {
        // Highest bid of the two other seats, or -1 when neither has bid since resetBids.
        int highest = -1;
        for (int offset = 1; offset < SEAT_COUNT; offset++) {
            if (this.bids[((seat - offset) + SEAT_COUNT) % SEAT_COUNT] > highest) {
                highest = this.bids[((seat - offset) + SEAT_COUNT) % SEAT_COUNT];
            }
        }
        return highest;
    }
    public final void decideBid(int seat) {
        // Counts the 2s and the jokers (bits 48 to 53) in the hand together with the three undealt
        // cards.
        switch (BitCounter.countSetBitsInRange(handMasks[seat] + bottomMask, 48, DECK_SIZE)) {
            case 4:
            case 5:
            case 6:
                // Four or more counted cards bid 3, unless another seat already bid 3.
                if (maxOtherBid(seat) != 3) {
                    this.bids[seat] = 3;
                    break;
                }
                // falls through when another seat already holds 3
            case 0:
                this.bids[seat] = 0;
                break;
            // Fewer counted cards give lower random bids.
            case 1:
                this.bids[seat] = (byte) GameScreen.randomInRange(0, 1);
                break;
            case 2:
                this.bids[seat] = (byte) GameScreen.randomInRange(0, 2);
                break;
            case 3:
                // Only the seat equal to firstBidder may pass at this count.
                this.bids[seat] = GameScreen.randomInRange(firstBidder == seat ? 0 : 1, 2);
                break;
            default:
                break;
        }
        // A bid not strictly above the others' highest becomes 0, so a seat never ties or
        // undercuts. A bid left at -1 by the default branch also ends as 0, because the highest is
        // at least -1.
        if (this.bids[seat] <= maxOtherBid(seat)) {
            this.bids[seat] = 0;
        }
    }
    public final void decideRob(int seat) {
        // More counted cards lower the threshold a draw from randomInRange(1, 10) must pass for
        // choice 1, and from 4 counted cards the choice is 1 outright. Other counts leave
        // robChoices unchanged.
        switch (BitCounter.countSetBitsInRange(handMasks[seat] + bottomMask, 48, DECK_SIZE)) {
            case 0:
                this.robChoices[seat] = GameScreen.randomInRange(1, 10) > 9 ? 1 : 2;
                return;
            case 1:
                this.robChoices[seat] = GameScreen.randomInRange(1, 10) > 8 ? 1 : 2;
                return;
            case 2:
                this.robChoices[seat] = GameScreen.randomInRange(1, 10) > 7 ? 1 : 2;
                return;
            case 3:
                this.robChoices[seat] = GameScreen.randomInRange(1, 10) > 5 ? 1 : 2;
                return;
            case 4:
            case 5:
            case 6:
                this.robChoices[seat] = 1;
                return;
            default:
                return;
        }
    }

    public final boolean showsCards(int seat) {
        boolean strong = false;
        // True when the hand together with the undealt cards holds 4 to 6 of the 2s and jokers.
        switch (BitCounter.countSetBitsInRange(handMasks[seat] | bottomMask, 48, DECK_SIZE)) {
            case 4:
            case 5:
            case 6:
                strong = true;
                break;
            default:
                break;
        }
        return strong;
    }

    public final void settle(int winner) {
        String springText;
        if (this.landlord == -1) {
            return;
        }
        // A landlord who bid 0 settles as if the bid were 1, so a 0 bid does not wipe out the
        // stake.
        if (this.bids[this.landlord] == 0) {
            this.bids[this.landlord] = 1;
        }
        if (winner == this.landlord) {
            // A win by the landlord while both others have playCounts 0 sets spring
            // 1. A win by another seat while the landlord has playCounts at most 1
            // sets spring -1. Either one doubles the multiplier.
            if (this.playCounts[(this.landlord + 1) % SEAT_COUNT] == 0 && this.playCounts[(this.landlord + 2) % SEAT_COUNT] == 0) {
                this.spring = 1;
                this.multiplier <<= 1;
            }
        } else if (this.playCounts[this.landlord] <= 1) {
            this.spring = -1;
            this.multiplier <<= 1;
        }
        // Zero-sum settlement: the landlord moves 2 * bid * multiplier and each other seat
        // moves bid * multiplier the other way. Example: bid 3, multiplier 4 gives +24 and -12 each, or -24
        // and +12 each.
        if (winner == this.landlord) {
            for (int seat = 0; seat < SEAT_COUNT; seat++) {
                if (seat == this.landlord) {
                    this.scores[seat] = this.scores[seat] + ((this.bids[this.landlord] * 2) * this.multiplier);
                    this.scoreChanges[seat] = (this.bids[this.landlord] * 2) * this.multiplier;
                } else {
                    this.scores[seat] = this.scores[seat] - (this.bids[this.landlord] * this.multiplier);
                    this.scoreChanges[seat] = (-this.bids[this.landlord]) * this.multiplier;
                }
            }
        } else {
            for (int seat = 0; seat < SEAT_COUNT; seat++) {
                if (seat == this.landlord) {
                    this.scores[seat] = this.scores[seat] - ((this.bids[this.landlord] * 2) * this.multiplier);
                    this.scoreChanges[seat] = (-(this.bids[this.landlord] * 2)) * this.multiplier;
                } else {
                    this.scores[seat] = this.scores[seat] + (this.bids[this.landlord] * this.multiplier);
                    this.scoreChanges[seat] = this.bids[this.landlord] * this.multiplier;
                }
            }
        }
        this.labels[0] = "叫分";
        this.labels[1] = "火箭";
        this.labels[2] = "炸弹";
        this.labels[3] = "";
        // labels[3] gets one text for spring 1, another for spring -1, and is empty otherwise.
        switch (this.spring) {
            case -1:
                springText = "反春";
                break;
            case 1:
                springText = "春天";
                break;
            default:
                springText = "";
                break;
        }
        this.labels[3] = springText;
        this.stats[0] = this.bids[this.landlord];
        this.stats[1] = this.rocketCount;
        this.stats[2] = this.bombCount;
    }

    public final void drawBottomCards(Graphics graphics, int cardType, int x, int y, int step) {
        // Draws each card of bottomMask from the lowest bit up, moving x by step each time and
        // always using BOTTOM_CARD_TYPE. Jokers pass rank 13 with suit 1 for bit 52 and suit 0 for
        // bit 53. Plain cards pass suit bit & 3 and nibble bit / 4.
        for (int bit = 0; bit < DECK_SIZE; bit++) {
            if (((bottomMask >> bit) & 1) > 0) {
                if (bit == DECK_SIZE - 2) {
                    GameEngine.drawCard(graphics, BOTTOM_CARD_TYPE, 1, 13, x, y);
                    x += step;
                } else if (bit == DECK_SIZE - 1) {
                    GameEngine.drawCard(graphics, BOTTOM_CARD_TYPE, 0, 13, x, y);
                    x += step;
                } else {
                    GameEngine.drawCard(graphics, BOTTOM_CARD_TYPE, bit & 3, bit / 4, x, y);
                    x += step;
                }
            }
        }
    }
    public final void drawCards(Graphics graphics, int cardType, int x, int y, int seat, int perLine, int step, boolean fromPending, boolean vertical, boolean towardsRight) {
        int total;
        // The count comes from the set bits of the pending mask, or from cardsHeld for a hand.
        // perLine divides it below, so perLine must not be 0.
        if (fromPending) {
            int counted = 0;
            for (int bit = 0; bit < DECK_SIZE; bit++) {
                if (((this.pendingMasks[seat] >> bit) & 1) > 0) {
                    counted++;
                }
            }
            total = counted;
        } else {
            total = this.cardsHeld[seat];
        }
        // cards in the last, partly filled row
        int lastLine = total % perLine;
        // number of rows
        int lines = total / perLine + (lastLine == 0 ? 0 : 1);
        int cardWidth = GameEngine.cardSize(cardType)[0];
        int cardHeight = GameEngine.cardSize(cardType)[1];
        int drawX = x;
        int drawY = y;
        // The first row is centred on (x, y) along the layout axis. Its span is step * (n - 1)
        // plus one card, where n is the smaller of total and perLine. Example: 4 cards, step 12
        // and width 30 start at x - 33.
        if (vertical) {
            drawY = total < perLine ? y - (((step * (total - 1)) + cardHeight) / 2) : y - (((step * (perLine - 1)) + cardHeight) / 2);
        } else {
            drawX = total < perLine ? x - (((step * (total - 1)) + cardWidth) / 2) : x - (((step * (perLine - 1)) + cardWidth) / 2);
        }
        // column starts at 1 and rises before each card is drawn, so it passes perLine right after
        // the perLine-th card.
        int column = 1;
        int line = 1;
        // Cards are drawn from the lowest bit up, so plain ranks come before the jokers.
        long cards = fromPending ? this.pendingMasks[seat] : this.handMasks[seat];
        for (int bit = 0; bit < DECK_SIZE; bit++) {
            if (((cards >> bit) & 1) > 0) {
                column++;
                if (bit == 52) {
                    // The three branches differ only in drawCard's arguments. Bit 52 passes suit 1
                    // with rank 13, bit 53 passes suit 0 with rank 13, and plain cards pass bit &
                    // 3 and bit / 4.
                    GameEngine.drawCard(graphics, cardType, 1, 13, drawX, drawY);
                    if (vertical) {
                        drawY += step;
                    } else {
                        drawX += step;
                    }
                    // The row is full after perLine cards. Vertical layout moves one card width
                    // sideways, in the direction chosen by towardsRight. Horizontal layout moves down
                    // half a card height. A last, partial row is centred on its lastLine cards.
                    if (column > perLine) {
                        line++;
                        column = 1;
                        if (vertical) {
                            drawX = towardsRight ? drawX + cardWidth : drawX - cardWidth;
                        } else {
                            drawY += cardHeight / 2;
                        }
                        if (vertical) {
                            drawY = (line >= lines && lastLine != 0) ? y - (((lastLine - 1) * step + cardHeight) / 2) : y - (((step * (perLine - 1)) + cardHeight) / 2);
                        } else {
                            drawX = (line >= lines && lastLine != 0) ? x - (((lastLine - 1) * step + cardWidth) / 2) : x - (((step * (perLine - 1)) + cardWidth) / 2);
                        }
                    }
                } else if (bit == 53) {
                    GameEngine.drawCard(graphics, cardType, 0, 13, drawX, drawY);
                    if (vertical) {
                        drawY += step;
                    } else {
                        drawX += step;
                    }
                    if (column > perLine) {
                        line++;
                        column = 1;
                        if (vertical) {
                            drawX = towardsRight ? drawX + cardWidth : drawX - cardWidth;
                        } else {
                            drawY += cardHeight / 2;
                        }
                        if (vertical) {
                            drawY = (line >= lines && lastLine != 0) ? y - (((lastLine - 1) * step + cardHeight) / 2) : y - (((step * (perLine - 1)) + cardHeight) / 2);
                        } else {
                            drawX = (line >= lines && lastLine != 0) ? x - (((lastLine - 1) * step + cardWidth) / 2) : x - (((step * (perLine - 1)) + cardWidth) / 2);
                        }
                    }
                } else {
                    GameEngine.drawCard(graphics, cardType, bit & 3, bit / 4, drawX, drawY);
                    if (vertical) {
                        drawY += step;
                    } else {
                        drawX += step;
                    }
                    if (column > perLine) {
                        line++;
                        column = 1;
                        if (vertical) {
                            drawX = towardsRight ? drawX + cardWidth : drawX - cardWidth;
                        } else {
                            drawY += cardHeight / 2;
                        }
                        if (vertical) {
                            drawY = (line >= lines && lastLine != 0) ? y - (((lastLine - 1) * step + cardHeight) / 2) : y - (((step * (perLine - 1)) + cardHeight) / 2);
                        } else {
                            drawX = (line >= lines && lastLine != 0) ? x - (((lastLine - 1) * step + cardWidth) / 2) : x - (((step * (perLine - 1)) + cardWidth) / 2);
                        }
                    }
                }
            }
        }
    }

    public final boolean[] getIncompleteRanks() {
        // Flags each value seat 0 does not hold in full: index 0 for bit 53, index 1 for bit 52,
        // and indexes 2 to 14 for a rank nibble missing at least one suit.
        boolean[] flags = new boolean[15];
        long hand = this.handMasks[0];
        for (int bit = DECK_SIZE - 1; bit >= DECK_SIZE - 2; bit--) {
            if (((hand >> bit) & 1) == 0) {
                if (bit == DECK_SIZE - 1) {
                    flags[0] = true;
                } else if (bit == DECK_SIZE - 2) {
                    flags[1] = true;
                }
            }
        }
        // Each pass checks the four bits from topBit down, starting with nibble 12.
        for (int topBit = 51; topBit >= 0; topBit -= 4) {
            int missing = 0;
            for (int bit = topBit; bit > topBit - 4; bit--) {
                if (((hand >> bit) & 1) == 0) {
                    missing++;
                }
            }
            if (missing > 0) {
                // Nibble k maps to flag 14 - k, so nibble 12 is flag 2 and nibble 0 is flag 14.
                // This is the same index rubCard takes as value.
                flags[12 - (topBit / 4) + 2] = true;
            }
        }
        return flags;
    }

    private int[] findSwapPartner(int bit) {
        // Returns null when GameCanvas.checkEntry16() is true. Otherwise it returns a seat and bit
        // pair, or {-1, -1}.
        if (GameCanvas.checkEntry16()) {
            return null;
        }
        int[] result = new int[2];
        result[0] = -1;
        result[1] = -1;
        // cards held by nobody and not on the table
        long free = (~(this.handMasks[0] | this.handMasks[1] | this.handMasks[2])) & (~(this.pendingMasks[1] | this.pendingMasks[2]));
        if (((free >> bit) & 1) == 1) {
            result[0] = -1;
            result[1] = -1;
        } else {
            // Only seats 1 and 2 are searched. rubCard adds the bit to seat 0's hand before this
            // call, so the free test fails for that bit. The result then names seat 1 or 2 when
            // one of them holds the card, and stays {-1, -1} otherwise.
            for (int seat = 1; seat < SEAT_COUNT; seat++) {
                if (((this.handMasks[seat] >> bit) & 1) == 1) {
                    result[0] = seat;
                    result[1] = bit;
                    return result;
                }
            }
        }
        return result;
    }
    public final void rubCard(int slot, int value, boolean toChosen) {
        int oldBit;
        int newBit;
        // oldBit is the mask bit of the slot's current card, decoded the same way as in
        // selectHint.
        if ((this.cardCodes[slot] & 7) == 4) {
            oldBit = DECK_SIZE - 2;
        } else if ((this.cardCodes[slot] & 7) == 5) {
            oldBit = DECK_SIZE - 1;
        } else {
            oldBit = ((((this.cardCodes[slot] >> 3) & 15) - 1) << 2) + (this.cardCodes[slot] & 3);
        }
        int suit = GameScreen.randomInRange(0, 3);
        if (value > 1) {
            // A value of 2 or more maps to nibble 14 - value, at base bit 52 - 4 * (value - 1).
            // Example: value = 2 gives bit 48, and value = 14 gives bit 0. The loop never ends if seat 0
            // holds all four suits, so getIncompleteRanks must report value as true.
            while (((this.handMasks[0] >> ((DECK_SIZE - 2) - (((value - 2) + 1) << 2) + suit)) & 1) == 1) {
                suit = GameScreen.randomInRange(0, 3);
            }
        }
        if (toChosen) {
            // Value 0 is bit 53 and value 1 is bit 52, the same indexes getIncompleteRanks uses.
            if (value == 0) {
                newBit = DECK_SIZE - 1;
            } else if (value == 1) {
                newBit = DECK_SIZE - 2;
            } else {
                newBit = (DECK_SIZE - 2) - (((value - 2) + 1) << 2) + suit;
            }
        } else {
            // Any card outside seat 0's hand that is not of that value.
            do {
                newBit = GameScreen.randomInRange(0, DECK_SIZE - 1);
            } while (((this.handMasks[0] >> newBit) & 1) == 1
                    || (value == 0 ? newBit == DECK_SIZE - 1
                    : value == 1 ? newBit == DECK_SIZE - 2
                    : newBit >= (DECK_SIZE - 2) - (((value - 2) + 1) << 2) && newBit <= (DECK_SIZE - 2) - (((value - 2) + 1) << 2) + 3));
        }
        // Encodes newBit the same way buildCardCodes does, with bit 7 clear.
        this.cardCodes[slot] = (byte) (newBit == DECK_SIZE - 2 ? 116 : newBit == DECK_SIZE - 1 ? 125 : (0 | (newBit & 3)) | (((newBit / 4) + 1) << 3));
        this.lastCard = this.cardCodes[slot];
        // Seat 0 gains newBit and loses oldBit. A seat 1 or 2 that held newBit gets oldBit in its
        // place.
        this.handMasks[0] = this.handMasks[0] | (1L << newBit);
        this.handMasks[0] = this.handMasks[0] & (~(1L << oldBit));
        int owner = findSwapPartner(newBit)[0];
        if (owner != -1) {
            this.handMasks[owner] = this.handMasks[owner] | (1L << oldBit);
            this.handMasks[owner] = this.handMasks[owner] & (~(1L << newBit));
        }
    }

    public final int rubbedSlot() {
        // Finds the first slot whose code equals lastCard, bit 7 included, so a slot selected
        // since then does not match. It returns 0 when nothing matches, which is also the answer
        // for slot 0.
        for (int i = 0; i < 20; i++) {
            if (this.cardCodes[i] == this.lastCard) {
                return i;
            }
        }
        return 0;
    }
}
