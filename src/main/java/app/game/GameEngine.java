package app.game;

import com.dralatec.game.GameScreen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's host: GameScreen creates it, calls step() and render(g) every frame once the logo
 * is over, and setMode switches between its scenes. Scene 0 follows the logo; scene 4 is the
 * main menu.
 */
public final class GameEngine
{
	/** Logo slide position, counted down from 5 by GameScreen. */
	public static int slideStep;
	/** Logo flash frames; the logo ends when GameScreen has counted it up to 10. */
	public static int flashCount;

	/** The scene shown now, and the one setMode asked for (-1: none). */
	public static int scene = -1;
	private static int requestedScene = -1;

	/** Seat variant: 1 plays three seats, 2 plays four. */
	public static int variant = 1;
	/** Play mode: 0 quick game, 1 venue career, 2 one-circle challenge. */
	public static int playMode = 0;

	/** The main menu's highlighted entry. */
	private int menuIndex;

	private static final String[] MENU_ENTRIES = { "快速游戏", "生涯模式", "挑战模式", "人数", "继续游戏", "游戏帮助", "游戏设置", "排行榜", "退出游戏" };
	private static final int ENTRY_QUICK = 0, ENTRY_CAREER = 1, ENTRY_CHALLENGE = 2, ENTRY_SEATS = 3, ENTRY_CONTINUE = 4, ENTRY_HELP = 5, ENTRY_SETTINGS = 6, ENTRY_LEADERBOARD = 7, ENTRY_QUIT = 8;

	private static final String[] RANK_LABELS = { "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2" };
	private static final String[] SUIT_LABELS = { "\u2660", "\u2665", "\u2663", "\u2666" };
	/** Card width and height for each card type: 0 own hand, 1 card face, 2 bottom cards, 3 played. */
	private static final int[][] CARD_SIZES = { { 30, 40 }, { 24, 32 }, { 18, 24 }, { 32, 44 } };

	public GameEngine(GameScreen screen)
	{
		GameScreen.loadRecords();
	}

	public static void setMode(int mode) { requestedScene = mode; }

	public void step()
	{
		if (requestedScene >= 0)
		{
			scene = requestedScene;
			requestedScene = -1;
			// Scene 0 follows the logo and leads straight to the main menu.
			if (scene == 0) scene = 4;
			if (scene == 4) menuIndex = 0;
		}
	}

	public void render(Graphics g)
	{
		switch (scene)
		{
			case 4: mainMenu(g, mapKey(GameScreen.lastKey)); break;
			default: GameScreen.fillScreen(0); break;
		}
	}

	/** Raw device keys as the game reads them; the narrow layout passes them through. */
	public int mapKey(int key) { return key; }

	private void mainMenu(Graphics g, int key)
	{
		if (key == -1 || key == 50) menuIndex = (menuIndex + MENU_ENTRIES.length - 1) % MENU_ENTRIES.length;
		else if (key == -2 || key == 56) menuIndex = (menuIndex + 1) % MENU_ENTRIES.length;
		else if (key == -5 || key == -6 || key == 53) chooseEntry(menuIndex);
		else if (key == -3 || key == -4 || key == 52 || key == 54) { if (menuIndex == ENTRY_SEATS) variant = 3 - variant; }

		g.setColor(0x0b5d2a);
		g.fillRect(0, 0, 240, 320);
		g.setFont(GameScreen.font);
		int lineHeight = GameScreen.font.getHeight() + 8;
		int top = 160 - MENU_ENTRIES.length * lineHeight / 2;
		drawText(g, "斗地主", 120, top - 40, Graphics.TOP | Graphics.HCENTER, 0xffc100, 0x002d16);
		for (int i = 0; i < MENU_ENTRIES.length; i++)
		{
			String label = i == ENTRY_SEATS ? MENU_ENTRIES[i] + "：" + (variant == 1 ? "三人" : "四人") : MENU_ENTRIES[i];
			int y = top + i * lineHeight;
			if (i == menuIndex) { g.setColor(0xffc100); g.fillRect(60, y - 3, 120, lineHeight - 2); }
			g.setColor(i == menuIndex ? 0x002d16 : 0xffffff);
			g.drawString(label, 120, y, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void chooseEntry(int entry)
	{
		switch (entry)
		{
			case ENTRY_SEATS: variant = 3 - variant; break;
			case ENTRY_QUIT: GameScreen.requestQuit(); break;
			default: break;
		}
	}

	/** Draws s in color with a one-pixel outline around it. */
	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline)
	{
		g.setColor(outline);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** Width and height of a card of the given type. */
	public static int[] frameSize(int type) { return CARD_SIZES[type]; }

	/**
	 * Draws one card face with its top-left corner at x, y. Rank 0..12 is 3 up to 2; rank 13 is a
	 * joker, suit 0 the big one and suit 1 the small one.
	 */
	public static void drawCard(Graphics g, int type, int suit, int rank, int x, int y)
	{
		int w = CARD_SIZES[type][0];
		int h = CARD_SIZES[type][1];
		g.setColor(0xffffff);
		g.fillRoundRect(x, y, w, h, 4, 4);
		g.setColor(0x404040);
		g.drawRoundRect(x, y, w - 1, h - 1, 4, 4);
		Font font = g.getFont();
		if (rank == 13)
		{
			g.setColor(suit == 0 ? 0xd00000 : 0x000000);
			g.drawString("王", x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
			return;
		}
		g.setColor(suit == 1 || suit == 3 ? 0xd00000 : 0x000000);
		g.drawString(RANK_LABELS[rank], x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
		if (h - font.getHeight() > font.getHeight()) g.drawString(SUIT_LABELS[suit], x + 2, y + 1 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
	}
}
