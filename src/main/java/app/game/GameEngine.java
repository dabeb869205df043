package app.game;

import com.dralatec.archive.ImageArchive;
import com.dralatec.game.GameScreen;
import com.dralatec.game.SoundPlayer;
import com.dralatec.game.TextTable;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's host: GameScreen creates it, calls step() and render(g) every frame once the logo
 * is over, and requestScene switches between its scenes. It owns the menus, the popups, the key
 * mapping, the images and the sounds, and drives the table (GameCanvas) in scene 2.
 */
public final class GameEngine
{
	/** Logo slide position, counted down from 5 by GameScreen. */
	public static int slideStep;
	/** Logo flash frames; the logo ends when GameScreen has counted it up to 10. */
	public static int flashCount;

	/**
	 * Scenes: 0 follows the logo, 2 the table, 4 the main menu, 5 help, 6 settings, 7 the
	 * leaderboard, 8 the choice of play mode (in the main menu); asking for 15 turns the view.
	 */
	public static int scene = -1;
	private static int requestedScene = -1;
	/** The view was asked to turn this frame, and the frame before: a held key turns it once. */
	private static boolean turnView, turnedBefore;

	/** Seat variant: 1 plays three seats, 2 plays four. */
	public static int variant = 1;
	/** Play mode: 0 quick game, 1 venue career, 2 one-circle challenge. */
	public static int gameMode = 0;
	public static boolean hintsEnabled = true;
	public static boolean showClock = true;
	/** The turned 320 by 240 layout. */
	public static boolean wideLayout;
	/** The last input, cleared on each scene change and each mode change of the table; the screen the table's menu returns to (2, the table), set by the table; 1 in stageId, read by the table, drops the table at its leaderboard. */
	public static int lastInput;
	public static int nextScreen;
	public static int stageId;
	/** A popup or menu has been on screen for a frame, so its close keys count. */
	public static boolean dialogReady;
	/** Set and cleared by the table: a menu or popup choice waiting to be acted on. */
	public static boolean confirmed;
	public static boolean cancelled;

	public static SoundPlayer soundOk, soundMove, soundShuffle, soundError, soundPlay, soundBigPlay, soundTurn, soundSelf, soundOther, soundChime, menuMusic, gameMusic, resultSound;
	/** The upright view's background and the turned view's decor. */
	public static ImageArchive backgroundImages;

	/** Main UI atlas, effect sprites, venue map, per-venue set, card backs, small icons, portrait badges. */
	public ImageArchive images, sprites, mapImages, tableImages, cardImages, icons, badgeImages;
	/** Portrait parts, their animation data, and one archive per portrait. */
	public ImageArchive spriteArchive, dataArchive, portrait0, portrait1, portrait2, portrait3, portrait4, portrait5, portrait6, portrait7, portrait8, portrait9, portrait10, portrait11;
	public TextTable helpText;

	/** The table, while a game is on. */
	public GameCanvas canvas;

	/** A popup (toast or dialog) is open; it closes by itself after popupFrames unless that is -1. */
	public boolean popupOpen;
	public int dialogKeyMode;
	private String popupTitle, popupText;
	private int popupFrames, popupColor, popupKind;
	/** A menu (confirm or in-game) is open; menuSelected is its highlighted entry, 0 the first. */
	public boolean menuOpen;
	public int menuSelected;
	private String menuTitle;
	private String[] menuEntries;
	private boolean inGameMenu;
	public boolean autoPlay;

	/** The highlighted entry of the main menu or the settings, and the saved play mode (1 or 2) that continue takes. */
	private int menuIndex;
	private int continueMode = 1;
	/** The leaderboard shown (0 three seats, 1 four) and its marked entry (-1 none). */
	private int leaderboardVariant, leaderboardRank = -1;
	/** The screen that opened help or settings. */
	private int sceneBeforeView = 4;
	private Image wideBuffer;

	private static final String[] MENU_ENTRIES = { "快速游戏", "生涯模式", "挑战模式", "人数", "继续游戏", "游戏帮助", "游戏设置", "排行榜", "退出游戏" };
	private static final int ENTRY_QUICK = 0, ENTRY_CAREER = 1, ENTRY_CHALLENGE = 2, ENTRY_SEATS = 3, ENTRY_CONTINUE = 4, ENTRY_HELP = 5, ENTRY_SETTINGS = 6, ENTRY_LEADERBOARD = 7, ENTRY_QUIT = 8;
	private static final String[] CONFIRM_ENTRIES = { "确定", "取消" };
	/**
	 * Save record places (GameScreen's offsets: byte index times 16 plus width): the settings, a
	 * saved game's flag, money, seat variant and landlords per play mode, and the two leaderboards.
	 */
	private static final int SETTINGS = 1 << 4, SAVED_FLAG = 33, SAVED_MONEY = 4 << 4 | 4, SAVED_VARIANT = 12 << 4 | 1, SAVED_LANDLORDS = 25 << 4 | 1, LEADERBOARDS = 29 << 4 | 4;

	private static final String[] RANK_LABELS = { "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2" };
	private static final String[] SUIT_LABELS = { "\u2660", "\u2665", "\u2663", "\u2666" };
	/** Card width and height for each card type: 0 own hand, 1 card face, 2 bottom cards, 3 played. */
	private static final int[][] CARD_SIZES = { { 30, 40 }, { 24, 32 }, { 18, 24 }, { 32, 44 } };

	public GameEngine(GameScreen screen)
	{
		GameScreen.loadRecords();
		int settings = GameScreen.readSaveByte(SETTINGS);
		hintsEnabled = (settings & 1) == 0;
		showClock = (settings & 2) == 0;
		if ((settings & 4) != 0) GameScreen.volume = 0;
		for (int i = 0; i < 6; i++)
		{
			GameCanvas.threeSeatLeaderboard[i] = GameScreen.readSaveInt(LEADERBOARDS, i);
			GameCanvas.fourSeatLeaderboard[i] = GameScreen.readSaveInt(LEADERBOARDS, 6 + i);
		}
		try
		{
			images = new ImageArchive("ui", 73, 73);
			sprites = new ImageArchive("fx", 73, 73);
			mapImages = new ImageArchive("map", 11, 11);
			tableImages = new ImageArchive("table", 12, 12);
			backgroundImages = new ImageArchive("bg", 13, 13);
			cardImages = new ImageArchive("cards", 3, 3);
			icons = new ImageArchive("icons", 40, 40);
			badgeImages = new ImageArchive("badges", 13, 13);
			spriteArchive = new ImageArchive("parts", 40, 40);
			dataArchive = new ImageArchive("anim", 0, 0);
			helpText = new TextTable(new DataInputStream(GameCanvas.getResourceStream("".getClass(), "/help")));
			ImageArchive[] portraits = new ImageArchive[12];
			for (int i = 0; i < 12; i++) portraits[i] = new ImageArchive("p" + i, 40, 40);
			portrait0 = portraits[0]; portrait1 = portraits[1]; portrait2 = portraits[2]; portrait3 = portraits[3]; portrait4 = portraits[4]; portrait5 = portraits[5];
			portrait6 = portraits[6]; portrait7 = portraits[7]; portrait8 = portraits[8]; portrait9 = portraits[9]; portrait10 = portraits[10]; portrait11 = portraits[11];
			soundOk = new SoundPlayer(200); soundMove = new SoundPlayer(201); soundShuffle = new SoundPlayer(202); soundError = new SoundPlayer(203);
			soundPlay = new SoundPlayer(204); soundBigPlay = new SoundPlayer(205); soundTurn = new SoundPlayer(206); soundSelf = new SoundPlayer(207);
			soundOther = new SoundPlayer(208); soundChime = new SoundPlayer(209); menuMusic = new SoundPlayer(210); gameMusic = new SoundPlayer(211); resultSound = new SoundPlayer(212);
		}
		catch (Exception e) { throw new RuntimeException(e.toString()); }
	}

	public static void requestScene(int next) { if (next == 15) turnView = true; else requestedScene = next; }

	public static boolean isWide() { return wideLayout; }

	public void step()
	{
		if (requestedScene >= 0) enterScene(requestedScene);
		if (turnView && !turnedBefore)
		{
			// The turned view draws the portraits: their animations load, and unload on the way back.
			wideLayout = !wideLayout;
			if (canvas != null && wideLayout) canvas.refreshPanels();
			else if (canvas != null) canvas.refreshSeats();
		}
		turnedBefore = turnView;
		turnView = false;
		if (popupOpen && popupFrames > 0 && --popupFrames == 0) closePopup();
		if (scene == 2 && canvas != null) canvas.processState();
	}

	private void enterScene(int next)
	{
		requestedScene = -1;
		lastInput = 0;
		int from = scene;
		switch (next)
		{
			// Scene 0 follows the logo; 8, the choice of play mode, is in the main menu.
			case 0: case 4: case 8:
				canvas = null;
				popupOpen = menuOpen = false;
				menuIndex = 0;
				scene = 4;
				break;
			case 5: case 6:
				// Help and settings return to the screen that opened them.
				if (from == 2 || from == 4) sceneBeforeView = from;
				menuIndex = 0;
				scene = next;
				break;
			default:
				scene = next;
				break;
		}
	}

	public void render(Graphics g)
	{
		int key = mapKey(GameScreen.lastKey);
		switch (scene)
		{
			case 2:
				if (canvas == null) break;
				if (wideLayout) { renderWide(g, key); break; }
				canvas.paintScene(g);
				renderOverlays(g, key, 240, 320);
				break;
			case 4: mainMenu(g, key); break;
			case 5: helpScreen(g, key); break;
			case 6: settingsScreen(g, key); break;
			case 7: leaderboard(g, key); break;
			default: GameScreen.fillScreen(0); break;
		}
	}

	/** Paints the table off-screen at 320 by 240 and shows it turned a quarter clockwise. */
	private void renderWide(Graphics g, int key)
	{
		if (wideBuffer == null) wideBuffer = Image.createImage(320, 240);
		Graphics offscreen = wideBuffer.getGraphics();
		offscreen.setFont(GameScreen.font);
		offscreen.setClip(0, 0, 320, 240);
		GameScreen.graphics = offscreen;
		canvas.paintScene(offscreen);
		renderOverlays(offscreen, key, 320, 240);
		GameScreen.graphics = g;
		g.drawRegion(wideBuffer, 0, 0, 320, 240, Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** The popup and the menu over the table; the menu's moving keys are read here. */
	private void renderOverlays(Graphics g, int key, int w, int h)
	{
		if (menuOpen && dialogReady) menuKeys(key);
		if (menuOpen)
		{
			int rows = menuEntries.length + (menuTitle == null ? 0 : 1);
			int lineHeight = GameScreen.font.getHeight() + 4;
			int top = h / 2 - rows * lineHeight / 2;
			shade(g, 20, top - 6, w - 40, rows * lineHeight + 12);
			int y = top;
			if (menuTitle != null) { drawText(g, menuTitle, w / 2, y, Graphics.TOP | Graphics.HCENTER, 0xffc100, 0x002d16); y += lineHeight; }
			for (int i = 0; i < menuEntries.length; i++, y += lineHeight)
			{
				if (i == menuSelected) { g.setColor(0xffc100); g.fillRect(40, y - 1, w - 80, lineHeight - 2); }
				g.setColor(i == menuSelected ? 0x002d16 : 0xffffff);
				g.drawString(menuEntries[i], w / 2, y, Graphics.TOP | Graphics.HCENTER);
			}
		}
		if (popupOpen)
		{
			int width = w - 40;
			byte[] breaks = TextTable.computeLineBreaks(popupText, width - 12, GameScreen.font.getHeight());
			int lineHeight = GameScreen.font.getHeight() + 2;
			// A kind 1 dialog shows the landlord's cards under its text, ten to a row.
			int lord = popupKind == 1 && canvas != null ? canvas.model.landlord : -1;
			int cardRowsHeight = lord < 0 ? 0 : (canvas.model.cardsHeld[lord] + 9) / 10 * 28;
			int rows = breaks[0] + (popupTitle == null ? 0 : 1);
			int top = h / 2 - (rows * lineHeight + cardRowsHeight) / 2;
			g.setColor(popupColor);
			g.fillRect(20, top - 6, width, rows * lineHeight + cardRowsHeight + 12);
			g.setColor(0xffc100);
			g.drawRect(20, top - 6, width - 1, rows * lineHeight + cardRowsHeight + 11);
			if (lord >= 0) canvas.model.drawCards(g, 2, w / 2, top + rows * lineHeight + 2, lord, 10, 13, false, false, false);
			int y = top;
			if (popupTitle != null) { drawText(g, popupTitle, w / 2, y, Graphics.TOP | Graphics.HCENTER, 0xffc100, 0x002d16); y += lineHeight; }
			g.setColor(0xffffff);
			for (int i = 1, pos = 0; i <= breaks[0]; pos += breaks[i], i++, y += lineHeight)
				g.drawString(popupText.substring(pos, pos + breaks[i]), 30, y, Graphics.TOP | Graphics.LEFT);
		}
		dialogReady = popupOpen || menuOpen;
	}

	/** Moves the menu's highlight; the right soft key picks cancel (the confirm menu's last entry) or continue (the in-game menu's first). */
	private void menuKeys(int key)
	{
		if (key == -1 || key == Canvas.KEY_NUM2) menuSelected = (menuSelected + menuEntries.length - 1) % menuEntries.length;
		else if (key == -2 || key == Canvas.KEY_NUM8) menuSelected = (menuSelected + 1) % menuEntries.length;
		else if (inGameMenu && (key == -5 || key == -6 || key == Canvas.KEY_NUM5)) { closeMenu(); canvas.handleKeyAction(menuSelected); }
		else if (inGameMenu && key == -7) { closeMenu(); canvas.handleKeyAction(0); }
		else if (!inGameMenu && key == -7) { menuSelected = menuEntries.length - 1; closeMenu(); confirmed = true; }
	}

	/** Raw device keys as the game reads them; in the turned view the arrows and 2, 4, 6, 8 turn with it. */
	public int mapKey(int key)
	{
		if (!wideLayout) return key;
		switch (key)
		{
			case -1: return -3;
			case -2: return -4;
			case -3: return -2;
			case -4: return -1;
			case Canvas.KEY_NUM2: return Canvas.KEY_NUM4;
			case Canvas.KEY_NUM8: return Canvas.KEY_NUM6;
			case Canvas.KEY_NUM4: return Canvas.KEY_NUM8;
			case Canvas.KEY_NUM6: return Canvas.KEY_NUM2;
			default: return key;
		}
	}

	private void mainMenu(Graphics g, int key)
	{
		boolean wasOpen = popupOpen; // the key that opens a message does not also close it
		if (key == -1 || key == Canvas.KEY_NUM2) menuIndex = (menuIndex + MENU_ENTRIES.length - 1) % MENU_ENTRIES.length;
		else if (key == -2 || key == Canvas.KEY_NUM8) menuIndex = (menuIndex + 1) % MENU_ENTRIES.length;
		else if (key == -5 || key == -6 || key == Canvas.KEY_NUM5) chooseEntry(menuIndex);
		else if (key == -3 || key == -4 || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6)
		{
			if (menuIndex == ENTRY_SEATS) variant = 3 - variant;
			if (menuIndex == ENTRY_CONTINUE && saved(1) && saved(2)) continueMode = 3 - continueMode;
		}
		if (!saved(continueMode)) continueMode = saved(1) ? 1 : 2;

		drawMenu(g, "斗地主", MENU_ENTRIES, menuIndex);
		int lineHeight = GameScreen.font.getHeight() + 8;
		int top = 160 - MENU_ENTRIES.length * lineHeight / 2;
		drawText(g, variant == 1 ? "三人" : "四人", 196, top + ENTRY_SEATS * lineHeight, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0x002d16);
		drawText(g, !saved(continueMode) ? "无存档" : continueMode == 1 ? "生涯" : "挑战", 196, top + ENTRY_CONTINUE * lineHeight, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0x002d16);
		if (popupOpen) { renderOverlays(g, key, 240, 320); if (wasOpen && (key == -5 || key == Canvas.KEY_NUM5)) closePopup(); }
	}

	/** A title and a list of entries with the highlighted one marked, on the green backdrop. */
	private void drawMenu(Graphics g, String title, String[] entries, int highlighted)
	{
		g.setColor(0x0b5d2a);
		g.fillRect(0, 0, 240, 320);
		g.setFont(GameScreen.font);
		int lineHeight = GameScreen.font.getHeight() + 8;
		int top = 160 - entries.length * lineHeight / 2;
		drawText(g, title, 120, top - 40, Graphics.TOP | Graphics.HCENTER, 0xffc100, 0x002d16);
		for (int i = 0; i < entries.length; i++)
		{
			int y = top + i * lineHeight;
			if (i == highlighted) { g.setColor(0xffc100); g.fillRect(60, y - 3, 120, lineHeight - 2); }
			g.setColor(i == highlighted ? 0x002d16 : 0xffffff);
			g.drawString(entries[i], 120, y, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void chooseEntry(int entry)
	{
		switch (entry)
		{
			case ENTRY_QUICK: startGame(0, false); break;
			case ENTRY_CAREER: startGame(1, false); break;
			case ENTRY_CHALLENGE: startGame(2, false); break;
			case ENTRY_SEATS: variant = 3 - variant; break;
			case ENTRY_CONTINUE:
				if (saved(continueMode)) startGame(continueMode, true);
				else showToast("没有可继续的游戏！", 15);
				break;
			case ENTRY_HELP: requestScene(5); break;
			case ENTRY_SETTINGS: requestScene(6); break;
			case ENTRY_LEADERBOARD: showScreen(7, variant - 1); break;
			case ENTRY_QUIT: GameScreen.requestQuit(); break;
			default: break;
		}
	}

	/** Whether a game of play mode 1 (career) or 2 (challenge) is saved. */
	private static boolean saved(int mode) { return GameScreen.readSaveInt(SAVED_FLAG, mode - 1) != 0; }

	/**
	 * A new table in the given play mode; the table begins with its own setup (mode 1). A career
	 * opens on the venue map, and a continued game takes back its saved money, seat variant and,
	 * in a challenge, the seats that have been landlord.
	 */
	private void startGame(int mode, boolean continued)
	{
		gameMode = mode;
		popupOpen = menuOpen = false;
		if (continued) variant = GameScreen.readSaveInt(SAVED_VARIANT, mode - 1);
		canvas = new GameCanvas(this);
		for (int venue = 0; venue < 3; venue++) canvas.unlocked[venue] = GameScreen.readSaveInt(337, venue) != 0;
		canvas.rubCount = GameScreen.readSaveInt(260, 0);
		canvas.rubLevel = GameScreen.readSaveByte(321);
		canvas.showHelp = GameScreen.readSaveByte(1) == 0;
		// Mode 1's setup runs now, so that what it sets up can be replaced.
		canvas.processState();
		canvas.chips = continued ? GameScreen.readSaveInt(SAVED_MONEY, mode - 1) : 5000;
		if (continued && mode == 2)
			for (int seat = 0; seat < canvas.seatDone.length; seat++) canvas.seatDone[seat] = GameScreen.readSaveInt(SAVED_LANDLORDS, seat) != 0;
		if (mode == 1) canvas.setPendingState(39, true, false);
		requestScene(2);
	}

	/** The help text; any key goes back. */
	private void helpScreen(Graphics g, int key)
	{
		g.setColor(0x0b5d2a);
		g.fillRect(0, 0, 240, 320);
		drawText(g, "操作说明", 120, 8, Graphics.TOP | Graphics.HCENTER, 0xffc100, 0x002d16);
		int y = 34;
		int lineHeight = GameScreen.font.getHeight() + 2;
		g.setColor(0xffffff);
		for (int line = 0; helpText != null && line < helpText.lineCount; line++)
		{
			String text = helpText.getLine(line);
			byte[] breaks = TextTable.computeLineBreaks(text, 220, GameScreen.font.getHeight());
			for (int i = 1, pos = 0; i <= breaks[0]; pos += breaks[i], i++, y += lineHeight)
				g.drawString(text.substring(pos, pos + breaks[i]), 10, y, Graphics.TOP | Graphics.LEFT);
			y += 4;
		}
		setRightSoftKey("返回", 0xffffff);
		if (key != 268435455) leaveScreen();
	}

	/** Hints, the clock and sound, each switched by select or left and right; either soft key goes back. */
	private void settingsScreen(Graphics g, int key)
	{
		if (key == -1 || key == Canvas.KEY_NUM2) menuIndex = (menuIndex + 2) % 3;
		else if (key == -2 || key == Canvas.KEY_NUM8) menuIndex = (menuIndex + 1) % 3;
		else if (key == -5 || key == Canvas.KEY_NUM5 || key == -3 || key == -4 || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6)
		{
			if (menuIndex == 0) hintsEnabled = !hintsEnabled;
			else if (menuIndex == 1) showClock = !showClock;
			else { GameScreen.volume = GameScreen.volume == 0 ? 80 : 0; if (GameScreen.volume == 0) GameScreen.stopSound(); }
			GameScreen.writeSaveByte((byte)((hintsEnabled ? 0 : 1) | (showClock ? 0 : 2) | (GameScreen.volume == 0 ? 4 : 0)), SETTINGS);
			GameScreen.saveRecords();
		}
		drawMenu(g, "游戏设置", new String[] { "提示：" + (hintsEnabled ? "开" : "关"), "时钟：" + (showClock ? "开" : "关"), "声音：" + (GameScreen.volume == 0 ? "关" : "开") }, menuIndex);
		setRightSoftKey("返回", 0xffffff);
		if (key == -7 || key == -6) leaveScreen();
	}

	/** The six best amounts of a seat variant, highest first, the newest entry marked. */
	private void leaderboard(Graphics g, int key)
	{
		int[] board = leaderboardVariant == 0 ? GameCanvas.threeSeatLeaderboard : GameCanvas.fourSeatLeaderboard;
		String[] rows = new String[6];
		for (int i = 0; i < 6; i++) rows[i] = (i + 1) + ".  \uffe5" + board[i];
		drawMenu(g, leaderboardVariant == 0 ? "排行榜（三人）" : "排行榜（四人）", rows, leaderboardRank);
		setRightSoftKey("返回", 0xffffff);
		if (key != 268435455) leaveScreen();
	}

	/** Back from help, settings or the leaderboard: to the table's in-game menu, or the main menu. */
	private void leaveScreen()
	{
		if (canvas != null && (scene == 7 || sceneBeforeView == 2))
		{
			requestScene(2);
			canvas.setPendingState(8, true, false);
		}
		else requestScene(4);
	}

	// ---- popups and menus, opened by the table ----

	public void showToast(String text, int frames) { showColoredDialog(null, text, frames, 0, 0x024165); }

	public void showDialog(String title, int frames, int kind) { showColoredDialog(kind == 3 ? title : null, helpPage(title, kind), frames, kind, 0x024165); }

	public void showColoredDialog(String title, String text, int frames, int kind, int color)
	{
		popupTitle = title;
		popupText = text;
		popupFrames = frames;
		popupColor = color;
		popupKind = kind;
		dialogKeyMode = kind == 1 ? 1 : 0;
		popupOpen = true;
		dialogReady = false;
	}

	/** The text shown under a dialog's title: the help text for the help page (kind 3), else the title alone. */
	private String helpPage(String title, int kind)
	{
		if (kind != 3 || helpText == null) return title;
		StringBuffer text = new StringBuffer();
		for (int line = 0; line < helpText.lineCount; line++) text.append(helpText.getLine(line));
		return text.toString();
	}

	public void closePopup() { popupOpen = false; }

	public void showConfirm(String question, boolean pass)
	{
		menuTitle = question;
		menuEntries = CONFIRM_ENTRIES;
		inGameMenu = false;
		menuSelected = 0;
		menuOpen = true;
		dialogReady = false;
	}

	public void closeMenu() { menuOpen = false; }

	/** Screen 6 is the in-game menu over the table, screen 7 the leaderboard of a seat variant. */
	public void showScreen(int id, int arg)
	{
		if (id == 6)
		{
			menuTitle = null;
			menuEntries = gameMode == 0 ? new String[] { "继续游戏", "游戏设置", "游戏帮助", "回主菜单", "退出游戏" } : new String[] { "继续游戏", "游戏设置", gameMode == 2 ? "排行榜" : "场景地图", "游戏帮助", "回主菜单", "退出游戏" };
			inGameMenu = true;
			menuSelected = 0;
			menuOpen = true;
			dialogReady = false;
		}
		else if (id == 7)
		{
			leaderboardVariant = arg;
			leaderboardRank = canvas == null ? -1 : canvas.leaderboardRank;
			requestScene(7);
		}
	}

	public void closeSubMenu() { if (inGameMenu) menuOpen = false; }

	/**
	 * The table is done with: its leaderboard stays on screen, marking the entry the table
	 * found once it asked for the leaderboard, and from there the main menu.
	 */
	public void dispose() { leaderboardRank = canvas.leaderboardRank; canvas = null; }

	/** Leaving the round: its sounds and popups go. */
	public void leaveRound() { GameScreen.stopSound(); popupOpen = menuOpen = false; }

	/**
	 * Saves the game of play mode slot + 1 once a round is settled: its money after the round,
	 * its seat variant and, for the challenge, the seats that have been landlord.
	 */
	public void saveGame(int slot)
	{
		GameScreen.writeSaveInt(1, SAVED_FLAG, slot);
		GameScreen.writeSaveInt(canvas.chips + canvas.bets[0], SAVED_MONEY, slot);
		GameScreen.writeSaveInt(variant, SAVED_VARIANT, slot);
		if (slot == 1) for (int seat = 0; seat < canvas.seatDone.length; seat++) GameScreen.writeSaveInt(canvas.seatDone[seat] ? 1 : 0, SAVED_LANDLORDS, seat);
		GameScreen.saveRecords();
	}

	/** Keeps the leaderboard of a seat variant (1 or 2) in the save record. */
	public void saveScore(int seatVariant)
	{
		int[] board = seatVariant == 1 ? GameCanvas.threeSeatLeaderboard : GameCanvas.fourSeatLeaderboard;
		for (int i = 0; i < 6; i++) GameScreen.writeSaveInt(board[i], LEADERBOARDS, (seatVariant - 1) * 6 + i);
		GameScreen.saveRecords();
	}

	/** The gate the table waits at on entering some of its modes; the engine is always ready, so it opens at once. */
	public static boolean checkReady(Graphics g, int step) { return true; }

	// ---- drawing helpers ----

	/** Draws the w by h region at sx, sy of image with its top-left corner at x, y, clipped, into the device graphics. */
	public static void drawRegion(Image image, int x, int y, int sx, int sy, int w, int h) { drawRegion(GameScreen.graphics, image, x, y, sx, sy, w, h, Graphics.TOP | Graphics.LEFT); }

	public static void drawRegion(Image image, int x, int y, int sx, int sy, int w, int h, int anchor) { drawRegion(GameScreen.graphics, image, x, y, sx, sy, w, h, anchor); }

	public static void drawRegion(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h) { drawRegion(g, image, x, y, sx, sy, w, h, Graphics.TOP | Graphics.LEFT); }

	/** The anchor places the w by h region, not the whole image; a region past the image's edge draws what there is. */
	public static void drawRegion(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h, int anchor)
	{
		if (image == null) return;
		if ((anchor & Graphics.HCENTER) != 0) x -= w / 2;
		else if ((anchor & Graphics.RIGHT) != 0) x -= w;
		if ((anchor & Graphics.VCENTER) != 0) y -= h / 2;
		else if ((anchor & Graphics.BOTTOM) != 0) y -= h;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(image, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	/** The shadow under a card of the given type at x, y. */
	public static void drawCardShadow(Graphics g, int type, int x, int y)
	{
		g.setColor(0x203020);
		g.fillRoundRect(x + 4, y + 4, CARD_SIZES[type][0], CARD_SIZES[type][1], 4, 4);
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

	/** The left soft key's label: bottom left, or top right in the turned view. */
	public static void setLeftSoftKey(String label, int color)
	{
		if (wideLayout) drawText(GameScreen.graphics, label, 318, 2, Graphics.TOP | Graphics.RIGHT, color, 0);
		else drawText(GameScreen.graphics, label, 2, 318, Graphics.BOTTOM | Graphics.LEFT, color, 0);
	}

	/** The right soft key's label: bottom right. */
	public static void setRightSoftKey(String label, int color)
	{
		if (wideLayout) drawText(GameScreen.graphics, label, 318, 238, Graphics.BOTTOM | Graphics.RIGHT, color, 0);
		else drawText(GameScreen.graphics, label, 238, 318, Graphics.BOTTOM | Graphics.RIGHT, color, 0);
	}

	/** The results box: the full width from y - h to y + h. */
	public static void drawBackdrop(Graphics g, int y, int h)
	{
		int w = wideLayout ? 320 : 240;
		g.setColor(0x024165);
		g.fillRect(0, y - h, w, h * 2);
		g.setColor(0xffc100);
		g.drawLine(0, y - h, w, y - h);
		g.drawLine(0, y + h - 1, w, y + h - 1);
	}

	public static void drawBubble(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(0xffffff);
		g.fillRoundRect(x, y, w, h, 8, 8);
		g.setColor(0x404040);
		g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
	}

	/** A small random shift, between lo and hi. */
	public static int randomOffset(int lo, int hi) { return hi <= lo ? lo : GameScreen.randomInRange(lo, hi); }

	/** Darkens the area behind it. */
	public void shade(Graphics g, int x, int y, int w, int h)
	{
		for (int i = y; i < y + h; i += 2) { g.setColor(0x000000); g.drawLine(x, i, x + w - 1, i); }
	}

	/** The band behind a card name. */
	public void drawBar(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(0x024165);
		g.fillRect(x, y, w, h);
	}

	/** A left (0) or right (1) arrow. */
	public void drawArrow(Graphics g, int x, int y, int anchor, int which, int state)
	{
		g.setColor(0xffc100);
		if (which == 0) g.fillTriangle(x - 5, y + 4, x + 3, y, x + 3, y + 8);
		else g.fillTriangle(x + 5, y + 4, x - 3, y, x - 3, y + 8);
	}

	/** The skip badge shown while dealing and shuffling. */
	public void drawSkipBadge(Graphics g, int x, int y, int anchor) { drawText(g, "跳过", x, y, anchor, 0xffffff, 0); }

	/** Width and height of a card of the given type. */
	public static int[] cardSize(int type) { return CARD_SIZES[type]; }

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
