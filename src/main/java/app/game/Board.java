/*
 * Abstract card-table model that declares, without implementing, the operations a concrete board
 * supplies, and holds public round state that the subclass and its callers read and write
 * directly. The declared names cover dealing, bidding, robbing, card selection, hints, drawing and
 * settling. select and deselect take and return the same byte type that cardCodes stores, and the
 * drawing methods paint onto the caller's Graphics.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public abstract class Board
{
	public abstract void resetRound();
	public abstract void clearPlay(int seat);
	public abstract void resetRobChoices();
	public abstract void deal(int i);
	public abstract void buildCardCodes();
	public abstract int rubbedSlot();
	public abstract boolean hasPlay(int seat);
	public abstract boolean hasHint();
	public abstract void collectSelection();
	public abstract void drawBottomCards(Graphics g, int cardType, int x, int y, int step);
	public abstract int evaluatePlay(int seat);
	public abstract void drawCards(Graphics g, int cardType, int x, int y, int seat, int perLine, int step, boolean fromPending, boolean vertical, boolean towardsRight);
	public abstract void clearPlays();
	public abstract void computeHint();
	public abstract byte deselect(byte code);
	public abstract int suitOf(byte code);
	public abstract int rankOf(byte code);
	public abstract void revealNextCard();
	public abstract void revealAllCards();
	public abstract byte select(byte code);
	public abstract void assignBottomCards();
	public abstract void shuffleHand();
	public abstract void selectHint();
	public abstract void playTurn(byte seat, int action);
	public abstract void updateSeat(int seat);
	public abstract boolean hasCards(int seat);
	public abstract void decideBid(int seat);
	public abstract void commitPlay(int seat);
	public abstract void rubCard(int slot, int value, boolean toChosen);
	public abstract int hintSlot();
	public abstract void settle(int winner);
	public abstract boolean[] getIncompleteRanks();
	public abstract void compactCardCodes();
	public abstract void decideRob(int seat);
	public abstract boolean canPlay();
	public abstract boolean showsCards(int seat);

	/**
	 * These int counts have no initialiser, so they stay at 0 until a subclass assigns them.
	 */
	public int doubleDeck;
	public int playerCount;
	public int handSize;
	public int bottomCount;
	public int firstBidder;
	/**
	 * The array fields stay null until a subclass allocates them, since nothing here sizes them.
	 */
	public int[] cardsPlayed;
	public int[] cardsHeld;
	public int landlord;
	public int[] bids;
	public int[] scoreChanges;
	public int[] playCounts;
	public byte[] cardCodes;
	/**
	 * The spring, bombCount and rocketCount counters start at zero for every new board.
	 */
	public int spring = 0;
	public int bombCount = 0;
	public int rocketCount = 0;
	/**
	 * multiplier also starts at Java's default 0, but without an explicit initialiser.
	 */
	public int multiplier;
	public int[] robChoices;
}
