/*
 * Holds the state of a four-seat card game played with two 54-card decks and 8 bottom cards, and
 * implements dealing, bidding, play classification, play comparison, scoring and card drawing on
 * that state. Cards live as per-rank bitmasks: deal fills hands, assignBottomCards merges the
 * bottom row into the landlord's, and buildCardCodes turns seat 0's hand into byte codes in
 * cardCodes, which select, collectSelection, the hint methods and rubCard work on. evaluateHand
 * packs any pendingMasks row into one int of type, rank and length. canPlay, playTurn and
 * computeHint use that int to judge a play against the latest other seat's cards, while the
 * HandAnalyzer objects in seats are asked to choose plays. The find methods search hands on card
 * counts produced by maskCounts and share the counts scratch array, which every findRun and
 * findRunFrom call overwrites.
 */
package app.game;

import com.dralatec.game.GameScreen;
import javax.microedition.lcdui.Graphics;

public final class Table extends Board {

  /**
   * Each row has 14 rank entries. Ranks 0-12 use bits 0-7 as four pairs, where bit >> 1 is the
   * suit passed to drawCard and the two bits of a pair are the two copies. Rank 13 uses bits 0-3,
   * one joker pair in bits 0-1 and the other in bits 2-3.
   */
  public int[][] hands;
  /**
   * Cards each of the four seats has put on the table, in the hands layout. canPlay, playTurn and
   * computeHint evaluate these rows, and clearPlays empties all of them.
   */
  public int[][] pendingMasks;
  /**
   * Cards of the play computeHint last suggested for seat 0, in the hands layout. hintSlot and
   * selectHint match card codes against it.
   */
  private int[] hint;
  /**
   * Seat 0's card codes in the order produced by shuffleHand. revealNextCard and revealAllCards
   * copy them back into cardCodes.
   */
  private byte[] shuffledHand;
  private int[] scores;
  public HandAnalyzer[] seats = new HandAnalyzer[4];
  /**
   * settle fills labels and stats together: labels[0..2] caption the bid, rocket count and bomb
   * count held in stats[0..2], and labels[3] names the spring result.
   */
  private String[] labels = new String[4];
  private int[] stats = new int[3];
  /**
   * Code written by the most recent rubCard, which rubbedSlot searches for.
   */
  private byte lastCard = 0;

  /**
   * Returns the first card slot whose code, decoded into rank and bit, is set in hint. A match in
   * slot 0 and no match at all both give 0.
   */
  public final int hintSlot() {
    for (int i = 0; i < this.handSize + this.bottomCount; i++) {
      if (this.cardCodes[i] != 0) {
        // Codes store rank + 1 in bits 3-6, so subtracting 1 gives the hands index. The & 0xF also
        // drops bit 7, the selection flag, after the sign-extending shift.
        int rank = (this.cardCodes[i] >> 3 & 0xF) - 1;

        int bit = this.cardCodes[i] & 7;

        if ((this.hint[rank] >> bit & 1) > 0) {
          return i;
        }
      }
    }
    return 0;
  }

  /**
   * Combines two rank-indexed hands so that each copy from b lands in the first free bit of its
   * pair. If either argument is null, the other array itself is returned rather than a copy.
   */
  private static int[] mergeHands(int[] a, int[] b) {
    if (a == null) {
      return b;
    }
    if (b == null) {
      return a;
    }
    int[] merged = new int[14];

    for (int i = 0; i < 14; i++) {
      int bit = 0;
      while (true) {
        if (bit >= 8) {
          break;
        }
        // a's pair is copied as it stands before b's copies are added into it.
        merged[i] |= (a[i] >> bit & 3) << bit;
        if ((b[i] >> bit & 1) == 1) {
          // Example: a holds bit 0 and b holds bit 0 of the same pair. Bit 0 is already set, so
          // b's copy goes to bit 1 and the rank shows two copies.
          merged[i] |= 1 << ((merged[i] >> bit & 1) == 1 ? bit + 1 : bit);
        }
        if ((b[i] >> bit + 1 & 1) == 1) {
          merged[i] |= 1 << ((merged[i] >> bit & 1) == 1 ? bit + 1 : bit);
        }
        bit += 2;
      }
    }
    return merged;
  }

  /**
   * hands has five rows, and row 4 holds the bottom cards. A cardsPlayed value of -1 means the seat
   * has not played yet, and scores start at 100.
   */
  public Table() {
    this.hint = new int[14];

    // These Board fields fix the game size: 4 seats dealt 25 cards each and 8 bottom cards, so
    // cardCodes gets 33 slots for when seat 0 also holds the bottom.
    this.doubleDeck = 1;
    this.playerCount = 4;
    this.handSize = 25;
    this.bottomCount = 8;

    this.hands = new int[this.playerCount + 1][14];
    for (int i = 0; i < this.playerCount + 1; i++) {
      this.hands[i] = new int[14];
    }

    this.pendingMasks = new int[this.playerCount][14];
    for (int i = 0; i < this.playerCount; i++) {
      this.pendingMasks[i] = new int[14];
    }

    this.robChoices = new int[4];

    this.cardCodes = new byte[this.handSize + this.bottomCount];

    this.shuffledHand = new byte[this.handSize + this.bottomCount];
    this.bids = new int[this.playerCount];
    this.scoreChanges = new int[this.playerCount];
    this.cardsPlayed = new int[this.playerCount];
    this.cardsHeld = new int[this.playerCount];
    this.scores = new int[this.playerCount];
    this.playCounts = new int[this.playerCount];
    for (int i = 0; i < this.playerCount; i++) {
      this.scores[i] = 100;
    }
    for (int i = 0; i < this.playerCount; i++) {
      this.cardsPlayed[i] = -1;
    }
    // firstBidder starts at the last seat, so the first resetRound moves it to seat 0.
    this.firstBidder = this.playerCount - 1;
    this.multiplier = 1;
    for (byte i = 0; i < this.playerCount; i++) {
      this.cardsHeld[i] = this.handSize;
    }
    this.landlord = -1;
    this.clearHands();
    this.clearPlays();
    this.clearCardCodes();
    this.clearShuffledHand();
    this.resetBids();

    // The analyzers are created only after every array and counter has been allocated and cleared.
    for (int i = 0; i < this.playerCount; i++) {
      this.seats[i] = new HandAnalyzer(this, i);
    }

    this.doubleDeck = 1;
  }

  public final void updateSeat(int seat) {
    this.seats[seat].update();
  }

  public final void commitPlay(int seat) {
    this.seats[seat].commit();
  }

  /**
   * Classifies the cards the seat has on the table. See evaluateHand for the encoding.
   */
  public final int evaluatePlay(int seat) {
    return this.evaluateHand(this.pendingMasks[seat]);
  }

  /**
   * Prepares the next round. It clears hands, plays, codes, bids and per-round counters, sets
   * cardsHeld to 0 rather than handSize, and passes firstBidder to the next seat, for example 3
   * becomes 0. Scores are kept.
   */
  public final void resetRound() {
    this.clearHands();
    this.clearPlays();
    this.clearCardCodes();
    this.clearShuffledHand();
    this.resetBids();
    this.landlord = -1;
    for (int i = 0; i < this.playerCount; i++) {
      this.cardsPlayed[i] = -1;
    }
    for (int i = 0; i < this.playerCount; i++) {
      this.cardsHeld[i] = 0;
    }
    this.firstBidder++;
    this.firstBidder %= this.playerCount;
    this.multiplier = 1;
    for (int i = 0; i < this.playerCount; i++) {
      this.seats[i].reset();
      this.playCounts[i] = 0;
    }
    this.spring = 0;
    this.bombCount = 0;
    this.rocketCount = 0;
    for (int j = 0; j < this.stats.length; j++) {
      this.stats[j] = 0;
    }
  }

  /**
   * -1 marks a seat that has not yet decided whether to rob. decideRob writes 1 or 2 here.
   */
  public final void resetRobChoices() {
    for (int i = 0; i < 4; i++) {
      this.robChoices[i] = -1;
    }
  }

  private void clearHands() {
    for (int i = 0; i < this.hands.length; i++) {
      for (int j = 0; j < this.hands[i].length; j++) {
        this.hands[i][j] = 0;
      }
    }
  }

  public final boolean hasCards(int seat) {
    for (int i = 0; i < this.hands[seat].length; i++) {
      if (this.hands[seat][i] != 0) {
        return true;
      }
    }
    return false;
  }

  private void resetBids() {
    for (byte i = 0; i < this.playerCount; i++) {
      this.bids[i] = -1;
      this.scoreChanges[i] = 0;
    }
  }

  public final void clearPlays() {
    for (int i = 0; i < this.pendingMasks.length; i++) {
      for (int j = 0; j < this.pendingMasks[i].length; j++) {
        this.pendingMasks[i][j] = 0;
      }
    }
  }

  /**
   * Seats outside 0 to playerCount - 1 are ignored.
   */
  public final void clearPlay(int seat) {
    if ((seat <= this.playerCount - 1) && (seat >= 0)) {
      for (int i = 0; i < this.pendingMasks[seat].length; i++) {
        this.pendingMasks[seat][i] = 0;
      }
      return;
    }
  }

  /**
   * An out-of-range seat reports false, the same as a seat with nothing on the table.
   */
  public final boolean hasPlay(int seat) {
    if ((seat <= this.playerCount - 1) && (seat >= 0)) {
      for (int i = 0; i < this.pendingMasks[seat].length; i++) {
        if (this.pendingMasks[seat][i] != 0) {
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  // Lets the analyzer of seat 0 pick a play and keeps it as the hint.
  public final void computeHint() {
    boolean othersEmpty = true;

    // No other seat with a positive size means seat 0 leads freely, so all pending plays are
    // cleared first.
    for (int offset = 1; offset < this.playerCount; offset++) {
      if (this.cardsPlayed[(offset + 0) % this.playerCount] > 0) {
        othersEmpty = false;
      }
    }

    int target;
    if (othersEmpty) {
      this.clearPlays();
      this.seats[0].choose(-1, -1);
    } else {
      // Otherwise the hint has to beat the latest play. Seat 3 is tried first, then 2, then 1, and
      // the search moves on only when that seat's count is exactly 0.
      target = 3 % this.playerCount;

      int size = this.cardsPlayed[target];
      if (size == 0) {
        target = 2 % this.playerCount;
        size = this.cardsPlayed[target];
      }
      if (size == 0) {
        target = 1 % this.playerCount;
      }
      // choose receives the encoded combination to beat and the seat that played it.
      this.seats[0].choose(this.evaluateHand(this.pendingMasks[target]), target);
    }
    // played is read before loadHand runs.
    int[] chosen = HandAnalyzer.copy(this.seats[0].played);
    this.seats[0].loadHand();
    this.hint = chosen;
  }

  // Marks every card that belongs to the hint as selected (bit 7).
  public final void selectHint() {
    for (int i = 0; i < this.handSize + this.bottomCount; i++) {
      if (this.cardCodes[i] != 0) {
        int rank = (this.cardCodes[i] >> 3 & 0xF) - 1;
        int bit = this.cardCodes[i] & 7;
        if ((this.hint[rank] >> bit & 1) > 0) {
          this.cardCodes[i] = (byte) (this.cardCodes[i] | 0x80);
        }
      }
    }

  }

  public final boolean hasHint() {
    for (int i = 0; i < 14; i++) {
      if (this.hint[i] != 0) {
        return true;
      }
    }
    return false;
  }

  private void clearCardCodes() {
    for (int i = 0; i < this.handSize + this.bottomCount; i++) {
      this.cardCodes[i] = 0;
    }
  }

  private void clearShuffledHand() {
    for (int i = 0; i < this.handSize + this.bottomCount; i++) {
      this.shuffledHand[i] = 0;
    }
  }

  /**
   * Deals handSize rounds of one card to each of seats 0 to 3 in turn, so 25 rounds give out 100
   * cards. The 8 cards never drawn become hand 4, the bottom cards.
   */
  public final void deal(int seat) {
    int receiver = 0;
    // two decks of 54 cards, one bit per card
    long[] decks = {18014398509481983L, 18014398509481983L};
    for (int rounds = 0; rounds < this.handSize; ) {
      // One of the 54 bit positions is picked. setCardBit maps bit >> 2 to the rank and bit & 3 to
      // the suit.
      int bit = GameScreen.randomInRange(0, 53);
      int deck = GameScreen.randomInRange(0, 1);
      // A card already drawn from that deck is skipped and the draw repeats, so the loop runs
      // until exactly 4 × handSize cards have been handed out.
      if ((decks[deck] >> bit & 1L) > 0L) {
        decks[deck] &= ~(1L << bit);
        this.setCardBit(receiver, bit);
        receiver++;
        if (receiver == 4) {
          receiver = 0;
          rounds++;
        }
      }
    }
    // Whatever is left in either deck after the 100 draws goes to the bottom row, which gives 8 of
    // the 108 cards.
    for (int deck = 0; deck < 2; deck++) {
      for (int bit = 0; bit < 54; bit++) {
        if ((decks[deck] >> bit & 1L) > 0L) {
          this.setCardBit(4, bit);
        }
      }
    }
  }

  /**
   * Adds one card to a seat at rank bit >> 2. It uses the first copy bit (bit & 3) × 2, or the bit
   * after it when the first copy is already held. Example: bit 22 is rank 5, suit 2, so it sets
   * bit 4, or bit 5 if bit 4 is set. Bits 52 and 53 land on rank 13 in bits 0-1 and 2-3.
   */
  private void setCardBit(int seat, int bit) {
    int mask = (bit & 3) << 1;
    if ((this.hands[seat][bit >> 2] & 1 << mask) != 0) {
      mask++;
    }
    this.hands[seat][bit >> 2] |= 1 << mask;
  }

  /**
   * Only the first handSize slots are copied. Slots from handSize on keep whatever cardCodes
   * already holds.
   */
  public final void revealAllCards() {
    for (int i = 0; i < this.handSize; i++) {
      this.cardCodes[i] = this.shuffledHand[i];
    }

  }

  /**
   * The slot index is cardsHeld[0], so the card shown advances only as that count changes.
   */
  public final void revealNextCard() {
    // Slot cardsHeld[0] is revealed only while it is below handSize.
    if (this.cardsHeld[0] >= this.handSize) {
      return;
    }
    this.cardCodes[this.cardsHeld[0]] = this.shuffledHand[this.cardsHeld[0]];
  }

  // Card code: bits 3-6 hold rank + 1, bits 0-2 the card's bit within the rank.
  public final void buildCardCodes() {
    this.clearCardCodes();
    int index = 0;

    // Slots are filled from index 0, highest rank first and highest bit first within a rank. A
    // code is never 0 for a real card, because rank + 1 is at least 1, so 0 marks an empty slot.
    for (int rank = 13; rank >= 0; rank--) {
      if (this.hands[0][rank] != 0) {
        for (int bit = 7; bit >= 0; bit--) {
          if ((this.hands[0][rank] >> bit & 1) > 0) {
            // Example: rank 12 with bit 3 gives 3 | 13 << 3 = 107.
            this.cardCodes[index] |= bit;
            this.cardCodes[index] = (byte) (this.cardCodes[index] | (rank + 1 << 3));
            index++;
          }
        }

      }

    }
  }

  /**
   * A selected code has bit 7 set and is therefore negative. Cards are ORed into pendingMasks[0]
   * without clearing it first, and cardsPlayed[0] becomes the number selected.
   */
  public final void collectSelection() {
    int rank = 0;
    int bit = 0;
    int selected = 0;

    for (int i = 0; i < this.handSize + this.bottomCount; i++) {
      if (this.cardCodes[i] < 0) {
        selected++;

        // A selected code is negative. The arithmetic shift keeps the sign, and & 0xF removes it
        // again.
        rank = (this.cardCodes[i] >> 3 & 0xF) - 1;

        bit = this.cardCodes[i] & 7;

        if (rank == 13) {
          this.pendingMasks[0][13] |= 1 << bit;

        } else {
          this.pendingMasks[0][rank] |= 1 << bit;
        }
      }
    }

    this.cardsPlayed[0] = selected;

  }

  /**
   * Counts set bits among bits 0-7 only, the widest span a rank entry uses.
   */
  private static int bitCount(int value) {
    int counter = 0;
    for (int i = 0; i < 8; i++) {
      if ((value >> i & 1) > 0) {
        counter++;
      }
    }
    return counter;
  }

  /**
   * Classifies a set of cards and returns -1 when it is no valid combination. Otherwise bits 0-3
   * hold the type: 1 single, 2 pair, 3 triple, 5 triple with pair, 6 single run, 7 pair run, 8
   * triple run, 10 triple run with pairs, 13 bomb, 14 rocket. Bits 4-7 hold the lowest rank + 1,
   * or 14 and 15 for the two joker pairs, and bits 8-11 hold the run length or bomb size.
   */
  public final int evaluateHand(int[] handCounts) {
    int[] countMap = HandAnalyzer.copy(handCounts);
    // maskCounts keeps only how many copies each rank has, so the later findRun and sameCounts
    // calls compare counts, not which copies. The caller's array is copied first and is not
    // changed.
    countMap = this.maskCounts(countMap);

    int totalCards = 0;
    for (int i = 0; i < countMap.length; i++) {
      totalCards += bitCount(countMap[i]);
    }

    // Type codes to try in order for sizes without a direct answer. The first 0 ends the list.
    byte[] fallbackTypes = new byte[8];
    int fallbackIndex = 0;
    for (byte j = 0; j < 8; j++) {
      fallbackTypes[j] = 0;
    }

    // Cases never fall through. A size first checks for a bomb (4 to 8 of one rank),
    // otherwise it lists which multi-card types to try. Sizes with no case, such as 13 or 17, get
    // no candidates and end in -1.
    switch (totalCards) {
    case 0: {
      return -1;
    }
    case 1: {
      return encodeCombo(countMap, 1);
    }
    case 2: {
      // Both copies of one joker pair make a pair encoded with rank 14 or 15. One joker from each
      // pair is no pair, because findRun only looks at rank 13 for such full pairs.
      if ((countMap[13] & 3) == 3) {
        return encodeCombo(countMap, 2);
      }
      if ((countMap[13] >> 2 & 3) == 3) {
        return encodeCombo(countMap, 2);
      }
      int[] pair = this.findRun(2, 1, countMap);
      if (pair == null) {
        return -1;
      }
      return encodeCombo(pair, 2);
    }
    case 3: {
      int[] triple = this.findRun(3, 1, countMap);
      if (triple == null) {
        return -1;
      }
      return encodeCombo(triple, 3);
    }
    case 4: {
      // 15 means all four joker bits are set, which maskCounts leaves unchanged.
      if (countMap[13] == 15) {
        return encodeCombo(countMap, 14); // 火箭（四张王）
      }
      int[] four = this.findRun(4, 1, countMap);
      if (four != null) {
        // Example: four cards of rank 2 give 0x0400 | (3 << 4) | 13 = 0x43D.
        return 0x0400 | encodeCombo(four, 13);
      }
      return -1;
    }
    case 5: {
      int[] run5 = this.findRun(5, 1, countMap);
      if (run5 != null) {
        return 0x0500 | encodeCombo(run5, 13);
      }
      // Five cards that are not a bomb may still be a triple with a pair or a five-rank run.
      fallbackTypes[fallbackIndex++] = 5;
      fallbackTypes[fallbackIndex++] = 6;
      break;
    }
    case 6: {
      int[] run6 = this.findRun(6, 1, countMap);
      if (run6 != null) {
        return 0x0600 | encodeCombo(run6, 13);
      }
      fallbackTypes[fallbackIndex++] = 6;
      fallbackTypes[fallbackIndex++] = 7;
      fallbackTypes[fallbackIndex++] = 8;
      break;
    }
    case 7: {
      int[] run7 = this.findRun(7, 1, countMap);
      if (run7 != null) {
        return 0x0700 | encodeCombo(run7, 13);
      }
      fallbackTypes[fallbackIndex++] = 6;
      break;
    }
    case 8: {
      int[] run8 = this.findRun(8, 1, countMap);
      if (run8 != null) {
        return 0x0800 | encodeCombo(run8, 13);
      }
      fallbackTypes[fallbackIndex++] = 6;
      fallbackTypes[fallbackIndex++] = 7;
      break;
    }
    case 9: {
      fallbackTypes[fallbackIndex++] = 6;
      fallbackTypes[fallbackIndex++] = 8;
      break;
    }
    case 10: {
      fallbackTypes[fallbackIndex++] = 6;
      fallbackTypes[fallbackIndex++] = 7;
      fallbackTypes[fallbackIndex++] = 10;
      break;
    }
    case 11: {
      fallbackTypes[fallbackIndex++] = 6;
      break;
    }
    case 12: {
      fallbackTypes[fallbackIndex++] = 6;
      fallbackTypes[fallbackIndex++] = 7;
      fallbackTypes[fallbackIndex++] = 8;
      break;
    }
    case 14:
      fallbackTypes[fallbackIndex++] = 7;
      break;
    case 15: {
      fallbackTypes[fallbackIndex++] = 8;
      fallbackTypes[fallbackIndex++] = 10;
      break;
    }
    case 16:
      fallbackTypes[fallbackIndex++] = 7;
      break;
    case 18: {
      fallbackTypes[fallbackIndex++] = 7;
      fallbackTypes[fallbackIndex++] = 8;
      break;
    }
    case 20: {
      fallbackTypes[fallbackIndex++] = 7;
      fallbackTypes[fallbackIndex++] = 10;
      break;
    }
    case 21:
      fallbackTypes[fallbackIndex++] = 8;
      break;
    case 22:
      fallbackTypes[fallbackIndex++] = 7;
      break;
    case 24: {
      fallbackTypes[fallbackIndex++] = 7;
      fallbackTypes[fallbackIndex++] = 8;
      break;
    }
    case 25:
      fallbackTypes[fallbackIndex++] = 10;
      break;
    case 26:
      fallbackTypes[fallbackIndex++] = 7;
      break;
    case 27:
      fallbackTypes[fallbackIndex++] = 8;
      break;
    case 28:
      fallbackTypes[fallbackIndex++] = 7;
      break;
    case 30: {
      fallbackTypes[fallbackIndex++] = 7;
      fallbackTypes[fallbackIndex++] = 8;
      fallbackTypes[fallbackIndex++] = 10;
      break;
    }
    case 32:
      fallbackTypes[fallbackIndex++] = 7;
      break;
    case 33:
      fallbackTypes[fallbackIndex++] = 8;
      break;
    default: {
    }
    }

    // Try patterns from fallbackTypes
    for (byte j = 0; j < fallbackTypes.length; j++) {
      if (fallbackTypes[j] == 0) {
        break;
      }
      int result;
      search:
      switch (fallbackTypes[j]) {
      // Takes the lowest triple, removes it and re-normalizes the rest. The hand is accepted only
      // when exactly one pair remains, and the code carries the triple's rank.
      case 5: {
        int[] copyA = HandAnalyzer.copy(countMap);
        int[] tripleRun = findRun(3, 1, copyA);
        if (tripleRun != null) {
          subtractCounts(copyA, tripleRun);
          copyA = maskCounts(copyA);
          int[] pairRun = findRun(2, 1, copyA);
          if (pairRun != null && sameCounts(copyA, pairRun)) {
            result = encodeCombo(tripleRun, 5);
            break;
          }
        }
        result = -1;
        break;
      }

      // Tries the longest run first, from 12 ranks down to 5. Multi-rank runs end by rank 11
      // because findRun never reaches rank 12 for them. The first run found decides the outcome:
      // if it leaves cards over, shorter runs are not tried.
      case 6: {
        int[] copyB = HandAnalyzer.copy(countMap);
        int i = 12;
        while (i >= 5) {
          int[] straightRun = findRun(1, i, copyB);
          if (straightRun != null) {
            // Example: one card each of ranks 0 to 4 fails for lengths 12 to 6, matches at 5, and
            // gives 0x16 | 5 << 8 = 0x516.
            result = sameCounts(copyB, straightRun) ? encodeCombo(straightRun, 6) | (i << 8) : -1;
            break search;
          }
          i--;
        }
        result = -1;
        break;
      }

      // Pair runs of 10 down to 3 ranks, that is 20 down to 6 cards, under the same longest-first
      // rule.
      case 7: {
        int[] copyC = HandAnalyzer.copy(countMap);
        int i = 10;
        while (i >= 3) {
          int[] pairRun = findRun(2, i, copyC);
          if (pairRun != null) {
            result = sameCounts(copyC, pairRun) ? encodeCombo(pairRun, 7) | (i << 8) : -1;
            break search;
          }
          i--;
        }
        result = -1;
        break;
      }

      // Triple runs of 11 down to 2 ranks, under the same longest-first rule.
      case 8: {
        int[] copyD = HandAnalyzer.copy(countMap);
        int i = 11;
        while (i >= 2) {
          int[] tripleRun = findRun(3, i, copyD);
          if (tripleRun != null) {
            result = sameCounts(copyD, tripleRun) ? encodeCombo(tripleRun, 8) | (i << 8) : -1;
            break search;
          }
          i--;
        }
        result = -1;
        break;
      }

      case 10: {
        int[] copyE = HandAnalyzer.copy(countMap);
        // Triple runs of 2 to 6 ranks with as many pairs attached use 10 to 30 cards. A triple
        // run that covers every card is left to type 8.
        int i = 6;
        outer:
        while (i >= 2) {
          int[] tripleRun = findRun(3, i, copyE);
          if (tripleRun != null) {
            if (!sameCounts(copyE, tripleRun)) {
              int[] lastFound = HandAnalyzer.copy(tripleRun);
              // Each pass removes the last group found and takes the lowest remaining pair. After
              // i passes, lastFound is the i-th pair and has not been removed, so sameCounts
              // succeeds only when that pair is all that is left. Example: three each of ranks 0
              // and 1 plus pairs of ranks 2 and 3 leave rank 3 as lastFound and give 0x1A | 2 << 8
              // = 0x21A.
              for (int step = i; step >= 1; step--) {
                subtractCounts(copyE, lastFound);
                copyE = maskCounts(copyE);
                lastFound = findRun(2, 1, copyE);
                if (lastFound == null) {
                  break outer;
                }
              }

              result = sameCounts(copyE, lastFound) ? encodeCombo(tripleRun, 10) | (i << 8) : -1;
              break search;
            }
            result = -1;
            break search;
          }
          i--;
        }
        result = -1;
        break;
      }

      default:
        result = 1;
      }

      // The first listed type that matches decides the result.
      if (result != -1) {
        return result;
      }
    }

    return -1;
  }

  /**
   * Subtracts per rank. Callers pass a b whose bits are a subset of a's, so the subtraction clears
   * exactly those bits.
   */
  private static void subtractCounts(int[] a, int[] b) {
    if (b == null) {
      return;
    }
    for (int i = 0; i < a.length; i++) {
      a[i] -= b[i];
    }
  }

  /**
   * Compares entries up to a's length. Both arguments are 14-entry rank arrays wherever it is
   * called.
   */
  private static boolean sameCounts(int[] a, int[] b) {
    for (int i = 0; i < a.length; i++) {
      if (a[i] != b[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Packs the lowest rank present, as rank + 1, into bits 4-7 above the type. Jokers count only
   * when no card of rank 0-12 is present: 0xE0 for bits 0-1 and 0xF0 for bits 2-3. Example: a pair
   * of rank 4 gives 0x52.
   */
  private static int encodeCombo(int[] counts, int typeCode) {
    for (int i = 0; i < 13; i++) {
      if (counts[i] > 0) {
        return (i + 1) << 4 | typeCode;
      }
    }
    if ((counts[13] & 3) > 0) {
      return 0xE0 | typeCode;
    }
    if ((counts[13] >> 2 & 3) > 0) {
      return 0xF0 | typeCode;
    }
    return -1;
  }

  /**
   * Scratch bit counts per rank, overwritten by every countBits call. findRun and findRunFrom read
   * them right after filling them.
   */
  private int[] counts = new int[14];

  private void countBits(int[] hand) {
    for (int i = 0; i < 14; i++) {
      this.counts[i] = bitCount(hand[i]);
    }
  }

  /**
   * Finds the lowest-starting block of runLength consecutive ranks that each have at least
   * minCount cards. For each rank it returns the first minCount set bits from bit 0 up, or null if
   * no block fits. A single rank may be 0-12; a longer run must end by rank 11. For a single-rank
   * pair request, a full joker pair (bits 0-1, then bits 2-3) is returned before any other rank.
   */
  private int[] findRun(int minCount, int runLength, int[] handCounts) {
    countBits(handCounts);

    int maxRank = 12;
    if (runLength == 1 && minCount == 2 && this.counts[13] >= 2) {
      if ((handCounts[13] & 3) == 3) {
        int[] result = new int[14];
        result[13] = 3;
        return result;
      }
      if ((handCounts[13] >> 2 & 3) == 3) {
        int[] result = new int[14];
        result[13] = 12;
        return result;
      }
    }

    if (runLength == 1) {
      maxRank = 13;
    }
    if (maxRank < runLength) {
      return null;
    }
    int foundIndex = -1;

    int fits = 0;
    // Example: runLength 3 scans start ranks 0 to 9, so the highest possible run is ranks 9-11.
    for (int startRank = 0; startRank < maxRank + 1 - runLength; startRank++) {
      fits = 1;
      for (int k = startRank; k < startRank + runLength; k++) {
        if (this.counts[k] < minCount) {
          fits = 0;
          break;
        }
      }
      if (fits != 0) {
        foundIndex = startRank;
        break;
      }
    }

    if (foundIndex != -1) {
      int[] result = new int[14];

      for (int k = foundIndex; k < foundIndex + runLength; k++) {
        int taken = 0;

        for (int bit = 0; bit < 8; bit++) {
          if ((handCounts[k] >> bit & 1) > 0) {
            result[k] |= 1 << bit;
            taken++;
            if (taken >= minCount) {
              break;
            }
          }
        }
      }
      return result;
    } else {
      return null;
    }
  }

  /**
   * Same search as findRun, but starting at startRank and without the joker-pair shortcut.
   * Example: startRank 4 with runLength 5 tries starts 4 to 7. startRank 8 with runLength 5
   * returns null at once, since 12 - 8 < 5.
   */
  private int[] findRunFrom(int minCount, int runLength, int startRank, int[] handCounts) {
    countBits(handCounts);

    int maxRank = 12;
    if (runLength == 1) {
      maxRank = 13;
    }
    if (maxRank - startRank < runLength) {
      return null;
    }
    int foundIndex = -1;

    int fits = 0;
    for (int i = startRank; i < maxRank + 1 - runLength; i++) {
      fits = 1;

      for (int k = i; k < i + runLength; k++) {
        if (this.counts[k] < minCount) {
          fits = 0;
          break;
        }
      }
      if (fits != 0) {
        foundIndex = i;
        break;
      }
    }

    if (foundIndex != -1) {
      int[] result = new int[14];

      for (int k = foundIndex; k < foundIndex + runLength; k++) {
        int taken = 0;

        for (int j = 0; j < 8; j++) {
          if ((handCounts[k] >> j & 1) > 0) {
            result[k] |= 1 << j;
            taken++;
            if (taken >= minCount) {
              break;
            }
          }
        }
      }

      return result;
    } else {
      return null;
    }
  }

  /**
   * Normalizes a hand to counts: each rank 0-12 becomes its card count as low bits, so bits 1 and
   * 6 become 3. Each joker pair keeps its pattern except a lone second copy (2), which moves to 1.
   * A single joker of a pair therefore always reads as that pair's first bit.
   */
  private int[] maskCounts(int[] masked) {
    int[] result = new int[14];

    for (int i = 0; i < 13; i++) {
      int count = bitCount(masked[i]);
      int mask = 0;
      for (int k = 0; k < count; k++) {
        mask |= 1 << k;
      }
      result[i] |= mask;
    }

    if ((masked[13] & 3) == 2) {
      result[13] |= 1;
    } else {
      result[13] |= masked[13] & 3;
    }

    if ((masked[13] >> 2 & 3) == 2) {
      result[13] |= 1 << 2;
    } else {
      result[13] |= (masked[13] >> 2 & 3) << 2;
    }
    return result;
  }

  /**
   * -129 has every bit set except bit 7, so only the selection flag is cleared.
   */
  public final byte deselect(byte code) {
    return (byte) (code & -129);
  }

  /**
   * The result is negative, which is how collectSelection recognizes a selected code.
   */
  public final byte select(byte code) {
    return (byte) (code | 128);
  }

  /**
   * Moves all 33 codes into shuffledHand, but only the first 25 positions are permuted. The last 8
   * keep their order.
   */
  public final void shuffleHand() {
    for (int i = 0; i < 33; i++) {
      this.shuffledHand[i] = this.cardCodes[i];
      this.cardCodes[i] = 0;
    }

    for (int k = 0; k < 25; k++) {
      // Each of the first 25 positions swaps with a random one of those 25, so slots from 25 on
      // never move.
      int swapIndex = GameScreen.randomInRange(0, 24);
      byte saved = this.shuffledHand[k];
      this.shuffledHand[k] = this.shuffledHand[swapIndex];
      this.shuffledHand[swapIndex] = saved;
    }
  }

  /**
   * Action 0 updates and 2 commits. Any other value makes the seat choose a play.
   */
  public final void playTurn(byte seat, int action) {
    if (action == 0) {
      this.seats[seat].update();
    } else if (action == 2) {
      this.seats[seat].commit();
    } else {
      // Uses the same target choice as computeHint, counted from seat: seat + 3 is the seat before
      // it, then seat + 2, then seat + 1. Only a count of exactly 0 moves the target on, so a
      // count of -1 keeps the earlier seat.
      boolean othersEmpty = true;
      for (int offset = 1; offset < 4; offset++) {
        if (this.cardsPlayed[(seat + offset) % this.playerCount] > 0) {
          othersEmpty = false;
          break;
        }
      }
      int target;

      if (othersEmpty) {
        this.clearPlays();
        this.seats[seat].choose(-1, -1);
      } else {
        target = (seat + 3) % this.playerCount;
        int size = this.cardsPlayed[target];
        if (size == 0) {
          target = (seat + 2) % this.playerCount;
          size = this.cardsPlayed[target];
        }
        if (size == 0) {
          target = (seat + 1) % this.playerCount;
        }
        this.seats[seat].choose(this.evaluateHand(this.pendingMasks[target]), target);
      }
      int playedCount = BitCounter.countSetBitsInArray(this.seats[seat].played);
      if (playedCount != 0) {
        // 15 at rank 13 with exactly 4 cards is all four jokers, and it is counted once per play.
        if (this.seats[seat].played[13] == 15 && playedCount == 4) {
          this.rocketCount++;
          this.multiplier <<= 1;
        }
        // A bomb here is 6 or more playedCount cards all of one rank. Only the first match counts.
        if (playedCount >= 6) {
          for (int rank = 0; rank < 13; rank++) {
            int inRank = BitCounter.countSetBits(this.seats[seat].played[rank]);
            if (inRank == playedCount) {
              this.bombCount++;
              this.multiplier <<= 1;
              return;
            }

          }
        }
      }
    }

  }

  /**
   * Scans ranks from minRank - 2 up to 12 and takes the first three set bits of the first rank
   * that holds at least three cards. Jokers never form a triple. Example: minRank 5 starts the
   * scan at rank 3.
   */
  public final int[] findTriple(int seat, int minRank) {
    int taken = 0;
    int[] result = new int[14];

    for (int rank = minRank - 2; rank < 13; rank++) {
      if (bitCount(this.hands[seat][rank]) >= 3) {
        for (int bit = 0; bit < 8; bit++) {
          if ((this.hands[seat][rank] >> bit & 1) > 0) {
            result[rank] |= 1 << bit;
            taken++;
            if (taken == 3) {
              return result;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Adds a pair to findTriple's result, and minRank limits only the triple. The pair is searched
   * on counts, then taken from the seat's real bits in rest, so every returned bit is a card the
   * seat holds. Returns null when there is no triple or no pair.
   */
  public final int[] findFullHouse(int seat, int minRank) {
    int[] triple;
    if ((triple = this.findTriple(seat, minRank)) == null) {
      return triple;
    } else {
      int[] rest = HandAnalyzer.copy(this.hands[seat]);
      subtractCounts(rest, triple);
      int[] pairRun = this.findRun(2, 1, this.maskCounts(rest));
      if (pairRun != null) {
        // A joker pair is the group findRun chose; one joker of each group is not a pair.
        rest[13] &= pairRun[13];
        int taken = 0;
        for (int rank = 0; rank < 14; rank++) {
          if (pairRun[rank] > 0) {
            for (int bit = 0; bit < 8; bit++) {
              if (((rest[rank] >> bit) & 1) > 0) {
                triple[rank] |= 1 << bit;
                taken++;
                if (taken == 2) {
                  return triple;
                }
              }
            }
          }
        }
      }

      return null;
    }
  }

  /**
   * Turns a count-based result back into real cards. For each rank that base uses, it takes as
   * many of available's set bits as base has, from bit 0 up.
   */
  private int[] filterCards(int[] base, int[] available) {
    int[] result = new int[base.length];

    int needed = 0;
    int taken = 0;

    for (int rank = 0; rank < result.length; rank++) {
      if (base[rank] > 0) {
        needed = bitCount(base[rank]);
        taken = 0;
        for (int bit = 0; bit < 8; bit++) {
          if ((available[rank] >> bit & 1) > 0) {
            result[rank] |= 1 << bit;
            taken++;
            if (taken == needed) {
              break;
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Returns null whenever GameCanvas.checkEntry1() is true. Otherwise it returns the lowest single
   * run of the given length from rank minRank - 2 up, as cards the seat holds.
   */
  public final int[] findSingleRun(int seat, int minRank, int length) {
    if (GameCanvas.checkEntry1()) {
      return null;
    }

    int[] run;
    if ((run = this.findRunFrom(1, length, minRank - 2, this.maskCounts(this.hands[seat]))) == null) {
      return run;
    }

    return this.filterCards(run, this.hands[seat]);
  }

  /**
   * Pair-run counterpart of findSingleRun, without the GameCanvas check.
   */
  public final int[] findPairRun(int seat, int minRank, int length) {
    int[] run;
    if ((run = this.findRunFrom(2, length, minRank - 2, this.maskCounts(this.hands[seat]))) == null) {
      return run;
    } else {
      return this.filterCards(run, this.hands[seat]);
    }
  }

  /**
   * Triple-run counterpart of findSingleRun. findTriplesWithPairs builds on its result.
   */
  public final int[] findTripleRun(int seat, int minRank, int length) {
    int[] run;
    if ((run = this.findRunFrom(3, length, minRank - 2, this.maskCounts(this.hands[seat]))) == null) {
      return run;
    } else {
      return this.filterCards(run, this.hands[seat]);
    }
  }

  /**
   * Returns a triple run followed by length pairs taken from the rest. The pairs are taken lowest
   * rank first and from any rank, not only ranks above minRank. A joker pair counts only when both
   * copies of one pair remain. Returns null when fewer than length pairs exist.
   */
  public final int[] findTriplesWithPairs(int seat, int minRank, int length) {
    int[] result;
    int[] rest;
    if ((result = this.findTripleRun(seat, minRank, length)) == null) {
      return result;
    } else {
      rest = HandAnalyzer.copy(this.hands[seat]);
      subtractCounts(rest, result);
      int pairsFound = 0;

      for (int rank = 0; rank < 14; rank++) {
        if (bitCount(rest[rank]) >= 2) {
          int taken;
          if (rank != 13) {
            taken = 0;

            for (int bit = 0; bit < 8; bit++) {
              if ((rest[rank] >> bit & 1) > 0) {
                result[rank] |= 1 << bit;
                taken++;
                if (taken == 2) {
                  break;
                }
              }
            }

            pairsFound++;
            if (pairsFound == length) {
              return result;
            }
          } else {
            if ((rest[13] & 3) == 3) {
              result[13] |= 1 << 0;
              result[13] |= 1 << 1;
              pairsFound++;
              if (pairsFound == length) {
                return result;
              }
            }

            if ((rest[13] >> 2 & 3) == 3) {
              result[13] |= 1 << 2;
              result[13] |= 1 << 3;
              pairsFound++;
              if (pairsFound == length) {
                return result;
              }
            }
          }
        }
      }

      return null;
    }
  }

  /**
   * Closes gaps among the first cardsHeld[0] slots: each empty slot takes the nearest nonzero code
   * after it, so the order of the remaining codes is kept. When a scan reaches the last slot
   * without finding a code, everything after is empty and the method stops.
   */
  public final void compactCardCodes() {
    for (int i = 0; i < this.cardsHeld[0]; i++) {
      if (this.cardCodes[i] == 0) {
        for (int next = i + 1; next < this.cardsHeld[0]; next++) {
          if (this.cardCodes[next] != 0) {
            this.cardCodes[i] = this.cardCodes[next];
            this.cardCodes[next] = 0;
            break;
          }
          if (next == this.cardsHeld[0] - 1) {
            return;
          }
        }
      }

    }

  }

  /**
   * Decides whether seat 0's selected cards in pendingMasks[0] may be played. When no other seat has
   * played cards this round, any valid combination is allowed. A rocket or a bomb of 6 or more
   * cards doubles the multiplier.
   */
  public final boolean canPlay() {
    boolean othersEmpty = true;

    for (int seat = 1; seat < 4; seat++) {
      if (this.cardsPlayed[seat] > 0) {
        othersEmpty = false;
        break;
      }
    }

    int previous;
    if (othersEmpty) {
      previous = this.evaluateHand(this.pendingMasks[0]);
      if (previous > 0) {
        if ((previous & 15) == 14 || (previous & 15) == 13) {
          if ((previous & 15) == 14) {
            this.rocketCount++;
            this.multiplier <<= 1;
          } else if ((previous >> 8 & 15) >= 6) {
            this.bombCount++;
            this.multiplier <<= 1;
          }
        }

        return true;
      } else {
        return false;
      }
    } else {
      int lastSeat = 0;

      // Seat 3 is checked first, so the latest play is read from the highest seat that has cards
      // down.
      for (int seat = 3; seat > 0; seat--) {
        if (this.cardsPlayed[(seat + 0) % this.playerCount] > 0) {
          lastSeat = seat;
          break;
        }
      }

      previous = this.evaluateHand(this.pendingMasks[lastSeat]);
      int mine;
      // An invalid play is -1, whose low four bits are 15, a value no type uses. Such a play falls
      // through every branch and returns false.
      if (((mine = this.evaluateHand(this.pendingMasks[0])) & 15) == 14) {
        this.rocketCount++;
        this.multiplier <<= 1;
        return true;
      } else if ((previous & 15) == 14) {
        return false;
      } else if ((mine & 15) == 13) {
        if ((previous & 15) < 13) {
          if ((mine >> 8 & 15) >= 6) {
            this.bombCount++;
            this.multiplier <<= 1;
          }

          return true;
        } else if ((mine >> 4 & 15) > (previous >> 4 & 15) && (mine >> 8 & 15) == (previous >> 8 & 15) || (mine >> 8 & 15) > (previous >> 8 & 15)) {
          if ((mine >> 8 & 15) >= 6) {
            this.bombCount++;
            this.multiplier <<= 1;
          }

          return true;
        } else {
          return false;
        }
      } else if ((previous & 15) == (mine & 15) && (mine >> 8 & 15) == (previous >> 8 & 15) && (mine >> 4 & 15) > (previous >> 4 & 15)) {
        return true;
      } else {
        return false;
      }
    }
  }

  // Gives the bottom cards (hand 4) to the current landlord.
  public final void assignBottomCards() {
    // mergeHands yields a new array here only when both hands are non-null. For seat 0 the card
    // codes are rebuilt and its count becomes 33. landlord must be a seat index, not -1.
    for (int i = 0; i < this.playerCount; i++) {
      this.cardsHeld[i] = this.handSize;
    }
    // hands[4] keeps its bits, so drawBottomCards can still show the bottom after the merge.
    this.hands[this.landlord] = mergeHands(this.hands[this.landlord], this.hands[4]);
    if (this.landlord == 0) {
      this.clearCardCodes();
      this.buildCardCodes();
      this.cardsHeld[0] = this.handSize + this.bottomCount;
      return;
    }
    this.cardsHeld[this.landlord] = this.handSize + this.bottomCount;
  }

  /**
   * Each suit uses two bits: bits 0-1 give 0 and bits 6-7 give 3.
   */
  public final int suitOf(byte code) {
    return (code & 7) / 2;
  }

  /**
   * Returns rank + 1 as stored, so 107 gives 13, not the hands index 12.
   */
  public final int rankOf(byte code) {
    return code >> 3 & 0xF;
  }

  /**
   * Returns the highest bid of the other seats, read backwards from seat. It is -1 until one of
   * them has bid.
   */
  private int maxOtherBid(int seat) {
    int highest = -1;

    for (int offset = 1; offset < this.playerCount; offset++) {
      if (this.bids[(seat - offset + this.playerCount) % this.playerCount] > highest) {
        highest = this.bids[(seat - offset + this.playerCount) % this.playerCount];
      }
    }
    return highest;
  }

  /**
   * Bids from a strength score: the cards of rank 12 plus the jokers in the seat's hand merged
   * with the bottom, from 0 to 12. Strength 8-12 bids 3, 6-7 picks 1-2 (0-2 for firstBidder), 4-5
   * picks 0-2, 1-3 picks 0-1, and 0 bids 0.
   */
  public final void decideBid(int seat) {
    int[] merged;
    switch (bitCount((merged = mergeHands(this.hands[seat], this.hands[4]))[12]) + bitCount(merged[13])) {
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
      if (this.maxOtherBid(seat) != 3) {
        this.bids[seat] = 3;
        break;
      }
      // falls through when another seat already holds 3
    case 0:
      this.bids[seat] = 0;
      break;
    case 1:
    case 2:
    case 3:
      this.bids[seat] = (byte) GameScreen.randomInRange(0, 1);
      break;
    case 4:
    case 5:
      this.bids[seat] = (byte) GameScreen.randomInRange(0, 2);
      break;
    case 6:
    case 7:
      this.bids[seat] = GameScreen.randomInRange(this.firstBidder == seat ? 0 : 1, 2);
      break;
    default:
      break;
    }

    // A bid must exceed every other seat's bid, otherwise it becomes 0. maxOtherBid is -1 while
    // nobody has bid.
    if (this.bids[seat] <= this.maxOtherBid(seat)) {
      this.bids[seat] = 0;
    }

  }

  /**
   * Uses the same strength as decideBid. It writes 1 when randomInRange(1, 10) exceeds a threshold
   * that falls as strength rises (9, 8, 7, 5), and always writes 1 for strength 8-12. Otherwise it
   * writes 2.
   */
  public final void decideRob(int seat) {
    int[] merged;
    switch (bitCount((merged = mergeHands(this.hands[seat], this.hands[4]))[12]) + bitCount(merged[13])) {
    case 0:
      this.robChoices[seat] = GameScreen.randomInRange(1, 10) > 9 ? 1 : 2;
      break;
    case 1:
    case 2:
    case 3:
      this.robChoices[seat] = GameScreen.randomInRange(1, 10) > 8 ? 1 : 2;
      break;
    case 4:
    case 5:
      this.robChoices[seat] = GameScreen.randomInRange(1, 10) > 7 ? 1 : 2;
      break;
    case 6:
    case 7:
      this.robChoices[seat] = GameScreen.randomInRange(1, 10) > 5 ? 1 : 2;
      break;
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
      this.robChoices[seat] = 1;
    default:
      break;
    }

  }

  /**
   * True for strength 8 to 12, counted as in decideBid.
   */
  public final boolean showsCards(int seat) {
    boolean strong = false;
    int[] merged;
    switch (bitCount((merged = mergeHands(this.hands[seat], this.hands[4]))[12]) + bitCount(merged[13])) {
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
      strong = true;
    default:
      break;
    }
    return strong;
  }

  /**
   * landlord is the seat holding the bottom cards, and seat is the winner. The landlord gains
   * or loses 3 × bid × multiplier, and each other seat the opposite of bid × multiplier, so the
   * total is zero. Example: bid 2 and multiplier 4 give +24 and −8 to each of the three others.
   */
  public final void settle(int seat) {
    if (this.landlord != -1) {
      // A landlord with bid 0 is scored as bid 1, and that 1 stays in bids.
      if (this.bids[this.landlord] == 0) {
        this.bids[this.landlord] = 1;
      }

      if (seat == this.landlord) {
        // A spring needs every other seat's play count (playCounts) to be 0, the reverse case
        // the landlord's count to be at most 1. Either doubles the multiplier before scoring.
        if (this.playCounts[(this.landlord + 1) % this.playerCount] == 0 && this.playCounts[(this.landlord + 2) % this.playerCount] == 0 && this.playCounts[(this.landlord + 3)
            % this.playerCount] == 0) {
          this.spring = 1;
          this.multiplier <<= 1;
        }
      } else if (this.playCounts[this.landlord] <= 1) {
        this.spring = -1;
        this.multiplier <<= 1;
      }

      int player;
      if (seat == this.landlord) {
        for (player = 0; player < this.playerCount; player++) {
          if (player == this.landlord) {
            this.scores[player] += 3 * this.bids[this.landlord] * this.multiplier;
            this.scoreChanges[player] = 3 * this.bids[this.landlord] * this.multiplier;
          } else {
            this.scores[player] -= this.bids[this.landlord] * this.multiplier;
            this.scoreChanges[player] = 0 - this.bids[this.landlord] * this.multiplier;
          }
        }
      } else {
        for (player = 0; player < this.playerCount; player++) {
          if (player == this.landlord) {
            this.scores[player] -= 3 * this.bids[this.landlord] * this.multiplier;
            this.scoreChanges[player] = 0 - 3 * this.bids[this.landlord] * this.multiplier;
          } else {
            this.scores[player] += this.bids[this.landlord] * this.multiplier;
            this.scoreChanges[player] = this.bids[this.landlord] * this.multiplier;
          }
        }
      }

      // labels[0..2] caption stats[0..2]. labels[3] names the spring result and stays empty when
      // spring is 0.
      this.labels[0] = "叫分";
      this.labels[1] = "火箭";
      this.labels[2] = "炸弹";
      this.labels[3] = "";
      switch (this.spring) {
      case -1:
        this.labels[3] = "反春";
        break;
      case 0:
      default:
        break;
      case 1:
        this.labels[3] = "春天";
      }

      this.stats[0] = this.bids[this.landlord];
      this.stats[1] = this.rocketCount;
      this.stats[2] = this.bombCount;
    }
  }

  /**
   * Draws hand 4 in a row starting at x, step apart, ranks 0-12 first and then the jokers. A rank
   * 0-12 card's suit is bit >> 1. Joker bits 0-1 pass 1 and bits 2-3 pass 0, both at rank 13.
   */
  public final void drawBottomCards(Graphics graphics, int cardType, int x, int y, int step) {
    for (int rank = 0; rank < 14; rank++) {
      if (rank == 13) {
        for (int bit = 0; bit < 4; bit++) {
          if ((this.hands[4][rank] >> bit & 1) > 0) {
            GameEngine.drawCard(graphics, 2, bit < 2 ? 1 : 0, 13, x, y);
            x += step;
          }
        }
      } else {
        for (int bit = 0; bit < 8; bit++) {
          if ((this.hands[4][rank] >> bit & 1) > 0) {
            GameEngine.drawCard(graphics, 2, bit >> 1, rank, x, y);
            x += step;
          }
        }
      }
    }
  }

  /**
   * Draws a seat's hand, or its cards on the table, in lines of perLine cards, each line centered
   * on x (or on y when vertical). A new horizontal line starts half a card height lower. A new
   * vertical column moves one card width right or left depending on towardsRight.
   */
  public final void drawCards(Graphics graphics, int cardType, int x, int y, int seat, int perLine, int step, boolean pending, boolean vertical,
      boolean towardsRight) {
    int total;
    if (pending) {
      int counted = 0;

      for (int rank = 0; rank < 14; rank++) {
        for (int bit = 0; bit < 8; bit++) {
          if ((this.pendingMasks[seat][rank] >> bit & 1) > 0) {
            ++counted;
          }
        }
      }

      total = counted;
    } else {
      total = this.cardsHeld[seat];
    }

    int lastLine = total % perLine;

    int lines = total / perLine + (lastLine == 0 ? 0 : 1);

    int cardWidth = GameEngine.cardSize(cardType)[0];
    int cardHeight = GameEngine.cardSize(cardType)[1];
    int drawX = x;
    int drawY = y;
    if (vertical) {
      if (total < perLine) {
        drawY = y - (step * (total - 1) + cardHeight) / 2;
      } else {
        drawY = y - (step * (perLine - 1) + cardHeight) / 2;
      }
    } else if (total < perLine) {
      drawX = x - (step * (total - 1) + cardWidth) / 2;
    } else {
      drawX = x - (step * (perLine - 1) + cardWidth) / 2;
    }

    int column = 1;
    int line = 1;
    int[] cards = pending ? this.pendingMasks[seat] : this.hands[seat];

    for (int rank = 0; rank < 14; rank++) {
      if (rank == 13) {
        for (int bit = 0; bit < 4; bit++) {
          if ((cards[rank] >> bit & 1) > 0) {
            GameEngine.drawCard(graphics, cardType, bit < 2 ? 1 : 0, 13, drawX, drawY);
            if (vertical) {
              drawY += step;
            } else {
              drawX += step;
            }

            column++;
            if (column > perLine) {
              line++;
              column = 1;
              if (vertical) {
                if (towardsRight) {
                  drawX += cardWidth;
                } else {
                  drawX -= cardWidth;
                }
              } else {
                drawY += cardHeight / 2;
              }

              if (vertical) {
                if (line >= lines && lastLine != 0) {
                  drawY = y - ((lastLine - 1) * step + cardHeight) / 2;
                } else {
                  drawY = y - (step * (perLine - 1) + cardHeight) / 2;
                }
              } else if (line >= lines && lastLine != 0) {
                drawX = x - ((lastLine - 1) * step + cardWidth) / 2;
              } else {
                drawX = x - (step * (perLine - 1) + cardWidth) / 2;
              }
            }
          }
        }
      } else {
        for (int bit = 0; bit < 8; bit++) {
          if ((cards[rank] >> bit & 1) > 0) {
            GameEngine.drawCard(graphics, cardType, bit >> 1, rank, drawX, drawY);
            if (vertical) {
              drawY += step;
            } else {
              drawX += step;
            }

            column++;
            if (column > perLine) {
              line++;
              column = 1;
              if (vertical) {
                if (towardsRight) {
                  drawX += cardWidth;
                } else {
                  drawX -= cardWidth;
                }
              } else {
                drawY += cardHeight / 2;
              }

              if (vertical) {
                if (line >= lines && lastLine != 0) {
                  drawY = y - ((lastLine - 1) * step + cardHeight) / 2;
                } else {
                  drawY = y - (step * (perLine - 1) + cardHeight) / 2;
                }
              } else if (line >= lines && lastLine != 0) {
                drawX = x - ((lastLine - 1) * step + cardWidth) / 2;
              } else {
                drawX = x - (step * (perLine - 1) + cardWidth) / 2;
              }
            }
          }
        }
      }
    }

  }

  // Flags each rank (jokers first, then 2 down to 3) where seat 0 lacks at least one card.
  public final boolean[] getIncompleteRanks() {
    boolean[] result = new boolean[15];
    int[] hand = this.hands[0];

    int missing = 0;
    // result[0] covers joker bits 2-3 and result[1] covers bits 0-1.
    for (int bit = 3; bit >= 2; bit--) {
      if ((hand[13] >> bit & 1) == 0) {
        missing++;
      }
    }

    if (missing > 0) {
      result[0] = true;
    }

    missing = 0;
    for (int bit = 1; bit >= 0; bit--) {
      if ((hand[13] >> bit & 1) == 0) {
        missing++;
      }
    }

    if (missing > 0) {
      result[1] = true;
    }

    for (int rank = 12; rank >= 0; rank--) {
      int absent = 0;

      for (int bit = 0; bit < 8; bit++) {
        if ((hand[rank] >> bit & 1) == 0) {
          absent++;
        }
      }

      if (absent > 0) {
        // The index is 14 - rank, so rank 12 maps to 2 and rank 0 to 14. rubCard maps flagIndex
        // back with 12 - flagIndex + 2.
        result[12 - rank + 2] = true;
      }
    }

    return result;
  }

  /**
   * Returns {-1, -1} if either copy of the card at (rank, offset) is held by no seat 0-3, in hand
   * or in pendingMasks. Otherwise returns the highest seat from 1 to 3 holding one copy, with that
   * copy's bit. Hand 4 is not counted.
   */
  private int[] findSwapSlot(int rank, int offset) {
    int[] slot = new int[2];
    slot[0] = -1;
    slot[1] = -1;
    int[] free = new int[14];
    int[] used = new int[14];

    int bit;
    int limit;
    // used collects the cards of seats 0 to 3, in hand and on the table. Each set bit marks its
    // own position, or the next one up if that position is already marked.
    for (int player = 0; player < 4; player++) {
      for (int r = 0; r < 14; r++) {
        limit = r == 13 ? 4 : 8;

        for (bit = 0; bit < limit; bit++) {
          if ((this.hands[player][r] >> bit & 1) != 0) {
            if ((used[r] >> bit & 1) > 0) {
              used[r] |= 1 << bit + 1;
            } else {
              used[r] |= 1 << bit;
            }
          }

          if ((this.pendingMasks[player][r] >> bit & 1) != 0) {
            if ((used[r] >> bit & 1) > 0) {
              used[r] |= 1 << bit + 1;
            } else {
              used[r] |= 1 << bit;
            }
          }
        }
      }
    }

    for (int r = 0; r < 14; r++) {
      // free is the complement of used, cut to 4 bits for jokers and 8 for other ranks.
      free[r] |= ~(used[r] & 255);
      if (r == 13) {
        free[r] &= 15;
      } else {
        free[r] &= 255;
      }
    }

    if ((free[rank] >> offset & 1) == 1 || (free[rank] >> offset + 1 & 1) == 1) {
      slot[0] = -1;
      slot[1] = -1;

    } else {
      // Later matches overwrite earlier ones, so within a seat the higher bit of the pair wins.
      for (int player = 1; player < 4; player++) {
        for (int extra = 0; extra < 2; extra++) {
          if ((this.hands[player][rank] >> offset + extra & 1) == 1) {
            slot[0] = player;
            slot[1] = offset + extra;
          }
        }
      }
    }

    return slot;
  }

  /**
   * Turns the card at slot index into another: with toChosen a card of the rank at flagIndex
   * (indexed like getIncompleteRanks), otherwise a random one of a different rank. The seat holding
   * that card receives the old card in exchange.
   */
  public final void rubCard(int index, int flagIndex, boolean toChosen) {
    int oldRank = (this.cardCodes[index] >> 3 & 15) - 1;

    int oldBit = this.cardCodes[index] & 7;

    int newBit = 0;
    int newRank = 0;
    if (toChosen) {
      if (flagIndex == 0) {
        // For jokers the flag fixes the pair: flagIndex 0 starts at bit 2 and flagIndex 1 at bit
        // 0. Other ranks start at the first copy of a random suit.
        newBit = 1 << 1;
      } else if (flagIndex == 1) {
        newBit = 0 << 1;
      } else {
        newBit = GameScreen.randomInRange(0, 3) << 1;
      }
      if (flagIndex == 0) {
        newRank = 13;
      } else if (flagIndex == 1) {
        newRank = 13;
      } else {
        newRank = 12 - flagIndex + 2;
      }

      // Steps up past bits seat 0 already holds, wrapping to 0 after bit 7, or after bit 3 for
      // jokers.
      while ((this.hands[0][newRank] >> newBit & 1) == 1) {
        newBit++;
        if (!(newRank == 13) && newBit > 7 || newRank == 13 && newBit > 3) {
          newBit = 0;
        }
      }
    } else {
      // Draws a random rank and first-copy bit until seat 0 lacks that card and its rank is not
      // the flagged one. Jokers draw only bit 0 or bit 2.
      do {
        newRank = GameScreen.randomInRange(0, 13);
        if (newRank == 13) {
          newBit = GameScreen.randomInRange(0, 1) << 1;
        } else {
          newBit = GameScreen.randomInRange(0, 3) << 1;
        }
      } while ((this.hands[0][newRank] >> newBit & 1) == 1 || newRank == (flagIndex == 0 ? 13 : flagIndex == 1 ? 13 : 12 - flagIndex + 2));
    }

    // + binds before <<, so this is (newRank + 1) << 3 | newBit. For example, rank 13 with bit 2
    // gives 114.
    this.cardCodes[index] = (byte) (0 | newRank + 1 << 3 | newBit);
    this.lastCard = this.cardCodes[index];

    this.hands[0][newRank] |= 1 << newBit;
    this.hands[0][oldRank] &= ~(1 << oldBit);
    // findSwapSlot expects the first bit of a pair.
    if (newBit % 2 != 0) {
      newBit--;
    }

    int owner;
    // The owner takes the old card in a free copy bit and gives up the new card. The second
    // findSwapSlot call runs on the hands as already changed.
    if ((owner = this.findSwapSlot(newRank, newBit)[0]) != -1) {
      if ((this.hands[owner][oldRank] >> oldBit & 1) == 1) {
        oldBit++;
      }

      this.hands[owner][oldRank] |= 1 << oldBit;

      this.hands[owner][newRank] &= ~(1 << this.findSwapSlot(newRank, newBit)[1]);
    }
  }

  /**
   * Returns 0 when GameCanvas.checkEntry16() is true or when no slot holds lastCard. Otherwise it
   * returns the first slot holding that code.
   */
  public final int rubbedSlot() {
    if (GameCanvas.checkEntry16()) {
      return 0;
    } else {
      for (int i = 0; i < this.bottomCount + this.handSize; i++) {
        // Matches the code stored by the last rubCard.
        if (this.cardCodes[i] == this.lastCard) {
          return i;
        }
      }
      return 0;
    }
  }

}
