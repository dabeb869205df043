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
    public static final int FACE = 2;

    public static final int DECK_SIZE = 54;				// Full deck size
    public static final int HAND_SIZE = 17;				// Cards dealt per hand
    public static final int SEAT_COUNT = 3;

    // ==================== State ====================
    public long[] handMasks;
    /**
     * Cards each seat has put down for the current trick; 0 means none.
     */
    public long[] pendingMasks;
    /**
     * Cards markRow did not deal. finishTurn hands them to one seat, and drawCell draws them.
     */
    private long dealtMask;
    public Seat[] seats = new Seat[SEAT_COUNT];
    private long lastPlayed;
    private String[] labels = new String[4];
    /**
     * Copied in removeAt: bid, rocket count, bomb count.
     */
    private int[] stats = new int[3];
    private byte[] shuffledDeck;
    private byte lastCard = 0;
	private int[] scores;					// Running score per seat
    // ==================== Init ====================

    public PokerTable() {
        this.boardWidth = 0;
        this.playerCount = SEAT_COUNT;
        this.handSize = HAND_SIZE;
        this.scrollX = 3;
        this.sequence = new int[SEAT_COUNT];
        this.handMasks = new long[SEAT_COUNT];
        this.pendingMasks = new long[SEAT_COUNT];
        // Seat 0's cards as bytes, one per slot. 20 slots fit the largest hand of 17 + 3.
        this.byteBuffer = new byte[20];
        this.shuffledDeck = new byte[20];
        this.rowCounts = new int[SEAT_COUNT];
        this.columnCounts = new int[SEAT_COUNT];
        this.cellStates = new int[SEAT_COUNT];
        this.cellColors = new int[SEAT_COUNT];
        this.scores = new int[SEAT_COUNT];
        this.columnHeights = new int[SEAT_COUNT];
        // Every seat starts with 100 points.
        this.scores[2] = 100;
        this.scores[1] = 100;
        this.scores[0] = 100;
        this.cellStates[2] = -1;
        this.cellStates[1] = -1;
        this.cellStates[0] = -1;
        this.cellStates[0] = -1;
        this.scrollY = 2;
        this.score = 1;
        for (int i = 0; i < SEAT_COUNT; i++) {
            // Cards held per seat.
            this.cellColors[i] = HAND_SIZE;
        }
        this.current = -1;

        shuffle();
        clearHands();
        prepareRound();
        clearHand();
        clearShuffled();
        resetTrackers();

        for (int i2 = 0; i2 < SEAT_COUNT; i2++) {
            this.seats[i2] = new Seat(this, i2);
        }
    }
    public final void selectIndex(int i) {
    	seats[i].pass();
    }
    public final void setScroll(int i) {
    	seats[i].play();
    }
    public final int getRowLength(int i) {
        return rankOfCombo(pendingMasks[i]);
    }
    public final void resetBoard() {
        clearHands();
        prepareRound();
        clearHand();
        clearShuffled();
        resetTrackers();
        this.current = -1;
        this.cellStates[2] = -1;
        this.cellStates[1] = -1;
        this.cellStates[0] = -1;
        this.cellColors[2] = 0;
        this.cellColors[1] = 0;
        this.cellColors[0] = 0;
        // Moves scrollY to the next seat, 0 to 1 to 2 to 0.
        this.scrollY++;
        this.scrollY %= SEAT_COUNT;
        // The multiplier starts at 1 each round and only doubles.
        this.score = 1;
        for (int i = 0; i < SEAT_COUNT; i++) {
            this.seats[i].reset();
            this.columnHeights[i] = 0;
        }
        this.phase = 0;
        this.tick = 0;
        this.tickRate = 0;
        int i2 = 0;
        while (true) {
            if (i2 < this.stats.length) {
                this.stats[i2] = 0;
                i2++;
            } else {
                return;
            }
        }
    }
    public final void shuffle() {
        for (int i = 0; i < SEAT_COUNT; i++) {
            this.sequence[i] = -1;
        }
    }
    private void clearHands() {
        for (int i = 0; i < SEAT_COUNT; i++) {
            this.handMasks[i] = 0;
        }
    }

    public final boolean canPlace(int i) {
        if (this.handMasks[i] != 0) {
            return true;
        }
        return false;
    }

    private void resetTrackers() {
        for (int i = 0; i < SEAT_COUNT; i++) {
            this.rowCounts[i] = -1;
            this.columnCounts[i] = 0;
        }
    }
    public final void prepareRound() {
        for (int i = 0; i < SEAT_COUNT; i++) {
            this.pendingMasks[i] = 0;
        }
    }
    /**
     * Seats outside 0..2 are ignored.
     */
    public final void setLevel(int i) {
        if (i <= 2 && i >= 0) {
            this.pendingMasks[i] = 0;
            return;
        }
    }
    public final boolean isFilled(int i) {
        if (i <= 2 && i >= 0) {
            if (this.pendingMasks[i] != 0) {
                return true;
            }
            return false;
        }
        return false;
    }
    /**
     * Seat 0 follows seat 2's play, or seat 1's if seat 2 has nothing pending, or leads when both
     * are empty.
     */
    public final void initRound() {
        if (this.pendingMasks[2] <= 0 && this.pendingMasks[1] <= 0) {
            this.prepareRound();
            this.seats[0].choose(-1, -1);
        } else {
            int i = 2;
            long moveMask;
            if ((moveMask = this.pendingMasks[2]) == 0) {
                i = 1;
                moveMask = this.pendingMasks[1];
            }
            this.seats[0].choose(this.rankOfCombo(moveMask), i);
        }
        // The choice for seat 0 is kept in lastPlayed and taken off the seat.
        long j = this.seats[0].played;
        this.seats[0].clearPlayed();
        lastPlayed = j;
    }

    public final void updateState() {
        if (GameCanvas.checkEntry1()) {
            return;
        }
        for (int i = 0; i < 20; i++) {
            if (this.byteBuffer[i] != 0) {
                // The selection bit 128 makes the byte negative, but >>3 then &15 drops the sign
                // bits. Example: card byte 49 selected is -79, and (-79 >> 3) & 15 is 6, the same
                // rank field as unselected 49.
                int i2 = (this.byteBuffer[i] & 7) == 4 ? DECK_SIZE - 2 : (this.byteBuffer[i] & 7) == 5 ? DECK_SIZE - 1 : ((((this.byteBuffer[i] >> 3) & 15) - 1) << 2) + (this.byteBuffer[i] & 3);
                if (((lastPlayed >> i2) & 1) > 0) {
                    // mark the card as selected
                    this.byteBuffer[i] = (byte) (this.byteBuffer[i] | 128);
                }
            }
        }
    }
    public final boolean complete() {
        if (lastPlayed == 0) {
            return false;
        }
        return true;
    }
    public final void markRow(int i) {
        int i2 = 0;
        int i3 = 0;
        // all 54 cards still in the deck
        dealtMask = 18014398509481983L;
        // Deals 17 rounds to the three seats in turn. A draw that hits a card already taken is
        // retried without moving to the next seat. 3 * 17 = 51 cards leave 3 bits in dealtMask.
        // Hands are ORed into, so they must be cleared first.
        while (i3 < HAND_SIZE) {
            int randomInRange = GameScreen.randomInRange(0, DECK_SIZE - 1);
            if (((dealtMask >> randomInRange) & 1) > 0) {
                dealtMask &= ~(1L << randomInRange);
                handMasks[i2] |= 1L << randomInRange;
                i2++;
                if (i2 == SEAT_COUNT) {
                    i2 = 0;
                    i3++;
                }
            }
        }
    }
    /**
     * Copies back the first handSize saved slots.
     */
    public final void clearLines() {
        for (int i = 0; i < this.handSize; i++) {
            this.byteBuffer[i] = this.shuffledDeck[i];
        }
    }
    public final void resetScores() {
        if (this.cellColors[0] >= HAND_SIZE) {
            return;
        }
        // Copies back one saved slot at index cellColors[0], only while that index is below 17.
        this.byteBuffer[this.cellColors[0]] = shuffledDeck[this.cellColors[0]];
    }
    public final void clearMarks() {
        clearHand();
        int i = 0;
        // Starts one above the highest card and walks down, so the buffer fills jokers first, then
        // ranks in descending order. The slots are ORed, so clearHand must run first.
        for (int i2 = DECK_SIZE; i2 >= 0; i2--) {
            if (((handMasks[0] >> i2) & 1) > 0) {
                if (i2 == DECK_SIZE - 2) {
                    this.byteBuffer[i] = (byte) (this.byteBuffer[i] | 116);
                    i++;
                } else if (i2 == DECK_SIZE - 1) {
                    this.byteBuffer[i] = (byte) (this.byteBuffer[i] | 125);
                    i++;
                } else {
                    this.byteBuffer[i] = (byte) (this.byteBuffer[i] | (i2 & 3));
                    this.byteBuffer[i] = (byte) (this.byteBuffer[i] | (((i2 / 4) + 1) << 3));
                    i++;
                }
            }
        }
    }
    public final void step() {
        this.pendingMasks[0] = 0;
        // Negative bytes carry the selection bit. The selected cards become seat 0's pending play.
        for (int i = 0; i < 20; i++) {
            if (this.byteBuffer[i] < 0) {
                if ((this.byteBuffer[i] & 7) == 4) {
                    this.pendingMasks[0] |= 1L << 52;
                } else if ((this.byteBuffer[i] & 7) == 5) {
                    this.pendingMasks[0] |= 1L << 53;
                } else {
                    this.pendingMasks[0] |= 1L << (((((this.byteBuffer[i] >> 3) & 15) - 1) << 2) + (this.byteBuffer[i] & 3));
                }
            }
        }
    }
    public final int getCount() {
        for (int i2 = 0; i2 < 20; i2++) {
            // Index of the first slot holding a card of lastPlayed. 0 also means none was found.
            if (this.byteBuffer[i2] != 0) {
                int i3 = (this.byteBuffer[i2] & 7) == 4 ? DECK_SIZE - 2 : (this.byteBuffer[i2] & 7) == 5 ? DECK_SIZE - 1 : ((((this.byteBuffer[i2] >> 3) & 15) - 1) << 2) + (this.byteBuffer[i2] & 3);
                if (((lastPlayed >> i3) & 1) > 0) {
                    return i2;
                }
            }
        }
        return 0;
    }

    public final void setByteAt(byte b, int i) {
        if (GameCanvas.checkEntry1()) {
            return;
        }
        if (i == 0) {
            this.seats[b].pass();
            return;
        }
        if (i == 2) {
            this.seats[b].play();
            return;
        }
        // Seat (b + 2) % 3 played just before b, and (b + 1) % 3 before that. If both are empty, b
        // leads freely. Masks use bits 0..53 only, so <= 0 means == 0.
        if (pendingMasks[(b + 2) % SEAT_COUNT] <= 0 && pendingMasks[(b + 1) % SEAT_COUNT] <= 0) {
            prepareRound();
            seats[b].choose(-1, -1);
        } else {
            int i2 = (b + 2) % SEAT_COUNT;
            long moveMask;
            if ((moveMask = pendingMasks[i2]) == 0) {
                i2 = (b + 1) % SEAT_COUNT;
                moveMask = pendingMasks[i2];
            }
            seats[b].choose(rankOfCombo(moveMask), i2);
        }
        // A rocket or a four of one rank doubles the multiplier. tickRate counts rockets and tick
        // counts bombs.
        if (seats[b].played != 0) {
            // both jokers
            if (seats[b].played == 13510798882111488L) {
                tickRate++;
                score <<= 1;
            }
            // With exactly four cards, at most one nibble can be full, so the search returns at
            // the first one.
            if (BitCounter.countSetBitsLong(seats[b].played) == 4) {
                for (int i4 = 0; i4 < 13; i4++) {
                    if (((seats[b].played >> (i4 << 2)) & 15) == 15) {
                        tick++;
                        score <<= 1;
                        return;
                    }
                }
            }
        }
    }

    public final long pickTriple(byte b, int i) {
        long normalizeMask = normalizeMask(handMasks[b]);
        long j = 0;
        if (i > 2) {
            // Threshold with the same shape as the wanted triple. A normalized run compares
            // numerically by its position, so j2 > j accepts only runs starting above nibble i-3.
            // Example: i = 5 gives 7L << 8, so nibble 2 ties and is rejected, and nibble 3 and up
            // pass. For i <= 2 any triple passes.
            j = 7L << ((i - 3) << 2);
        }
        while (true) {
            long j2 = findRun(3, 1, normalizeMask);
            if (j2 <= -1) {
                return -1L;
            }
            if (j2 > j) {
                for (int i2 = 0; i2 < 52; i2 += 4) {
                    if (((j2 >> i2) & 1) > 0) {
                        byte b2 = 0;
                        long j3 = 0;
                        for (int i3 = i2; i3 < i2 + 4; i3++) {
                            if (((handMasks[b] >> i3) & 1) > 0) {
                                b2++;
                                j3 |= 1L << i3;
                                if (b2 == 3) {
                                    return j3;
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // Takes three counted cards off the rejected rank. A four (15) drops to one card, so
            // that rank cannot match a triple again and the loop ends.
            normalizeMask = normalizeMask(normalizeMask - j2);
        }
    }
    public final long pickTripleWithKicker(byte b, int i) {
        long pickTriple;
        if ((pickTriple = pickTriple(b, i)) == -1) {
            return -1L;
        }
        // The triple's bits are a subset of the hand, so subtracting removes exactly those cards.
        long j2 = handMasks[b] - pickTriple;
        long findRun = findRun(2, 1, normalizeMask(j2));
        if (pickTriple != -1) {
            for (int i2 = 0; i2 < DECK_SIZE; i2 += 4) {
                if (((findRun >> i2) & 1) > 0) {
                    byte b2 = 0;
                    for (int i3 = i2; i3 < i2 + 4; i3++) {
                        if (((j2 >> i3) & 1) > 0) {
                            b2++;
                            pickTriple |= 1L << i3;
                            if (b2 == 2) {
                                return pickTriple;
                            }
                        }
                    }
                }
            }
        }
        return -1L;
    }
    public final long pickSequence(byte b, int i, int i2) {
        long normalizeMask = normalizeMask(handMasks[b]);
        long j = 0;
        if (i > 2) {
            for (int i3 = 0; i3 < i2; i3++) {
                j |= 1L << (((i - 3) + i3) << 2);
            }
        }
        while (true) {
            long j2 = findRun(1, i2, normalizeMask);
            if (j2 <= -1) {
                return -1L;
            }
            // Candidate and threshold share the same shape, so a greater value means a run
            // starting at a higher rank.
            if (j2 > j) {
                byte b2 = 0;
                long j3 = 0;
                for (int i4 = 0; i4 < 48; i4 += 4) {
                    if (((j2 >> i4) & 1) > 0) {
                        for (int i5 = i4; i5 < i4 + 4; i5++) {
                            if (((handMasks[b] >> i5) & 1) > 0) {
                                j3 |= 1L << i5;
                                break;
                            }
                        }
                        b2++;
                        if (b2 == i2) {
                            return j3;
                        }
                    }
                }
            }
            // drop the lowest rank of this run and search again
            for (int i6 = 0; i6 < DECK_SIZE; i6++) {
                if (((j2 >> i6) & 1) > 0) {
                    normalizeMask &= ~(15L << i6);
                    break;
                }
            }
            normalizeMask = normalizeMask(normalizeMask);
        }
    }
    public final long pickPairSequence(byte b, int i, int i2) {
        long normalizeMask = normalizeMask(handMasks[b]);
        long j = 0;
        if (i > 2) {
            for (int i3 = 0; i3 < i2; i3++) {
                j |= 3L << (((i - 3) + i3) << 2);
            }
        }
        while (true) {
            long j2 = findRun(2, i2, normalizeMask);
            if (j2 <= -1) {
                return -1L;
            }
            if (j2 > j) {
                byte b2 = 0;
                long j3 = 0;
                for (int i4 = 0; i4 < 48; i4 += 4) {
                    if (((j2 >> i4) & 1) > 0) {
                        byte b3 = 0;
                        for (int i5 = i4; i5 < i4 + 4; i5++) {
                            if (((handMasks[b] >> i5) & 1) > 0) {
                                b3++;
                                j3 |= 1L << i5;
                                if (b3 == 2) {
                                    break;
                                }
                            }
                        }
                        b2++;
                        if (b2 == i2) {
                            return j3;
                        }
                    }
                }
            }
            for (int i6 = 0; i6 < DECK_SIZE; i6++) {
                if (((j2 >> i6) & 1) > 0) {
                    normalizeMask &= ~(15L << i6);
                    break;
                }
            }
            normalizeMask = normalizeMask(normalizeMask);
        }
    }
    public final long pickTripleSequence(byte b, int i, int i2) {
        long normalizeMask = normalizeMask(handMasks[b]);
        long j = 0;
        if (i > 2) {
            for (int i3 = 0; i3 < i2; i3++) {
                j |= 7L << (((i - 3) + i3) << 2);
            }
        }
        for (long j2 = findRun(3, i2, normalizeMask); j2 > -1; j2 = findRun(3, i2, normalizeMask)) {
            if (j2 > j) {
                byte b2 = 0;
                long j4 = 0;
                for (int i5 = 0; i5 < 48; i5 += 4) {
                    if (((j2 >> i5) & 1) > 0) {
                        byte b3 = 0;
                        for (int i6 = i5; i6 < i5 + 4; i6++) {
                            if (((handMasks[b] >> i6) & 1) > 0) {
                                b3++;
                                j4 |= 1L << i6;
                                if (b3 == 3) {
                                    break;
                                }
                            }
                        }
                        b2++;
                        if (b2 == i2) {
                            return j4;
                        }
                    }
                }
            }
            for (int i4 = 0; i4 < DECK_SIZE; i4++) {
                if (((j2 >> i4) & 1) > 0) {
                    normalizeMask &= ~(15L << i4);
                    break;
                }
            }
            normalizeMask = normalizeMask(normalizeMask);
        }
        return -1L;
    }
    public final long pickPlaneWithWings(byte b, int i, int i2) {
        long pickTripleSequence;
        if ((pickTripleSequence = pickTripleSequence(b, i, i2)) == -1) {
            return -1L;
        }
        long j2 = handMasks[b] - pickTripleSequence;
        byte b2 = 0;
        // One pair is attached per triple; i2 pairs are needed, otherwise -1.
        for (long pair = findRun(2, 1, normalizeMask(j2)); pair > -1; pair = findRun(2, 1, normalizeMask(j2))) {
            int i3 = 0;
            while (i3 < DECK_SIZE) {
                if (((pair >> i3) & 1) <= 0) {
                    i3 += 4;
                    continue;
                }
                byte b3 = 0;
                for (int i4 = i3; i4 < i3 + 4; i4++) {
                    if (((j2 >> i4) & 1) > 0) {
                        pickTripleSequence |= 1L << i4;
                        if (++b3 == 2) {
                            if (++b2 == i2) {
                                return pickTripleSequence;
                            }
                            break;
                        }
                    }
                }
                break;
            }
            j2 = handMasks[b] - pickTripleSequence;
        }
        return -1L;
    }
    public final void spawnPiece() {
        // Closes gaps among seat 0's first cellColors[0] slots and keeps the order. It stops once
        // a gap has no card after it.
        for (int i = 0; i < cellColors[0]; i++) {
            if (byteBuffer[i] == 0) {
                for (int i2 = i + 1; i2 < cellColors[0]; i2++) {
                    if (byteBuffer[i2] != 0) {
                        byteBuffer[i] = byteBuffer[i2];
                        byteBuffer[i2] = 0;
                        break;
                    } else if (i2 == cellColors[0] - 1) {
                        return;
                    }
                }
            }
        }
    }
    public final boolean hasMoves() {
        int rankOfCombo;
        if (pendingMasks[2] <= 0 && pendingMasks[1] <= 0) {
            // Leading: any valid combination is accepted. A rocket or bomb still doubles the
            // multiplier.
            if ((rankOfCombo = rankOfCombo(pendingMasks[0])) > 0) {
                int i;
                // 14: rocket, 13: bomb
                if ((i = rankOfCombo & 15) == 14 || i == 13) {
                    if (i == 14) {
                        tickRate++;
                    } else {
                        tick++;
                    }
                    score <<= 1;
                }
                return true;
            }
            return false;
        }
        long moveMask;
        if ((moveMask = pendingMasks[2]) == 0) {
            moveMask = pendingMasks[1];
        }
        int rankOfCombo2 = rankOfCombo(moveMask);
        int rankOfCombo3 = rankOfCombo(pendingMasks[0]);
        // A rocket always wins and nothing beats a rocket. A bomb beats any non-bomb, and bombs
        // compare by the rank field in bits 4-7.
        if ((rankOfCombo3 & 15) == 14) {
            tickRate++;
            score <<= 1;
            return true;
        } else if ((rankOfCombo2 & 15) == 14) {
            return false;
        } else {
            if ((rankOfCombo3 & 15) == 13) {
                if ((rankOfCombo2 & 15) < 13) {
                    tick++;
                    score <<= 1;
                    return true;
                } else if (((rankOfCombo3 >> 4) & 15) > ((rankOfCombo2 >> 4) & 15)) {
                    tick++;
                    score <<= 1;
                    return true;
                } else {
                    return false;
                }
            } else if ((rankOfCombo3 & 15) != (rankOfCombo2 & 15) || ((rankOfCombo3 >> 8) & 15) != ((rankOfCombo2 >> 8) & 15) || ((rankOfCombo3 >> 4) & 15) <= ((rankOfCombo2 >> 4) & 15)) {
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
    public final int rankOfCombo(long j) {
        // Normalizing keeps the card count, so countCards still counts cards.
        long normalizeMask = normalizeMask(j);
        byte countCards = countCards(normalizeMask);
        byte[] bArr = new byte[8];
        for (int i3 = 0; i3 < 8; i3++) {
            bArr[i3] = 0;
        }
        switch (countCards) {
            case 0:
                return -1;
            case 1:
                return comboRank(normalizeMask, 1);
            case 2: {
                // The joker pair is tested first; otherwise the jokers would be treated as an
                // ordinary pair at nibble 13.
                if (((normalizeMask >> (DECK_SIZE - 2)) & 3) == 3) {
                    return 14;
                }
                long pair;
                if ((pair = findRun(2, 1, normalizeMask)) == -1) {
                    return -1;
                }
                return comboRank(pair, 2);
            }
            case 3: {
                long triple;
                if ((triple = findRun(3, 1, normalizeMask)) == -1) {
                    return -1;
                }
                return comboRank(triple, 3);
            }
            case 4: {
                long triple;
                if ((triple = findRun(3, 1, normalizeMask)) == -1) {
                    return -1;
                }
                long four;
                if ((four = findRun(4, 1, normalizeMask)) == -1) {
                    return comboRank(triple, 4);
                }
                return comboRank(four, 13);
            }
            // candidate combination types for the remaining card counts
            case 5:
                bArr[0] = 5;
                bArr[1] = 6;
                break;
            case 6:
                bArr[0] = 6;
                bArr[1] = 7;
                bArr[2] = 8;
                bArr[3] = 11;
                break;
            case 7:
                bArr[0] = 6;
                break;
            case 8:
                bArr[0] = 6;
                bArr[1] = 7;
                bArr[2] = 9;
                bArr[3] = 12;
                break;
            case 9:
                bArr[0] = 6;
                bArr[1] = 8;
                break;
            case 10:
                bArr[0] = 6;
                bArr[1] = 7;
                bArr[2] = 10;
                break;
            case 11:
                bArr[0] = 6;
                break;
            case 12:
                bArr[0] = 6;
                bArr[1] = 7;
                bArr[2] = 8;
                bArr[3] = 9;
                break;
            case 14:
                bArr[0] = 7;
                break;
            case 15:
                bArr[0] = 8;
                bArr[1] = 10;
                break;
            case 16:
                bArr[0] = 7;
                bArr[1] = 9;
                break;
            case 18:
                bArr[0] = 7;
                bArr[1] = 8;
                break;
            case 20:
                bArr[0] = 7;
                bArr[1] = 9;
                bArr[2] = 10;
                break;
            // Counts with no listed type, such as 13, 17 and 19, fall through to -1.
            default:
                break;
        }
        for (int i4 = 0; i4 < 8 && bArr[i4] != 0; i4++) {
            byte level = bArr[i4];
            long rest = normalizeMask;
            int result;
            check:
            switch (level) {
                case 5: {
                    long triple;
                    if ((triple = findRun(3, 1, rest)) != -1) {
                        long remaining = normalizeMask(rest - triple);
                        long pair;
                        if ((pair = findRun(2, 1, remaining)) != -1 && remaining - pair == 0) {
                            result = comboRank(triple, 5);
                            break;
                        }
                    }
                    result = -1;
                    break;
                }
                case 6: {
                    // Longest run first. The first length that finds a run decides this type;
                    // shorter lengths are not tried after it. The run must use every card.
                    for (int i7 = 12; i7 >= 5; i7--) {
                        long run;
                        if ((run = findRun(1, i7, rest)) != -1) {
                            result = rest - run == 0 ? comboRank(run, 6) | i7 << 8 : -1;
                            break check;
                        }
                    }
                    result = -1;
                    break;
                }
                case 7: {
                    for (int i7 = 10; i7 >= 3; i7--) {
                        long run;
                        if ((run = findRun(2, i7, rest)) != -1) {
                            result = rest - run == 0 ? comboRank(run, 7) | i7 << 8 : -1;
                            break check;
                        }
                    }
                    result = -1;
                    break;
                }
                case 8: {
                    for (int i7 = 6; i7 >= 2; i7--) {
                        long run;
                        if ((run = findRun(3, i7, rest)) != -1) {
                            result = rest - run == 0 ? comboRank(run, 8) | i7 << 8 : -1;
                            break check;
                        }
                    }
                    result = -1;
                    break;
                }
                case 9: {
                    for (int i7 = 5; i7 >= 2; i7--) {
                        long run;
                        if ((run = findRun(3, i7, rest)) != -1) {
                            // One extra card per triple. Example: 8 cards = 2 triples + 2 singles.
                            result = rest - run != 0 ? countCards(rest - run) == i7 ? comboRank(run, 9) | i7 << 8 : -1 : -1;
                            break check;
                        }
                    }
                    result = -1;
                    break;
                }
                case 10: {
                    pairs:
                    for (int i7 = 4; i7 >= 2; i7--) {
                        long run;
                        if ((run = findRun(3, i7, rest)) != -1) {
                            if (rest - run != 0) {
                                long last = run;
                                // Removes the triples, then one pair at a time; all cards must be
                                // used. Example: 10 cards = 2 triples + 2 pairs.
                                for (int i8 = i7; i8 >= 1; i8--) {
                                    rest = normalizeMask(rest - last);
                                    if ((last = findRun(2, 1, rest)) == -1) {
                                        break pairs;
                                    }
                                }
                                result = rest - last == 0 ? comboRank(run, 10) | i7 << 8 : -1;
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
                    // A four plus exactly two other cards.
                    result = (four = findRun(4, 1, rest)) != -1 ? rest - four != 0 ? countCards(rest - four) == 2 ? comboRank(four, 11) : -1 : -1 : -1;
                    break;
                }
                case 12: {
                    wings:
                    {
                        long four;
                        if ((four = findRun(4, 1, rest)) != -1) {
                            if (rest - four != 0) {
                                long last = four;
                                // A four plus exactly two pairs, with nothing left over.
                                for (int i8 = 0; i8 < 2; i8++) {
                                    rest = normalizeMask(rest - last);
                                    if ((last = findRun(2, 1, rest)) == -1) {
                                        break wings;
                                    }
                                }
                                result = rest - last == 0 ? comboRank(four, 12) : -1;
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

    /**
     * The lowest set bit decides the rank field: nibble + 1, or 14 and 15 for the two joker bits.
     * Example: a triple at nibble 3 with type 3 gives (4 << 4) | 3 = 67. An empty mask gives -1.
     */
    private static int comboRank(long j, int i) {
        for (int i2 = 0; i2 < 52; i2++) {
            if (((j >> i2) & 1) > 0) {
                return (((i2 / 4) + 1) << 4) | i;
            }
        }
        if (((j >> (DECK_SIZE - 2)) & 1) > 0) {
            return 224 | i;
        }
        if (((j >> (DECK_SIZE - 1)) & 1) > 0) {
            return 240 | i;
        }
        return -1;
    }
    /**
     * Looks for `length` consecutive nibbles that each hold at least `count` cards, lowest rank
     * first. The mask must already be normalized. Returns the pattern mask, or -1L when none fits;
     * a pattern never reaches bit 63, so -1 cannot be a match.
     */
    private static long findRun(int i, int i2, long j) {
        long j2 = 0;
        byte b = 0;
        for (int i3 = 0; i3 < i; i3++) {
            b = (byte) ((b << 1) | 1);
        }
        for (int i4 = 0; i4 < i2; i4++) {
            j2 = (j2 << 4) | b;
        }
        // Number of start positions. A single-nibble pattern may sit at nibble 13, the joker bits.
        // A run of length n starts at nibbles 0..12-n, so its top nibble is at most 11: nibble 12
        // and the jokers never join a run of two or more.
        int i5 = i2 == 1 ? 14 : 13 - i2;
        for (int i7 = 0; i7 < i5; i7++) {
            if ((j2 & j) == j2) {
                return j2;
            }
            j2 <<= 4;
        }
        return -1L;
    }
    private static byte countCards(long j) {
        byte b = 0;
        for (int i = 0; i < DECK_SIZE; i++) {
            if (((j >> i) & 1) > 0) {
                b = (byte) (b + 1);
            }
        }
        return b;
    }
    // Packs each rank's cards into the lowest bits of its nibble, so runs can be matched by count.
    private static long normalizeMask(long j) {
        for (int i2 = 0; i2 < 13; i2++) {
            long j2 = 0;
            // Replaces the nibble with the same count of low bits. Example: suits 0 and 2 (0b0101)
            // become 0b0011. Joker bits are left alone. The result only counts cards per rank;
            // real cards must be found again in handMasks.
            switch ((byte) ((j >> (i2 << 2)) & 15)) {
                case 1:
                case 2:
                case 4:
                case 8:
                    j2 = 0 | 1;
                    break;
                case 3:
                case 5:
                case 6:
                case 9:
                case 10:
                case 12:
                    j2 = 0 | 3;
                    break;
                case 7:
                case 11:
                case 13:
                case 14:
                    j2 = 0 | 7;
                    break;
                case 15:
                    j2 = 0 | 15;
                    break;
                default:
                    break;
            }
            j = (j & (~(15L << (i2 << 2)))) | (j2 << (i2 << 2));
        }
        return j;
    }
    public final byte mapByte(byte b) {
        // -129 is ~128, so only the selection bit is cleared.
        return (byte) (b & (-129));
    }

    public final byte encodeByte(byte b) {
        return (byte) (b | 128);
    }

    /**
     * Saves the hand slots, clears them, then swaps each of the first 17 saved slots with a random
     * one.
     */
    public final void nextTurn() {
        for (int i = 0; i < 20; i++) {
            shuffledDeck[i] = byteBuffer[i];
            byteBuffer[i] = 0;
        }
        for (int i2 = 0; i2 < HAND_SIZE; i2++) {
            int randomInRange = GameScreen.randomInRange(0, 16);
            byte b = shuffledDeck[i2];
            shuffledDeck[i2] = shuffledDeck[randomInRange];
            shuffledDeck[randomInRange] = b;
        }
    }

    private void clearHand() {
        for (int i = 0; i < 20; i++) {
            byteBuffer[i] = 0;
        }
    }

    private void clearShuffled() {
        for (int i = 0; i < 20; i++) {
            shuffledDeck[i] = 0;
        }
    }
    public final void finishTurn() {
        for (int i = 0; i < SEAT_COUNT; i++) {
            this.cellColors[i] = HAND_SIZE;
        }
        // Adding works as a union because dealtMask holds only cards that markRow left out of
        // every hand. current must be a seat, not -1.
        handMasks[current] += dealtMask;
        if (current == 0) {
            clearHand();
            clearMarks();
            // The seat that took the three extra cards now holds 17 + 3 = 20, the size of
            // byteBuffer.
            cellColors[0] = 20;
        } else {
            cellColors[current] = 20;
        }
    }
    public final int suitOf(byte b) {
        return b & 7;
    }

    public final int rankOf(byte b) {
        return (b >> 3) & 15;
    }

    /**
     * Highest bid of the two other seats, or -1 while neither has bid.
     */
    private int maxOtherLevel(int i) {
        int i2 = -1;
        for (int i3 = 1; i3 < SEAT_COUNT; i3++) {
            if (this.rowCounts[((i - i3) + SEAT_COUNT) % SEAT_COUNT] > i2) {
                i2 = this.rowCounts[((i - i3) + SEAT_COUNT) % SEAT_COUNT];
            }
        }
        return i2;
    }
    public final void rotateTo(int i) {
        // The count BitCounter reports for bits 48 to DECK_SIZE of the hand together with the
        // three undealt cards.
        switch (BitCounter.countSetBitsInRange(handMasks[i] + dealtMask, 48, DECK_SIZE)) {
            case 4:
            case 5:
            case 6:
                // Four or more counted cards bid 3, unless another seat already bid 3; then the
                // case falls into 0.
                if (maxOtherLevel(i) != 3) {
                    this.rowCounts[i] = 3;
                    break;
                }
                // falls through when another seat already holds 3
            case 0:
                this.rowCounts[i] = 0;
                break;
            case 1:
                this.rowCounts[i] = (byte) GameScreen.randomInRange(0, 1);
                break;
            case 2:
                this.rowCounts[i] = (byte) GameScreen.randomInRange(0, 2);
                break;
            case 3:
                // Only the seat equal to scrollY may pass at this count.
                this.rowCounts[i] = GameScreen.randomInRange(scrollY == i ? 0 : 1, 2);
                break;
            default:
                break;
        }
        // A bid not above the highest other bid becomes 0.
        if (this.rowCounts[i] <= maxOtherLevel(i)) {
            this.rowCounts[i] = 0;
        }
    }
    public final void pickAt(int i) {
        switch (BitCounter.countSetBitsInRange(handMasks[i] + dealtMask, 48, DECK_SIZE)) {
            case 0:
                // With none of the counted cards, 1 comes out only when the draw exceeds 9. At
                // four or more it is always 1.
                this.sequence[i] = GameScreen.randomInRange(1, 10) > 9 ? 1 : 2;
                return;
            case 1:
                this.sequence[i] = GameScreen.randomInRange(1, 10) > 8 ? 1 : 2;
                return;
            case 2:
                this.sequence[i] = GameScreen.randomInRange(1, 10) > 7 ? 1 : 2;
                return;
            case 3:
                this.sequence[i] = GameScreen.randomInRange(1, 10) > 5 ? 1 : 2;
                return;
            case 4:
            case 5:
            case 6:
                this.sequence[i] = 1;
                return;
            default:
                return;
        }
    }

    public final boolean isLocked(int i) {
        boolean z = false;
        // True when that count is 4 to 6.
        switch (BitCounter.countSetBitsInRange(handMasks[i] | dealtMask, 48, DECK_SIZE)) {
            case 4:
            case 5:
            case 6:
                z = true;
                break;
            default:
                break;
        }
        return z;
    }

    public final void removeAt(int i) {
        String str2;
        if (this.current == -1) {
            return;
        }
        // A bid of 0 is settled as 1.
        if (this.rowCounts[this.current] == 0) {
            this.rowCounts[this.current] = 1;
        }
        if (i == this.current) {
            // A win by the seat in current while both others have columnHeights 0 sets phase
            // 1. A win by another seat while the current seat has columnHeights at most 1
            // sets phase -1. Either one doubles the multiplier.
            if (this.columnHeights[(this.current + 1) % SEAT_COUNT] == 0 && this.columnHeights[(this.current + 2) % SEAT_COUNT] == 0) {
                this.phase = 1;
                this.score <<= 1;
            }
        } else if (this.columnHeights[this.current] <= 1) {
            this.phase = -1;
            this.score <<= 1;
        }
        // Zero-sum settlement: the current seat moves 2 * bid * score and each other seat
        // moves bid * score the other way. Example: bid 3, score 4 gives +24 and -12 each, or -24
        // and +12 each.
        if (i == this.current) {
            for (int i2 = 0; i2 < SEAT_COUNT; i2++) {
                if (i2 == this.current) {
                    this.scores[i2] = this.scores[i2] + ((this.rowCounts[this.current] * 2) * this.score);
                    this.columnCounts[i2] = (this.rowCounts[this.current] * 2) * this.score;
                } else {
                    this.scores[i2] = this.scores[i2] - (this.rowCounts[this.current] * this.score);
                    this.columnCounts[i2] = (-this.rowCounts[this.current]) * this.score;
                }
            }
        } else {
            for (int i3 = 0; i3 < SEAT_COUNT; i3++) {
                if (i3 == this.current) {
                    this.scores[i3] = this.scores[i3] - ((this.rowCounts[this.current] * 2) * this.score);
                    this.columnCounts[i3] = (-(this.rowCounts[this.current] * 2)) * this.score;
                } else {
                    this.scores[i3] = this.scores[i3] + (this.rowCounts[this.current] * this.score);
                    this.columnCounts[i3] = this.rowCounts[this.current] * this.score;
                }
            }
        }
        this.labels[0] = "叫分";
        this.labels[1] = "火箭";
        this.labels[2] = "炸弹";
        this.labels[3] = "";
        switch (this.phase) {
            case -1:
                str2 = "反春";
                break;
            case 1:
                str2 = "春天";
                break;
            default:
                str2 = "";
                break;
        }
        this.labels[3] = str2;
        this.stats[0] = this.rowCounts[this.current];
        this.stats[1] = this.tickRate;
        this.stats[2] = this.tick;
    }

    public final void drawCell(Graphics graphics, int i, int i2, int i3, int i4) {
        for (int i6 = 0; i6 < DECK_SIZE; i6++) {
            if (((dealtMask >> i6) & 1) > 0) {
                if (i6 == DECK_SIZE - 2) {
                    GameEngine.drawCard(graphics, FACE, 1, 13, i2, i3);
                    i2 += i4;
                } else if (i6 == DECK_SIZE - 1) {
                    GameEngine.drawCard(graphics, FACE, 0, 13, i2, i3);
                    i2 += i4;
                } else {
                    GameEngine.drawCard(graphics, FACE, i6 & 3, i6 / 4, i2, i3);
                    i2 += i4;
                }
            }
        }
    }
    public final void drawCellDetailed(Graphics graphics, int i, int i2, int i3, int i4, int i5, int i6, boolean z, boolean z2, boolean z3) {
        int i7;
        if (z) {
            int i11 = 0;
            for (int i12 = 0; i12 < DECK_SIZE; i12++) {
                if (((this.pendingMasks[i4] >> i12) & 1) > 0) {
                    i11++;
                }
            }
            i7 = i11;
        } else {
            i7 = this.cellColors[i4];
        }
        // cards in the last, partly filled row
        int i8 = i7 % i5;
        // number of rows
        int i10 = i7 / i5 + (i8 == 0 ? 0 : 1);
        int i13 = GameEngine.frameSize(i)[0];
        int i14 = GameEngine.frameSize(i)[1];
        int i15 = i2;
        int i16 = i3;
        if (z2) {
            // Centres the first row. Example: 5 cards, step 10, card width 30 give a span of 10 *
            // 4 + 30 = 70, so the row starts 35 before the centre.
            i16 = i7 < i5 ? i3 - (((i6 * (i7 - 1)) + i14) / 2) : i3 - (((i6 * (i5 - 1)) + i14) / 2);
        } else {
            i15 = i7 < i5 ? i2 - (((i6 * (i7 - 1)) + i13) / 2) : i2 - (((i6 * (i5 - 1)) + i13) / 2);
        }
        int i18 = 1;
        int i17 = 1;
        long j2 = z ? this.pendingMasks[i4] : this.handMasks[i4];
        for (int i19 = 0; i19 < DECK_SIZE; i19++) {
            if (((j2 >> i19) & 1) > 0) {
                i18++;
                if (i19 == 52) {
                    GameEngine.drawCard(graphics, i, 1, 13, i15, i16);
                    if (z2) {
                        i16 += i6;
                    } else {
                        i15 += i6;
                    }
                    // The row is full after i5 cards. Vertical layout moves one card width
                    // sideways, in the direction chosen by z3. Horizontal layout moves down half a
                    // card height. A last, partial row is centred on its i8 cards.
                    if (i18 > i5) {
                        i17++;
                        i18 = 1;
                        if (z2) {
                            i15 = z3 ? i15 + i13 : i15 - i13;
                        } else {
                            i16 += i14 / 2;
                        }
                        if (z2) {
                            i16 = (i17 >= i10 && i8 != 0) ? i3 - (((i8 - 1) * i6 + i14) / 2) : i3 - (((i6 * (i5 - 1)) + i14) / 2);
                        } else {
                            i15 = (i17 >= i10 && i8 != 0) ? i2 - (((i8 - 1) * i6 + i13) / 2) : i2 - (((i6 * (i5 - 1)) + i13) / 2);
                        }
                    }
                } else if (i19 == 53) {
                    GameEngine.drawCard(graphics, i, 0, 13, i15, i16);
                    if (z2) {
                        i16 += i6;
                    } else {
                        i15 += i6;
                    }
                    if (i18 > i5) {
                        i17++;
                        i18 = 1;
                        if (z2) {
                            i15 = z3 ? i15 + i13 : i15 - i13;
                        } else {
                            i16 += i14 / 2;
                        }
                        if (z2) {
                            i16 = (i17 >= i10 && i8 != 0) ? i3 - (((i8 - 1) * i6 + i14) / 2) : i3 - (((i6 * (i5 - 1)) + i14) / 2);
                        } else {
                            i15 = (i17 >= i10 && i8 != 0) ? i2 - (((i8 - 1) * i6 + i13) / 2) : i2 - (((i6 * (i5 - 1)) + i13) / 2);
                        }
                    }
                } else {
                    GameEngine.drawCard(graphics, i, i19 & 3, i19 / 4, i15, i16);
                    if (z2) {
                        i16 += i6;
                    } else {
                        i15 += i6;
                    }
                    if (i18 > i5) {
                        i17++;
                        i18 = 1;
                        if (z2) {
                            i15 = z3 ? i15 + i13 : i15 - i13;
                        } else {
                            i16 += i14 / 2;
                        }
                        if (z2) {
                            i16 = (i17 >= i10 && i8 != 0) ? i3 - (((i8 - 1) * i6 + i14) / 2) : i3 - (((i6 * (i5 - 1)) + i14) / 2);
                        } else {
                            i15 = (i17 >= i10 && i8 != 0) ? i2 - (((i8 - 1) * i6 + i13) / 2) : i2 - (((i6 * (i5 - 1)) + i13) / 2);
                        }
                    }
                }
            }
        }
    }

    public final boolean[] getCellFlags() {
        // A flag is true when seat 0 lacks at least one card of that value: 0 is bit 53, 1 is bit
        // 52, 2..14 are ranks from the top.
        boolean[] zArr = new boolean[15];
        long j = this.handMasks[0];
        for (int i = DECK_SIZE - 1; i >= DECK_SIZE - 2; i--) {
            if (((j >> i) & 1) == 0) {
                if (i == DECK_SIZE - 1) {
                    zArr[0] = true;
                } else if (i == DECK_SIZE - 2) {
                    zArr[1] = true;
                }
            }
        }
        for (int i2 = 51; i2 >= 0; i2 -= 4) {
            int i3 = 0;
            for (int i4 = i2; i4 > i2 - 4; i4--) {
                if (((j >> i4) & 1) == 0) {
                    i3++;
                }
            }
            if (i3 > 0) {
                // Nibble k maps to flag 14 - k, so nibble 12 is flag 2 and nibble 0 is flag 14.
                // This is the same index setCell takes as i2.
                zArr[12 - (i2 / 4) + 2] = true;
            }
        }
        return zArr;
    }

    private int[] findSwapPartner(int i) {
        if (GameCanvas.checkEntry16()) {
            return null;
        }
        int[] iArr = new int[2];
        iArr[0] = -1;
        iArr[1] = -1;
        // cards held by nobody and not on the table
        long j2 = (~(this.handMasks[0] | this.handMasks[1] | this.handMasks[2])) & (~(this.pendingMasks[1] | this.pendingMasks[2]));
        if (((j2 >> i) & 1) == 1) {
            iArr[0] = -1;
            iArr[1] = -1;
        } else {
            for (int i2 = 1; i2 < SEAT_COUNT; i2++) {
                if (((this.handMasks[i2] >> i) & 1) == 1) {
                    iArr[0] = i2;
                    iArr[1] = i;
                    return iArr;
                }
            }
        }
        return iArr;
    }
    public final void setCell(int i, int i2, boolean z) {
        int i3;
        int i5;
        if ((this.byteBuffer[i] & 7) == 4) {
            i3 = DECK_SIZE - 2;
        } else if ((this.byteBuffer[i] & 7) == 5) {
            i3 = DECK_SIZE - 1;
        } else {
            i3 = ((((this.byteBuffer[i] >> 3) & 15) - 1) << 2) + (this.byteBuffer[i] & 3);
        }
        int randomInRange = GameScreen.randomInRange(0, 3);
        if (i2 > 1) {
            // Value index i2 >= 2 maps to nibble 14 - i2, at base bit 52 - 4 * (i2 - 1). Example:
            // i2 = 2 gives bit 48, and i2 = 14 gives bit 0. The loop never ends if seat 0 holds
            // all four suits, so getCellFlags must report i2 as true.
            while (((this.handMasks[0] >> ((DECK_SIZE - 2) - (((i2 - 2) + 1) << 2) + randomInRange)) & 1) == 1) {
                randomInRange = GameScreen.randomInRange(0, 3);
            }
        }
        if (z) {
            if (i2 == 0) {
                i5 = DECK_SIZE - 1;
            } else if (i2 == 1) {
                i5 = DECK_SIZE - 2;
            } else {
                i5 = (DECK_SIZE - 2) - (((i2 - 2) + 1) << 2) + randomInRange;
            }
        } else {
            // Any card outside seat 0's hand that is not of value i2.
            do {
                i5 = GameScreen.randomInRange(0, DECK_SIZE - 1);
            } while (((this.handMasks[0] >> i5) & 1) == 1
                    || (i2 == 0 ? i5 == DECK_SIZE - 1
                    : i2 == 1 ? i5 == DECK_SIZE - 2
                    : i5 >= (DECK_SIZE - 2) - (((i2 - 2) + 1) << 2) && i5 <= (DECK_SIZE - 2) - (((i2 - 2) + 1) << 2) + 3));
        }
        new StringBuffer().append("newIndex = ").append(i5).toString();
        // Card byte layout: bits 0-1 suit, or tag 4/5 in bits 0-2 for bit 52/53; bits 3-6 rank
        // nibble + 1; bit 7 is the selection flag. Example: bit 21 is nibble 5, suit 1, giving (6
        // << 3) | 1 = 49. The joker bytes carry rank fields 14 and 15, so they sort above every
        // rank.
        this.byteBuffer[i] = (byte) (i5 == DECK_SIZE - 2 ? 116 : i5 == DECK_SIZE - 1 ? 125 : (0 | (i5 & 3)) | (((i5 / 4) + 1) << 3));
        this.lastCard = this.byteBuffer[i];
        this.handMasks[0] = this.handMasks[0] | (1L << i5);
        this.handMasks[0] = this.handMasks[0] & (~(1L << i3));
        // If the new card was in seat 1's or 2's hand, that seat takes the replaced card, so no
        // card ends up in two hands.
        int i8 = findSwapPartner(i5)[0];
        if (i8 != -1) {
            this.handMasks[i8] = this.handMasks[i8] | (1L << i3);
            this.handMasks[i8] = this.handMasks[i8] & (~(1L << i5));
        }
    }

    public final int getStateCount() {
        for (int i = 0; i < 20; i++) {
            // Returns 0 also when lastCard is not found.
            if (this.byteBuffer[i] == this.lastCard) {
                return i;
            }
        }
        return 0;
    }
}
