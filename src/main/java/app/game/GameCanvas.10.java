package app.game;

import com.dralatec.archive.ImageArchive;
import com.dralatec.game.GameScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Game canvas: draws the round results table and maps item categories to their icons.
 */
public final class GameCanvas extends Canvas implements Runnable {

	/** Column spacing unit of the results table. */
	public static final int FRAME_COUNT;

	/** High score list used when the variant is 1. */
	public static int[] slots;
	/** High score list used for the other variant. */
	public static int[] levelThresholdsB;
	/** Stake level; picks the money per point in mode 1. */
	public static int tick;

	/**
	 * Not read in the code shown here.
	 */
	public static int firstSeat;
	public int level;
	/** Game engine that owns this canvas. */
	private GameEngine host;
	/** Round state holding each seat's score. */
	public GameState model;
	/** Player's money after the last settled round. */
	public int activeSeat;
	/** In mode 2, the results offer the leaderboard instead of continuing. */
	private boolean cardsDealt;
	/** Unlock thresholds used when the variant is 1. */
	private int[] cardSlots;
	/** Unlock thresholds used for the other variant. */
	private int[] cardValues;
	/** Money shown for each seat while the results count up. */
	public int[] bets;
	/**
	 * Per-slot animation values; resetBets zeroes them at the end of each round.
	 */
	private int[] animFrames;

	/** Frame counter of the save step in the results. */
	private int tick2;
	/** Player's money before the current round. */
	private int balance;
	/** Set when the player has run out of money. */
	private boolean done;
	public boolean ready;
	public boolean enabled;

	/** Which of the three unlock thresholds have already been reached. */
	public boolean[] unlocked;
	public int keyCount;

	/** Half height of the results box while it opens. */
	private int dragOffsetY;

	/** Names shown in the results table. */
	private String[] bannerText;
	/** Results phase: 0 counting up, 1 saving, 2 waiting for a key. */
	private int bannerTimer;
	/** Selects the alternate icon set. */
	private boolean confirmed;
	public int exitCode;

	/** Draws the round results table and handles its keys. */
	private void drawResults(Graphics graphics) {
		// Money per point: in mode 1 it follows the stake level (100, 200, 500 or 1000), and any
		// other tick value or mode keeps 100.
		int increment = 100;
		if (GameEngine.gameMode == 1) {
			switch (tick) {
				case 0:
					increment = 100;
					break;
				case 1:
					increment = 200;
					break;
				case 2:
					increment = 500;
					break;
				case 3:
					increment = 1000;
					break;
				default:
					break;
			}
		}
		// The box opens by 15 pixels of half height per frame and stops at 55; the table is drawn
		// only once it is fully open.
		GameEngine.drawBackdrop(graphics, screenHeight() / 2 - dragOffsetY, 2 * dragOffsetY);
		dragOffsetY = dragOffsetY + 15;
		if (dragOffsetY >= 55) {
			dragOffsetY = 55;
			int slotSize = 8 * FRAME_COUNT;
			// A quarter of the width left after eight spacing units; the three columns are placed
			// from it. If FRAME_COUNT were 10 on a 240-wide screen, this gives (240 - 80) / 4 =
			// 40.
			int halfWidth = (screenWidth() - slotSize) / 4;
			int resultY = ((screenHeight() / 2) - 55) + 10;
			GameEngine.drawText(graphics, "\u4eba\u7269", halfWidth + FRAME_COUNT, resultY,
					17, 0xFFFFFF, 0x024165);
			GameEngine.drawText(graphics, "\u5206\u6570", (halfWidth * 2) + (FRAME_COUNT * 3),
					resultY, 17, 0xFFFFFF, 0x024165);
			GameEngine.drawText(graphics, "\u672c\u5c40\u91d1\u94b1", (screenWidth() - halfWidth) - (FRAME_COUNT * 2),
					resultY, 17, 0xFFFFFF, 0x024165);
			resultY = resultY + 18;
			int resultRow = 0;
			int resultPoint = 0;
			int resultBet = 0;
			int completed = 0;
			// These are declared outside the loop, so a row whose case sets nothing redraws the
			// previous row's values.
			String resultLabel = null;
			String resultValue = null;
			// Table rows are not in seat order: row 0 shows seat 1, and seat 0 is listed last
			// under name index 3. The variant decides whether seat 2 or seat 3 comes second.
			for (int row = 0; row < getSeatCount(); row++) {
				String pointStr;
				switch (row) {
					case 0:
						resultRow = 0;
						resultPoint = model.scores[1];
						resultBet = bets[1];
						break;
					case 1:
						resultRow = 1;
						if (GameEngine.variant == 1) {
							resultPoint = model.scores[2];
							resultBet = bets[2];
						} else {
							resultPoint = model.scores[3];
							resultBet = bets[3];
						}
						break;
					case 2:
						if (GameEngine.variant == 2) {
							resultRow = 2;
							resultPoint = model.scores[2];
							resultBet = bets[2];
						} else {
							resultRow = 3;
							resultPoint = model.scores[0];
							resultBet = bets[0];
						}
						break;
					case 3:
						if (GameEngine.variant == 2) {
							resultRow = 3;
							resultPoint = model.scores[0];
							resultBet = bets[0];
						}
						break;
				}
				resultLabel = bannerText[resultRow];
				if (resultPoint > 0) {
					resultValue = "+" + resultPoint;
				} else {
					resultValue = "" + resultPoint;
				}
				pointStr = (resultBet > 0) ? "+" : "";
				GameEngine.drawText(graphics, resultLabel, halfWidth + FRAME_COUNT, resultY,
						17, 0xFFFFFF, 0x024165);
				GameEngine.drawText(graphics, resultValue, (halfWidth * 2) + (FRAME_COUNT * 3),
						resultY, 17, 0xFFFFFF, 0x024165);
				GameEngine.drawText(graphics, pointStr + resultBet, (screenWidth() - halfWidth) - (FRAME_COUNT * 2),
						resultY, 17, 0xFFFFFF, 0x024165);
				resultY = resultY + 18;
				// Count each seat's money toward its final value
				if (model.scores[row] > 0) {
					bets[row] = bets[row] + increment;
					if (bets[row] >= model.scores[row] * increment) {
						bets[row] = model.scores[row] * increment;
						completed++;
					}
				} else {
					bets[row] = bets[row] - increment;
					if (bets[row] <= model.scores[row] * increment) {
						bets[row] = model.scores[row] * increment;
						completed++;
					}
				}
			}
			if (bannerTimer == 0) {
				if (GameEngine.gameMode != 0) {
					GameEngine.drawText(graphics, "赌注:" + increment + "元/分", (screenWidth() / 2),
							(((screenHeight() / 2) + 55) + 5), 17, 0xFFC100, 0x002D16);
				}
				// Only when every seat has reached its target does the results screen leave the
				// count-up phase.
				if (completed >= getSeatCount()) {
					GameScreen.stopSound();
					// Outside mode 0, the player is out once the saved money plus seat 0's result
					// for this round is zero or less.
					if (GameEngine.gameMode != 0 && activeSeat + bets[0] <= 0) {
						done = true;
					}
					// The saving phase runs only when the game continues: mode 1 without a loss,
					// or mode 2 without a loss before the leaderboard is offered.
					if ((GameEngine.gameMode == 1 && !done)
							|| (GameEngine.gameMode == 2 && !done && !cardsDealt)) {
						bannerTimer = 1;
					} else {
						bannerTimer = 2;
					}
				}
			}
			if (bannerTimer == 1) {
				tick2++;
				// The track is started once, on the first frame of the save phase; gameMode - 1 is
				// 0 for mode 1 and 1 for mode 2. The phase lasts five frames.
				if (tick2 == 1) {
					host.playTrack(GameEngine.gameMode - 1);
				}
				if (tick2 >= 5) {
					tick2 = 0;
					bannerTimer = 2;
				}
			}
			if (bannerTimer >= 1 && GameEngine.gameMode != 0) {
				if (GameEngine.gameMode == 1) {
					GameEngine.drawText(graphics, done ? "游戏已失败！" : "游戏已存储！", (screenWidth() / 2),
							(((screenHeight() / 2) + 55) + 5), 17, 0xFFC100, 0x002D16);
				} else if (GameEngine.gameMode == 2) {
					if (done) {
						GameEngine.drawText(graphics, "游戏已失败！", (screenWidth() / 2),
								(((screenHeight() / 2) + 55) + 5), 17, 0xFFC100, 0x002D16);
					} else if (!cardsDealt) {
						GameEngine.drawText(graphics, "游戏已存储！", (screenWidth() / 2),
								(((screenHeight() / 2) + 55) + 5), 17, 0xFFC100, 0x002D16);
					}
				}
			}
			if (bannerTimer == 2) {
				if (GameEngine.gameMode == 1) {
					if (done) {
						resetBets(increment);
						setPendingState(36, true, false);
						return;
					} else {
						// Look for an unlock threshold reached for the first time
						boolean show = false;
						// Thresholds are checked in order against the money after this round. Only
						// the first one that is reached but not yet marked unlocked opens state
						// 39.
						int timer = (GameEngine.variant == 1) ? cardSlots[0] : cardValues[0];
						for (int lv = 1; lv < 4; lv++) {
							boolean isTimes = (balance + model.scores[0] * increment) >= timer;
							if (isTimes && !unlocked[lv - 1]) {
								show = true;
								break;
							}
							// After the third check this reads index 3, so both threshold arrays
							// need at least four entries.
							timer = (GameEngine.variant == 1) ? cardSlots[lv] : cardValues[lv];
						}
						if (show) {
							resetBets(increment);
							setPendingState(39, true, false);
							return;
						}
					}
				}
				if (cardsDealt && GameEngine.gameMode == 2) {
					if (!done) {
						GameEngine.setLeftSoftKey("排行榜", 0xFFFFFF);
					}
				} else if (GameEngine.gameMode == 0 || (!done && GameEngine.gameMode != 0)) {
					GameEngine.setLeftSoftKey("继续", 0xFFFFFF);
				}
				GameEngine.setRightSoftKey("返回", 0xFFFFFF);
			}
			if (bannerTimer == 0) {
				drawSpinner(graphics, (screenWidth() - 15), ((screenHeight() / 2) + 55) + 15, 17, 5);
				switch (GameScreen.lastKey) {
					case -5:
					case 53:
						// Skip the count-up
						GameScreen.stopSound();
						for (int row = 0; row < getSeatCount(); row++) {
							bets[row] = model.scores[row] * increment;
						}
						break;
					default:
						break;
				}
			}
			if (bannerTimer >= 2) {
				// Keys are mapped through the host only here; the count-up phase reads raw key
				// codes.
				switch (host.mapKey(GameScreen.lastKey)) {
					case -7:
						resetBets(increment);
						if (GameEngine.gameMode == 1) {
							if (!done) {
								setPendingState(39, true, false);
							} else {
								GameScreen.writeSaveBits(0, 33, GameEngine.gameMode - 1);
								GameScreen.saveRecords();
								GameEngine.changeState(4);
							}
						} else if (GameEngine.gameMode == 2) {
							if (cardsDealt || done) {
								GameScreen.writeSaveBits(0, 33, GameEngine.gameMode - 1);
								GameScreen.saveRecords();
							}
							GameEngine.changeState(4);
						} else if (GameEngine.gameMode == 0) {
							GameEngine.changeState(4);
						}
						done = false;
						break;
					case -6:
					case -5:
					case 53:
						// Continuing is blocked after a loss, except in mode 0, where there is no
						// money to lose.
						if ((!done && GameEngine.gameMode != 0) || GameEngine.gameMode == 0) {
							resetBets(increment);
							if (cardsDealt && GameEngine.gameMode == 2) {
								if (isNewRecord()) {
									if (GameEngine.variant == 1) {
										// Index 5 is the lowest entry once the list is sorted
										// descending. The new score replaces it and the list is
										// sorted again.
										slots[5] = activeSeat;
										sortDescending(slots);
									} else {
										levelThresholdsB[5] = activeSeat;
										sortDescending(levelThresholdsB);
									}
									host.saveScore(GameEngine.variant);
								}
								// Set before switching to state 21, which follows the leaderboard
								// path.
								ready = true;
								setPendingState(21, true, false);
								GameScreen.writeSaveBits(0, 33, GameEngine.gameMode - 1);
								GameScreen.saveRecords();
								return;
							} else {
								setPendingState(17, true, false);
								return;
							}
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/** Settles the round into the player's money and clears the per-seat values. */
	private void resetBets(int increment) {
		// The player's new money is the pre-round balance plus seat 0's score times the money per
		// point. For example, 1000 + (-2 * 500) gives 0.
		activeSeat = balance + model.scores[0] * increment;
		for (int row = 0; row < getSeatCount(); row++) {
			bets[row] = 0;
		}
		// Animation frames are cleared along with the per-seat amounts so the next round starts
		// from zero.
		for (int slot = 0; slot < animFrames.length; slot++) {
			animFrames[slot] = 0;
		}
	}

	/**
	 * Returns true if the player's money beats any entry of the current variant's high score list.
	 */
	private boolean isNewRecord() {
		// All six entries are compared, so this is true whenever the money beats the smallest
		// entry.
		for (int rank = 0; rank < 6; rank++) {
			int threat = (GameEngine.variant == 1) ? slots[rank] : levelThresholdsB[rank];
			if (activeSeat > threat) {
				return true;
			}
		}
		return false;
	}

	private static int screenWidth() {
		// The screen size is fixed at 240 x 320, with the sides swapped in landscape.
		return GameEngine.isLandscape() ? 320 : 240;
	}

	private static int screenHeight() {
		return GameEngine.isLandscape() ? 240 : 320;
	}

	/**
	 * Returns five display values for an item category and tier; the icon index
	 * comes from the alternate set when confirmed is set.
	 */
	private int[] buildItemConfig(int category, int tier) {
		// A category or tier outside the handled cases leaves the matching entries at zero.
		int[] config = new int[5];
		switch (category) {
			case 0:
				// Tiers 0 and 1 share the same values.
				switch (tier) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						// In most categories the alternate icon is the normal one plus 4;
						// categories 1 and 2 use the same icon either way.
						config[2] = confirmed ? 4 : 0;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = confirmed ? 5 : 1;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = confirmed ? 6 : 2;
						break;
					case 4:
						config[0] = 2;
						config[1] = 0;
						config[2] = confirmed ? 7 : 3;
						break;
					default:
						break;
				}
				config[3] = 7;
				config[4] = 0;
				break;
			case 1:
				switch (tier) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (confirmed) ? 8 : 8;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 9 : 9;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 10 : 10;
						break;
					case 4:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 11 : 11;
						break;
					default:
						break;
				}
				config[3] = 1;
				config[4] = 0;
				break;
			case 2:
				switch (tier) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (confirmed) ? 12 : 12;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 13 : 13;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 14 : 14;
						break;
					case 4:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 15 : 15;
						break;
					default:
						break;
				}
				config[3] = 5;
				config[4] = 0;
				break;
			case 3:
				switch (tier) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (confirmed) ? 20 : 16;
						break;
					case 2:
						config[0] = 5;
						config[1] = 0;
						config[2] = (confirmed) ? 21 : 17;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 22 : 18;
						break;
					case 4:
						config[0] = 4;
						config[1] = 2;
						config[2] = (confirmed) ? 23 : 19;
						break;
					default:
						break;
				}
				config[3] = 5;
				// Categories 3 to 11 share the last two values, 5 and -7; only categories 0 to 2
				// differ here.
				config[4] = -7;
				break;
			case 4:
				switch (tier) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (confirmed) ? 28 : 24;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 29 : 25;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 30 : 26;
						break;
					case 4:
						config[0] = 3;
						config[1] = 1;
						config[2] = (confirmed) ? 31 : 27;
						break;
					default:
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 5:
				switch (tier) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (confirmed) ? 36 : 32;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 37 : 33;
						break;
					case 3:
						config[0] = 3;
						config[1] = 0;
						config[2] = (confirmed) ? 38 : 34;
						break;
					case 4:
						config[0] = 4;
						config[1] = 2;
						config[2] = (confirmed) ? 39 : 35;
						break;
					default:
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 6:
				switch (tier) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (confirmed) ? 44 : 40;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 45 : 41;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 46 : 42;
						break;
					case 4:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 47 : 43;
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 7:
				switch (tier) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (confirmed) ? 52 : 48;
						break;
					case 2:
						config[0] = 6;
						config[1] = 0;
						config[2] = (confirmed) ? 53 : 49;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 54 : 50;
						break;
					case 4:
						config[0] = 4;
						config[1] = 0;
						config[2] = (confirmed) ? 55 : 51;
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 8:
				switch (tier) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (confirmed) ? 60 : 56;
						break;
					case 2:
						config[0] = 4;
						config[1] = 0;
						config[2] = (confirmed) ? 61 : 57;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 62 : 58;
						break;
					case 4:
						config[0] = 7;
						config[1] = 0;
						config[2] = (confirmed) ? 63 : 59;
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 9:
				switch (tier) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (confirmed) ? 68 : 64;
						break;
					case 2:
						config[0] = 4;
						config[1] = 0;
						config[2] = (confirmed) ? 69 : 65;
						break;
					case 3:
						config[0] = 4;
						config[1] = 2;
						config[2] = (confirmed) ? 70 : 66;
						break;
					case 4:
						config[0] = 4;
						config[1] = 0;
						config[2] = (confirmed) ? 71 : 67;
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 10:
				switch (tier) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (confirmed) ? 76 : 72;
						break;
					case 2:
						config[0] = 5;
						config[1] = 0;
						config[2] = (confirmed) ? 77 : 73;
						break;
					case 3:
						config[0] = 3;
						config[1] = 0;
						config[2] = (confirmed) ? 78 : 74;
						break;
					case 4:
						config[0] = 4;
						config[1] = 0;
						config[2] = (confirmed) ? 79 : 75;
						break;
					default:
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 11:
				switch (tier) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (confirmed) ? 84 : 80;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 85 : 81;
						break;
					case 3:
						config[0] = 3;
						config[1] = 0;
						config[2] = (confirmed) ? 86 : 82;
						break;
					case 4:
						config[0] = 2;
						config[1] = 0;
						config[2] = (confirmed) ? 87 : 83;
						break;
					default:
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			default:
				break;
		}
		return config;
	}

	/** Returns the icon archive of an item category. */
	private ImageArchive getSlot(int index) {
		// Returns null for any index outside 0 to 11.
		ImageArchive image = null;
		switch (index) {
			case 0:
				image = host.icon0;
				break;
			case 1:
				image = host.icon1;
				break;
			case 2:
				image = host.icon2;
				break;
			case 3:
				image = host.icon3;
				break;
			case 4:
				image = host.icon4;
				break;
			case 5:
				image = host.icon5;
				break;
			case 6:
				image = host.icon6;
				break;
			case 7:
				image = host.icon7;
				break;
			case 8:
				image = host.icon8;
				break;
			case 9:
				image = host.icon9;
				break;
			case 10:
				image = host.icon10;
				break;
			case 11:
				image = host.icon11;
				break;
		}
		return image;
	}

	/** Fixed byte value for each item category. */
	private static byte getItemWeight(int index) {
		// An unknown index gives 0; all listed values fit in a byte.
		int weight = 0;
		switch (index) {
			case 0:
				weight = 24;
				break;
			case 1:
				weight = 18;
				break;
			case 2:
				weight = 15;
				break;
			case 3:
				weight = 20;
				break;
			case 4:
				weight = 17;
				break;
			case 5:
				weight = 28;
				break;
			case 6:
				weight = 21;
				break;
			case 7:
				weight = 26;
				break;
			case 8:
				weight = 18;
				break;
			case 9:
				weight = 36;
				break;
			case 10:
				weight = 27;
				break;
			case 11:
				weight = 29;
				break;
		}
		return (byte) weight;
	}

}
