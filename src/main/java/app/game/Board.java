package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses implement every operation. The public fields below are shared state that other
 * classes read and write directly. Arrays stay null until a subclass allocates them.
 */
public abstract class Board
{
	public abstract void resetBoard();
	public abstract void setLevel(int i);
	public abstract void shuffle();
	public abstract void markRow(int i);
	public abstract void clearMarks();
	public abstract int getStateCount();
	public abstract boolean isFilled(int stateIndex);
	public abstract boolean complete();
	public abstract void step();
	public abstract void drawCell(Graphics g, int b, int x, int y, int i);
	public abstract int getRowLength(int row);
	public abstract void drawCellDetailed(Graphics g, int orientation, int x1, int y1, int x2, int y2, int row, boolean highlight, boolean shadow, boolean outline);
	public abstract void prepareRound();
	public abstract void initRound();
	public abstract byte mapByte(byte b);
	public abstract int suitOf(byte b);
	public abstract int rankOf(byte b);
	public abstract void resetScores();
	public abstract void clearLines();
	public abstract byte encodeByte(byte b);
	public abstract void finishTurn();
	public abstract void nextTurn();
	public abstract void updateState();
	public abstract void setByteAt(byte bitIndex, int i);
	public abstract void selectIndex(int row);
	public abstract boolean canPlace(int rotation);
	public abstract void rotateTo(int position);
	public abstract void setScroll(int i);
	public abstract void setCell(int column, int row, boolean value);
	public abstract int getCount();
	public abstract void removeAt(int columnIndex);
	public abstract boolean[] getCellFlags();
	public abstract void spawnPiece();
	public abstract void pickAt(int index);
	public abstract boolean hasMoves();
	public abstract boolean isLocked(int i);

	public int boardWidth;
	public int playerCount;
	public int handSize;
	public int scrollX;
	public int scrollY;
	public int[] cellStates;
	public int[] cellColors;
	public int current;
	public int[] rowCounts;
	public int[] columnCounts;
	public int[] columnHeights;
	public byte[] byteBuffer;
	/**
	 * The phase, tick and tickRate counters start at zero for every new board.
	 */
	public int phase = 0;
	public int tick = 0;
	public int tickRate = 0;
	public int score;
	public int[] sequence;
}
