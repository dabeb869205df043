package app.game;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import com.dralatec.archive.ImageArchive;
import com.dralatec.game.GameScreen;
import com.dralatec.game.Gamelet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The card table screen, and the splash screen shown before it. As both a Canvas and a Runnable,
 * one object receives the display's paint and key callbacks and can also be the body of a thread,
 * so its fields may be read from more than one thread: the splash instance counts its frames in
 * its own thread, and its static state is shared with the game instance.
 * Runs the game as a numbered mode machine: a mode is queued in nextMode and entered, with its
 * optional setup, by processState, and paintScene draws and reads the keys of the current mode.
 * It deals, runs the bidding and the landlord rob, and drives each turn tick by tick: the help and
 * level-up dialogs, the card rubbing mode, the human seat's key input and the reactions to each
 * play. It also draws the portraits and the round results table.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Width of one character of the game font, the spacing unit of the results table and labels.
     * The value is measured at class load, so it is not a compile-time constant. Other classes
     * cannot inline it, and their first read of it runs this class's whole static initializer.
     */
    public static final int CHAR_WIDTH;
  // --- Mode machine ---
    /** 当前画面状态 */
   private int mode;
   /** Frame counter of the current mode; most mode setups zero it. */
   private int modeTick;
   private int frameTick;
    /** 当前操作的玩家（0 为本机玩家）*/
   private int currentPlayer;
   private int cursorY;
   private int cardPos;
    /** Index of the hand card under the cursor; a rub changes this card. */
   private int handCursor;
    /** 画面抖动的 X 偏移 */
   private int offsetX;
    /** 画面抖动的 Y 偏移 */
   private int offsetY;
    /** 游戏状态模型 */
   public Board model;
   private int bidScore;
    /** 叫分结束后选出的地主 */
   private int landlordSeat;
	/** High score list used when the variant is 1. */
   public static int[] threeSeatLeaderboard;
	/** High score list used for the other variant. */
   public static int[] fourSeatLeaderboard;
   public int morale;
    /** Zeroed when the class loads; nothing reads it. */
   public static int tick;
	/** Player's money before the current round. */
   private int balance;
	/** Set when the player has run out of money. */
   private boolean bankrupt;
	/** Every seat has been landlord once; in play mode 2 the results then offer the leaderboard. */
   private boolean circleComplete;
	/** Which of the three unlock thresholds have already been reached. */
   public boolean[] unlocked;
    /** Whether the last rub succeeded; a successful rub ends with a burst over the card. */
   private boolean rubSucceeded;
	/** Unlock thresholds used when the variant is 1. */
   private int[] unlockThresholds;
	/** Unlock thresholds used for the other variant. */
   private int[] altUnlockThresholds;
   private String[] rankNames;
   private boolean venueUnlocked;
   private int delayTick;
   private boolean active;
   private int action;
    /**
     * One packed hand type per seat: the low nibble is the kind, bits 4 to 7 the rank and bits 8
     * to 11 the length. 0 means no play.
     */
   private int[] handTypes;
	/** Money shown for each seat while the results count up. */
   public int[] bets;
   private int[] passFrames;
  // --- Portraits ---
   /**
    * Portrait of the left seat (screen slot 0). This and the next two are static, so they keep
    * their values across canvas instances unless reset explicitly.
    */
   public static int leftPortrait;
    /** Portrait of the right seat (screen slot 2); starts at 1. */
   public static int rightPortrait;
    /** Portrait of the centre seat (screen slot 1); starts at 2. */
   public static int middlePortrait;
   private int leftFrame;
   private int middleFrame;
   private int rightFrame;
   private int leftReaction;
   private int middleReaction;
   private int rightReaction;
   private int lastLeftReaction;
   private int lastRightReaction;
   private int lastMiddleReaction;
   private int leftTick;
   private int rightTick;
   private int middleTick;
	/** Game engine that owns this canvas. */
   private GameEngine host;
   private int bannerPhase;
   private byte[][] leftPartImages;
   private byte[][] leftPartFlags;
   private short[][] leftPartX;
   private short[][] leftPartY;
   private byte[][] middlePartImages;
   private byte[][] middlePartFlags;
   private short[][] middlePartX;
   private short[][] middlePartY;
   private byte[][] rightPartImages;
   private byte[][] rightPartFlags;
   private short[][] rightPartX;
   private short[][] rightPartY;
   public boolean leavingTable;
   private int frame;
  // --- Venues ---
   /** venue x positions on the venue map */
   private int[] venueX;
   /** venue y positions on the venue map */
   private int[] venueY;
   private String[] venueNames;
   private int menuSelected;
   /** Button chosen in the show-cards choice (mode 41): 0 shows the cards, 1 does not. */
   private int buttonIndex;
  // --- Landlord rob (mode 40) ---
   private int[] fadeLevels;
   private int[] offsetsX;
   private int[] offsetsY;
   private int animStage;
   private int animTick;
   private int choiceIndex;
   private int actionCount;
   private boolean robbed;
  // --- Landlord marker ---
   private int[] heights;
   private int[] frameOffsets;
   private int[] bounceOffsets;
   private int[] animOrder;
   private int animIndex;
   private int animCounter;
   private boolean animDone;
   /** What mode 25 does once confirmed: 1 venue map, 2 main menu, 3 quit. */
   private int pendingAction;
    /** 叫分选项中当前选中的索引 */
   private int bidOffset;
   /** The turn lasts 5 ticks longer and shows the hint arrow (a 5 % roll). */
   private boolean slowTurn;
   /** Frame of the hint arrow, 0 to 7. */
   private int animFrame;
   /** Set once the hand cursor is drawn; only then is the card under it raised. */
   private boolean cursorShown;
  // --- Clock ---
   private Calendar clock;
   private boolean chimed;
   private int chimeTicks;
   /** Frame counter of the dots drawn by drawTimer. */
   private int dotFrame;
  // --- Result banner and results table ---
   private int lordWinFrame;
   private int bannerSlide;
   private int bounceFrame;
	/** Half height of the results box while it opens. */
   private int boxHalfHeight;
	/** Names shown in the results table. */
   private String[] seatNames;
	/** Results phase: 0 counting up, 1 saving, 2 waiting for a key. */
   private int resultsPhase;
   /** Step of mode 36, the out-of-money screen. */
   private int cashOutStep;
	/** Selects the alternate icon set. */
   private boolean loadingMiddle;
   /** Frame counter of drawSpinner, 0 to 3. */
   private int spinnerFrame;
   /** Frame counter of drawFlash; the flash ends after seven frames. */
   private int flashFrame;
   /** Frame counter of the power meter, 0 to 5. */
   public int meterFrame;
   /** Power meter state: 0 filling, 1 full (key 3 starts a rub), 3 rubbing. */
   public int meterState;
   /** loaded string table */
    /**
     * Twenty slots, all null after initialization; nothing in this block fills them.
     */
   private static String[] decodedStrings;
   /** string data blob */
    /**
     * Fixed-size table filled entry by entry in the static block below; its length and the highest
     * index written there must stay in step.
     */
   private static byte[] data;
	private int paintCount = 0;
	private int bufferLength;
	private long seedValue;
   /**
    * Static and starting at 0, so the first comparison against a current time sees the whole
    * elapsed span since the epoch.
    */
	private static long elapsedMillis;
   /**
    * Held statically, so one reference serves every canvas instance.
    */
	private static MIDlet midlet;
	private Image backBuffer;

	private byte inputMode = 2;
   /**
    * Final fixes only the array reference; its 256 bytes can still be overwritten, and any index
    * into it must stay within 0..255.
    */
	private final byte[] keyBuffer = new byte[256];
	private int rc4I;
	private int rc4J;
	private int hashA;
	private int hashB;
	private int hashC;
	private int hashD;
	private int hashE;
	private long byteCount;
	private int bufferedBytes;
	private byte[] blockBuffer;
	private int[] hashWords;
	private static int connectionState;

   private static int guard0 = 3172577;
   private static long checkValue1 = 1788025160;
   private static int guard2 = -380046988;
   private static long guard3 = -1620181059;
   private static int guard4 = 19526;
   private static long guard5 = 333655046;
   private static int guard6 = 1249314696;
   private static long checkValue7 = 1333439271;
   private static int guard8 = 466154551;
   private static long guard9 = 3172254;
   private static int guard10 = -380046988;
   private static long guard11 = -136150828;
   private static int guard12 = -1480140048;
   private static long guard13 = 911820069;
   private static int guard14 = -531976851;
   private static long guard15 = -1312988850;
   private static int checkValue16 = 1955452754;
   private static long guard17 = 1402502940;
   private static int guard18 = -106482985;
   private static long guard19 = 1319798952;

  /** Mode entered before the current one; several setups and mode 25 read it. */
  public int previousMode;
    /**
     * 0 waits for the current seat to act and 1 resolves its play. Higher values count ticks until
     * the phase returns to 0 at 9, or at 14 after a bonus roll.
     */
  private int turnPhase;
  public int rubCount;
  public byte rubLevel;
  private boolean levelUpPending;
    /** The player is rubbing a card (rub mode, entered with key 3). */
  private boolean rubbing;

  // Index of the current table (venue)
  public static int tableIndex;

	/** Player's money after the last settled round. */
  public int chips;
  private boolean cardsShown;
  public int leaderboardRank;
  private boolean[] selectable; // one flag per card rank
  private String[] unlockLabels;
  private String[] altUnlockLabels;

  // Delayed mode change
  private int modeDelay;
  private boolean delayedSetup;
  private int delayedMode;
  private int waitTick;

  // Whether the pending mode runs its setup when it is entered
  private boolean runModeSetup;
  private int effectType;

  // --- Per-seat arrays ---
  public boolean[] seatDone;
  private boolean[] seatFlags;
  private int[] seatCounters;
  private int[] scoreDeltas; // value shown on each seat's badge
  private int[] panelOffsets; // how far each seat's badge has slid in
  private boolean[] panelVisible;
  private int animationFrame;
  private String[] rubLevelNames;
  private int selectedVenue;
  private int[] sparkleOffsetX;
  private int[] sparkleOffsetY;
  private int endIndex;
  private boolean skipDeal;
    /**
     * 0 loads the playable mask and 1 waits for a card choice. From 2 on it rises by one each
     * tick, so steps 15, 22 and 28 fire at fixed delays.
     */
  private int rubStep;
  public boolean showHelp;
  private int helpStep;
  private int levelUpStep;
  private boolean cardsRaised;
    /** 六张飞出的牌各自的动画帧 */
  private int[] flyFrames;

    /** 发牌是否已完成 */
  private boolean dealDone;
    /** 发完牌后手牌是否正在展开 */
  private boolean spreading;
    /** 手牌间距（发完牌后做收拢/展开动画）*/
  private int cardSpacing;
  private int[] specialCodes;
  private int codeIndex;
  private boolean codeMatched;
  private boolean flashPending;
  private int rubCursor;
    private int pendingCount;
    private int lastSlot;
    private boolean waiting;
    private int delayTicks;
    public int timer;
    private int frameCount;
    public int elapsed;

  public int nextMode; // pending mode (-1 = none)


  public GameCanvas(GameEngine host) {
    nextMode = -1;
    previousMode = -1;
    modeTick = 0;
    frameTick = 0;
    currentPlayer = 0;
    turnPhase = 0;
    cardPos = 0;
    handCursor = 0;
    bidScore = 0;
    landlordSeat = -1;
    morale = 0;
    rubCount = 0;
    rubLevel = 0;
    levelUpPending = false;
    chips = 0;
    balance = 0;
    cardsShown = false;
    bankrupt = false;
    circleComplete = false;
    unlocked = new boolean[3];
    leaderboardRank = -1;
    // selectable and rankNames both have 15 entries, one per rank.
    selectable = new boolean[15];
    rubSucceeded = false;
    // Variant 1 reads unlockThresholds, every other variant the alternate array; each label is its
    // threshold divided by 10000, so 40000 shows as 4.
    unlockThresholds = new int[] { 40000, 200000, 500000 };
    altUnlockThresholds = new int[] { 50000, 300000, 800000 };
    unlockLabels = new String[] { "4", "20", "50" };
    altUnlockLabels = new String[] { "5", "30", "80" };
    rankNames = new String[] { "\u5927\u738b", "\u5c0f\u738b", "2", "A", "K", "Q", "J", "10", "9", "8", "7", "6",
        "5", "4", "3" };
    venueUnlocked = false;
    modeDelay = 10;
    delayedSetup = false;
    delayedMode = -1;
    delayTick = 0;
    waitTick = 0;
    runModeSetup = true;
    effectType = -1;
    leftReaction = 0;
    rightReaction = 0;
    middleReaction = 0;
    lastLeftReaction = leftReaction;
    lastRightReaction = rightReaction;
    lastMiddleReaction = middleReaction;
    bannerPhase = 0;
    leavingTable = false;
    animationFrame = 0;
    // venueX, venueY and venueNames share indices 0 to 3.
    venueX = new int[] { 110, 165, 212, 220 };
    venueY = new int[] { 165, 130, 117, 45 };
    venueNames = new String[] { "\u8d4c\u6863", "\u5927\u8d4c\u573a", "\u8c6a\u534e\u8d4c\u8f6e", "UFO" };
    rubLevelNames = new String[] { "\u521d\u7aa5\u95e8\u5f84", "\u534a\u751f\u4e0d\u719f", "\u5df2\u6709\u5c0f\u6210",
        "\u6e10\u5165\u4f73\u5883", "\u4e86\u7136\u4e8e\u80f8", "\u51fa\u7c7b\u62d4\u8403",
        "\u51fa\u795e\u5165\u5316", "\u4e3e\u4e16\u65e0\u53cc", "\u6df1\u4e0d\u53ef\u6d4b",
        "\u4e00\u4ee3\u5b97\u5e08" };
    selectedVenue = 0;
    buttonIndex = 0;
    sparkleOffsetX = new int[] { -60, 60, -56, -39, -15, 10, 25, 45, 50 };
    sparkleOffsetY = new int[] { 12, 12, -18, -9, -10, -7, -10, -8, -12 };
    animStage = 0;
    animTick = 0;
    choiceIndex = 0;
    endIndex = -1;
    actionCount = 0;
    robbed = false;
    heights = new int[] { 3, 4, 7, 11, 7 };
    // Each start is the running sum of the lengths before it: 0, 3, 3+4, 7+7, 14+11. Keep the two
    // arrays in step.
    frameOffsets = new int[] { 0, 3, 7, 14, 25 };
    bounceOffsets = new int[] { 5, 4, 3, 0, 3 };
    animOrder = new int[] { 0, 1, 2, 3, 4, 3, 4, 2 };
    animIndex = 0;
    animCounter = 0;
    animDone = false;
    skipDeal = false;
    pendingAction = 0;
    bidOffset = 0;
    rubStep = 0;
    showHelp = true;
    helpStep = 0;
    levelUpStep = 0;
    cardsRaised = false;
    slowTurn = false;
    animFrame = 0;
    flyFrames = new int[6];
    dealDone = false;
    spreading = false;
    // Mode 3 sets this back to 12 on every screen width.
    cardSpacing = GameEngine.isWide() ? 32 : 12;
    cursorShown = false;
    clock = Calendar.getInstance();
    chimed = false;
    chimeTicks = 0;
    specialCodes = new int[] { 1, 2, 8, 6, 50, 97, 98, 100, 101 };
    codeIndex = 0;
    codeMatched = false;
    dotFrame = 0;
    lordWinFrame = 0;
    bannerSlide = 0;
    bounceFrame = 0;
    boxHalfHeight = 0;
    seatNames = new String[] { "\u5de6\u5bb6", "\u53f3\u5bb6", "\u5bf9\u5bb6", "\u81ea\u5df1" };
    resultsPhase = 0;
    cashOutStep = 0;
    int[] rowX = { 110, 160, 210 };
    int[] rowXNarrow = { 70, 120, 170 };
    int[] rowYStart = { 110, 120, 130 };
    int[] rowYEnd = { 150, 160, 170 };
    int[] rowYStartNarrow = { 70, 80, 70 };
    int[] rowYEndNarrow = { 100, 110, 100 };
    loadingMiddle = false;
    spinnerFrame = 0;
    flashPending = false;
    flashFrame = 0;
    rubCursor = 0;
    meterFrame = 0;
    meterState = 0;

    this.host = host;

    // Model class follows the variant, as in resetGame.
    if (GameEngine.variant == 2) {
      model = new Table();
    } else {
      model = new PokerTable();
    }

    initState();
  }


  public final void refreshPanels() {
    host.spriteArchive.clearCache();
    this.loadAnimations(0);
    this.loadAnimations(2);
    this.loadAnimations(1);
  }


  public final void refreshSeats() {
    this.portraitArchive(leftPortrait).clearCache();
    this.portraitArchive(middlePortrait).clearCache();
    this.portraitArchive(rightPortrait).clearCache();
  }


  /**
   * Resets the per-mode counters and per-seat arrays, allocates the portrait
   * frame tables and queues mode 1.
   */
  private void initState() {
    modeTick = 0;
    frameTick = 0;
    currentPlayer = 0;
    turnPhase = 0;
    cardPos = 0;
    handCursor = 0;
    landlordSeat = -1;
    runModeSetup = true;
    modeDelay = 10;
    delayedSetup = false;
    delayedMode = -1;
    delayTick = 0;
    waitTick = 0;
    bannerPhase = 0;

    seatDone = new boolean[getSeatCount()];
    handTypes = new int[getSeatCount()];
    panelOffsets = new int[getSeatCount()];
    scoreDeltas = new int[getSeatCount()];
    panelVisible = new boolean[getSeatCount()];
    bets = new int[getSeatCount()];
    seatFlags = new boolean[getSeatCount()];
    seatCounters = new int[getSeatCount()];
    passFrames = new int[getSeatCount()];

    for (int i = 0; i < getSeatCount(); i++) {
      handTypes[i] = 0;
    }

    // Seven frame slots per portrait; the inner arrays stay null until filled.
    leftPartImages = new byte[7][];
    leftPartFlags = new byte[7][];
    leftPartX = new short[7][];
    leftPartY = new short[7][];
    rightPartImages = new byte[7][];
    rightPartFlags = new byte[7][];
    rightPartX = new short[7][];
    rightPartY = new short[7][];
    middlePartImages = new byte[7][];
    middlePartFlags = new byte[7][];
    middlePartX = new short[7][];
    middlePartY = new short[7][];

    // Queued with setup, so the first processState call runs mode 1's setup.
    setPendingState(1, true, false);
  }


  /**
   * Colours are 0xRRGGBB: 0x054321, 0x543621 and 0x543721; any gameMode besides 0 and 1 gets the
   * last.
   */
  public static int getBackgroundColor() {
    int color;
    if (GameEngine.gameMode == 0) {
      color = 344865;
    } else if (GameEngine.gameMode == 1) {
      color = 5518881;
    } else {
      color = 5519137;
    }
    return color;
  }


  /**
   * gameMode 0 uses 5 rows, every other mode 6.
   */
  public static int getRowCount() {
    int rows;
    if (GameEngine.gameMode == 0) {
      rows = 5;
    } else {
      rows = 6;
    }
    return rows;
  }


  /**
   * Variant 2 plays four seats, every other variant three. All per-seat arrays are sized from
   * this, so they have to be rebuilt whenever the variant changes.
   */
  private static int getSeatCount() {
    if (GameEngine.variant == 2) {
      return 4;
    }
    return PokerTable.SEAT_COUNT;
  }


  public final void resetGame() {
    this.model = null;
    if (GameEngine.variant == 2) {
      this.model = new Table();
    } else {
      this.model = new PokerTable();
    }

    seatDone = new boolean[getSeatCount()];
    handTypes = new int[getSeatCount()];
    panelOffsets = new int[getSeatCount()];
    scoreDeltas = new int[getSeatCount()];
    panelVisible = new boolean[getSeatCount()];
    bets = new int[getSeatCount()];
    seatFlags = new boolean[getSeatCount()];
    seatCounters = new int[getSeatCount()];
    passFrames = new int[getSeatCount()];

    for (int i = 0; i < getSeatCount(); i++) {
      seatDone[i] = false;
      handTypes[i] = 0;
      panelOffsets[i] = 0;
      scoreDeltas[i] = -1;
      panelVisible[i] = false;
      bets[i] = 0;
      seatFlags[i] = false;
      seatCounters[i] = 0;
      passFrames[i] = 0;
      // model.bids needs at least one entry per seat.
      model.bids[i] = -1;
    }
    // Starts at the last seat index, 3 or 2; mode 5 passes it to beginTurn.
    model.firstBidder = getSeatCount() - 1;
    model.cardsHeld[0] = 0;
  }


  private void drawSeatBadges(Graphics g) {
    int layoutWidth;
    int sideY;
    int bottomSlide;
    int topSlide;
    if (GameEngine.isWide()) {
      layoutWidth = 320;
      sideY = screenHeight() / 2 + 10;
      bottomSlide = screenHeight() / 2 - 45;
      topSlide = 110;
    } else {
      layoutWidth = 240;
      sideY = screenHeight() / 2 - 7 - 8;
      topSlide = bottomSlide = screenHeight() / 2 - 75 + 8;
    }

    for (int slotIndex = 0; slotIndex < getSeatCount(); slotIndex++) {

      if (panelVisible[slotIndex]) {
        // Slide the badge in
        if ((slotIndex == 1 || slotIndex == 2) && panelOffsets[slotIndex] < 32) {
          panelOffsets[slotIndex] += 6;
        }

        if (slotIndex == 0 && panelOffsets[slotIndex] < bottomSlide) {
          panelOffsets[slotIndex] += bottomSlide / 5;
        }

        if (slotIndex == 3 && panelOffsets[slotIndex] < topSlide) {
          panelOffsets[slotIndex] += topSlide / 5;
        }

      } else {
        // Slide the badge out
        if ((slotIndex == 1 || slotIndex == 2) && panelOffsets[slotIndex] > 0) {
          panelOffsets[slotIndex] -= 6;
        }

        if (slotIndex == 0 && panelOffsets[slotIndex] > 0) {
          panelOffsets[slotIndex] -= bottomSlide / 5;
        }

        if (slotIndex == 3 && panelOffsets[slotIndex] > 0) {
          panelOffsets[slotIndex] -= topSlide / 5;
        }

      }

      // Sliding out can overshoot below zero by the same rounding; zero means fully hidden.
      if (panelOffsets[slotIndex] < 0) {
        panelOffsets[slotIndex] = 0;
      }

      if ((slotIndex == 1 || slotIndex == 2) && panelOffsets[slotIndex] > 32) {
        panelOffsets[slotIndex] = 32;
      }

      // Fifths rarely land exactly, so the last step is clamped: on a narrow screen 320 high,
      // bottomSlide is 93, steps are 18, and the sixth step's 108 is cut back to 93.
      if (slotIndex == 0 && panelOffsets[slotIndex] > bottomSlide) {
        panelOffsets[slotIndex] = bottomSlide;
      }

      if (slotIndex == 3 && panelOffsets[slotIndex] > topSlide) {
        panelOffsets[slotIndex] = topSlide;
      }

      // Drawn only while the badge is at least partly slid in.
      if (panelOffsets[slotIndex] > 0) {

        int delta = scoreDeltas[slotIndex];

        // The switch draws host.images.image, not this call's return value.
        host.images.setFrame(35);

        switch (slotIndex) {

          // Anchor 17 is horizontal centre and top; 24 below is right and top, 20 is left and top.
          case 0:
            // Bottom edge
            g.drawImage(host.images.image, screenWidth() / 2, screenHeight() - panelOffsets[slotIndex], 17);
            drawSignedNumber(delta, layoutWidth / 2, screenHeight() - panelOffsets[slotIndex] + 3);
            break;
          case 1:
            // Left edge
            g.drawImage(host.images.image, panelOffsets[slotIndex], sideY, 24);
            drawSignedNumber(delta, panelOffsets[slotIndex] - 16, sideY + 3);
            break;
          case 2:
            // Right edge
            g.drawImage(host.images.image, screenWidth() - panelOffsets[slotIndex], sideY, 20);
            drawSignedNumber(delta, screenWidth() - panelOffsets[slotIndex] + 16, sideY + 3);
            break;
          // Seat 3 exists only in the four-seat variant.
          case 3:
            // Top edge
            g.drawImage(host.images.image, screenWidth() / 2, panelOffsets[slotIndex] - 15, 17);
            drawSignedNumber(delta, layoutWidth / 2, panelOffsets[slotIndex] - 15 + 3);
            break;
          default:
            break;
        }

      }

    }

  }


  /**
   * Draws a non-negative number centred on x using the digit strip (image 33).
   */
  private void drawCount(int count, int x, int y, int bgColor, boolean horizontal) {
    Image img = host.images.setFrame(33);
    int digits = 1;
    int rest = count;

    while (rest / 10 > 0) {
      rest /= 10;
      digits++;
    }

    int xEnd = x + (digits - 1) * 7 / 2;
    int digitIndex = 0;

    // A count of 0 draws nothing, because this loop needs count above zero. For 123, xEnd is x+7,
    // so 3, 2 and 1 land at x+7, x and x-7.
    while (count > 0) {
      GameEngine.drawRegion(img, xEnd - digitIndex * 7, y, count % 10 * 7, 0, 7, 9, 17);
      count /= 10;
      digitIndex++;
    }
  }


  /** Draws a two-digit number from the digit row of the current table (image 34). */
  public final void drawCardCount(Graphics g, int value, int x, int y) {
    Image digitsImage = host.images.setFrame(34);
    // Only 0 to 99 fit: units at x+1, tens at x-5, and a tens digit of 0 still draws a leading 0.
    // tableIndex picks a 7-pixel-high digit row per table. For 37 the source columns are 35 and
    // 15.
    GameEngine.drawRegion(g, digitsImage, x + 1, y, value % 10 * 5, tableIndex * 7, 5, 7);
    GameEngine.drawRegion(g, digitsImage, x - 5, y, value / 10 == 0 ? 0 : value / 10 * 5, tableIndex * 7, 5, 7);
  }


  /** Draws a number centred on x, preceded by a plus or minus sign. */
  private void drawSignedNumber(int value, int x, int y) {
    int sign = 0;

    if (value > 0) {
      sign = 1;
    } else if (value < 0) {
      sign = -1;
    }

    int magnitude = Math.abs(value);
    int digits = 1;

    for (int rest = magnitude; rest / 10 > 0; rest /= 10) {
      digits++;
    }

    Image img = host.images.setFrame(33);
    // Units digit goes first, placed so the number and its sign cell are centred on x. For -45
    // digits is 2, so (2+1)*7/2 is 10: the 5 lands at x+3, the 4 at x-4 and the minus sign at
    // x-11.
    GameEngine.drawRegion(img, x - 7 + (digits + 1) * 7 / 2, y, magnitude % 10 * 7, 0, 7, 8);
    int higherDigits = magnitude / 10;
    int digitX = x - 14 + (digits + 1) * 7 / 2;

    for (; higherDigits > 0; higherDigits /= 10) {
      GameEngine.drawRegion(img, digitX, y, higherDigits % 10 * 7, 0, 7, 8);
      digitX -= 7;
    }

    // Strip cells at 70 and 77 hold the plus and minus signs, after ten 7-pixel digit cells. Zero
    // gets no sign and draws a single 0 at x.
    if (sign == 1) {
      GameEngine.drawRegion(img, digitX, y, 70, 0, 7, 8);
    }

    if (sign == -1) {
      GameEngine.drawRegion(img, digitX, y, 77, 0, 7, 8);
    }

  }


  /**
   * Only queues the mode; it takes effect on the next processState call.
   */
  void setPendingState(int requestedMode, boolean runSetup, boolean unused) {
    this.runModeSetup = runSetup;
    this.nextMode = requestedMode;
  }


  /** Switches to mode 13, which moves on to targetMode after the given delay. */
  private void scheduleState(int targetMode, int delay, boolean unused) {
    // Mode 13's setup resets only delayTick, so the delay and target are stored before it is
    // queued.
    delayedSetup = true;
    modeDelay = delay;
    delayedMode = targetMode;
    setPendingState(13, true, false);
  }


  public final void processState() {
    // A negative nextMode means nothing is queued.
    if (nextMode < 0) {
      return;
    }

    // previousMode must be taken before mode is overwritten, since several setups below branch on
    // it.
    previousMode = mode;
    mode = nextMode;
    // Cleared before the setup runs so that a setup can queue a further mode, as mode 2 does with
    // mode 3.
    nextMode = -1;
    GameEngine.lastInput = 0;

    // With runSetup false the mode still changes, but none of its setup below runs.
    if (!runModeSetup) {
      return;
    }

    switch (mode) {
      case 1: {
        model.cardsHeld[0] = 0;
        model.firstBidder = getSeatCount() - 1;
        for (int i = 0; i < panelOffsets.length; i++) {
          panelOffsets[i] = 0;
        }
        for (int i = 0; i < scoreDeltas.length; i++) {
          scoreDeltas[i] = -1;
        }
        for (int i = 0; i < panelVisible.length; i++) {
          panelVisible[i] = false;
        }
        reset();
        if (GameEngine.gameMode == 0) {
          byte maxVenue;
          // In gameMode 0 the venue is capped at 3, the last venue index.
          if ((maxVenue = GameScreen.readSaveByte(385)) > 3) {
            maxVenue = 3;
          }
          tableIndex = GameScreen.randomInRange(0, maxVenue);
          pickPortraits(tableIndex * 3);
          setPendingState(17, true, false);
        } else if (GameEngine.gameMode == 1) {
          tableIndex = selectedVenue;
          pickPortraits(tableIndex * 3);
          setPendingState(17, true, false);
        } else {
          tableIndex = GameScreen.randomInRange(0, GameScreen.readSaveByte(385));
          pickPortraits(tableIndex * 3);
          // This mode starts from 5000 chips and goes to mode 34 instead of 17.
          chips = 5000;
          setPendingState(34, true, false);
        }
        // Table 0 always seats the same three portraits; other tables keep the ones pickPortraits
        // picked.
        if (tableIndex == 0) {
          middlePortrait = 0;
          leftPortrait = 1;
          rightPortrait = 2;
        }
        rightReaction = 0;
        leftReaction = 0;
        middleReaction = 0;
        if (GameEngine.isWide()) {
          this.loadAnimations(1);
          this.loadAnimations(2);
          this.loadAnimations(0);
        }
        return;
      }

      case 2:
        currentPlayer = 0;
        modeTick = 0;
        setPendingState(3, true, false);
        return;

      case 3:
        GameScreen.stopSound();
        currentPlayer = 0;
        modeTick = 0;
        spreading = false;
        if (skipDeal) {
          for (int i = 0; i < getSeatCount(); i++) {
            // A replay deals at once: each seat's card count becomes a full hand (handSize),
            // and revealAllCards copies in the player's shuffled cards before play resumes.
            model.cardsHeld[i] = model.handSize;
          }
          model.revealAllCards();
          dealDone = true;
        } else {
          dealDone = false;
        }
        cardSpacing = 12;
        return;

      case 4:
        if (GameEngine.variant == 2) {
          // The four-seat variant starts mode 4 with modeTick at 10 instead of 0.
          modeTick = 10;
          return;
        }
        modeTick = 0;
        return;

      case 5:
        GameScreen.stopSound();
        modeTick = 0;
        this.beginTurn(model.firstBidder);
        for (int i = 0; i < getSeatCount(); i++) {
          model.bids[i] = -1;
        }
        bidOffset = 0;
        return;

      case 6:
        modeTick = 0;
        frameTick = 0;
        return;

      case 7:
        clearReactions(0);
        // Hint setup runs only after modes 41 or 35, and only for player 0 with hints on.
        if (previousMode != 41 && previousMode != 35) {
          break;
        }
        if (currentPlayer == 0 && GameEngine.hintsEnabled) {
          model.computeHint();
          this.resetCursor();
        }
        helpStep = 0;
        break;

      case 8:
        GameEngine.nextScreen = 2;
        host.showScreen(6, 0);
        return;

      case 9:
        // Coming back from mode 25's confirmation leaves the music and menu state as they were.
        if (previousMode != 25) {
          GameScreen.playLooped(GameEngine.menuMusic);
          bannerPhase = 0;
          modeTick = 0;
          frameTick = 0;
          leftReaction = 0;
          middleReaction = 0;
          rightReaction = 0;
          lordWinFrame = 0;
          bannerSlide = 0;
          host.closeSubMenu();
          return;
        }
        break;

      case 11:
        host.showToast("\u6d41\u5c40\uff01\u63095\u952e\u91cd\u65b0\u53d1\u724c\uff01", -1);
        return;

      case 12:
        startRound();
        modeTick = 0;
        return;

      case 13:
        delayTick = 0;
        return;

      case 14:
        host.showConfirm("\u786e\u5b9a\u8981\u8fc7\u724c?", true);
        return;

      case 15:
        modeTick = 0;
        animationFrame = 0;
        return;

      case 16:
        return;

      case 17:
        modeTick = 0;
        frameTick = 0;
        skipDeal = false;
        host.closePopup();
        // A fresh reset happens only when arriving from modes 9, 23, 36 or 11.
        if (previousMode == 9 || previousMode == 23 || previousMode == 36 || previousMode == 11) {
          reset();
        }
        return;

      case 21:
        host.showScreen(7, GameEngine.variant == 1 ? 0 : 1);
        leaderboardRank = -1;
        if (previousMode == 23) {
          int[] highScores = GameEngine.variant == 1 ? threeSeatLeaderboard : fourSeatLeaderboard;
          // Both score lists need at least 6 entries; leaderboardRank stays -1 when chips match
          // none of them.
          for (int i = 0; i < 6; i++) {
            if (chips == highScores[i]) {
              leaderboardRank = i;
              return;
            }
          }
        }
        break;

      case 23:
        GameScreen.playOnce(GameEngine.resultSound);
        resultsPhase = 0;
        boxHalfHeight = 0;
        // Snapshot of the chip count before the round is settled.
        balance = chips;
        return;

      case 25:
        host.showConfirm("\u5f53\u524d\u724c\u5c40\u5c06\u4e0d\u88ab\u4fdd\u5b58\uff0c\u662f\u5426\u7ee7\u7eed\uff1f",
            false);
        return;

      case 34:
        modeTick = 0;
        return;

      case 35:
        host.showToast("\u7ec8\u7ed3\u5c40", -1);
        return;

      case 36:
        cashOutStep = 0;
        return;

      case 37:
        modeTick = 0;
        return;

      case 39:
        selectedVenue = 0;
        venueUnlocked = false;
        modeTick = 0;
        // Unlock the first venue whose chip threshold has just been reached
        for (byte venue = 1; venue < 4; venue++) {
          int reached = 0;
          int[] thresholds;
          if (GameEngine.variant == 1) {
            thresholds = unlockThresholds;
          } else {
            thresholds = altUnlockThresholds;
          }
          switch (venue) {
            case 0:
              reached = 1;
              break;
            case 1:
              if (chips >= thresholds[0]) {
                reached = 1;
              }
              break;
            case 2:
              if (chips >= thresholds[1]) {
                reached = 1;
              }
              break;
            case 3:
              if (chips >= thresholds[2]) {
                reached = 1;
              }
              break;
            default:
              break;
          }
          // unlocked and the save flag use venue - 1, so unlocked[0..2] stand for venues 1..3.
          if (reached != 0 && !unlocked[venue - 1]) {
            unlocked[venue - 1] = true;
            GameScreen.writeSaveInt(1, 337, venue - 1);
            // The saved highest venue is only ever raised here.
            if (GameScreen.readSaveByte(385) < venue) {
              GameScreen.writeSaveByte(venue, 385);
            }
            GameScreen.saveRecords();
            venueUnlocked = true;
            selectedVenue = venue;
            return;
          }
        }
        break;

      case 40:
        GameScreen.playLooped(GameEngine.gameMusic);
        fadeLevels = new int[sparkleOffsetX.length];
        // One random pick per shuffle offset, so fadeLevels matches sparkleOffsetX in length.
        for (int i = 0; i < sparkleOffsetX.length; i++) {
          fadeLevels[i] = GameScreen.randomInRange(0, 2);
        }
        animStage = 0;
        animTick = 0;
        model.resetRobChoices();
        currentPlayer = model.landlord;
        endIndex = model.landlord;
        bidScore = model.bids[model.landlord];
        // Robbing starts with the seat after the selected one: with 3 seats and current 2,
        // currentPlayer becomes 0.
        currentPlayer = (currentPlayer + 1) % getSeatCount();
        modeTick = 0;
        frameTick = 0;
        choiceIndex = 0;
        actionCount = 0;
        robbed = false;
        return;

      case 41: {
        seatDone[model.landlord] = true;
        cardsShown = false;
        buttonIndex = 0;
        modeTick = 0;
        animIndex = 0;
        animCounter = 0;
        animDone = false;
        int doneCount = 0;
        for (int i = 0; i < getSeatCount(); i++) {
          if (seatDone[i]) {
            doneCount++;
          }
        }
        // circleComplete is true only once every seat, including the one just marked, is done.
        if (doneCount == getSeatCount()) {
          circleComplete = true;
          return;
        }
        circleComplete = false;
        return;
      }

      default:
        break;
    }
  }


    private void startRound() {
        model.assignBottomCards();
        // Every slot is reset, then set up, then updated before its action is set to -1. The first
        // turn starts only after all slots are prepared.
        for (int player = 0; player < getSeatCount(); player++) {
            model.clearPlay(player);
            model.updateSeat(player);
            model.selectHint();
            model.cardsPlayed[player] = -1;
        }
        beginTurn(model.landlord);
    }


    private void beginTurn(int slot) {
        this.currentPlayer = slot;
        // turnPhase keeps 2 only if the first player is not slot 0, because advanceSeat(0) sets it
        // to 0 when the current slot is 0.
        turnPhase = 2;
        advanceSeat(0);
    }


    private void advanceSeat(int step) {
        // Any positive step moves exactly one slot. Zero keeps the current slot and only re-runs
        // the per-slot resets.
        if (step > 0) {
            currentPlayer++;
            // Wraps around, e.g. with 3 players slot 2 moves to slot 0.
            currentPlayer %= getSeatCount();
        }
        handTypes[currentPlayer] = 0;
        // Reaching slot 0 starts a new cycle, so turnPhase goes back to 0. In mode 5 the animation
        // tick restarts too.
        if (currentPlayer == 0) {
            turnPhase = 0;
        }
        if (mode == 5 && currentPlayer == 0) {
            modeTick = 0;
        }
        if (mode == 7) {
            // In mode 7 each slot's turn is opened in the model and its action reset to -1, the
            // same value startRound writes.
            model.clearPlay(currentPlayer);
            model.cardsPlayed[currentPlayer] = -1;
        }
    }


    // Picks three distinct portraits from base .. base + 2 for the left, middle and right players.
    private void pickPortraits(int base) {
        leftPortrait = GameScreen.randomInRange(base, base + 2);
        middlePortrait = GameScreen.randomInRange(base, base + 2);
        // These loops end only if GameScreen.randomInRange can return at least three different
        // values for this range.
        while (middlePortrait == leftPortrait) {
            middlePortrait = GameScreen.randomInRange(base, base + 2);
        }
        rightPortrait = GameScreen.randomInRange(base, base + 2);
        while (rightPortrait == leftPortrait || rightPortrait == middlePortrait) {
            rightPortrait = GameScreen.randomInRange(base, base + 2);
        }
    }


    public final void reset() {
        model.resetRound();
        turnPhase = 0;
        // -1 lies outside the slot range 0 .. playerCount - 1.
        lastSlot = -1;
        currentPlayer = 0;
        model.deal(0);
        model.buildCardCodes();
        model.shuffleHand();
        pendingCount = 0;
        cursorShown = false;
        leftTick = 0;
        rightTick = 0;
        middleTick = 0;
        leftFrame = 0;
        middleFrame = 0;
        rightFrame = 0;
        rubbing = false;
        delayTicks = 0;
        waiting = false;
    }


    // Draws the current frame of the running animation and advances it; offsetX/offsetY
    // receive the screen shake for the frame.
    private void drawAnimation(Graphics graphics) {
        // On large screens every centred sprite is shifted 15 pixels down.
        int yOffset = GameEngine.isWide() ? 15 : 0;
        int frameCount = 0;
        int lift = 0;
        switch (effectType) {
            case 1:
                frameCount = 10;
                if (animationFrame <= 7) {
                    host.sprites.setFrame(0 + animationFrame);
                    // Anchor 3 is HCENTER | VCENTER, so the sprite is centred on the point.
                    graphics.drawImage(host.sprites.image, screenWidth() / 2, screenHeight() / 2 - 8 + yOffset, 3);
                } else if (animationFrame == 8) {
                    host.sprites.setFrame(8);
                    graphics.drawImage(host.sprites.image, screenWidth() / 2, screenHeight() / 2 - 8 + yOffset, 3);
                    int[] offsetsX = {-24, -18, 38, -56, -38, 44, 11, -47, 21, 35};
                    int[] offsetsY = {-38, 40, 24, -1, 26, -17, -44, -24, 37, -40};
                    for (int index = 0; index < offsetsX.length; index++) {
                        // Of the ten particles, the first three use sprite 9, the next four sprite
                        // 10 and the last three sprite 11.
                        host.sprites.setFrame(index < 3 ? 9 : index >= 3 && index < 7 ? 10 : 11);
                        graphics.drawImage(host.sprites.image, screenWidth() / 2 + offsetsX[index],
                                screenHeight() / 2 + offsetsY[index] - 8 + yOffset, 3);
                    }
                } else if (animationFrame == 9) {
                    int[] offsetsX = {-33, -15, 52, 60, -55, -58, 30, 30};
                    int[] offsetsY = {-50, 60, 30, -35, -30, 35, 55, -53};
                    for (int index = 0; index < offsetsX.length; index++) {
                        host.sprites.setFrame(index < 4 ? 10 : 11);
                        graphics.drawImage(host.sprites.image, screenWidth() / 2 + offsetsX[index],
                                screenHeight() / 2 + offsetsY[index] - 8 + yOffset, 3);
                    }
                }
                // Shake of 1 on frames 2, 4 and 6 only.
                if (animationFrame != 2 && animationFrame != 4 && animationFrame != 6) {
                    offsetY = 0;
                    break;
                }
                offsetY = 1;
                break;
            case 2:
                {
                    frameCount = 6;
                    // Frame 1 shakes down by 1, frame 3 up by 1. Sprites 12..17 follow the frame.
                    if (animationFrame == 1) {
                        offsetY = 1;
                    } else if (animationFrame == 3) {
                        offsetY = -1;
                    } else {
                        offsetY = 0;
                    }
                    host.sprites.setFrame(12 + animationFrame);
                    graphics.drawImage(host.sprites.image, screenWidth() / 2, screenHeight() / 2 - 8 + yOffset, 3);
                    break;
                }
            case 6:
                {
                    frameCount = 8;
                    switch (animationFrame) {
                        case 0:
                            lift = 1;
                            offsetY = 1;
                            break;
                        case 1:
                            lift = 2;
                            offsetY = 0;
                            break;
                        case 2:
                            lift = 3;
                            offsetY = 1;
                            break;
                        case 3:
                            lift = 5;
                            offsetY = -1;
                            break;
                        default:
                            break;
                    }
                    if (animationFrame > 3) {
                        offsetY = 0;
                        // The same integer steps as above: with a height of 320, lift is 40 at
                        // frame 4 and 160, half the screen, at frame 7, the last of the 8 frames.
                        lift = screenHeight() / 2 / 4 * (animationFrame - 3);
                    }
                    host.sprites.setFrame(18);
                    for (int column = 0; column < 3; column++) {
                        graphics.drawImage(host.sprites.image, screenWidth() / 2 - 50 + column * 50,
                                screenHeight() / 2 - lift - 8 + yOffset + (column != 1 ? 15 : 0), 3);
                    }
                    host.sprites.setFrame(19 + animationFrame % 2);
                    for (int column = 0; column < 3; column++) {
                        graphics.drawImage(host.sprites.image, screenWidth() / 2 - 50 + column * 50,
                                screenHeight() / 2 + 12 - lift - 8 + yOffset + (column != 1 ? 15 : 0), 17);
                    }
                    break;
                }
            case 8:
                {
                    // Large screens run 7 frames, so sprite frames 21..27 are used. Small screens
                    // add an eighth and the extra sprite 28 overlay on frames 3..6.
                    frameCount = GameEngine.isWide() ? 7 : 8;
                    if (!GameEngine.isWide() && animationFrame >= 3 && animationFrame < 7) {
                        host.sprites.setFrame(28);
                        graphics.drawImage(host.sprites.image, screenWidth() / 2, screenHeight() / 2 - 8 + yOffset, 3);
                    }
                    host.sprites.setFrame(21 + animationFrame);
                    switch (animationFrame) {
                        case 0:
                        case 1:
                        case 2:
                            // Frame 7 on small screens keeps lift 0.
                            lift = 11;
                            break;
                        case 3:
                            lift = 15;
                            break;
                        case 4:
                            lift = 10;
                            break;
                        case 5:
                            lift = 9;
                            break;
                        case 6:
                            lift = 8;
                            break;
                        default:
                            break;
                    }
                    graphics.drawImage(host.sprites.image, screenWidth() / 2, screenHeight() / 2 - lift - 8 + yOffset, 3);
                    if (animationFrame != 0 && animationFrame != 2) {
                        offsetY = 0;
                        break;
                    }
                    offsetY = 1;
                    break;
                }
            case 50:
                {
                    frameCount = 6;
                    host.sprites.setFrame(53 + animationFrame);
                    graphics.drawImage(host.sprites.image, screenWidth() / 2,
                            screenHeight() / 2 + 15 - 10 - 8 + yOffset - (animationFrame == 4 ? 5 : 0), 33);
                    if (animationFrame != 2 && animationFrame != 4) {
                        offsetX = 0;
                        offsetY = 0;
                        break;
                    }
                    offsetX = -1;
                    offsetY = 1;
                    break;
                }
            case 97:
                {
                    frameCount = 9;
                    if (animationFrame == 1) {
                        host.sprites.setFrame(30);
                        graphics.drawImage(host.sprites.image, screenWidth() - 24 + (animationFrame == 1 ? 4 : 0),
                                screenHeight() * 3 / 4 + (animationFrame == 1 ? 4 : 0), 3);
                    }
                    host.sprites.setFrame(29);
                    graphics.drawImage(host.sprites.image, screenWidth() - 24 + (animationFrame == 1 ? 4 : 0),
                            screenHeight() * 3 / 4 + (animationFrame == 1 ? 4 : 0), 20);
                    if (animationFrame == 2) {
                        host.sprites.setFrame(31);
                        graphics.drawImage(host.sprites.image, screenWidth() * 3 / 4 + 5,
                                screenHeight() * 3 / 4 - (screenWidth() - 24 - screenWidth() * 3 / 4) + 5, 3);
                    } else if (animationFrame == 3) {
                        host.sprites.setFrame(32);
                        graphics.drawImage(host.sprites.image, screenWidth() / 2 + 13, screenHeight() / 2 - 8 + yOffset, 3);
                    }
                    if (animationFrame == 2 || animationFrame == 3) {
                        host.sprites.setFrame(33 + animationFrame - 2);
                        graphics.drawImage(host.sprites.image, screenWidth() - 24 + (animationFrame == 1 ? 4 : 0),
                                screenHeight() * 3 / 4 + (animationFrame == 1 ? 4 : 0), 3);
                    }
                    // Frames 4..7 show sprites 35..38 at the centre and shake alternately: (-1, 1)
                    // on 4 and 6, (1, -1) on 5 and 7, none on 8.
                    if (animationFrame > 3) {
                        host.sprites.setFrame(35 + animationFrame - 4);
                        graphics.drawImage(host.sprites.image, screenWidth() / 2, screenHeight() / 2 - 8 + yOffset, 3);
                        if (animationFrame != 4 && animationFrame != 6) {
                            if (animationFrame != 5 && animationFrame != 7) {
                                offsetX = 0;
                                offsetY = 0;
                                break;
                            }
                            offsetX = 1;
                            offsetY = -1;
                            break;
                        }
                        offsetX = -1;
                        offsetY = 1;
                    }
                    break;
                }
            case 98:
                {
                    frameCount = 11;
                    if (animationFrame > 4) {
                        // Screen height is halved, then quartered, before scaling. With a height
                        // of 320 each frame past 4 adds 40.
                        lift = screenHeight() / 2 / 4 * (animationFrame - 4);
                    }
                    int legFrame = 0;
                    int legOffset = 0;
                    switch (animationFrame) {
                        case 0:
                        case 2:
                            legFrame = 0;
                            offsetY = 1;
                            break;
                        case 1:
                        case 3:
                            legFrame = 1;
                            offsetY = 0;
                            break;
                        case 4:
                            legFrame = 2;
                            legOffset = 14;
                            offsetY = 1;
                            break;
                        case 5:
                        case 7:
                            legFrame = 3;
                            legOffset = 8;
                            offsetY = 0;
                            break;
                        case 6:
                            // Frames 6, 8, 9 and 10 leave offsetY as set by the frame before.
                            legFrame = 5;
                            break;
                        case 8:
                            legFrame = 4;
                            legOffset = 7;
                            break;
                        case 9:
                            legFrame = 6;
                            break;
                        case 10:
                            legFrame = 7;
                            break;
                        default:
                            break;
                    }
                    // Three figures stand 35 pixels apart. The outer two are 15 pixels lower than
                    // the middle one.
                    for (int column = 0; column < 3; column++) {
                        host.sprites.setFrame(40);
                        graphics.drawImage(host.sprites.image, screenWidth() / 2 - 35 + column * 35,
                                screenHeight() / 2 - lift - 8 + yOffset - 25 - lift + (column == 1 ? 0 : 15), 17);
                        host.sprites.setFrame(animationFrame < 5 ? 41 : 43 + animationFrame % 2);
                        graphics.drawImage(host.sprites.image, screenWidth() / 2 - 35 + column * 35,
                                screenHeight() / 2 - lift - 8 + yOffset - 25 + 45 - lift + (column == 1 ? 0 : 15), 17);
                        host.sprites.setFrame(legFrame + 45);
                        // Legs are bottom-anchored and use legOffset but not lift.
                        graphics.drawImage(host.sprites.image, screenWidth() / 2 - 35 + column * 35,
                                screenHeight() / 2 - 8 + yOffset - 25 + 45 + 18 + legOffset + (column == 1 ? 0 : 15), 33);
                    }
                    break;
                }
            case 100:
                {
                    frameCount = 6;
                    int frameOffset = 0;
                    switch (animationFrame) {
                        case 0:
                            frameOffset = 0;
                            offsetY = 1;
                            break;
                        // Frames 1 and 2 only flash the whole screen and draw no sprite. offsetY
                        // is not assigned there, so the shake of 1 set on frame 0 carries through.
                        case 1:
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, screenWidth(), screenHeight());
                            break;
                        case 2:
                            graphics.setColor(16711680);
                            graphics.fillRect(0, 0, screenWidth(), screenHeight());
                            break;
                        case 3:
                            frameOffset = 1;
                            offsetY = 0;
                            lift = 10;
                            break;
                        case 4:
                            frameOffset = 2;
                            offsetY = 1;
                            lift = 2;
                            break;
                        case 5:
                            frameOffset = 3;
                            offsetY = 0;
                            lift = 3;
                            break;
                        default:
                            break;
                    }
                    host.sprites.setFrame(frameOffset + 59);
                    if (animationFrame != 1 && animationFrame != 2) {
                        graphics.drawImage(host.sprites.image, screenWidth() / 2, screenHeight() / 2 - lift - 8 + yOffset, 3);
                    }
                    break;
                }
            case 101:
                frameCount = 11;
                // Frames 0 and 2 fill with one colour and drop sprite 63 from y -45 to 0. Frames 1
                // and 3 fill white and drop sprite 64 from -20 to 0. Anchor 17 is HCENTER | TOP.
                if (animationFrame != 0 && animationFrame != 2) {
                    if (animationFrame != 1 && animationFrame != 3) {
                        if (animationFrame > 3 && animationFrame < 8) {
                            // Frames 4..7 map to sprites 66..69.
                            host.sprites.setFrame(65 + animationFrame - 3);
                            graphics.drawImage(host.sprites.image, screenWidth() / 2, screenHeight() / 2 - 3 - 8 + yOffset, 3);
                        } else if (animationFrame == 8) {
                            host.sprites.setFrame(69);
                            graphics.drawImage(host.sprites.image, screenWidth() / 2, screenHeight() / 2 - 3 - 8 + yOffset, 3);
                            int[] offsetsX = {-19, -32, -7, 29, 16, -4, -22, -37, -19, 13, 20, 36};
                            int[] offsetsY = {-24, 7, 14, 10, -21, -34, -6, -15, 14, 19, -10, -22};
                            for (int index = 0; index < offsetsX.length; index++) {
                                // The first five particles use sprite 70 and the rest use 71.
                                // Frame 9 draws 16 particles and frame 10 draws 18, with the
                                // centre sprite dropped.
                                host.sprites.setFrame(index <= 4 ? 70 : 71);
                                graphics.drawImage(host.sprites.image, screenWidth() / 2 + offsetsX[index],
                                        screenHeight() / 2 + offsetsY[index] - 3 - 8 + yOffset, 3);
                            }
                        } else if (animationFrame == 9) {
                            host.sprites.setFrame(70);
                            graphics.drawImage(host.sprites.image, screenWidth() / 2, screenHeight() / 2 - 3 - 8 + yOffset, 3);
                            int[] offsetsX = {-29, -44, 17, 55, 19, -9, -54, -62, -23, -32, 4, 30, 54, 28, 47, 30};
                            int[] offsetsY = {-16, 20, 35, 2, -48, -20, -26, 1, 26, 40, 48, 30, 23, -16, -20, -30};
                            for (int index = 0; index < offsetsX.length; index++) {
                                host.sprites.setFrame(index <= 4 ? 71 : 72);
                                graphics.drawImage(host.sprites.image, screenWidth() / 2 + offsetsX[index],
                                        screenHeight() / 2 + offsetsY[index] - 3 - 8 + yOffset, 3);
                            }
                        } else if (animationFrame == 10) {
                            int[] offsetsX = {-86, -82, 44, 98, 6, -52, -89, -105, -51, -66, -24, 20, 62, 78, 99, 64, 97, 52};
                            int[] offsetsY = {-55, 52, 53, 2, -69, -41, -26, 8, 27, 70, 80, 75, 10, 66, 46, -40, -50, -65};
                            for (int index = 0; index < offsetsX.length; index++) {
                                host.sprites.setFrame(index <= 4 ? 71 : 72);
                                graphics.drawImage(host.sprites.image, screenWidth() / 2 + offsetsX[index],
                                        screenHeight() / 2 + offsetsY[index] - 3 - 8 + yOffset, 3);
                            }
                        }
                    } else {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, screenWidth(), screenHeight());
                        host.sprites.setFrame(64);
                        graphics.drawImage(host.sprites.image, screenWidth() / 2, animationFrame == 1 ? -20 : 0, 17);
                    }
                } else {
                    graphics.setColor(5483);
                    graphics.fillRect(0, 0, screenWidth(), screenHeight());
                    host.sprites.setFrame(63);
                    graphics.drawImage(host.sprites.image, screenWidth() / 2, animationFrame == 0 ? -45 : 0, 17);
                }
                if (animationFrame == 6) {
                    offsetY = 2;
                    break;
                }
                if (animationFrame == 7) {
                    offsetY = -1;
                    break;
                }
                offsetY = 0;
                break;
            case 127:
                // Draws nothing. It only holds the screen for three frames, that is six calls,
                // before the turn finishes.
                frameCount = 3;
                break;
            default:
                break;
        }
        // The animation advances one frame every second call and ends on the first even tick at or
        // past frameCount * 2 - 1, so each frame is drawn on two calls. With frameCount 6 the
        // frame steps at ticks 2, 4 … 12, and tick 12 ends it with animationFrame wrapped back to
        // 0.
        modeTick++;
        if (modeTick % 2 == 0) {
            animationFrame++;
            animationFrame %= frameCount;
            if (modeTick >= frameCount * 2 - 1) {
                // On completion the id goes to -1, the current slot's state returns to 0 and the
                // turn is closed. This happens on the same call that drew the last frame.
                effectType = -1;
                handTypes[currentPlayer] = 0;
                setPendingState(7, true, false);
                finishTurn();
            }
        }
    }


    public final void paintScene(Graphics graphics) {
        switch (this.mode) {
            case 2:
                drawBackground(graphics);
                return;

            case 3:
                drawBackground(graphics);
                updateDealing();
                drawDealing(graphics);
                drawTopBar(graphics);
                // The overlay at the bottom right is hidden while dealDone is set.
                if (!this.dealDone) {
                    host.drawSkipBadge(GameScreen.graphics, screenWidth() - 23, screenHeight() - 11, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                return;

            case 4:
                drawBackground(graphics);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawHand(graphics);
                drawCountdown(graphics);
                return;

            case 5:
                // 响应用户的按键操作
                handleBidding(host.mapKey(GameScreen.lastKey));
                drawBackground(graphics);
                drawSeatMarkers(graphics);
                drawTopBar(GameScreen.graphics);
                drawHand(graphics);
                drawBottomCards(graphics, 3, 13, false, 0);
                drawBids(graphics);
                return;

            case 6:
                drawBackground(graphics);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawHand(graphics);

                // Blink the bidder's highlight: even ticks select landlordSeat, odd ticks clear
                // it to -1. modeTick is read before it is incremented.
                model.landlord = modeTick % 2 == 0 ? landlordSeat : -1;
                modeTick++;

                switch (modeTick) {
                    case 1:
                    case 2:
                        drawBottomCards(graphics, 3, 13, false, 0);
                        break;
                    case 3:
                    case 4:
                        drawBottomCards(graphics, 3, 13, false, 0);
                        break;
                    default:
                        drawBottomCards(graphics, 3, 13, false, 0);
                        break;
                }

                // After 11 frames the highlight is fixed on the bidder so it does not stay on -1,
                // then the landlord rob (40) starts.
                if (modeTick > 10) {
                    model.landlord = landlordSeat;
                    setPendingState(40, true, false);
                }
                return;

            case 7:
                drawBackground(graphics);
                processTurn(host.mapKey(GameScreen.lastKey));
                drawLordMarker(graphics, this.landlordSeat);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawFlash(graphics, screenWidth() - 12, 15, 3);
                drawBottomCards(graphics, 3, 13, true, 0);
                if (this.currentPlayer == 0)
                    drawPowerMeter(graphics, true);

                // Seats 1 and up are drawn before the board and seat 0 after it, so the local
                // avatar ends up on top. The power meter is likewise split into a pass before and
                // a pass after.
                for (int seat = 1; seat < getSeatCount(); seat++)
                    drawSeatPlay(seat, graphics);

                drawHand(graphics);
                drawSeatPlay(0, graphics);

                if (this.currentPlayer == 0)
                    drawPowerMeter(graphics, false);

                // The turn hint arrow is drawn only on the narrow layout.
                if (!GameEngine.isWide()) {
                    drawHintArrow(graphics, this.currentPlayer);
                }

                // Everything below is the local player's hand cursor. It is skipped when it is not
                // seat 0's turn, when the count is 0, or while a host message is pending, which
                // also keeps the wrap below from producing -1 on an empty hand.
                if (this.currentPlayer != 0 || this.model.cardsHeld[0] == 0 || host.popupOpen) {
                    return;
                }

                if (!rubbing) {
                    drawTimer(graphics, screenWidth() - 21 + offsetX, screenHeight() - 8 + offsetY);

                    host.images.setFrame(19);
                    // Wide layout puts this frame at the top right, narrow at the bottom left. The
                    // 7 px frame is chosen by the static tableIndex.
                    if (GameEngine.isWide()) {
                        GameEngine.drawRegion(graphics, host.images.image,
                                screenWidth() - 1 + this.offsetX, 22 + this.offsetY,
                                tableIndex * 7, 0, 7, 8, Graphics.TOP | Graphics.RIGHT);
                    } else {
                        GameEngine.drawRegion(graphics, host.images.image,
                                1 + this.offsetX, screenHeight() - 1 + this.offsetY,
                                tableIndex * 7, 0, 7, 8, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }

                int areaWidth;
                int cursorY;

                if (GameEngine.isWide()) {
                    areaWidth = 320;
                    cursorY = 226;
                } else {
                    areaWidth = 240;
                    cursorY = 306;
                }

                // Wrap the hand cursor at both ends, so moving past the last card lands on the
                // first and moving before the first lands on the last.
                if (handCursor >= model.cardsHeld[0]) {
                    handCursor = 0;
                }
                if (handCursor < 0) {
                    handCursor = model.cardsHeld[0] - 1;
                }

                // 手牌超过17张时分两行显示
                int cardWidth = 12;
                // The hand is laid out in rows of at most 17 cards, with cardsHeld[0] taken as
                // the card count. Each card steps 12 px and each row is centred in areaWidth. For
                // 17 cards on the 240 px layout: (240 - 204) >> 1 = 18, minus 3 gives 15, so card
                // 0's cursor sits at 15 + 4 = 19.
                int handSize = model.cardsHeld[0] > 17 ? 17 : model.cardsHeld[0];
                // The shift binds looser than the subtraction, so this is (areaWidth - width of
                // row) halved, not width of row halved.
                int handOffset = (areaWidth - cardWidth * handSize >> 1) - 3;
                int cursorPos = handOffset + handCursor * cardWidth + 4;

                // Cards from index 17 on go to a second row, which is centred on its own count and
                // drawn 32 px higher. With 20 cards and handCursor 18: (240 - 36) >> 1 = 102, minus 3
                // gives 99, so cursorPos = 99 + 12 + 4 = 115.
                if (handCursor > 16) {
                    handOffset = (areaWidth - (model.cardsHeld[0] - 17) * cardWidth >> 1) - 3;
                    cursorPos = handOffset + (handCursor - 17) * cardWidth + 4;
                    cursorY -= 32;
                }

                // modeTick alternates 0/1 here and picks one of two 11 px wide frames of the pointer
                // arrow.
                modeTick++;
                modeTick %= 2;

                /**
                 * 绘制手牌指示箭头效果
                 */
                host.images.setFrame(43);
                GameEngine.drawRegion(host.images.image,
                        cursorPos - 4 + offsetX, cursorY + offsetY,
                        modeTick * 11, 0, 11, 14);
                // cursorShown is set on every frame that reaches the hand cursor.
                cursorShown = true;
                return;

            case 8:
                drawBackground(graphics);
                drawLordMarker(graphics, this.landlordSeat);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawBottomCards(graphics, 3, 13, true, 0);
                paintSeats(graphics);
                return;

            case 9:
                int key = host.mapKey(GameScreen.lastKey);
                // Result keys are ignored until bannerPhase reaches 2, so an early press cannot
                // skip the result display.
                if (bannerPhase >= 2) {
                    switch (key) {
                        case -7:
                            GameScreen.playOnce(GameEngine.soundOk);
                            break;
                        case -6:
                            // fall through
                        case -5:
                            // fall through
                        case KEY_NUM5:
                            setPendingState(23, true, false);
                            GameScreen.playOnce(GameEngine.soundOk);
                            break;
                    }
                }

                drawBackground(graphics);
                drawMoney(graphics, screenWidth() / 2, 1, 17);
                drawTopBar(graphics);
                drawBottomCards(graphics, 3, 13, true, 0);
                drawSeatBadges(graphics);
                drawResultBanner(graphics);
                return;

            case 11:
                drawBackground(graphics);
                drawTopBar(GameScreen.graphics);
                drawHand(graphics);
                drawBottomCards(graphics, 3, 13, false, 0);
                if (host.popupOpen) {
                    if (GameScreen.lastKey != KEY_NUM5 && GameScreen.lastKey != -5) {
                        return;
                    }
                    host.closePopup();
                    GameEngine.confirmed = true;
                    return;
                }
                if (GameEngine.confirmed) {
                    this.setPendingState(17, true, false);
                    GameEngine.confirmed = false;
                }
                return;

            case 12:
                drawBackground(graphics);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawHand(graphics);

                modeTick++;

                // The cursor variant advances every two frames, 0, 1, 2, and then the final form.
                // After 11 frames the show-cards choice (41) starts.
                switch (modeTick) {
                    case 1:
                    case 2:
                        drawBottomCards(graphics, 3, 13, false, 0);
                        break;
                    case 3:
                    case 4:
                        drawBottomCards(graphics, 3, 13, false, 1);
                        break;
                    case 5:
                    case 6:
                        drawBottomCards(graphics, 3, 13, false, 2);
                        break;
                    default:
                        drawBottomCards(graphics, 3, 13, true, 0);
                        break;
                }

                if (modeTick > 10) {
                    setPendingState(41, true, false);
                }
                return;

            case 13:
                // Delay state: after modeDelay frames it moves to the state stored in
                // delayedMode, with the stored delayedSetup flag. A modeDelay of 0 or 1 switches on
                // the first frame.
                this.delayTick++;
                if (this.delayTick >= this.modeDelay) {
                    this.delayTick = 0;
                    this.setPendingState(this.delayedMode, this.delayedSetup, false);
                }
                return;

            case 14:
                // Two-frame menu pattern. While the menu is open, a confirm key only closes it and
                // raises GameEngine.confirmed. Once it is closed, the flag is acted on and cleared
                // so the choice fires exactly once.
                if (host.menuOpen) {
                    if (GameEngine.dialogReady) {
                        switch (host.mapKey(GameScreen.lastKey)) {
                            case -6:
                                // fall through
                            case -5:
                                // fall through
                            case KEY_NUM5:
                                GameScreen.playOnce(GameEngine.soundOk);
                                host.closeMenu();
                                GameEngine.confirmed = true;
                                break;
                        }
                    }
                } else if (GameEngine.confirmed) {
                    // Option 0 resets cardsPlayed[0] and turnPhase before returning to play (7); any
                    // other option returns without touching them.
                    if (host.menuSelected == 0) {
                        this.model.cardsPlayed[0] = 0;
                        this.turnPhase = 1;
                    }
                    this.setPendingState(7, true, false);
                    GameEngine.confirmed = false;
                }
                drawBackground(graphics);
                drawLordMarker(graphics, this.landlordSeat);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawBottomCards(graphics, 3, 13, true, 0);
                paintSeats(graphics);
                return;

            case 15:
                drawBackground(graphics);
                drawLordMarker(graphics, this.landlordSeat);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawFlash(graphics, screenWidth() - 12, 15, 3);
                drawBottomCards(graphics, 3, 13, true, 0);
                paintSeats(graphics);
                drawAnimation(graphics);
                return;

            case 16:
                return;

            case 17:
                // Coming from mode 34 skips the checkReady wait; from any other mode it returns until
                // it passes.
                if (this.previousMode != 34) {
                    if (!GameEngine.checkReady(graphics, 0)) {
                        return;
                    }
                }
                drawBackground(graphics);
                // Any lastKey other than 268435455 ends the shuffle early. skipDeal is set and the
                // deal state (3) is requested.
                if (GameScreen.lastKey != 268435455) {
                    this.skipDeal = true;
                    this.setPendingState(3, true, false);
                }

                int centerX = screenWidth() >> 1;
                int centerY = GameEngine.isWide() ? 105 : 5;

                /**
                 * @brief 播放洗牌的音效
                 *
                 */
                if (modeTick == 0)
                    GameScreen.playOnce(GameEngine.soundShuffle);

                modeTick++;
                // The shuffle cycles through six poses. Each case offsets three cards from the
                // centre point, with y 105 on the wide layout and 5 on the narrow one.
                switch (modeTick % 6) {
                    case 0:
                        drawCardStack(graphics, 0, 6, centerX, centerY, false, 0);
                        break;
                    case 1:
                        drawCardStack(graphics, 0, 2, centerX, centerY + 8, false, 0);
                        drawCardStack(graphics, 0, 2, centerX + 10, centerY, true, 0);
                        drawCardStack(graphics, 0, 2, centerX - 10, centerY - 4, true, 0);
                        break;
                    case 2:
                        drawCardStack(graphics, 0, 2, centerX, centerY + 8, false, 0);
                        drawCardStack(graphics, 0, 2, centerX + 11, centerY - 5, true, 0);
                        drawCardStack(graphics, 0, 2, centerX - 23, centerY + 9, true, 0);
                        break;
                    case 3:
                        drawCardStack(graphics, 0, 2, centerX - 23 + 7, centerY + 9, true, 0);
                        drawCardStack(graphics, 0, 2, centerX, centerY + 8 - 7, true, 0);
                        drawCardStack(graphics, 0, 2, centerX + 11, centerY - 5, true, 0);
                        break;
                    case 4:
                        drawCardStack(graphics, 0, 2, centerX - 23 + 7 - 4, centerY + 9, true, 0);
                        drawCardStack(graphics, 0, 2, centerX, centerY + 8 - 7, true, 0);
                        drawCardStack(graphics, 0, 2, centerX + 11 + 10, centerY - 5, true, 0);
                        break;
                    case 5:
                        drawCardStack(graphics, 0, 2, centerX + 11 + 10 - 4, centerY - 5 + 12, true, 0);
                        drawCardStack(graphics, 0, 2, centerX - 23 + 7 - 4 + 8, centerY + 9 - 4, true, 0);
                        drawCardStack(graphics, 0, 2, centerX, centerY + 8 - 7 - 4, true, 0);
                        break;
                }
                // After 21 frames the shuffle hands over to dealing (3) even without a key.
                if (modeTick > 20) {
                    setPendingState(3, true, false);
                }
                host.drawSkipBadge(GameScreen.graphics, screenWidth() - 23, screenHeight() - 11, Graphics.TOP | Graphics.LEFT);
                return;

            case 21:
                // Either leavingTable or stageId 1 disposes the host; otherwise only the table is
                // redrawn.
                if (this.leavingTable) {
                    host.dispose();
                } else if (GameEngine.stageId == 1) {
                    host.dispose();
                } else {
                    drawBackground(graphics);
                }
                return;

            case 23:
                drawBackground(graphics);
                drawMoney(graphics, screenWidth() / 2, 1, 17);

                // On the wide layout the top bar and cursor are drawn only while resultsPhase is
                // below 2; the narrow layout always draws them.
                if ((GameEngine.isWide() && this.resultsPhase < 2) || !GameEngine.isWide()) {
                    this.drawTopBar(graphics);
                    drawBottomCards(graphics, 3, 13, true, 0);
                }
                drawResults(graphics);
                return;

            case 25:
                drawBackground(graphics);
                drawLordMarker(graphics, this.landlordSeat);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawBottomCards(graphics, 3, 13, true, 0);
                paintSeats(graphics);

                int confirmKey = host.mapKey(GameScreen.lastKey);

                if (host.menuOpen) {
                    switch (confirmKey) {
                        case -6:
                            // fall through
                        case -5:
                            // fall through
                        case KEY_NUM5:
                            GameScreen.playOnce(GameEngine.soundOk);
                            host.closeMenu();
                            GameEngine.confirmed = true;
                            break;
                    }
                } else if (GameEngine.confirmed) {
                    // Option 0 runs the action queued in pendingAction (1: scene select 39, 2: scene 4,
                    // 3: quit). Any other option goes back to the state stored in previousMode.
                    if (host.menuSelected == 0) {
                        host.leaveRound();
                        if (pendingAction == 1) {
                            setPendingState(39, true, false);
                        } else if (pendingAction == 2) {
                            GameEngine.requestScene(4);
                        } else if (pendingAction == 3) {
                            GameScreen.requestQuit();
                        }
                    } else {
                        setPendingState(previousMode, true, false);
                    }
                    GameEngine.confirmed = false;
                    // pendingAction is cleared whichever option was chosen, so a later confirm never
                    // replays an old action.
                    pendingAction = 0;
                }
                return;

            case 34:
                if (!GameEngine.checkReady(graphics, 0)) {
                    return;
                }

                // The round rules message is shown once, on the first frame.
                if (this.modeTick == 0) {
                    host.showToast("每人至少当一次地主为一圈，挑战自己一圈赢钱的极限！", -1);
                }

                this.modeTick++;
                drawBackground(graphics);

                // Keys are ignored for the first four frames, so a held key from the previous
                // screen does not answer the message.
                if (this.modeTick >= 5) {
                    int rulesKey = host.mapKey(GameScreen.lastKey);
                    if (host.popupOpen) {
                        switch (rulesKey) {
                            case -7:
                                GameEngine.cancelled = true;
                                host.closePopup();
                                GameScreen.playOnce(GameEngine.soundOk);
                                return;
                            case -6:
                                // fall through
                            case -5:
                                // fall through
                            case KEY_NUM5:
                                GameEngine.confirmed = true;
                                host.closePopup();
                                GameScreen.playOnce(GameEngine.soundOk);
                                break;
                            default:
                                return;
                        }
                    } else {
                        if (GameEngine.confirmed) {
                            this.setPendingState(17, true, false);
                            GameEngine.confirmed = false;
                        }

                        if (GameEngine.cancelled) {
                            GameEngine.requestScene(8);
                            GameEngine.cancelled = false;
                        }
                    }
                    return;
                }
                return;

            case 35:
                drawBackground(graphics);
                drawLordMarker(graphics, this.landlordSeat);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawBottomCards(graphics, 3, 13, true, 0);
                drawHand(graphics);

                int noticeKey = host.mapKey(GameScreen.lastKey);
                // While the message is up, a confirm key only raises the flag and consumes the
                // message. The return to play (7) happens on a later frame, once popupOpen is
                // false.
                if (host.popupOpen) {
                    switch (noticeKey) {
                        case -6:
                            // fall through
                        case -5:
                            // fall through
                        case KEY_NUM5:
                            GameEngine.confirmed = true;
                            host.closePopup();
                            GameScreen.playOnce(GameEngine.soundOk);
                        default:
                            return;
                    }
                } else if (GameEngine.confirmed) {
                    setPendingState(7, true, false);
                    GameEngine.confirmed = false;
                }
                return;

            case 36:
                if (!GameEngine.checkReady(graphics, 0)) {
                    return;
                }

                drawBackground(graphics);
                // cashOutStep steps through a fixed sequence, one step per frame at most. 0 shows
                // the out-of-money message. 1 waits for confirm and sets chips to 5000. 2 waits
                // for that message to close and shows the cash-out message. 3 waits again and then
                // starts play (1).
                switch (cashOutStep) {
                    case 0:
                        host.showToast("您已经输光了！", -1);
                        cashOutStep = 1;
                        return;
                    case 1:
                        GameEngine.setLeftSoftKey("取现", 0xFFFFFF);
                        switch (host.mapKey(GameScreen.lastKey)) {
                            case -6:
                                // fall through
                            case -5:
                                // fall through
                            case KEY_NUM5:
                                host.closePopup();
                                cashOutStep = 2;
                                chips = 5000;
                                bankrupt = false;
                                return;
                        }
                        return;
                    case 2:
                        if (!host.popupOpen) {
                            host.showToast("取现5K杀回牌桌！", 20);
                            cashOutStep = 3;
                            return;
                        }
                        return;
                    case 3:
                        if (!host.popupOpen) {
                            setPendingState(1, true, false);
                        }
                        return;
                    default:
                        return;
                }

            case 37:
                drawBackground(graphics);
                // Any of the four keys, including -7, takes the record check and leaves through
                // state 21.
                switch (host.mapKey(GameScreen.lastKey)) {
                    case -7:
                        // fall through
                    case -6:
                        // fall through
                    case -5:
                        // fall through
                    case KEY_NUM5:
                        this.host.closePopup();
                        this.isNewRecord();
                        this.setPendingState(21, true, false);
                }
                return;

            case 39:
                if (!GameEngine.checkReady(graphics, 0)) {
                    return;
                }

                Image backgroundRes = host.mapImages.setFrame(2);
                int offsetLeft = 0;
                int offsetTop = 0;
                // The narrow layout shows the background shifted by 40 px left and 50 px down.
                // offsetLeft and offsetTop carry the same shift to every scene position below.
                if (GameEngine.isWide()) {
                    GameEngine.drawRegion(graphics, backgroundRes, 0, 0, 0, 0, screenWidth(), screenHeight());
                } else {
                    offsetLeft = -40;
                    offsetTop = 50;
                    GameEngine.drawRegion(graphics, backgroundRes, 0, 50, 40, 0, screenWidth(), screenHeight());
                }

                int extraY = GameEngine.isWide() ? 20 : 0;
                // 播放场景解锁动画
                if (venueUnlocked) {
                    // Scene 3 flies in from off screen (x = width + 22, y = -8). The step passed
                    // to lerpPoint is modeTick / 2 capped at 5, so it moves every second frame and
                    // stops from modeTick 10 on.
                    if (selectedVenue == 3) {
                        int startX = screenWidth() + 22;
                        int targetX = venueX[3] + offsetLeft;
                        int targetY = venueY[3] + offsetTop + extraY;
                        host.mapImages.setFrame(6);

                        graphics.drawImage(host.mapImages.image,
                                lerpPoint(startX, -8, targetX, targetY, 4, modeTick / 2 > 5 ? 5 : modeTick / 2)[0],
                                lerpPoint(startX, -8, targetX, targetY, 4, modeTick / 2 > 5 ? 5 : modeTick / 2)[1],
                                Graphics.HCENTER | Graphics.VCENTER);

                        // Frames 7, 8, 9 play for modeTick 13 to 15, the message appears at 18, and
                        // the animation ends after 20.
                        if (modeTick >= 13 && modeTick < 16) {
                            host.mapImages.setFrame(7 + modeTick - 13);
                            graphics.drawImage(host.mapImages.image, targetX, targetY, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (modeTick == 18) {
                            host.showToast("隐藏场景已解锁！", 20);
                        } else if (modeTick > 20 && !host.popupOpen) {
                            venueUnlocked = false;
                            modeTick = 0;
                        }
                    } else if (modeTick < 3) {
                        host.mapImages.setFrame(7 + modeTick);
                        graphics.drawImage(host.mapImages.image, venueX[selectedVenue] + offsetLeft, venueY[selectedVenue] + offsetTop, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (modeTick == 4) {
                        host.showToast("新场景已解锁！", 20);
                    } else if (modeTick > 4 && !host.popupOpen) {
                        venueUnlocked = false;
                        modeTick = 0;
                    }
                    modeTick++;
                    return;

                }

                // Only three scenes are selectable until unlocked[2] is set; that adds scene 3,
                // drawn extraY lower on the wide layout.
                int sceneCount = 3;
                if (unlocked[2]) {
                    sceneCount = 4;
                    host.mapImages.setFrame(6);
                    graphics.drawImage(host.mapImages.image, venueX[3] + offsetLeft, venueY[3] + offsetTop + extraY, Graphics.HCENTER | Graphics.VCENTER);
                    host.mapImages.setFrame(10);
                    graphics.drawImage(host.mapImages.image, offsetLeft + 153, offsetTop + 162, Graphics.TOP | Graphics.LEFT);
                }

                // modeTick runs 0 to 5 here, so modeTick / 3 alternates frames 0 and 1, each held for
                // three frames.
                host.mapImages.setFrame(0 + modeTick / 3);
                graphics.drawImage(host.mapImages.image, venueX[selectedVenue] + offsetLeft, venueY[selectedVenue] + offsetTop + (selectedVenue == 3 ? extraY : 0), Graphics.TOP | Graphics.HCENTER);

                modeTick++;
                modeTick %= 6;

                int barOffset;
                if (!GameEngine.isWide()) {
                    barOffset = 54;
                } else {
                    barOffset = 48;
                }

                host.mapImages.setFrame(3);
                graphics.drawImage(host.mapImages.image, screenWidth(), screenHeight() - barOffset, Graphics.BOTTOM | Graphics.RIGHT);

                // rubLevel is 0-based but shown 1-based, e.graphics. rubLevel 0 gives "1." plus
                // rubLevelNames[0].
                String label = new StringBuffer().append(rubLevel + 1).append(".").append(rubLevelNames[rubLevel]).toString();
                int labelWidth = GameScreen.font.stringWidth(label);

                graphics.setColor(8240);
                graphics.fillRoundRect(screenWidth() - labelWidth - 6, screenHeight() - barOffset, labelWidth + 6, 24, 2, 2);

                graphics.setColor(2530002);
                if (!GameEngine.isWide()) {
                    graphics.fillRect(0, 0, screenWidth(), 50);
                    graphics.fillRect(0, 290, 240, 30);
                    graphics.setColor(1137292);
                    graphics.drawRect(0, 0, screenWidth() - 1, 50);
                    graphics.drawRect(0, 290, 240 - 1, 30);
                } else {
                    graphics.fillRoundRect(0, 0, 30 + GameCanvas.CHAR_WIDTH * 6 + 5, 24, 2, 2);
                    if (GameEngine.isWide()) {
                        graphics.fillRoundRect(320 - (GameCanvas.CHAR_WIDTH << 1) - 6, 0, (GameCanvas.CHAR_WIDTH << 1) + 6, 24, 2, 2);
                    } else {
                        graphics.fillRoundRect(0, screenHeight() - 18 - 6, (GameCanvas.CHAR_WIDTH << 1) + 6, 24, 2, 2);
                    }
                    graphics.fillRoundRect(screenWidth() - (GameCanvas.CHAR_WIDTH << 2) - 6, screenHeight() - 18 - 6, (GameCanvas.CHAR_WIDTH << 2) + 6, 24, 2, 2);
                }

                // The last rank title is drawn in a different colour from the others.
                GameEngine.drawText(graphics, label, screenWidth() - 3, screenHeight() - barOffset + 3, 24, rubLevel == rubLevelNames.length - 1 ? 16740864 : 16761088, 11542);
                if (GameEngine.isWide()) {
                    GameEngine.drawText(graphics, "进入", 320 - (GameCanvas.CHAR_WIDTH << 1) - 3, 3, 20, 16777215, 147813);
                } else {
                    GameEngine.drawText(graphics, "进入", 3, screenHeight() - 18 - 6 + 3, 20, 16777215, 147813);
                }
                GameEngine.drawText(graphics, "回主菜单", screenWidth() - 3, screenHeight() - 18 - 6 + 3, 24, 16777215, 147813);

                // Scene n is locked until unlocked[n - 1] is set; scene 0 is never locked. The
                // required amount comes from unlockLabels when variant is 1 and from
                // altUnlockLabels otherwise.
                if (selectedVenue != 0 && !unlocked[selectedVenue - 1]) {
                    host.mapImages.setFrame(4);
                    graphics.drawImage(host.mapImages.image, 7, 5, 20);

                    String requirement = new StringBuffer().append("资产达到")
                            .append(GameEngine.variant == 1 ? unlockLabels[selectedVenue - 1] : altUnlockLabels[selectedVenue - 1]).append("万").toString();
                    GameEngine.drawText(graphics, requirement, 30, 3, 20, 16777215, 147813);
                } else {
                    host.mapImages.setFrame(5);
                    graphics.drawImage(host.mapImages.image, 3, 5, 20);

                    String title = venueNames[selectedVenue];
                    GameEngine.drawText(graphics, title, 30, 3, 20, 16777215, 147813);
                }

                drawMoney(graphics, 2, 24, 20);

                switch (host.mapKey(GameScreen.lastKey)) {
                    case -7:
                        // Leaving for the main menu releases the scene images; entering a scene
                        // below does the same.
                        GameEngine.requestScene(4);
                        host.mapImages.clearCache();
                        return;
                    case -6:
                        // fall through
                    case -5:
                        // fall through
                    case KEY_NUM5:
                        GameScreen.playOnce(GameEngine.soundOk);
                        // Confirm on a locked scene only shows a message and stays on this screen.
                        if (selectedVenue != 0 && !unlocked[selectedVenue - 1]) {
                            host.showToast("场景未解锁！", 10);
                            return;
                        } else {
                            setPendingState(1, true, false);
                            host.mapImages.clearCache();
                            return;
                        }
                    case -4:
                    case -1:
                        // fall through
                    case KEY_NUM2:
                    case KEY_NUM6:
                        GameScreen.playOnce(GameEngine.soundMove);
                        // Moving right or down wraps from the last scene to 0, and moving left or
                        // up wraps back, both within sceneCount.
                        selectedVenue++;
                        if (selectedVenue > sceneCount - 1) {
                            selectedVenue = 0;
                            return;
                        } else {
                            return;
                        }
                    case -3:
                    case -2:
                        // fall through
                    case KEY_NUM4:
                    case KEY_NUM8:
                        GameScreen.playOnce(GameEngine.soundMove);
                        selectedVenue--;
                        if (selectedVenue < 0) {
                            selectedVenue = sceneCount - 1;
                            return;
                        } else {
                            return;
                        }
                    case KEY_STAR:
                        GameEngine.requestScene(15);
                        break;
                }
                return;

            case 40:
                drawBackground(graphics);
                drawSeatMarkers(graphics);
                drawTopBar(GameScreen.graphics);
                drawFlash(graphics, screenWidth() - 12, 15, 3);
                drawHand(graphics);
                drawBottomCards(graphics, 3, 13, false, 0);
                drawLandlordRob(graphics);
                return;

            case 41:
                drawBackground(graphics);
                drawSeatMarkers(graphics);
                drawTopBar(GameScreen.graphics);
                drawFlash(graphics, screenWidth() - 12, 15, 3);
                drawHand(graphics);
                drawBottomCards(graphics, 3, 13, true, 0);
                drawShowCardsChoice(graphics);
                return;
        }
    }


    /**
     * Other seats are drawn first and the board over them. Seat 0 goes last so the player's own
     * seat overlaps the board.
     */
    private void paintSeats(Graphics graphics) {
        for (int i = 1; i < getSeatCount(); i++) {
            drawSeatPlay(i, graphics);
        }
        drawHand(graphics);
        drawSeatPlay(0, graphics);
    }


    /**
     * Order sets the layering: table, lord marker, seat markers, top bar, cursor, then seats on
     * top.
     */
    public final void drawTable(Graphics graphics) {
        drawBackground(graphics);
        drawLordMarker(graphics, landlordSeat);
        drawSeatMarkers(graphics);
        drawTopBar(graphics);
        drawBottomCards(graphics, 3, 13, true, 0);
        paintSeats(graphics);
    }


    private void drawShowCardsChoice(Graphics graphics) {
        int seat = model.landlord;

        // A non-zero modeTick means the show-cards choice is made. Once no message is open, hand over
        // to state 35 (gameMode 2 with circleComplete) or state 7.
        if (!host.popupOpen && modeTick != 0) {
            modeTick = 0;
            if (GameEngine.gameMode == 2 && circleComplete) {
                setPendingState(35, true, false);
            } else {
                setPendingState(7, true, false);
            }
            return;
        }
        // When the lord is not the player, model.showsCards decides. Showing cards doubles
        // model.multiplier and opens a message. modeTick then waits in the branch below until a confirm key
        // closes it.
        if (modeTick == 0) {
            if (seat != 0) {
                if (model.showsCards(seat)) {
                    host.showDialog("地主明牌,底分翻倍", -1, 1);
                    model.multiplier <<= 1;
                    cardsShown = true;
                    flashPending = true;
                } else {
                    cardsShown = false;
                }
                modeTick++;
                return;
            }
            int buttonY;
            if (GameEngine.isWide()) {
                buttonY = 115;
            } else {
                // Small screens put the buttons 23 px below the centre, e.g. height 208 gives 127.
                buttonY = screenHeight() / 2 + 15 + 16 - 8;
            }
            int gap;
            if (GameEngine.isWide()) {
                gap = 25;
            } else {
                gap = 10;
            }
            Image buttonImage = host.tableImages.setFrame(8 + tableIndex);
            Image labelImage = host.images.setFrame(59);
            int i = 0;
            while (i < 2) {
                // The selected button uses the lower half of the label strip and is one pixel
                // taller.
                int srcY = i == buttonIndex ? 13 : 0;
                int labelHeight = i == buttonIndex ? 14 : 13;
                int srcX = i == 0 ? 0 : 25;
                // The two 35-px buttons sit with one gap on each side of the centre. For width 176
                // and gap 10, button 0 starts at 43 and button 1 at 98, both 10 px from centre 88.
                // Anchor 20 is TOP | LEFT.
                graphics.drawImage(buttonImage, screenWidth() / 2 - 35 - gap + i * (35 + (gap << 1)), buttonY, 20);
                GameEngine.drawRegion(graphics, labelImage, screenWidth() / 2 - 35 - gap + i * (35 + (gap << 1)) + 17 - 1, buttonY + 7, srcX, srcY, 25, labelHeight, 17);
                i++;
            }
            // The pointer is drawn under whichever button is selected.
            graphics.drawImage(host.images.setFrame(12), screenWidth() / 2 - 35 - gap + buttonIndex * (35 + (gap << 1)), buttonY + 14, 20);
            // After host.mapKey, -6, -5 and digit 5 confirm, -4 and digit 6 move right, -3 and
            // digit 4 move left. Both directions wrap between the two buttons.
            switch (host.mapKey(GameScreen.lastKey)) {
                case -6:
                case -5:
                case KEY_NUM5:
                    GameScreen.playOnce(GameEngine.soundOk);
                    switch (buttonIndex) {
                        case 0:
                            host.showToast("你选择明牌，分数翻倍", 15);
                            model.multiplier <<= 1;
                            cardsShown = true;
                            flashPending = true;
                            break;
                        case 1:
                            cardsShown = false;
                            if (GameEngine.gameMode == 2 && circleComplete) {
                                setPendingState(35, true, false);
                            } else {
                                setPendingState(7, true, false);
                            }
                            break;
                    }
                    modeTick++;
                    break;
                case -4:
                case KEY_NUM6:
                    GameScreen.playOnce(GameEngine.soundMove);
                    buttonIndex++;
                    if (buttonIndex > 1) {
                        buttonIndex = 0;
                    }
                    break;
                case -3:
                case KEY_NUM4:
                    GameScreen.playOnce(GameEngine.soundMove);
                    buttonIndex--;
                    if (buttonIndex < 0) {
                        buttonIndex = 1;
                    }
                    break;
            }
            return;
        }
        if (host.popupOpen) {
            switch (host.mapKey(GameScreen.lastKey)) {
                case -6:
                case -5:
                case KEY_NUM5:
                    host.closePopup();
                    break;
            }
        }
    }


    private void drawLandlordRob(Graphics graphics) {
        host.images.setFrame(38 + animTick / 3 % 2);
        int bannerX = 0;
        int bannerY = screenHeight() / 2 + 20;
        // the banner slides across the screen in sixths
        switch (animStage) {
            case 0:
                bannerX = 0;
                break;
            case 1:
                bannerX = screenWidth() / 6;
                break;
            case 2:
                bannerX = screenWidth() / 3;
                break;
            case 3:
                bannerX = screenWidth() / 2;
                break;
            case 4:
                bannerX = (screenWidth() << 1) / 3;
                break;
            case 5:
                bannerX = screenWidth() * 5 / 6;
                break;
            case 6:
                bannerX = screenWidth();
                GameScreen.stopSound();
                break;
        }
        if (animStage <= 6) {
            graphics.drawImage(host.images.image, bannerX, bannerY, 17);
        }
        // Stages 0 to 2 advance one per frame. Stage 3 holds until animTick reaches 10, about
        // three sparkle fade steps. animTick is not reset after that, so stages 4 to 7 then
        // advance one per frame, and stage 7 ends the banner.
        if (animStage < 3) {
            animTick = 0;
            animStage++;
        } else if (animStage == 3) {
            animTick++;
            int i = 0;
            while (i < fadeLevels.length) {
                host.images.setFrame(40 + fadeLevels[i]);
                graphics.drawImage(host.images.image, bannerX + sparkleOffsetX[i], bannerY + sparkleOffsetY[i], 3);
                if (animTick % 3 == 0) {
                    fadeLevels[i]++;
                    // Each sparkle cycles through fade images 40, 41 and 42.
                    fadeLevels[i] %= 3;
                }
                i++;
            }
        }
        if (animTick >= 10) {
            animStage++;
        }

        // Rob bubbles are drawn starting from the seat after endIndex and going round the table.
        if (animStage > 6) {
            int i = 0;
            while (i < getSeatCount()) {
                int seat = (i + endIndex + 1) % getSeatCount();
                // 1: robbed, 2: passed
                int state = model.robChoices[seat];
                if (state > 0) {
                    String label = null;
                    if (state == 1) {
                        label = "抢地主！";
                    } else {
                        label = "不抢！";
                    }
                    int x = 0;
                    int y = 0;
                    int w = GameScreen.font.stringWidth(label) + 6;
                    switch (seat) {
                        case 0:
                            x = screenWidth() / 2 - w / 2;
                            if (GameEngine.isWide()) {
                                y = 140;
                            } else {
                                y = screenHeight() / 2 - 8 + 15 + 3 + 32 + 10;
                            }
                            break;
                        case 1:
                            x = screenWidth() / 4 - w / 2;
                            if (GameEngine.isWide()) {
                                y = 110;
                            } else {
                                y = screenHeight() / 2 - 8 - 4 - 8;
                            }
                            break;
                        case 2:
                            // Seat 2 is placed on the right when variant is 1 and across the
                            // table otherwise. Its name in the tip follows the same split.
                            if (GameEngine.variant == 1) {
                                x = screenWidth() * 3 / 4 - w / 2;
                                if (GameEngine.isWide()) {
                                    y = 110;
                                } else {
                                    y = screenHeight() / 2 - 8 - 4 - 8;
                                }
                            } else {
                                x = screenWidth() / 2 - w / 2;
                                if (GameEngine.isWide()) {
                                    y = 100;
                                } else {
                                    y = screenHeight() / 2 - 15 - 3 - 32 - 8 - 24 - 10;
                                }
                            }
                            break;
                        case 3:
                            x = screenWidth() * 3 / 4 - w / 2;
                            if (GameEngine.isWide()) {
                                y = 110;
                            } else {
                                y = screenHeight() / 2 - 8 - 4 - 8;
                            }
                            break;
                    }
                    GameEngine.drawBubble(graphics, x, y, w, 24);
                    graphics.setColor(0);
                    graphics.drawString(label, x + w / 2, y + 3, 17);
                }
                i++;
            }

            if (host.popupOpen) {
                return;
            }
            if (modeTick == 0) {
                if (currentPlayer == 0) {
                    int buttonY = screenHeight() / 2 + 15 + 16 - 8;
                    int gap = GameEngine.isWide() ? 25 : 10;
                    Image buttonImage = host.tableImages.setFrame(8 + tableIndex);
                    Image labelImage = host.images.setFrame(60);
                    int button = 0;
                    while (button < 2) {
                        int srcY = button == choiceIndex ? 13 : 0;
                        int labelHeight = button == choiceIndex ? 14 : 13;
                        // In the rob label strip the first choice is 12 px wide at x 13 and the
                        // second is 25 px wide at x 0.
                        int srcX = button == 0 ? 13 : 0;
                        int labelWidth = button == 0 ? 12 : 25;
                        graphics.drawImage(buttonImage, screenWidth() / 2 - 35 - gap + button * (35 + (gap << 1)), buttonY, 20);
                        GameEngine.drawRegion(graphics, labelImage, screenWidth() / 2 - 35 - gap + button * (35 + (gap << 1)) + 17 - 1, buttonY + 7, srcX, srcY, labelWidth, labelHeight, 17);
                        button++;
                    }
                    graphics.drawImage(host.images.setFrame(12), screenWidth() / 2 - 35 - gap + choiceIndex * (35 + (gap << 1)), buttonY + 14, 20);
                    switch (host.mapKey(GameScreen.lastKey)) {
                        case -6:
                        case -5:
                        case KEY_NUM5:
                            GameScreen.playOnce(GameEngine.soundOk);
                            // Choosing to rob sets model.robChoices[0] to 1, and passing sets 2.
                            // Either one counts as an action and moves on to the modeTick delay.
                            switch (choiceIndex) {
                                case 0:
                                    model.robChoices[0] = 1;
                                    flashPending = true;
                                    robbed = true;
                                    break;
                                case 1:
                                    model.robChoices[0] = 2;
                                    break;
                            }
                            actionCount++;
                            modeTick++;
                            break;
                        case -4:
                        case KEY_NUM6:
                            GameScreen.playOnce(GameEngine.soundMove);
                            choiceIndex++;
                            if (choiceIndex > 1) {
                                choiceIndex = 0;
                            }
                            break;
                        case -3:
                        case KEY_NUM4:
                            GameScreen.playOnce(GameEngine.soundMove);
                            choiceIndex--;
                            if (choiceIndex < 0) {
                                choiceIndex = 1;
                            }
                            break;
                    }
                    return;
                }
                // AI seats decide instantly and go through the same delay as the player.
                model.decideRob(currentPlayer);
                modeTick++;
                actionCount++;
                return;
            }
            if (modeTick < 5) {
                modeTick++;
            } else if (modeTick == 5) {
                if (model.robChoices[currentPlayer] == 1) {
                    // The frameTick == 0 guard applies the doubling and the tip only on the first
                    // frame of the 15-frame pause. Every rob doubles model.multiplier again, so base 3
                    // with two robs gives 12.
                    if (frameTick == 0) {
                        robbed = true;
                        model.multiplier <<= 1;
                        model.landlord = currentPlayer;
                        landlordSeat = currentPlayer;
                        model.bids[currentPlayer] = bidScore;
                        String seatName = "";
                        switch (currentPlayer) {
                            case 0:
                                seatName = "玩家";
                                break;
                            case 1:
                                seatName = "左家";
                                break;
                            case 2:
                                if (GameEngine.variant == 2) {
                                    seatName = "对家";
                                } else {
                                    seatName = "右家";
                                }
                                break;
                            case 3:
                                seatName = "右家";
                                break;
                        }
                        host.showToast(seatName + "抢地主，分数翻倍", 15);
                        flashPending = true;
                    }
                    frameTick++;
                    if (frameTick >= 15) {
                        frameTick = 0;
                        currentPlayer++;
                        currentPlayer %= getSeatCount();
                    }
                } else {
                    if (frameTick == 0) {
                        GameScreen.playOnce(GameEngine.soundTurn);
                    }
                    frameTick++;
                    if (frameTick >= 10) {
                        frameTick = 0;
                        currentPlayer++;
                        currentPlayer %= getSeatCount();
                    }
                }
                // The closing seat and action count depend on whether anyone robbed. With no rob,
                // the round ends at endIndex after seatCount - 1 actions. After a rob it runs one
                // seat further and needs seatCount actions.
                int lastSeat = (!robbed ? endIndex : (endIndex + 1) % getSeatCount());
                if (currentPlayer == lastSeat && actionCount == getSeatCount() - (!robbed ? 1 : 0)) {
                    // currentPlayer was already advanced past the last actor, so step back and
                    // scan anticlockwise. The most recent seat that robbed becomes lord. With 3
                    // seats and currentPlayer 0, it becomes -1, and (-1 - k + 3) % 3 still gives
                    // 2, 1, 0. If no seat robbed, model.landlord keeps its earlier value.
                    currentPlayer--;
                    int k = 0;
                    while (k < getSeatCount()) {
                        int candidate = (currentPlayer - k + getSeatCount()) % getSeatCount();
                        if (model.robChoices[candidate] == 1) {
                            model.landlord = candidate;
                            landlordSeat = candidate;
                            model.bids[candidate] = bidScore;
                            break;
                        }
                        k++;
                    }
                    String lordText = "game.lord = " + model.landlord;
                    String fenText = "game.fen[lord] = " + model.bids[model.landlord];
                    setPendingState(12, true, false);
                }
            }
            // modeTick stays at 5 while frameTick counts the pause. When frameTick wraps back to 0
            // this lifts modeTick to 6, and it climbs to 10 and resets to 0, which opens input for
            // the next seat. In the modeTick < 5 branch it also adds a second step per frame.
            if (frameTick == 0) {
                modeTick++;
            }
            if (modeTick >= 10) {
                modeTick = 0;
            }
        }
    }


    private void drawSeatMarkers(Graphics graphics) {
        // Seat markers exist only in gameMode 2 and are drawn for seats with seatDone set, at their
        // screen slot.
        if (GameEngine.gameMode != 2) {
            return;
        }
        host.images.setFrame(32);
        int x = 0;
        int y = 0;
        for (int seat = 0; seat < getSeatCount(); seat++) {
            if (!seatDone[seat]) {
                continue;
            }
            int slot = seatSlot(seat);
            switch (slot) {
                case 0:
                    if (GameEngine.isWide()) {
                        x = 22;
                        y = 176;
                    } else {
                        x = screenWidth() / 2 - 15 - 3 - 32 - 5;
                        y = screenHeight() / 2 - 10;
                    }
                    break;
                case 1:
                    if (GameEngine.isWide()) {
                        x = screenWidth() / 2 - 15;
                        y = 100;
                    } else {
                        x = screenWidth() / 2 + 16 + 5;
                        y = screenHeight() / 2 - 15 - 3 - 32;
                    }
                    break;
                case 2:
                    if (GameEngine.isWide()) {
                        x = screenWidth() - 22;
                        y = 176;
                    } else {
                        x = screenWidth() / 2 + 15 + 3 + 32 + 5;
                        y = screenHeight() / 2 - 10;
                    }
                    break;
                case 3:
                    if (GameEngine.isWide()) {
                        x = 10;
                        y = screenHeight() - 30;
                    } else {
                        x = screenWidth() / 2 - 16 - 5;
                        y = screenHeight() / 2 + 15 + 1;
                    }
                    break;
            }
            graphics.drawImage(host.images.image, x + offsetX, y + offsetY - (GameEngine.isWide() ? 0 : 8), 17);
        }
    }


    private void drawLordMarker(Graphics graphics, int seatIndex) {
        if (seatIndex < 0) {
            return;
        }

        // Image 0 is the animated strip used when cards are shown. 17 or 18 is the still marker,
        // chosen by screen size.
        host.images.setFrame(cardsShown ? 0 : (GameEngine.isWide() ? 17 : 18));

        int x = 0;
        int y = 0;
        int anchor = 0;

        switch (seatIndex) {
            case 0:
                if (GameEngine.isWide()) {
                    anchor = 17;
                    x = cardsShown ? 7 : 9;
                    y = screenHeight() - 18;
                } else {
                    anchor = 17;
                    x = screenWidth() / 2 - 16 - 7;
                    y = screenHeight() / 2 + 15 + 3 + 16 - 4;
                }
                break;
            case 1:
                if (GameEngine.isWide()) {
                    y = 87 - (cardsShown ? 5 : 10);
                    anchor = 17;
                    x = 70;
                } else {
                    anchor = 17;
                    x = screenWidth() / 2 - 15 - 3 - 16;
                    y = screenHeight() / 2 + 16 + 1;
                }
                break;
            case 2:
                if (GameEngine.variant == 2) {
                    if (GameEngine.isWide()) {
                        y = 87 - (cardsShown ? 5 : 10);
                        anchor = 17;
                        x = screenWidth() / 2 - 30;
                    } else {
                        anchor = 17;
                        x = screenWidth() / 2 - 16 - 7;
                        y = screenHeight() / 2 - 15 - 3 - 16 - 3;
                    }
                } else if (GameEngine.isWide()) {
                    y = 87 - (cardsShown ? 5 : 10);
                    anchor = 17;
                    x = screenWidth() - 70;
                } else {
                    anchor = 17;
                    x = screenWidth() / 2 + 15 + 3 + 16;
                    y = screenHeight() / 2 + 16 + 1;
                }
                break;
            case 3:
                if (GameEngine.isWide()) {
                    y = 87 - (cardsShown ? 5 : 10);
                    anchor = 17;
                    x = screenWidth() - 70;
                } else {
                    anchor = 17;
                    x = screenWidth() / 2 + 15 + 3 + 16;
                    y = screenHeight() / 2 + 16 + 1;
                }
                break;
        }

        // With cards shown the marker is an animated sprite. The intro steps animIndex from 0 to 7
        // once every two frames, then the idle loop below shows frames 5 and 6 for two frames
        // each. animOrder must have at least 8 entries.
        if (cardsShown) {
            if (anchor == 17) {
                // The bounce applies only for anchor 17 (TOP | HCENTER), which every seat case
                // sets.
                y += bounceOffsets[animOrder[animIndex]];
            }

            // Small screens shift markers up 8 px, the same as in drawSeatMarkers.
            GameEngine.drawRegion(host.images.image, x + offsetX, y + offsetY - (GameEngine.isWide() ? 0 : 8), 0, frameOffsets[animOrder[animIndex]],
                    13, heights[animOrder[animIndex]], anchor);

            if (animDone) {
                // idle loop: a short blink every 50 frames
                animCounter++;
                animCounter %= 50;
                if (animCounter == 45 || animCounter == 46) {
                    animIndex = 5;
                } else if (animCounter == 47 || animCounter == 48) {
                    animIndex = 6;
                } else {
                    animIndex = 7;
                }
            } else {
                animCounter++;
                animCounter %= 2;
                if (animCounter == 1) {
                    animIndex++;
                }

                if (animIndex >= 7) {
                    animDone = true;
                    animIndex = 7;
                    animCounter = 0;
                }
            }
            return;
        }

        graphics.drawImage(host.images.image, x + offsetX, y + offsetY - (GameEngine.isWide() ? 0 : 8), anchor);
    }


    private void drawCardStack(Graphics graphics, int slot, int count, int x, int y, boolean shadow, int frame) {
        // Nothing is drawn for an empty or negative count.
        if (count <= 0) {
            return;
        }
        int width = GameEngine.cardSize(0)[0];
        int height = GameEngine.cardSize(0)[1];
        if (shadow) {
            // Shift binds looser than subtraction, so the shadow drops 2 px per extra card. With 3
            // cards it sits at y + 8.
            GameEngine.drawCardShadow(graphics, 0, x - width / 2 + 4, y + 4 + (count - 1 << 1));
        }
        host.cardImages.setFrame(frame);
        // Each card under the top one shows a 2-px strip taken from the bottom of the card image.
        // With count 3, strips go at y + height and y + height + 2, and the side lines reach y +
        // height + 2.
        if (count > 1) {
            // edges of the stacked cards below the top one
            graphics.setColor(12168064);
            graphics.drawLine(x - width / 2, y + height - 1, x - width / 2, y + height + (count << 1) - 4);
            graphics.drawLine(x + width / 2 - 1, y + height - 1, x + width / 2 - 1, y + height + (count << 1) - 4);
            int i = 0;
            while (i < count - 1) {
                GameEngine.drawRegion(graphics, host.cardImages.image, x - width / 2, y + height + (i << 1), 0, height - 2, width, 2);
                i++;
            }
        }
        graphics.drawImage(host.cardImages.image, x - width / 2, y, 20);
    }


    /**
     * The menu has five entries in mode 0 and six in modes 1 and 2, so the same entry index maps to
     * different actions. pendingAction records which entry led to state 25.
     */
    public final void handleKeyAction(int entry) {
        if (GameEngine.gameMode == 0) {
            if (entry == 0) {
                setPendingState(7, true, false);
            } else if (entry == 1) {
                GameEngine.requestScene(6);
            } else if (entry == 2) {
                GameEngine.requestScene(5);
            } else if (entry == 3) {
                pendingAction = 2;
                setPendingState(25, true, false);
            } else if (entry == 4) {
                pendingAction = 3;
                setPendingState(25, true, false);
            }
        }
        if (GameEngine.gameMode == 1 || GameEngine.gameMode == 2) {
            if (entry == 0) {
                setPendingState(7, true, false);
            } else if (entry == 1) {
                GameEngine.requestScene(6);
            } else if (entry == 2) {
                if (GameEngine.gameMode == 2) {
                    setPendingState(21, true, false);
                } else {
                    pendingAction = 1;
                    setPendingState(25, true, false);
                }
            } else if (entry == 3) {
                GameEngine.requestScene(5);
            } else if (entry == 4) {
                pendingAction = 2;
                setPendingState(25, true, false);
            } else if (entry == 5) {
                pendingAction = 3;
                setPendingState(25, true, false);
            }
        }
    }


    public final void handleConfirm() {
        // Confirm and back keys leave for state 1 and screen 8. Up, down and digits 2 and 8 are
        // consumed without effect.
        switch (host.mapKey(GameScreen.lastKey)) {
            case -7:
            case -6:
            case -5:
            case KEY_NUM5:
                GameScreen.playOnce(GameEngine.soundOk);
                setPendingState(1, true, false);
                GameEngine.requestScene(8);
                break;
            case -1:
            case KEY_NUM2:
            case -2:
            case KEY_NUM8:
                break;
        }
    }


    /**
     * In-place exchange sort, largest first, O(n²). An empty or single-element array is left as
     * is.
     */
    public static void sortDescending(int[] arr) {
        for (int i = 0; i < arr.length; i++) {
            for (int j = i + 1; j < arr.length; j++) {
                if (arr[j] > arr[i]) {
                    int temp = arr[j];
                    arr[j] = arr[i];
                    arr[i] = temp;
                }
            }
        }
    }


    private void handleBidding(int key) {
        int highest = 0;

        for (int i = 1; i < getSeatCount(); i++) {
            if (model.bids[i] > highest) {
                highest = model.bids[i];
            }
        }

        // Bids are compared against the highest AI bid only. bidOffset 0 means pass and any other
        // offset bids that much above it. With highest 1 there are 3 choices: pass, 2 or 3. With
        // highest 3 only pass remains.
        int choices = 4 - highest;

        if (turnPhase == 0) {
            if (currentPlayer == 0) {
                switch (key) {
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        GameScreen.playOnce(GameEngine.soundOk);
                        if (bidOffset == 0) {
                            model.bids[0] = 0;
                        } else {
                            int top = 0;
                            for (int i = 1; i < getSeatCount(); i++) {
                                if (model.bids[i] > top) {
                                    top = model.bids[i];
                                }
                            }
                            model.bids[0] = bidOffset + top;
                        }
                        resolveBids();
                        break;
                    case -4:
                    case KEY_NUM6:
                        GameScreen.playOnce(GameEngine.soundMove);
                        bidOffset++;
                        if (bidOffset >= choices) {
                            bidOffset = 0;
                        }
                        break;
                    case -3:
                    case KEY_NUM4:
                        GameScreen.playOnce(GameEngine.soundMove);
                        bidOffset--;
                        if (bidOffset < 0) {
                            bidOffset = choices - 1;
                        }
                        break;
                }
            } else {
                // AI seats bid without waiting for a key and move the state on in the same frame.
                model.decideBid(currentPlayer);
                GameScreen.playOnce(GameEngine.soundTurn);
                resolveBids();
            }
        } else {
            // A non-zero turnPhase is a delay counter running 1 to 9 and back to 0. At 1,
            // advanceSeat may reset it to 0, and then it must not be bumped to 1 again.
            if (turnPhase == 1) {
                advanceSeat(1);
                if (turnPhase == 0) {
                    return;
                }
            }
            turnPhase++;
            if (turnPhase >= 10) {
                turnPhase = 0;
            }
        }
    }


    // Runs one tick of the current turn: help pages, level-up notice, the card rubbing mode,
    // the human player's key input and the resolution of the play just made.
    private void processTurn(int key) {
        // The help pages take priority over everything else, and every tick returns here until
        // step 6 clears showHelp. Even steps open a page once the previous dialog has closed; odd
        // steps wait for 5 or -5 to close it.
        if (showHelp) {
            switch (helpStep) {
                case 0:
                    host.showDialog("操作说明", -1, 3);
                    helpStep = 1;
                    return;
                case 1:
                    if (GameEngine.dialogReady) {
                        switch (key) {
                            case -5:
                            case KEY_NUM5:
                                host.closePopup();
                                helpStep = 2;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                case 2:
                    if (!host.popupOpen) {
                        host.showToast("精神槽满格后按3键可发动搓牌大法。玩家或电脑打出强力牌型都可以激励玩家的精神值。",
                                -1);
                        helpStep = 3;
                        return;
                    }
                    break;
                case 3:
                    if (GameEngine.dialogReady) {
                        switch (key) {
                            case -5:
                            case KEY_NUM5:
                                host.closePopup();
                                helpStep = 4;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                case 4:
                    if (!host.popupOpen) {
                        host.showToast("*键可快速切换游戏视角！", -1);
                        helpStep = 5;
                        return;
                    }
                    break;
                case 5:
                    if (GameEngine.dialogReady) {
                        switch (key) {
                            case -5:
                            case KEY_NUM5:
                                host.closePopup();
                                helpStep = 6;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                case 6:
                    if (!host.popupOpen) {
                        showHelp = false;
                        // Stores 1 at record index 1 and flushes the records only after the last
                        // help dialog is gone.
                        GameScreen.writeSaveByte((byte) 1, 1);
                        GameScreen.saveRecords();
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // The level-up notice waits until rubbing has finished, so a raise earned during a rub is
        // shown after its animation.
        if (!rubbing && levelUpPending) {
            if (levelUpStep == 0) {
                // The shown number is one-based, so rubLevel 0 appears as "1.". The top level gets
                // its own colour.
                host.showColoredDialog("搓牌等级提升为",
                        new StringBuffer().append(rubLevel + 1).append(".").append(rubLevelNames[rubLevel]).toString(), -1, 2,
                        rubLevel == rubLevelNames.length - 1 ? 16740864 : 16761088);
                levelUpStep = 1;
                return;
            }
            if (levelUpStep == 1) {
                switch (key) {
                    case -5:
                    case KEY_NUM5:
                        host.closePopup();
                        levelUpStep = 2;
                        break;
                    default:
                        break;
                }
                return;
            }
            // Turn input resumes only once the dialog has actually closed.
            if (levelUpStep == 2 && !host.popupOpen) {
                levelUpPending = false;
                levelUpStep = 0;
            }
            return;
        }
        if (turnPhase == 0) {
            if (currentPlayer == 0) {
                // Mode 0 dialogs close on 5 or -5; mode 1 dialogs close only on 0 (key code 48).
                if (host.dialogKeyMode == 0 && (key == KEY_NUM5 || key == -5) || host.dialogKeyMode == 1 && key == KEY_NUM0) {
                    // 0 closes the landlord's cards without opening them again (268435455: no key).
                    if (host.dialogKeyMode == 1 && host.popupOpen) key = 268435455;
                    host.closePopup();
                }
                // The human's selection and play status are reset on every tick while this seat is
                // to act.
                model.clearPlay(0);
                model.cardsPlayed[0] = -1;
                // Apart from closing the dialog above, keys are ignored while a dialog is open or
                // the host is busy.
                if (!host.popupOpen && !host.menuOpen) {
                    if (rubbing) {
                        if (meterState == 3) {
                            // Once a card is chosen, rubStep advances every tick without input and
                            // serves as the animation clock.
                            if (rubStep > 1) {
                                rubStep++;
                            }
                            if (rubStep == 1) {
                                switch (key) {
                                    case -7:
                                        meterState = 1;
                                        rubStep = 0;
                                        rubbing = false;
                                        rubCursor = 0;
                                        break;
                                    case -6:
                                    case -5:
                                    case KEY_NUM5:
                                        // Only cards marked in the mask copied at rubStep 0 may be
                                        // rubbed.
                                        if (selectable[rubCursor]) {
                                            rubStep++;
                                            break;
                                        }
                                        host.showToast("不能选择这张牌", 10);
                                        return;
                                    case -4:
                                    case KEY_NUM6:
                                        rubCursor++;
                                        // The cursor wraps from the last entry of rankNames to the
                                        // first, and from the first back to the last.
                                        if (rubCursor > rankNames.length - 1) {
                                            rubCursor = 0;
                                            break;
                                        }
                                        return;
                                    case -3:
                                    case KEY_NUM4:
                                        rubCursor--;
                                        if (rubCursor < 0) {
                                            rubCursor = rankNames.length - 1;
                                            break;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            } else {
                                if (rubStep == 0) {
                                    // Copies the first 15 entries of the playable mask, so
                                    // selectable must hold at least 15.
                                    for (int i = 0; i < 15; i++) {
                                        selectable[i] = model.getIncompleteRanks()[i];
                                    }
                                    rubStep = 1;
                                    return;
                                }
                                if (rubStep == 15) {
                                    int chance;
                                    // The chance is 55 plus 5 per rub level, capped at 100,
                                    // against a roll from 1 to 100. Level 3 gives 70; level 9 and
                                    // above always succeed.
                                    if ((chance = 55 + rubLevel * 5) >= 100) {
                                        chance = 100;
                                    }
                                    if (GameScreen.randomInRange(1, 100) <= chance) {
                                        rubSucceeded = true;
                                    } else {
                                        rubSucceeded = false;
                                    }
                                    if (!rubSucceeded) {
                                        host.showToast("搓牌失手了！", 10);
                                    }
                                    return;
                                }
                                if (rubStep == 22) {
                                    // The rub is applied whether or not the roll succeeded; the
                                    // roll result is passed along.
                                    model.rubCard(handCursor, rubCursor, rubSucceeded);
                                    // Rubs are counted only in play mode 1 and only below the
                                    // highest level.
                                    if (GameEngine.gameMode == 1 && rubLevel < rubLevelNames.length - 1) {
                                        rubCount++;
                                        // every two rubs beyond the current level raise the level
                                        if (rubCount / 2 + 1 > rubLevel + 1) {
                                            // rubCount restarts at 0 after each raise, so leaving
                                            // level n takes 2 × (n + 1) rubs: 2 at level 0, 6 at
                                            // level 2.
                                            levelUpPending = true;
                                            rubLevel++;
                                            rubCount = 0;
                                            // The level is saved at record 321 and the count at
                                            // 260, then both are flushed together.
                                            GameScreen.writeSaveByte(rubLevel, 321);
                                        }
                                        GameScreen.writeSaveInt(rubCount, 260, 0);
                                        GameScreen.saveRecords();
                                        return;
                                    }
                                } else {
                                    if (rubStep == 28) {
                                        // Step 28 empties the morale gauge before cardSpacing runs its
                                        // sequence.
                                        morale = 0;
                                        return;
                                    }
                                    if (rubStep > 28) {
                                        // cardSpacing first runs down from 12 to 0, where the
                                        // hands are rebuilt and the cursor moves to the rubbed
                                        // card. It then runs back up to 12, where rubbing ends and
                                        // meterState returns to 0.
                                        if (spreading) {
                                            this.cardSpacing++;
                                            if (this.cardSpacing >= 12) {
                                                this.cardSpacing = 12;
                                                spreading = false;
                                                rubbing = false;
                                                meterState = 0;
                                                rubStep = 0;
                                                rubCursor = 0;
                                                for (int i = 0; i < 15; i++) {
                                                    selectable[i] = false;
                                                }
                                                return;
                                            }
                                        }
                                        if (!spreading) {
                                            this.cardSpacing--;
                                            if (this.cardSpacing <= 0) {
                                                this.cardSpacing = 0;
                                                model.buildCardCodes();
                                                model.updateSeat(0);
                                                model.computeHint();
                                                handCursor = model.rubbedSlot();
                                                spreading = true;
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        switch (key) {
                            case -7:
                                // The -7 key asks for a hint, or first clears any selection.
                                giveHint(false);
                                return;
                            case -6:
                                setPendingState(8, true, false);
                                return;
                            case -5:
                            case KEY_NUM5:
                                model.collectSelection();
                                // A selection counts as a play; with nothing selected, the key is
                                // treated as a pass.
                                if (model.hasPlay(0)) {
                                    if (model.canPlay()) {
                                        addMorale(3);
                                        if (!GameEngine.isWide()) {
                                            setReaction(0, 1);
                                        }
                                        // Selected cards are held as negative values. After a
                                        // valid play, any still negative are cleared to 0 before
                                        // compactCardCodes.
                                        for (int i = 0; i < model.handSize + model.bottomCount; i++) {
                                            if (model.cardCodes[i] < 0) {
                                                model.cardCodes[i] = 0;
                                            }
                                        }
                                        model.compactCardCodes();
                                        turnPhase = 1;
                                        model.commitPlay(0);
                                        model.playCounts[0]++;
                                        return;
                                    }
                                    host.showToast("不能出此牌！", 10);
                                    GameScreen.playOnce(GameEngine.soundError);
                                    model.clearPlay(0);
                                    clearSelection();
                                    return;
                                }
                                // Passing is refused only when no other seat has a play on the
                                // table: seats 1 and 2 in rule mode 1, seats 1 to 3 in rule mode
                                // 2. In other rule modes it is always allowed.
                                if (GameEngine.variant != 1 && (GameEngine.variant != 2 || model.hasPlay(3)) || model.hasPlay(1) || model.hasPlay(2)) {
                                    seatCounters[0] = 0;
                                    model.cardsPlayed[0] = -1;
                                    model.cardsPlayed[0] = 0;
                                    turnPhase = 1;
                                    break;
                                }
                                host.showToast("不能过牌！", 10);
                                GameScreen.playOnce(GameEngine.soundError);
                                model.clearPlay(0);
                                model.cardsPlayed[0] = -1;
                                return;
                            case -4:
                            case KEY_NUM6:
                                GameScreen.playOnce(GameEngine.soundMove);
                                handCursor++;
                                // Left and right wrap around the human's hand of cardsHeld[0]
                                // cards.
                                if (handCursor >= model.cardsHeld[0]) {
                                    handCursor = 0;
                                    return;
                                }
                                break;
                            case -3:
                            case KEY_NUM4:
                                GameScreen.playOnce(GameEngine.soundMove);
                                handCursor--;
                                if (handCursor < 0) {
                                    handCursor = model.cardsHeld[0] - 1;
                                    return;
                                }
                                break;
                            case -2:
                            case KEY_NUM8:
                                // 8 and 2 (with -2 and -1) unselect and select the card under the
                                // cursor. A card is selected while its value is negative.
                                if (model.cardCodes[handCursor] < 0) {
                                    model.cardCodes[handCursor] = model.deselect(model.cardCodes[handCursor]);
                                    GameScreen.playOnce(GameEngine.soundMove);
                                    return;
                                }
                                break;
                            case -1:
                            case KEY_NUM2:
                                if (model.cardCodes[handCursor] >= 0) {
                                    model.cardCodes[handCursor] = model.select(model.cardCodes[handCursor]);
                                    GameScreen.playOnce(GameEngine.soundMove);
                                    return;
                                }
                                break;
                            case KEY_STAR:
                                return;
                            case KEY_NUM0:
                                // The landlord's cards can be viewed only by another seat and only
                                // after they were revealed.
                                if (model.landlord == 0) {
                                    host.showToast("无需查看自己", 15);
                                    return;
                                }
                                if (cardsShown) {
                                    host.showDialog("地主明牌", -1, 1);
                                    return;
                                }
                                host.showToast("地主未亮牌", 15);
                                return;
                            case KEY_NUM1:
                                // jumps the cursor to the next row of 17 cards
                                if (model.cardsHeld[0] > 17) {
                                    int row = handCursor / 17;
                                    // lastRow is the index of the last, possibly partial, row of
                                    // 17. For example, 20 cards give lastRow 1 with 3 cards in it.
                                    int lastRow = model.cardsHeld[0] / 17 + (model.cardsHeld[0] % 17 == 0 ? 0 : 1) - 1;
                                    // Moving down onto the shorter last row keeps the column
                                    // relative to its centre, taken as column 8. With 20 cards,
                                    // index 8 goes to 18, 0 clamps to 17 and 16 clamps to 19.
                                    if (row == lastRow - 1) {
                                        int remaining = model.cardsHeld[0] - lastRow * 17;
                                        int offset = 17 * (lastRow - 1) + 8 - handCursor;
                                        if (remaining / 2 - offset < 0) {
                                            handCursor = model.cardsHeld[0] - remaining;
                                        } else if (remaining / 2 - offset >= remaining) {
                                            handCursor = model.cardsHeld[0] - 1;
                                        } else {
                                            handCursor = lastRow * 17 + remaining / 2 - offset;
                                            if (handCursor == 33) {
                                                handCursor--;
                                            }
                                        }
                                    } else if (row == lastRow) {
                                        // From the last row the cursor goes back to the first row,
                                        // mirroring the centring above. With 20 cards, 18 returns
                                        // to 8 and 17 to 7.
                                        handCursor = 8 - (lastRow * 17 + (model.cardsHeld[0] - lastRow * 17) / 2 - handCursor);
                                    } else {
                                        handCursor += 17;
                                    }
                                }
                                return;
                            case KEY_NUM3:
                                // Rubbing mode can be entered only from meterState 1, and it starts
                                // with cardSpacing at 12.
                                if (meterState == 1) {
                                    this.cardSpacing = 12;
                                    rubbing = true;
                                    morale = 0;
                                    meterState = 3;
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                return;
            }
            // Other seats skip the rub state and go straight to resolving their play.
            rubbing = false;
            rubStep = 0;
            model.playTurn((byte) currentPlayer, 1);
            turnPhase = 1;
            seatCounters[currentPlayer] = 0;
            return;
        }
        if (turnPhase == 1) {
            // When the roll is 5 or less, the turn lasts 5 ticks longer and the hint arrow is
            // drawn.
            slowTurn = GameScreen.randomInRange(1, 100) <= 5;
            handTypes[currentPlayer] = 0;
            if (currentPlayer != 0) {
                model.playTurn((byte) currentPlayer, 2);
            }
            if (model.hasPlay(currentPlayer)) {
                if (currentPlayer != 0) {
                    model.playCounts[currentPlayer]++;
                    if (!GameEngine.isWide()) {
                        setReaction(currentPlayer, 1);
                    }
                }
                handTypes[currentPlayer] = model.evaluatePlay(currentPlayer);
                // Kinds 13 and 14 get the big-play sound.
                if ((handTypes[currentPlayer] & 0xf) >= 13) {
                    GameScreen.playOnce(GameEngine.soundBigPlay);
                } else {
                    GameScreen.playOnce(GameEngine.soundPlay);
                }
                effectType = -1;
                // low nibble is the hand kind, the higher nibbles its rank and length
                switch (handTypes[currentPlayer] & 0xf) {
                    case 1:
                        // Kind 1 needs a rank above 13, and kind 2 a rank of exactly 13, to raise
                        // an effect. Kind 6 shows an effect but adds no morale.
                        if ((handTypes[currentPlayer] >> 4 & 0xf) > 13) {
                            effectType = 1;
                            addMorale(5);
                        }
                        break;
                    case 2:
                        if ((handTypes[currentPlayer] >> 4 & 0xf) == 13) {
                            effectType = 2;
                            addMorale(5);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        effectType = 8;
                        addMorale(6);
                        break;
                    case 6:
                        effectType = 8;
                        break;
                    case 7:
                        if ((handTypes[currentPlayer] >> 8 & 0xf) >= 3) {
                            effectType = 8;
                            addMorale(8);
                        }
                        break;
                    case 8:
                        if ((handTypes[currentPlayer] >> 8 & 0xf) > 2) {
                            effectType = 8;
                            addMorale(8);
                        }
                        break;
                    case 9:
                    case 10:
                        effectType = 6;
                        addMorale(10);
                        break;
                    case 11:
                    case 12:
                        effectType = 50;
                        addMorale(10);
                        break;
                    case 13:
                        {
                            if (GameEngine.variant == 1) {
                                effectType = 100;
                                flashPending = true;
                                addMorale(16);
                                break;
                            }
                            int length;
                            // Outside rule mode 1, kind 13 morale grows with length: 8 at length
                            // 4, 12 at 5, 14 at 6, 16 at 7 and 20 at 8. Other lengths show
                            // nothing.
                            if ((length = handTypes[currentPlayer] >> 8 & 0xf) == 4) {
                                effectType = 101;
                                addMorale(8);
                                break;
                            }
                            if (length == 5) {
                                effectType = 97;
                                addMorale(12);
                                break;
                            }
                            if (length == 6) {
                                effectType = 98;
                                flashPending = true;
                                addMorale(14);
                                break;
                            }
                            if (length == 7) {
                                effectType = 100;
                                flashPending = true;
                                addMorale(16);
                                break;
                            }
                            if (length == 8) {
                                effectType = 100;
                                flashPending = true;
                                addMorale(20);
                            }
                            break;
                        }
                    case 14:
                        if (GameEngine.variant == 1) {
                            effectType = 101;
                            flashPending = true;
                            addMorale(20);
                            break;
                        }
                        effectType = 100;
                        flashPending = true;
                        addMorale(20);
                        break;
                    default:
                        break;
                }
                // reactToPlay runs exactly once per resolved turn: before the panel when there is
                // an effect, otherwise just before finishTurn.
                if (effectType != -1) {
                    reactToPlay();
                }
                // effectType 127 shows the panel for a plain play by the human that empties its
                // hand or leaves hasCards false.
                if (currentPlayer == 0 && effectType == -1 && (model.cardsHeld[currentPlayer] <= 0 || !model.hasCards(currentPlayer))) {
                    effectType = 127;
                }
                if (effectType != -1) {
                    setPendingState(15, true, false);
                } else {
                    reactToPlay();
                    finishTurn();
                }
            } else {
                reactToPlay();
                finishTurn();
            }
            // If a call above set turnPhase back to 0, the counter is not advanced this tick.
            if (turnPhase == 0) {
                return;
            }
        }
        turnPhase++;
        int extraTicks = 0;
        if (slowTurn) {
            extraTicks = 5;
        }
        // Without a bonus roll the phase returns to 0 on reaching 9; with one, on reaching 14.
        if (turnPhase >= extraTicks + 9) {
            slowTurn = false;
            turnPhase = 0;
        }
    }


    private void drawHintArrow(Graphics g, int seat) {
        // The arrow is drawn only for the other seats and only in turns with a bonus roll.
        if (seat == 0) return;
        if (!slowTurn) return;
        int x = 0;
        int y = 0;
        // Alternates between images 46 and 47 and is followed by up to 3 dots. animFrame cycles 0
        // to 7, so the dot count goes 0, 0, 1, 1, 2, 2, 3, 3.
        Image arrow = host.images.setFrame(46 + animFrame % 2);
        int arrowWidth = arrow.getWidth();
        int arrowHeight = arrow.getHeight();
        switch (seatSlot(seat)) {
            case 0:
                x = screenWidth() / 2 - 15 - 3 - 32 - arrowWidth + 3;
                y = screenHeight() / 2 - 16;
                // The left slot draws the arrow mirrored, and every slot is lifted 8 pixels.
                GameScreen.drawSpriteMirrored(arrow, x + offsetX, y + offsetY - 8, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                x = screenWidth() / 2 - 2;
                y = screenHeight() / 2 - 15 - 3 - 32 - arrowHeight - 2;
                g.drawImage(arrow, x + offsetX, y + offsetY - 8, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                x = screenWidth() / 2 + 15 + 3 + 32 - 3;
                y = screenHeight() / 2 - 16;
                g.drawImage(arrow, x + offsetX, y + offsetY - 8, Graphics.TOP | Graphics.LEFT);
                break;
        }
        g.setColor(0x000000);
        for (int i = 0; i < animFrame / 2; i += 1) {
            g.fillRect(x + 4 + (i << 2) + offsetX, y + 4 + offsetY - 8, 2, 2);
        }
        animFrame += 1;
        animFrame %= 8;
    }


    private void giveHint(boolean fromKey) {
        // If any card is selected, the first press only clears the selection and gives no hint.
        for (int i = 0; i < model.handSize + model.bottomCount; i++) {
            if (model.cardCodes[i] < 0) {
                clearSelection();
                return;
            }
        }
        if (!GameEngine.hintsEnabled) {
            host.showToast("提示未开启！", 10);
            return;
        }
        if (model.hasHint()) {
            model.selectHint();
            resetCursor();
        } else {
            host.showToast("建议按5过牌！", 10);
        }
    }


    private void clearSelection() {
        for (int i = 0; i < model.cardCodes.length; i++) {
            if (model.cardCodes[i] < 0) {
                model.cardCodes[i] = model.deselect(model.cardCodes[i]);
            }
        }
    }


    private void setReaction(int seat, int value) {
        // Both setters ignore seat 0 and do nothing while avatars are off. For seat 2, this one
        // writes rightReaction only in rule mode 1, while setReactionAlt writes middleReaction
        // only in rule mode 2. Seat 3 is used only in rule mode 2.
        if (!GameEngine.isWide()) return;
        switch (seat) {
            case 0:
                break;
            case 1:
                leftReaction = value;
                break;
            case 2:
                if (GameEngine.variant == 1) {
                    rightReaction = value;
                } else {
                    middleReaction = value;
                }
                break;
            case 3:
                if (GameEngine.variant == 2) {
                    rightReaction = value;
                }
                break;
        }
    }


    private void setReactionAlt(int seat, int value) {
        if (!GameEngine.isWide()) return;
        switch (seat) {
            case 0:
                break;
            case 1:
                leftReaction = value;
                break;
            case 2:
                if (GameEngine.variant == 2) {
                    middleReaction = value;
                } else {
                    rightReaction = value;
                }
                break;
            case 3:
                if (GameEngine.variant == 2) {
                    rightReaction = value;
                }
                break;
        }
    }


    // Sets how the player and the other seats react to the hand just played;
    // partners of the player react one way, opponents another.
    private void reactToPlay() {
        // Visits the other seats from currentPlayer − 1 downwards, wrapping. With 3 seats and
        // currentPlayer 1, these are 0 and then 2.
        boolean wide = GameEngine.isWide();
        if (!wide) return;
        int handType = handTypes[currentPlayer];
        int seatCount = getSeatCount();
        switch (handType & 0xf) {
            case 1:
            case 2: {
                // Kinds 1 and 2 react above rank 12 and kind 3 above 11. Kinds 4 to 12 always
                // react, and kinds 13 and 14 make opponents react with 4.
                if ((handType >> 4 & 0xf) > 12) {
                    if (wide) {
                        setReactionAlt(currentPlayer, 2);
                    }
                    for (int i = 1; i < seatCount; ++i) {
                        // != and == bind equally, left to right, so this compares the two "not
                        // landlord" flags. A seat on the same side as currentPlayer reacts with 2
                        // like the player; opponents react with 3 or 4.
                        if ((currentPlayer + seatCount - i) % seatCount != model.landlord == (currentPlayer != model.landlord)) {
                            setReactionAlt((currentPlayer + seatCount - i) % seatCount, 2);
                            continue;
                        }
                        setReactionAlt((currentPlayer + seatCount - i) % seatCount, GameScreen.randomInRange(0, 1) == 0 ? 4 : 3);
                    }
                }
                break;
            }
            case 3: {
                if ((handType >> 4 & 0xf) > 11) {
                    if (wide) {
                        setReactionAlt(currentPlayer, 2);
                    }
                    for (int i = 1; i < getSeatCount(); ++i) {
                        if ((currentPlayer + seatCount - i) % seatCount != model.landlord == (model.landlord != currentPlayer)) {
                            setReactionAlt((currentPlayer + seatCount - i) % seatCount, 2);
                            continue;
                        }
                        setReactionAlt((currentPlayer + seatCount - i) % seatCount, GameScreen.randomInRange(0, 1) == 0 ? 4 : 3);
                    }
                }
                break;
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12: {
                if (wide) {
                    setReactionAlt(currentPlayer, 2);
                }
                for (int i = 1; i < seatCount; ++i) {
                    if ((currentPlayer + seatCount - i) % seatCount != model.landlord == (model.landlord != currentPlayer)) {
                        setReactionAlt((currentPlayer + seatCount - i) % seatCount, 2);
                        continue;
                    }
                    setReactionAlt((currentPlayer + seatCount - i) % seatCount, 3);
                }
                break;
            }
            case 13: {
                if (wide) {
                    setReactionAlt(currentPlayer, 2);
                } else {
                    setReactionAlt(currentPlayer, 1);
                }
                for (int i = 1; i < seatCount; ++i) {
                    if ((currentPlayer + seatCount - i) % seatCount != model.landlord == (currentPlayer != model.landlord)) {
                        setReactionAlt((currentPlayer + seatCount - i) % seatCount, 2);
                        continue;
                    }
                    setReactionAlt((currentPlayer + seatCount - i) % seatCount, 4);
                }
                break;
            }
            case 14: {
                if (wide) {
                    setReactionAlt(currentPlayer, 2);
                } else {
                    setReactionAlt(currentPlayer, 1);
                }
                for (int i = 1; i < seatCount; ++i) {
                    if ((currentPlayer + seatCount - i) % seatCount != model.landlord == (currentPlayer != model.landlord)) {
                        setReactionAlt((currentPlayer + seatCount - i) % seatCount, 2);
                        continue;
                    }
                    setReactionAlt((currentPlayer + seatCount - i) % seatCount, 4);
                }
                break;
            }
            // Any other kind, including 0 for no play, clears all three reaction fields.
            default: {
                clearReactions(0);
                break;
            }
        }
    }


    private void finishTurn() {
        // The round goes on only while this seat still holds cards and hasCards holds. Otherwise
        // it ends and state 9 is scheduled.
        if (model.cardsHeld[currentPlayer] > 0 && model.hasCards(currentPlayer)) {
            advanceSeat(1);
            if (currentPlayer != 0) {
                model.playTurn((byte) currentPlayer, 0);
            } else {
                if (GameEngine.hintsEnabled) {
                    model.computeHint();
                }
                // The human's cursor moves to the hint position for the next turn.
                resetCursor();
            }
            return;
        }
        model.settle((byte) currentPlayer);
        scheduleState(9, 15, true);
    }


    private void clearReactions(int seat) {
        leftReaction = 0;
        middleReaction = 0;
        rightReaction = 0;
    }


    private void resetCursor() {
        handCursor = model.hintSlot();
    }


    /**
     * 根据各玩家的叫分选出地主。
     * 未叫完且没人叫到 3 分时进入下一位叫分；无人叫分时重新开局。
     */
    private void resolveBids() {
        // Bidding ends only when the current seat has bid 3, or when seats 0 to 2 have all bid
        // and, in variant 2, seat 3 as well. A bid of -1 or lower means that seat has not bid yet.
        // In variants other than 1 and 2, only a bid of 3 ends it.
        if ((GameEngine.variant != 1 && (GameEngine.variant != 2 || model.bids[3] <= -1) || model.bids[0] <= -1
                || model.bids[1] <= -1 || model.bids[2] <= -1)
                && model.bids[this.currentPlayer] != 3) {
            turnPhase++;
            return;
        }
        if (model.bids[this.currentPlayer] == 3) {
            model.landlord = this.currentPlayer;
        } else {
            int best = -1;
            int seat = -1;
            // The strict > gives ties to the lowest seat index. If every bid is 0, seat 0 wins and
            // the check below restarts through state 11.
            for (int i = 0; i < getSeatCount(); i++) {
                if (model.bids[i] > best) {
                    best = model.bids[i];
                    seat = i;
                }
            }
            model.landlord = seat;
        }
        if (model.bids[model.landlord] == 0) {
            model.landlord = -1;
            setPendingState(11, true, false);
            return;
        }
        landlordSeat = model.landlord;
        // The winner is kept in landlordSeat and model.landlord goes back to -1; mode 6 blinks
        // it and then sets it to the winner.
        model.landlord = -1;
        scheduleState(6, 10, true);
    }


    /** 牌堆剩余的层数（随发出的牌数减少）*/
    private int stackHeight() {
        // Outside variant 2 the thresholds are 6 and 12 cards and variant 2 uses 8 and 16. For
        // example, 7 cards dealt outside variant 2 leaves 2 layers.
        if (model.cardsHeld[0] < (GameEngine.variant == 2 ? 8 : 6)) {
            return 3;
        }
        if (model.cardsHeld[0] < (GameEngine.variant == 2 ? 16 : 12)) {
            return 2;
        }
        return 1;
    }


    /** 绘制发牌画面：牌堆、已发到手中的牌以及正在飞出的牌 */
    private void drawDealing(Graphics graphics) {
        int deckX = screenWidth() >> 1;
        int deckY = GameEngine.isWide() ? 105 : 5;
        // Each missing layer lowers the deck by 2 px: (3 - h) << 1, so 1 layer left adds 4.
        drawCardStack(graphics, 0, stackHeight(), deckX, deckY + (3 - stackHeight() << 1), false, 0);
        int cardWidth = GameEngine.cardSize(0)[0];
        int spacing = this.cardSpacing;
        // Up to 17 cards fit in one row. Beyond that the extra cards go in a row 32 px higher, and
        // the bottom row is laid out for exactly 17 cards.
        if (model.cardsHeld[0] <= 17) {
            int x = (screenWidth() - ((Math.min(model.handSize, 17) - 1) * spacing + cardWidth)) / 2;
            int y = GameEngine.isWide() ? Layout.handYWide : Layout.handY;
            // For a non-negative modeTick the %3 test always holds, so the newest card is hidden
            // only on ticks divisible by 5 while seat 0 is being dealt.
            drawCardRange(graphics, 0, model.cardsHeld[0]
                    - (this.currentPlayer == 0 ? this.modeTick % 3 >= 0 && this.modeTick % 5 <= 0 ? 1 : 0 : 0), x, y);
        } else {
            int x = (screenWidth() - ((model.handSize - 17 - 1) * spacing + cardWidth)) / 2;
            int y = GameEngine.isWide() ? Layout.handYWide : Layout.handY;
            drawCardRange(graphics, 17, model.cardsHeld[0]
                    - (this.currentPlayer == 0 ? this.modeTick % 3 >= 0 && this.modeTick % 5 <= 0 ? 1 : 0 : 0), x,
                    y - 32);
            drawCardRange(graphics, 0, 17, (screenWidth() - (spacing * 16 + cardWidth)) / 2,
                    GameEngine.isWide() ? Layout.handYWide : Layout.handY);
        }
        if (dealDone) {
            return;
        }
        // Six flying cards are staggered by 3 ticks each. Java % keeps the sign, so a card's frame
        // is negative until modeTick reaches 3 * i, and the range test skips it. Frames run 0 to
        // 5.
        for (int i = 0; i < 6; i++) {
            flyFrames[i] = modeTick - i * 3;
            flyFrames[i] %= 6;
            int frame = flyFrames[i];
            if (model.cardsHeld[getSeatCount() - 1] < model.handSize && (frame >= 0 && frame <= 6)
                    && this.currentPlayer == 0) {
                int frameWidth = GameEngine.cardSize(0)[0];
                int startX = screenWidth() / 2;
                int startY = (GameEngine.isWide() ? 105 : 5) + (3 - stackHeight() << 1) + 2;
                int targetX;
                int targetY;
                // The target uses the fully spread spacing of 12, not cardSpacing, so the card
                // lands on slot cardsHeld[0] of the final layout.
                if (model.cardsHeld[0] <= 17) {
                    targetX = (screenWidth() - ((Math.min(model.handSize, 17) - 1) * 12 + frameWidth)) / 2
                            + model.cardsHeld[0] * 12;
                    targetY = GameEngine.isWide() ? Layout.handYWide : Layout.handY;
                } else {
                    targetX = (screenWidth() - ((model.handSize - 17 - 1) * 12 + frameWidth)) / 2
                            + (model.cardsHeld[0] - 17) * 12;
                    targetY = (GameEngine.isWide() ? Layout.handYWide : Layout.handY) - 32;
                }
                int flyX = lerpPoint(startX, startY, targetX, targetY, 4, frame)[0];
                int flyY = lerpPoint(startX, startY, targetX, targetY, 4, frame)[1];
                // Frames 0 to 3 move a face-down card from the deck along the path. Frames 4 and 5
                // show the card face up at its slot with a small bounce offset.
                if (frame <= 3) {
                    drawCardStack(graphics, 0, 1, flyX + GameEngine.randomOffset(0, frame - 2), flyY, frame == 1,
                            frame <= 1 ? 0 : frame - 1);
                } else {
                    if (frame == 4) {
                        GameEngine.drawCardShadow(graphics, 0, targetX - frameWidth / 2 + 4 + 4, targetY + 4 + 4);
                    }
                    // Shows the newest dealt card, so cardsHeld[0] must be at least 1 here.
                    byte card = model.cardCodes[model.cardsHeld[0] - 1];
                    int suit = model.suitOf(card);
                    int rank = model.rankOf(card);
                    // Suits 0 to 3 use rank - 1 as the sprite column. Under rule 1, rank 14 also
                    // swaps to suit 1 - suit. Suits 4 and 5 both use column 13, drawn with suits 1
                    // and 0.
                    if (suit < 4) {
                        if (model.doubleDeck == 1 && rank == 14) {
                            suit = 1 - suit;
                            rank--;
                        } else {
                            rank--;
                        }
                    } else if (suit == 4) {
                        suit = 1;
                        rank = 13;
                    } else if (suit == 5) {
                        suit = 0;
                        rank = 13;
                    }
                    GameEngine.drawCard(graphics, 0, suit, rank,
                            targetX - frameWidth / 2 + (frame == 4 ? 4 : frame == 5 ? -2 : 0),
                            targetY + (frame == 4 ? 4 : frame == 5 ? -3 : 0));
                }
            }
        }
        this.frameTick++;
        // modeTick stops once the last seat is full, which freezes the flight frames and the
        // per-third-tick dealing.
        if (model.cardsHeld[getSeatCount() - 1] < model.handSize) {
            modeTick++;
        }
        this.frameTick = 0;
    }


    /** 推进发牌：按键可跳过发牌，发完后做手牌收拢/展开动画 */
    private void updateDealing() {
        // After dealing, wait until seat 0 is full. Then spacing shrinks to 0, buildCardCodes runs,
        // and spacing grows back to 12 before state 4. Both branches run in the same call, so
        // their order decides what happens on the call that switches phase.
        if (dealDone) {
            if (model.cardsHeld[0] < model.handSize) {
                return;
            }
            if (spreading) {
                this.cardSpacing++;
                if (this.cardSpacing >= 12) {
                    this.cardSpacing = 12;
                    setPendingState(4, true, false);
                    spreading = false;
                }
            }
            if (!spreading) {
                this.cardSpacing--;
                if (this.cardSpacing <= 0) {
                    this.cardSpacing = 0;
                    model.buildCardCodes();
                    spreading = true;
                }
            }
        }
        if (!dealDone) {
            // The soft keys, fire or 5 fill every seat at once and skip the dealing
            // animation.
            switch (GameScreen.heldKey) {
                case -7:
                case -6:
                case -5:
                case KEY_NUM5:
                    for (int i = 0; i < getSeatCount(); i++) {
                        model.cardsHeld[i] = model.handSize;
                    }
                    model.revealAllCards();
                    dealDone = true;
                    break;
                default:
                    break;
            }
        }
        if (dealDone) {
            return;
        }
        // Each seat gets one card every third tick, capped at handSize. Dealing is done when the
        // last seat is full.
        if (currentPlayer == 0 && modeTick % 3 == 0) {
            if (currentPlayer == 0) {
                model.revealNextCard();
            }
            for (int i = 0; i < getSeatCount(); i++) {
                model.cardsHeld[i]++;
                if (model.cardsHeld[i] >= model.handSize) {
                    model.cardsHeld[i] = model.handSize;
                }
            }
            if (model.cardsHeld[getSeatCount() - 1] >= model.handSize) {
                dealDone = true;
            }
        }
    }


    /** 在起点与终点之间按第 step 步（1~4）插值，step 以外取两端点 */
    private static int[] lerpPoint(int fromX, int fromY, int toX, int toY, int steps, int step) {
        int[] point = new int[2];
        if (step < 1) {
            point[0] = fromX;
            point[1] = fromY;
            return point;
        }
        if (step > 4) {
            point[0] = toX;
            point[1] = toY;
            return point;
        }
        // The steps argument is ignored and the path is always split into quarters. Integer
        // division truncates, so step 4 can stop short: from 0 to 10 each step is 2 and step 4
        // gives 8. Only a step above 4 returns the exact end point.
        int stepX = (toX - fromX) / 4;
        int stepY = (toY - fromY) / 4;
        point[0] = fromX + step * stepX;
        point[1] = fromY + step * stepY;
        return point;
    }


    /** 绘制其他玩家的叫分，以及本机玩家可选的叫分按钮 */
    private void drawBids(Graphics graphics) {
        int optionY;
        if (GameEngine.wideLayout) {
            optionY = 115;
        } else {
            optionY = 200;
        }
        // Seat 0's bid is never drawn here. Only seats that have already bid (bid >= 0) get a
        // label.
        for (int seat = 1; seat < getSeatCount(); seat++) {
            int bid = model.bids[seat];
            if (bid >= 0) {
                host.images.setFrame(26);
                switch (seat) {
                    case 1:
                        {
                            int x;
                            int y;
                            if (GameEngine.isWide()) {
                                x = 40;
                                y = 105;
                            } else {
                                x = screenWidth() / 2 - 15 - 3 - 32 - 5;
                                y = screenHeight() / 2 - 16 - 26 - 8;
                            }
                            // Anchor 17 is HCENTER | TOP, so x is the center of the bubble.
                            graphics.drawImage(host.images.image, x, y, 17);
                            drawBidLabel(graphics, false, x - bidLabelWidth(model.bids[1]) / 2, y + 5, model.bids[1]);
                            break;
                        }
                    case 2:
                        {
                            // In variant 1 seat 2 sits on the right. Otherwise seat 2 is drawn at
                            // the top center from a 34x26 slice and seat 3 takes the right.
                            if (GameEngine.variant == 1) {
                                int x;
                                int y;
                                if (GameEngine.isWide()) {
                                    x = 280;
                                    y = 105;
                                } else {
                                    x = screenWidth() / 2 + 15 + 3 + 32 + 5;
                                    y = screenHeight() / 2 - 16 - 26 - 8;
                                }
                                GameScreen.drawSpriteMirrored(host.images.image, x, y, 17);
                                drawBidLabel(graphics, false, x - bidLabelWidth(model.bids[2]) / 2, y + 5,
                                        model.bids[2]);
                                break;
                            }
                            int x;
                            int y;
                            if (GameEngine.isWide()) {
                                x = screenWidth() / 2;
                                y = 95;
                            } else {
                                x = screenWidth() / 2;
                                y = screenHeight() / 2 - 15 - 3 - 32 - 34 - 8;
                            }
                            GameEngine.drawRegion(graphics, host.images.image, x - 17, y, 0, 0, 34, 26);
                            drawBidLabel(graphics, false, x - bidLabelWidth(model.bids[2]) / 2, y + 5, model.bids[2]);
                            break;
                        }
                    case 3:
                        {
                            int x;
                            int y;
                            if (GameEngine.isWide()) {
                                x = 280;
                                y = 105;
                            } else {
                                x = screenWidth() / 2 + 15 + 3 + 32 + 5;
                                y = screenHeight() / 2 - 16 - 26 - 8;
                            }
                            GameScreen.drawSpriteMirrored(host.images.image, x, y, 17);
                            drawBidLabel(graphics, false, x - bidLabelWidth(model.bids[3]) / 2, y + 5, model.bids[3]);
                            break;
                        }
                    default:
                        break;
                }
            }
        }
        if (this.currentPlayer != 0) {
            return;
        }
        int maxBid = 0;
        for (int seat = 1; seat < getSeatCount(); seat++) {
            if (model.bids[seat] > maxBid) {
                maxBid = model.bids[seat];
            }
        }
        // The options are "pass" plus every bid above the current highest. With maxBid 1 there are
        // 3 buttons (0, 2, 3), 120 px wide and centered. With maxBid 3 only pass remains.
        int startX = screenWidth() - 40 * (4 - maxBid) >> 1;
        int option = 0;
        Image button = host.tableImages.setFrame(8 + tableIndex);
        for (int i = 0; i < 4 - maxBid; i++) {
            boolean selected = false;
            if (i == bidOffset) {
                selected = true;
            }
            graphics.drawImage(button, startX + i * 40, optionY, 20);
            // Button i shows maxBid + i, except button 0, which shows pass. The pass label is
            // wider, so it gets a smaller inset.
            drawBidLabel(graphics, selected, startX + i * 40 + (i == 0 ? 4 : 7), optionY + 6,
                    i == 0 ? 0 : maxBid + option);
            option++;
        }
        host.images.setFrame(12);
        // The cursor sits under the selected button, so bidOffset must stay below 4 - maxBid.
        graphics.drawImage(host.images.image, startX + bidOffset * 40, optionY + 14, 20);
    }


    /** 叫分文字的宽度 */
    private static int bidLabelWidth(int bid) {
        // The widths match what drawBidLabel draws: 1 is 5 + 13 = 18 and 2 or 3 is 7 + 13 = 20.
        // Any other value gives 0.
        int width = 0;
        switch (bid) {
            case 0:
                width = 24;
                break;
            case 1:
                width = 18;
                break;
            case 2:
                width = 20;
                break;
            case 3:
                width = 20;
                break;
            default:
                break;
        }
        return width;
    }


    /** 绘制叫分文字（0 为不叫，1~3 为分数），selected 时用高亮图 */
    private void drawBidLabel(Graphics graphics, boolean selected, int x, int y, int bid) {
        // The highlighted sheet uses slices 1 px larger, so its offsets differ from the plain
        // sheet.
        host.images.setFrame(!selected ? 27 : 28);
        if (!selected) {
            switch (bid) {
                case 0:
                    GameEngine.drawRegion(graphics, host.images.image, x, y, 0, 0, 24, 13);
                    return;
                case 1:
                    GameEngine.drawRegion(graphics, host.images.image, x, y, 37, 0, 5, 13);
                    GameEngine.drawRegion(graphics, host.images.image, x + 5, y, 24, 0, 13, 13);
                    return;
                case 2:
                    GameEngine.drawRegion(graphics, host.images.image, x, y, 42, 0, 7, 13);
                    GameEngine.drawRegion(graphics, host.images.image, x + 7, y, 24, 0, 13, 13);
                    return;
                case 3:
                    GameEngine.drawRegion(graphics, host.images.image, x, y, 49, 0, 7, 13);
                    GameEngine.drawRegion(graphics, host.images.image, x + 7, y, 24, 0, 13, 13);
                    break;
                default:
                    break;
            }
            return;
        }
        switch (bid) {
            case 0:
                GameEngine.drawRegion(graphics, host.images.image, x, y, 0, 0, 25, 14);
                return;
            case 1:
                GameEngine.drawRegion(graphics, host.images.image, x, y, 39, 0, 5, 14);
                GameEngine.drawRegion(graphics, host.images.image, x + 5, y, 25, 0, 14, 14);
                return;
            case 2:
                GameEngine.drawRegion(graphics, host.images.image, x, y, 44, 0, 7, 13);
                GameEngine.drawRegion(graphics, host.images.image, x + 7, y, 25, 0, 14, 14);
                return;
            case 3:
                GameEngine.drawRegion(graphics, host.images.image, x, y, 51, 0, 7, 13);
                GameEngine.drawRegion(graphics, host.images.image, x + 7, y, 25, 0, 14, 14);
                break;
            default:
                break;
        }
    }


    /** 在左上角绘制底牌图标（四人模式下不绘制）*/
    private void drawBottomCards(Graphics graphics, int x, int y, boolean hidden, int type) {
        // Variant 2 draws no bottom-card icons.
        if (GameEngine.variant == 2) {
            return;
        }
        if (!hidden) {
            host.icons.setFrame(type + 6);
            // One icon per extra card, 13 px apart, moved with the screen shake.
            for (int i = 0; i < model.bottomCount; i++) {
                graphics.drawImage(host.icons.image, 3 + i * 13 + offsetX, 1 + offsetY, 20);
            }
            return;
        }
        model.drawBottomCards(graphics, 2, 3 + offsetX, 1 + offsetY, 13);
    }


    /** 绘制本机玩家的手牌，超过 17 张时分两行，并绘制单张牌特效 */
    private void drawHand(Graphics graphics) {
        int areaWidth;
        int baseY;
        if (GameEngine.isWide()) {
            areaWidth = 320;
            baseY = Layout.handYWide;
        } else {
            areaWidth = 240;
            baseY = Layout.handY;
        }
        cardPos = 0;
        int rowWidth = 12 * ((model.cardsHeld[0] > 17 ? 17 : model.cardsHeld[0]) - 1) + GameEngine.cardSize(0)[0];
        int rowX = (areaWidth - rowWidth) / 2;
        int count = 0;
        int splitIndex = 0;
        // splitIndex ends at the last slot before the 18th non-empty card. Empty slots after the
        // 17th card still match count == 17, so they stay in the bottom row.
        for (int i = 0; i < model.handSize + model.bottomCount; i++) {
            if (model.cardCodes[i] != 0) {
                count++;
            }
            if (count == 17) {
                splitIndex = i;
            }
        }
        boolean shaded = false;
        int rowY;
        int rowGap;
        // When it is not this player's turn (outside state 3), or in state 15, the hand is shaded,
        // shifted down 8 px and packed with a 17 px row gap.
        if (currentPlayer != 0) {
            if (mode != 3) {
                shaded = true;
                rowY = baseY + 8;
                rowGap = 17;
            } else {
                rowY = baseY;
                rowGap = 32;
            }
        } else if (mode == 15) {
            shaded = true;
            rowY = baseY + 8;
            rowGap = 17;
        } else {
            rowY = baseY;
            rowGap = 32;
        }
        if (mode == 41 && host.autoPlay) {
            shaded = false;
        }
        boolean twoRows = false;
        if (count > 17) {
            twoRows = true;
            int topWidth = 12 * (model.cardsHeld[0] - 17 - 1) + GameEngine.cardSize(0)[0];
            drawCardRange(graphics, splitIndex + 1, model.handSize + model.bottomCount,
                    (areaWidth - topWidth >> 1) + offsetX, rowY - rowGap + offsetY);
            drawCardRange(graphics, 0, splitIndex + 1, rowX + offsetX, rowY + offsetY);
            if (shaded && model.cardsHeld[0] > 0) {
                int shadeHeight = GameEngine.cardSize(0)[1];
                // When a card is taller than the row gap, the top row's shade is cut to the gap so
                // the overlap with the bottom row is not shaded twice.
                if (rowY - rowGap + shadeHeight > rowY) {
                    shadeHeight = rowGap;
                }
                host.shade(graphics, (areaWidth - topWidth >> 1) + offsetX, rowY - rowGap + offsetY, topWidth,
                        shadeHeight);
                host.shade(graphics, rowX + offsetX, rowY + offsetY, rowWidth, GameEngine.cardSize(0)[1]);
            }
            if (rubbing) {
                host.shade(graphics, 0, rowY - rowGap - 5, screenWidth(),
                        GameEngine.cardSize(0)[1] + 5 + rowGap + 8);
                // Effect timeline: ticks up to 15 and 22 to 27 show the card. Ticks 16 to 21 hide
                // it and play effect frames 0, 1 and 2 for two ticks each. With rubSucceeded, ticks
                // 22 to 24 add images 66 to 68.
                if (rubStep <= 15 || rubStep >= 22 && rubStep < 28) {
                    // Indices up to splitIndex are in the bottom row. Later ones are placed
                    // relative to the top row's own centered origin.
                    if (handCursor < splitIndex + 1) {
                        drawCardRange(graphics, handCursor, handCursor + 1, rowX + handCursor * 12, rowY);
                    } else {
                        drawCardRange(graphics, handCursor, handCursor + 1,
                                (areaWidth - (12 * (model.cardsHeld[0] - 17 - 1) + GameEngine.cardSize(0)[0]) >> 1)
                                + (handCursor - splitIndex - 1) * 12,
                                rowY - rowGap);
                    }
                }
                int effectFrame = 0;
                switch (rubStep) {
                    case 16:
                    case 17:
                        effectFrame = 0;
                        break;
                    case 18:
                    case 19:
                        effectFrame = 1;
                        break;
                    case 20:
                    case 21:
                        effectFrame = 2;
                        break;
                    default:
                        break;
                }
                if (rubStep > 15 && rubStep < 22) {
                    if (handCursor < splitIndex + 1) {
                        drawEffect(graphics, rowX + handCursor * 12 + GameEngine.cardSize(0)[0] / 2,
                                rowY - (GameEngine.cardSize(3)[1] - GameEngine.cardSize(0)[1]) / 2, 3, effectFrame);
                    } else {
                        drawEffect(graphics,
                                (areaWidth - (12 * (model.cardsHeld[0] - 17 - 1) + GameEngine.cardSize(0)[0]) >> 1)
                                + (handCursor - splitIndex - 1) * 12
                                + GameEngine.cardSize(0)[0] / 2,
                                rowY - rowGap - (GameEngine.cardSize(3)[1] - GameEngine.cardSize(0)[1]) / 2, 3,
                                effectFrame);
                    }
                }
                if (rubSucceeded && rubStep >= 22 && rubStep <= 24) {
                    host.images.setFrame(66 + (rubStep - 22));
                    if (handCursor < splitIndex + 1) {
                        graphics.drawImage(host.images.image, rowX + handCursor * 12 + GameEngine.cardSize(0)[0] / 2,
                                rowY + GameEngine.cardSize(3)[1] / 2, 3);
                    } else {
                        graphics.drawImage(host.images.image,
                                (areaWidth - (12 * (model.cardsHeld[0] - 17 - 1) + GameEngine.cardSize(0)[0]) >> 1)
                                + (handCursor - splitIndex - 1) * 12
                                + GameEngine.cardSize(0)[0] / 2,
                                rowY - rowGap + GameEngine.cardSize(3)[1] / 2, 3);
                    }
                }
            }
        } else {
            drawCardRange(graphics, 0, model.handSize + model.bottomCount, rowX + offsetX, rowY + offsetY);
            if (shaded && model.cardsHeld[0] > 0) {
                host.shade(graphics, rowX + offsetX, rowY + offsetY, rowWidth, GameEngine.cardSize(0)[1]);
            }
            if (rubbing) {
                host.shade(graphics, 0, rowY - 5, screenWidth(), GameEngine.cardSize(0)[1] + 5 + 8);
                if (rubStep <= 15 || rubStep >= 22 && rubStep < 28) {
                    drawCardRange(graphics, handCursor, handCursor + 1, rowX + handCursor * 12, rowY);
                }
                int effectFrame = 0;
                switch (rubStep) {
                    case 16:
                    case 17:
                        effectFrame = 0;
                        break;
                    case 18:
                    case 19:
                        effectFrame = 1;
                        break;
                    case 20:
                    case 21:
                        effectFrame = 2;
                        break;
                    default:
                        break;
                }
                if (rubStep > 15 && rubStep < 22) {
                    drawEffect(graphics, rowX + handCursor * 12 + GameEngine.cardSize(0)[0] / 2,
                            rowY - (GameEngine.cardSize(3)[1] - GameEngine.cardSize(0)[1]) / 2, 3, effectFrame);
                }
                if (rubSucceeded && rubStep >= 22 && rubStep <= 24) {
                    host.images.setFrame(66 + (rubStep - 22));
                    graphics.drawImage(host.images.image, rowX + handCursor * 12 + GameEngine.cardSize(0)[0] / 2,
                            rowY + GameEngine.cardSize(3)[1] / 2, 3);
                }
            }
        }
        if (twoRows && currentPlayer == 0) {
            host.images.setFrame(25);
            // Each skin has its own 9x21 slice, chosen by skin * 9, and it is drawn only for the
            // two-row hand on this player's turn.
            GameEngine.drawRegion(graphics, host.images.image, 1 + offsetX,
                    rowY - (GameEngine.isWide() ? 20 : 25) + offsetY, tableIndex * 9, 0, 9, 21);
        }
    }


    private void drawCardRange(Graphics graphics, int from, int to, int x, int y) {
        int raisedY = y - 8;
        // cardPos counts only non-zero cards, so handCursor indexes the drawn cards, not slots in
        // model.cardCodes.
        cardPos = from;
        for (int i = from; i < to; i++) {
            int style = 0;
            int cardY = y;
            // Zero entries take no space and do not advance cardPos.
            if (model.cardCodes[i] != 0) {
                // the selected card is lifted while the local player is choosing
                if (cardPos == handCursor && cursorShown && currentPlayer == 0 && mode != 15 && !host.menuOpen && !host.popupOpen) {
                    // Lifts the card by half the height difference between style 3 and style 0
                    // cards; heights of 50 and 40 would lift it 5 pixels.
                    cardY -= (GameEngine.cardSize(3)[1] - GameEngine.cardSize(0)[1]) / 2;
                    style = 3;
                }
                if (model.suitOf(model.cardCodes[i]) < 4) {
                    // A negative card value always draws in style 3 at y - 8, whatever the cursor
                    // position.
                    if (model.cardCodes[i] < 0) {
                        // In doubleDeck 1, rank 14 cards are drawn with suit 1 - suit, so suits 0
                        // and 1 swap.
                        if (model.doubleDeck == 1 && model.rankOf(model.cardCodes[i]) == 14) {
                            GameEngine.drawCard(graphics, 3, 1 - model.suitOf(model.cardCodes[i]), model.rankOf(model.cardCodes[i]) - 1, x, raisedY);
                        } else {
                            GameEngine.drawCard(graphics, 3, model.suitOf(model.cardCodes[i]), model.rankOf(model.cardCodes[i]) - 1, x, raisedY);
                        }
                    } else if (model.doubleDeck == 1 && model.rankOf(model.cardCodes[i]) == 14) {
                        GameEngine.drawCard(graphics, style, 1 - model.suitOf(model.cardCodes[i]), model.rankOf(model.cardCodes[i]) - 1, x, cardY);
                    } else {
                        GameEngine.drawCard(graphics, style, model.suitOf(model.cardCodes[i]), model.rankOf(model.cardCodes[i]) - 1, x, cardY);
                    }
                    // Cards are spaced 12 pixels apart, or cardSpacing apart in mode 3 or while
                    // rubbing.
                    if (mode != 3 && !rubbing) {
                        x += 12;
                    } else {
                        x += cardSpacing;
                    }
                } else {
                    // Suits 4 and 5 are drawn as rank index 13 of suits 1 and 0. Any higher suit
                    // draws nothing and does not move x, but still advances cardPos.
                    switch (model.suitOf(model.cardCodes[i])) {
                        case 4:
                            if (model.cardCodes[i] < 0) {
                                GameEngine.drawCard(graphics, 3, 1, 13, x, y - 5);
                            } else {
                                GameEngine.drawCard(graphics, style, 1, 13, x, cardY);
                            }
                            if (mode != 3 && !rubbing) {
                                x += 12;
                                break;
                            }
                            x += cardSpacing;
                            break;
                        case 5:
                            if (model.cardCodes[i] < 0) {
                                GameEngine.drawCard(graphics, 3, 0, 13, x, y - 5);
                            } else {
                                GameEngine.drawCard(graphics, style, 0, 13, x, cardY);
                            }
                            if (mode != 3 && !rubbing) {
                                x += 12;
                                break;
                            }
                            x += cardSpacing;
                            break;
                        default:
                            break;
                    }
                }
                cardPos++;
            }
        }
    }


    private void drawSeatPlay(int seat, Graphics graphics) {
        int status = model.cardsPlayed[seat];
        // A negative seat state hides the seat entirely.
        if (status < 0) {
            return;
        }
        int baseX = 0 + offsetX;
        int baseY = 0 + offsetY - 8;
        if (status == 0) {
            int[] positions = new int[4];
            if (GameEngine.isWide()) {
                for (int i = 0; i < 4; i++) {
                    positions[i] = Palettes.passPositionsWide[i];
                }
                // variant 2 swaps the positions of seats 2 and 3, as seatSlot does.
                if (GameEngine.variant == 2) {
                    positions[2] = Palettes.passPositionsWide[3];
                    positions[3] = Palettes.passPositionsWide[2];
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    positions[i] = Palettes.passPositions[i];
                }
                if (GameEngine.variant == 2) {
                    positions[2] = Palettes.passPositions[3];
                    positions[3] = Palettes.passPositions[2];
                }
            }
            // positions are packed as x in the low and y in the high 16 bits
            host.images.setFrame(37);
            graphics.drawImage(host.images.image, (positions[seat] & 0xffff) + baseX, (positions[seat] >> 16) + baseY, 3);
            // Once passFrames reaches 4, this early return also skips the increment below. So
            // images 5 to 8 play once and are not drawn again, and the sound fires only on the
            // frame where the value is 1.
            if (passFrames[seat] > 3) {
                return;
            }
            if (passFrames[seat] == 1) {
                if (seat == 0) {
                    GameScreen.playOnce(GameEngine.soundSelf);
                } else {
                    GameScreen.playOnce(GameEngine.soundOther);
                }
            }
            host.images.setFrame(5 + passFrames[seat]);
            graphics.drawImage(host.images.image, (positions[seat] & 0xffff) + baseX, (positions[seat] >> 16) + baseY, 3);
            passFrames[seat]++;
            passFrames[seat] %= 5;
        }
        if (status > 0) {
            int cardCount = seat == 0 ? 10 : 6;
            int[] positions = new int[4];
            if (GameEngine.isWide()) {
                for (int i = 0; i < 4; i++) {
                    positions[i] = Palettes.playedPositionsWide[i];
                }
                if (GameEngine.variant == 2) {
                    positions[2] = Palettes.playedPositionsWide[3];
                    positions[3] = Palettes.playedPositionsWide[2];
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    positions[i] = Palettes.playedPositions[i];
                }
                if (GameEngine.variant == 2) {
                    positions[2] = Palettes.playedPositions[3];
                    positions[3] = Palettes.playedPositions[2];
                }
            }
            int handX = (positions[seat] & 0xffff) + baseX;
            int handY = (positions[seat] >> 16) + baseY;
            if (model.hasPlay(seat)) {
                boolean vertical = false;
                boolean mirrored = false;
                // Seat 1 is always vertical and mirrored. Whether the other side seat is vertical
                // depends on variant.
                if (seat == 1 || GameEngine.variant == 1 && seat == 2 || GameEngine.variant == 2 && seat == 3) {
                    vertical = true;
                }
                if (seat == 1) {
                    mirrored = true;
                }
                // Vertical hands use a spacing of 17 on either screen size, horizontal ones 12.
                model.drawCards(graphics, 3, handX, handY, seat, cardCount, vertical ? 17 : 12, true, vertical, mirrored);
            }
        }
    }


    public final void drawCardFace(Graphics graphics, int x, int y, int seat) {
        model.drawCards(graphics, 1, x, y, seat, 17, 12, false, false, false);
    }


    private void drawCountdown(Graphics graphics) {
        // The first four calls only advance modeTick. From modeTick 4 to 6 one more image appears per
        // call, at x 3, 16 and 29.
        if (modeTick < 4) {
            modeTick++;
            return;
        }
        if (modeTick <= 8) {
            host.icons.setFrame(6);
            for (int i = 0; i < 3; i++) {
                if (modeTick >= i + 4) {
                    graphics.drawImage(host.icons.image, 3 + i * 13, 1, 20);
                }
            }
        }
        modeTick++;
        // modeTick keeps rising, so every call after it passes 8 requests state 5 again.
        if (modeTick > 8) {
            setPendingState(5, true, false);
        }
    }


    private void drawMoney(Graphics graphics, int x, int y, int anchor) {
        if (GameEngine.gameMode == 0) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("\uffe5");
        // The amount shown is chips plus bets[0].
        buffer.append(chips + bets[0]);
        GameEngine.drawText(graphics, buffer.toString(), x, y, anchor, 16578448, 9444884);
    }


    /**
     * Maps seat 0 to slot 3, seat 1 to 0 and seat 3 to 2. Seat 2 maps to 1 in variant 2 and to 2
     * otherwise, so outside variant 2 seats 2 and 3 share slot 2. Any other seat, including -1,
     * gives -1.
     */
    private static int seatSlot(int seat) {
        int slot = -1;
        switch (seat) {
            case 0:
                slot = 3;
                break;
            case 1:
                slot = 0;
                break;
            case 2:
                if (GameEngine.variant == 2) {
                    slot = 1;
                    break;
                }
                slot = 2;
                break;
            case 3:
                slot = 2;
                break;
            default:
                break;
        }
        return slot;
    }


    private void drawBadge(Graphics graphics, int seatState, int x, int y, int anchor) {
        // The badge image index is seatState + 1; index 0 is drawn directly for slot 3.
        host.badgeImages.setFrame(seatState + 1);
        graphics.drawImage(host.badgeImages.image, x, y, anchor);
    }


    private void drawBackground(Graphics graphics) {
        boolean largeScreen = GameEngine.isWide();
        if (largeScreen) {
            int color = 0;
            // A tableIndex outside 0 to 3 leaves color at 0.
            switch (tableIndex) {
                case 0:
                    color = 3153920;
                    break;
                case 1:
                    color = 3149824;
                    break;
                case 2:
                    color = 8240;
                    break;
                case 3:
                    color = 1060864;
                    break;
                default:
                    break;
            }
            graphics.setColor(color);
            graphics.fillRect(0, 0, screenWidth(), screenHeight());
            host.tableImages.setFrame(0 + tableIndex);
            graphics.drawImage(host.tableImages.image, (screenWidth() >> 1) + offsetX, offsetY, 17);
            if (GameEngine.variant == 2) {
                // Animations reload only when updateIfChanged reports a new parameter, not on
                // every frame.
                if (updateIfChanged(1, middleReaction)) {
                    loadAnimations(1);
                }
                // In variant 2, animation 1 is drawn once before image 10 and once after it with
                // different flags, so image 10 sits between the two passes.
                drawPortrait(graphics, 1, screenWidth() / 2 + offsetX, 108 + getAnimationInfo(middlePortrait, middleReaction)[4] + offsetY, 36, false, 1);
            }
            graphics.drawImage(GameEngine.backgroundImages.setFrame(10), (screenWidth() >> 1) + offsetX, screenHeight() + offsetY, 33);
            if (GameEngine.variant == 2) {
                drawPortrait(graphics, 1, screenWidth() / 2 + offsetX, 108 + getAnimationInfo(middlePortrait, middleReaction)[4] + offsetY, 36, true, 0);
            }
            if (updateIfChanged(0, leftReaction)) {
                loadAnimations(0);
            }
            drawPortrait(graphics, 0, offsetX - getAnimationInfo(leftPortrait, leftReaction)[3], 172 + offsetY, 36, false, 0);
            if (updateIfChanged(2, rightReaction)) {
                loadAnimations(2);
            }
            drawPortrait(graphics, 2, screenWidth() + getAnimationInfo(rightPortrait, rightReaction)[3] + offsetX, 172 + offsetY, 40, true, 0);
            GameEngine.backgroundImages.setFrame(11);
            graphics.drawImage(GameEngine.backgroundImages.image, 0 + offsetX, 141 + offsetY, 20);
            GameEngine.backgroundImages.setFrame(12);
            graphics.drawImage(GameEngine.backgroundImages.image, 320 + offsetX, 141 + offsetY, 24);
            // On large screens the loop starts at seat 1, so seat 0 gets no score. The
            // small-screen loop includes seat 0 but draws only badge 0 for its slot.
            for (int i = 1; i < getSeatCount(); i++) {
                int x;
                int y;
                int score;
                switch (seatSlot(i)) {
                    case 0:
                        x = 25 + offsetX;
                        y = 45 + offsetY;
                        score = model.cardsHeld[1];
                        break;
                    case 1:
                        x = screenWidth() / 2 + 30 + offsetX;
                        y = 37 + offsetY;
                        score = model.cardsHeld[2];
                        break;
                    case 2:
                        x = screenWidth() - 25 + offsetX;
                        y = 45 + offsetY;
                        // In variant 1, slot 2 shows cardsHeld[2]; in other variants it shows
                        // cardsHeld[3].
                        score = GameEngine.variant == 1 ? model.cardsHeld[2] : model.cardsHeld[3];
                        break;
                    default:
                        continue;
                }
                drawCardCount(graphics, score, x, y);
            }
        } else {
            // the background is one quarter, mirrored into the other three
            Image background = GameEngine.backgroundImages.setFrame(0);
            graphics.drawImage(background, 0, 0, 20);
            GameScreen.drawSpriteMirrored(background, 120, 0, 20);
            GameScreen.drawSpriteFlipped(background, 0, 160, 20);
            GameScreen.drawSprite(background, 120, 160, 20, 3);
            for (int i = 0; i < getSeatCount(); i++) {
                graphics.setColor(0);
                int x;
                int y;
                int score;
                switch (seatSlot(i)) {
                    case 0:
                        x = screenWidth() / 2 - 15 - 3 - 32 + offsetX;
                        y = screenHeight() / 2 - 16 + offsetY - 8;
                        drawBadge(graphics, leftPortrait, x, y, 20);
                        score = model.cardsHeld[1];
                        break;
                    case 1:
                        {
                            int centerX = screenWidth() / 2 + offsetX;
                            int centerY = screenHeight() / 2 - 15 - 3 - 32 + offsetY - 8;
                            drawBadge(graphics, middlePortrait, centerX, centerY, 17);
                            drawCardCount(graphics, model.cardsHeld[2], centerX, centerY - 7);
                            continue;
                        }
                    case 2:
                        x = screenWidth() / 2 + 15 + 3 + offsetX;
                        y = screenHeight() / 2 - 16 + offsetY - 8;
                        drawBadge(graphics, rightPortrait, x, y, 20);
                        score = GameEngine.variant == 1 ? model.cardsHeld[2] : model.cardsHeld[3];
                        break;
                    case 3:
                        {
                            int centerX = screenWidth() / 2 + offsetX;
                            int centerY = screenHeight() / 2 + 15 + 3 + offsetY - 8;
                            host.badgeImages.setFrame(0);
                            graphics.drawImage(host.badgeImages.image, centerX, centerY, 17);
                            continue;
                        }
                    default:
                        continue;
                }
                drawCardCount(graphics, score, x + 16, y - 7);
            }
        }
        drawClock:
        {
            // The clock is hidden in modes 34, 17, 3, 4 and 36. On large screens in variant 1 it
            // is also hidden in modes 23 and 9.
            if (GameEngine.showClock && mode != 34 && mode != 17 && mode != 3 && mode != 4 && mode != 36
                    && (!largeScreen || GameEngine.variant != 1 || mode != 23 && mode != 9)) {
                // The clock is centred on large screens in variant 1, otherwise placed at x 21.
                int clockX = (largeScreen && GameEngine.variant == 1 ? screenWidth() / 2 : 21) + offsetX;
                int clockY = (GameEngine.variant == 1 && !largeScreen ? 22 : 2) + offsetY;
                clock.setTime(new Date());
                int hour = clock.get(Calendar.HOUR_OF_DAY);
                int minute = clock.get(Calendar.MINUTE);
                if (minute == 0) {
                    // chime once on the full hour and hide the clock for a while
                    if (!chimed) {
                        GameScreen.playOnce(GameEngine.soundChime);
                        chimed = true;
                    }
                    chimeTicks++;
                    // chimeTicks counts frames during minute 0 and is not reset in this method. The
                    // clock stays hidden for the first 210 of those frames and shows again after
                    // that. The modulo tests hold for any non-negative count.
                    if (chimeTicks <= 210 && chimeTicks % 5 >= 0 && chimeTicks % 5 < 5) {
                        break drawClock;
                    }
                } else {
                    chimed = false;
                }
                host.images.setFrame(36);
                // Digits are 8 by 13 cells in image 36, with cell n at x = n * 8; cell 10, at x
                // 80, is the separator. At 14:05 the cells drawn are 1, 4, separator, 0, 5, with a
                // one-pixel gap inside each pair.
                GameEngine.drawRegion(graphics, host.images.image, clockX - 4, clockY, 80, 0, 8, 13);
                GameEngine.drawRegion(graphics, host.images.image, clockX - 4 - 8, clockY, hour % 10 << 3, 0, 8, 13);
                GameEngine.drawRegion(graphics, host.images.image, clockX - 4 - 16 - 1, clockY, (hour < 10 ? 0 : hour / 10) << 3, 0, 8, 13);
                GameEngine.drawRegion(graphics, host.images.image, clockX + 4, clockY, (minute < 10 ? 0 : minute / 10) << 3, 0, 8, 13);
                GameEngine.drawRegion(graphics, host.images.image, clockX + 4 + 8 + 1, clockY, minute % 10 << 3, 0, 8, 13);
            }
        }
        // The * key switches to scene 15 on any frame where the table is drawn.
        switch (GameScreen.heldKey) {
            case KEY_STAR:
                GameEngine.requestScene(15);
                break;
            default:
                break;
        }
    }


    private void drawTopBar(Graphics graphics) {
        host.tableImages.setFrame(4 + tableIndex);
        // The top bar image always goes on the right, and also on the left in variant 1.
        if (GameEngine.variant == 1) {
            graphics.drawImage(host.tableImages.image, -3 + offsetX, 0 + offsetY, 20);
        }
        graphics.drawImage(host.tableImages.image, screenWidth() + 3 + offsetX, 0 + offsetY, 24);
        host.images.setFrame(57);
        graphics.drawImage(host.images.image, screenWidth() - 44 + offsetX, 0 + offsetY, 20);
        // Bid and multiplier appear only once a landlord seat is set.
        if (model.landlord > -1) {
            drawCount(model.bids[model.landlord], screenWidth() - 12 + offsetX, 1 + offsetY, 7, true);
            drawCount(model.multiplier, screenWidth() - 12 + offsetX, 10 + offsetY, 7, true);
        }
    }


    private void drawTimer(Graphics graphics, int x, int y) {
        dotFrame++;
        boolean anyRaised = false;
        // A negative entry anywhere in the hand or extra cards switches to the second indicator.
        for (int i = 0; i < model.handSize + model.bottomCount; i++) {
            if (model.cardCodes[i] < 0) {
                anyRaised = true;
                break;
            }
        }
        if (!anyRaised) {
            host.images.setFrame(23);
            // Each tableIndex has a 10 by 7 cell in image 23 at x = tableIndex * 10.
            GameEngine.drawRegion(graphics, host.images.image, x, y + 1, tableIndex * 10, 0, 10, 7);
            int color = 0;
            switch (tableIndex) {
                case 0:
                    color = 16742400;
                    break;
                case 1:
                    color = 16187549;
                    break;
                case 2:
                    color = 44023;
                    break;
                case 3:
                    color = 7783718;
                    break;
                default:
                    break;
            }
            graphics.setColor(color);
            // Over a 20-frame cycle, the dots grow from 0 to 3, one more every 5 frames.
            dotFrame %= 20;
            for (int i = 0; i < dotFrame / 5; i++) {
                graphics.fillRect(x + 12 + i * 3, y + 5, 2, 2);
            }
        } else {
            host.images.setFrame(24);
            GameEngine.drawRegion(graphics, host.images.image, x, y + 6, 0, tableIndex << 1, 21, 2);
            host.images.setFrame(22);
            // On an 11-frame cycle, the dots sit at y for 6 frames and one pixel lower for 5.
            dotFrame %= 11;
            for (int i = 0; i < 3; i++) {
                GameEngine.drawRegion(graphics, host.images.image, x + (i << 3), y + (dotFrame < 6 ? 0 : 1), tableIndex * 5, 0, 5, 5);
            }
        }
    }


    private void drawResultBanner(Graphics graphics) {
        int y = 0;
        int x = 0;
        int slot = seatSlot(model.landlord);
        // A model.landlord outside 0 to 3 maps to slot -1 and leaves x and y at 0.
        switch (slot) {
            case 0:
                x = screenWidth() / 2 + 15 + 3 + 16 + 13;
                y = screenHeight() / 2 - 30;
                break;
            case 1:
                x = screenWidth() / 2 + 13;
                y = screenHeight() / 2 - 15 - 3 - 45;
                break;
            case 2:
                x = screenWidth() / 2 - 15 - 3 - 16 + 13;
                y = screenHeight() / 2 - 30;
                break;
            case 3:
                x = screenWidth() / 2 + 13;
                y = screenHeight() / 2;
                break;
            default:
                break;
        }
        // The banner is drawn only on small screens and only after phase 0.
        if (bannerPhase >= 1 && !GameEngine.isWide()) {
            if (model.scoreChanges[model.landlord] < 0) {
                int bannerX = bannerSlide + screenWidth() + 13;
                int bannerY = y - 8;
                host.images.setFrame(71);
                // bounceFrame cycles 0 to 3, and halving it picks one of two 25-pixel cells, each
                // held for two frames.
                GameEngine.drawRegion(graphics, host.images.image, bannerX, bannerY + 14, bounceFrame / 2 * 25, 0, 25, 15, 17);
                graphics.drawImage(host.images.setFrame(72), bannerX, bannerY, 17);
                bounceFrame++;
                bounceFrame %= 4;
            } else {
                Image image = host.images.setFrame(13 + lordWinFrame / 5 % 2);
                Image glow = host.images.setFrame(52 + lordWinFrame / 2 % 4);
                switch (slot) {
                    case 0:
                        {
                            int bx = screenWidth() / 2 - 15 - 3 - 16;
                            int by = screenHeight() / 2 + 16 - 8;
                            // The glow shows on frames 0 to 7 and the image from frame 4, so they
                            // overlap for four frames. The counter clamps at 9, which leaves image
                            // 14 shown and the glow gone.
                            if (lordWinFrame <= 7) {
                                graphics.drawImage(glow, bx - 20, by, 3);
                            }
                            if (lordWinFrame >= 4) {
                                graphics.drawImage(image, bx, by, 3);
                            }
                            break;
                        }
                    case 1:
                        {
                            int bx = screenWidth() / 2;
                            int by = screenHeight() / 2 - 8 - 8;
                            if (lordWinFrame <= 7) {
                                graphics.drawImage(glow, bx, by - 20, 3);
                            }
                            if (lordWinFrame >= 4) {
                                graphics.drawImage(image, bx, by, 33);
                            }
                            break;
                        }
                    case 2:
                        {
                            int bx = screenWidth() / 2 + 15 + 3 + 16;
                            int by = screenHeight() / 2 + 16 - 8;
                            if (lordWinFrame <= 7) {
                                graphics.drawImage(glow, bx + 20, by, 3);
                            }
                            if (lordWinFrame >= 4) {
                                graphics.drawImage(image, bx, by, 3);
                            }
                            break;
                        }
                    case 3:
                        {
                            int bx = screenWidth() / 2;
                            int by = screenHeight() / 2 + 15 + 3 + 32 - 8;
                            if (lordWinFrame <= 7) {
                                graphics.drawImage(glow, bx, by + 20, 3);
                            }
                            if (lordWinFrame >= 4) {
                                graphics.drawImage(image, bx, by, 3);
                            }
                            break;
                        }
                    default:
                        break;
                }
                lordWinFrame++;
                if (lordWinFrame >= 9) {
                    lordWinFrame = 9;
                }
            }
        }
        switch (bannerPhase) {
            case 0:
                // Badges take a copy of the results. In variant 2, entries 2 and 3 swap to match
                // the slot swap in seatSlot.
                for (int i = 0; i < getSeatCount(); i++) {
                    panelVisible[i] = true;
                    scoreDeltas[i] = model.scoreChanges[i];
                }
                if (GameEngine.variant == 2) {
                    scoreDeltas[2] = model.scoreChanges[3];
                    scoreDeltas[3] = model.scoreChanges[2];
                }
                modeTick++;
                // Results stay for 15 frames before the next phase. Large screens skip the
                // slide-in and go straight to phase 2.
                if (modeTick >= 15) {
                    modeTick = 0;
                    if (GameEngine.isWide()) {
                        bannerPhase = 2;
                        return;
                    }
                    bannerPhase = 1;
                    return;
                }
                break;
            case 1:
                // slide the banner in from the right
                bannerSlide -= 10;
                // The banner is drawn at bannerSlide + screenWidth() + 13 and stops when bannerSlide
                // reaches -x. For slot 1 or 3, where x is screenWidth() / 2 + 13, it comes to rest
                // at screenWidth() / 2, for example 120 on a 240-wide screen.
                if (bannerSlide <= -x) {
                    bannerSlide = -x;
                    bannerPhase = 2;
                    return;
                }
                break;
            case 2:
                {
                    String text;
                    // A negative landlord result gives the landlord action parameter 4 and every
                    // other seat 2, and otherwise the reverse. This is repeated on every frame of
                    // phase 2.
                    if (model.scoreChanges[model.landlord] < 0) {
                        text = "\u519c\u6c11\u80dc\u51fa";
                        setReaction(model.landlord, 4);
                        for (int i = 0; i < getSeatCount(); i++) {
                            if (i != model.landlord) {
                                setReaction(i, 2);
                            }
                        }
                    } else {
                        text = "\u5730\u4e3b\u80dc\u51fa";
                        setReaction(model.landlord, 2);
                        for (int i = 0; i < getSeatCount(); i++) {
                            if (i != model.landlord) {
                                setReaction(i, 4);
                            }
                        }
                    }
                    GameEngine.drawText(graphics, text, screenWidth() / 2, screenHeight() - 18 - 5, 17, 16777215, 147813);
                    drawSpinner(graphics, screenWidth() / 2 + (CHAR_WIDTH << 1) + 15, screenHeight() - 5 - 8, 17, 5);
                    break;
                }
            default:
                break;
        }
    }


	/** Draws the round results table and handles its keys. */
	private void drawResults(Graphics graphics) {
		// Money per point: in mode 1 it follows the stake level (100, 200, 500 or 1000), and any
		// other tableIndex value or mode keeps 100.
		int increment = 100;
		if (GameEngine.gameMode == 1) {
			switch (tableIndex) {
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
		GameEngine.drawBackdrop(graphics, screenHeight() / 2 - boxHalfHeight, 2 * boxHalfHeight);
		boxHalfHeight = boxHalfHeight + 15;
		if (boxHalfHeight >= 55) {
			boxHalfHeight = 55;
			int spacingWidth = 8 * CHAR_WIDTH;
			// A quarter of the width left after eight spacing units; the three columns are placed
			// from it. If CHAR_WIDTH were 10 on a 240-wide screen, this gives (240 - 80) / 4 =
			// 40.
			int quarterWidth = (screenWidth() - spacingWidth) / 4;
			int resultY = ((screenHeight() / 2) - 55) + 10;
			GameEngine.drawText(graphics, "\u4eba\u7269", quarterWidth + CHAR_WIDTH, resultY,
					17, 0xFFFFFF, 0x024165);
			GameEngine.drawText(graphics, "\u5206\u6570", (quarterWidth * 2) + (CHAR_WIDTH * 3),
					resultY, 17, 0xFFFFFF, 0x024165);
			GameEngine.drawText(graphics, "\u672c\u5c40\u91d1\u94b1", (screenWidth() - quarterWidth) - (CHAR_WIDTH * 2),
					resultY, 17, 0xFFFFFF, 0x024165);
			resultY = resultY + 18;
			int nameIndex = 0;
			int resultPoint = 0;
			int resultBet = 0;
			int completed = 0;
			// The row values are declared outside the loop, so a row whose case sets nothing
			// redraws the previous row's values.
			String resultLabel = null;
			String resultValue = null;
			// Table rows are not in seat order: row 0 shows seat 1, and seat 0 is listed last
			// under name index 3. The variant decides whether seat 2 or seat 3 comes second.
			for (int row = 0; row < getSeatCount(); row++) {
				String betSign;
				switch (row) {
					case 0:
						nameIndex = 0;
						resultPoint = model.scoreChanges[1];
						resultBet = bets[1];
						break;
					case 1:
						nameIndex = 1;
						if (GameEngine.variant == 1) {
							resultPoint = model.scoreChanges[2];
							resultBet = bets[2];
						} else {
							resultPoint = model.scoreChanges[3];
							resultBet = bets[3];
						}
						break;
					case 2:
						if (GameEngine.variant == 2) {
							nameIndex = 2;
							resultPoint = model.scoreChanges[2];
							resultBet = bets[2];
						} else {
							nameIndex = 3;
							resultPoint = model.scoreChanges[0];
							resultBet = bets[0];
						}
						break;
					case 3:
						if (GameEngine.variant == 2) {
							nameIndex = 3;
							resultPoint = model.scoreChanges[0];
							resultBet = bets[0];
						}
						break;
				}
				resultLabel = seatNames[nameIndex];
				if (resultPoint > 0) {
					resultValue = "+" + resultPoint;
				} else {
					resultValue = "" + resultPoint;
				}
				betSign = (resultBet > 0) ? "+" : "";
				GameEngine.drawText(graphics, resultLabel, quarterWidth + CHAR_WIDTH, resultY,
						17, 0xFFFFFF, 0x024165);
				GameEngine.drawText(graphics, resultValue, (quarterWidth * 2) + (CHAR_WIDTH * 3),
						resultY, 17, 0xFFFFFF, 0x024165);
				GameEngine.drawText(graphics, betSign + resultBet, (screenWidth() - quarterWidth) - (CHAR_WIDTH * 2),
						resultY, 17, 0xFFFFFF, 0x024165);
				resultY = resultY + 18;
				// Count each seat's money toward its final value
				if (model.scoreChanges[row] > 0) {
					bets[row] = bets[row] + increment;
					if (bets[row] >= model.scoreChanges[row] * increment) {
						bets[row] = model.scoreChanges[row] * increment;
						completed++;
					}
				} else {
					bets[row] = bets[row] - increment;
					if (bets[row] <= model.scoreChanges[row] * increment) {
						bets[row] = model.scoreChanges[row] * increment;
						completed++;
					}
				}
			}
			if (resultsPhase == 0) {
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
					if (GameEngine.gameMode != 0 && chips + bets[0] <= 0) {
						bankrupt = true;
					}
					// The saving phase runs only when the game continues: mode 1 without a loss,
					// or mode 2 without a loss before the leaderboard is offered.
					if ((GameEngine.gameMode == 1 && !bankrupt)
							|| (GameEngine.gameMode == 2 && !bankrupt && !circleComplete)) {
						resultsPhase = 1;
					} else {
						resultsPhase = 2;
					}
				}
			}
			if (resultsPhase == 1) {
				modeTick++;
				// The track is started once, on the first frame of the save phase; gameMode - 1 is
				// 0 for mode 1 and 1 for mode 2. The phase lasts five frames.
				if (modeTick == 1) {
					host.saveGame(GameEngine.gameMode - 1);
				}
				if (modeTick >= 5) {
					modeTick = 0;
					resultsPhase = 2;
				}
			}
			if (resultsPhase >= 1 && GameEngine.gameMode != 0) {
				if (GameEngine.gameMode == 1) {
					GameEngine.drawText(graphics, bankrupt ? "游戏已失败！" : "游戏已存储！", (screenWidth() / 2),
							(((screenHeight() / 2) + 55) + 5), 17, 0xFFC100, 0x002D16);
				} else if (GameEngine.gameMode == 2) {
					if (bankrupt) {
						GameEngine.drawText(graphics, "游戏已失败！", (screenWidth() / 2),
								(((screenHeight() / 2) + 55) + 5), 17, 0xFFC100, 0x002D16);
					} else if (!circleComplete) {
						GameEngine.drawText(graphics, "游戏已存储！", (screenWidth() / 2),
								(((screenHeight() / 2) + 55) + 5), 17, 0xFFC100, 0x002D16);
					}
				}
			}
			if (resultsPhase == 2) {
				if (GameEngine.gameMode == 1) {
					if (bankrupt) {
						settleRound(increment);
						// Out of money: the saved career is over.
						GameScreen.writeSaveInt(0, 33, GameEngine.gameMode - 1);
						GameScreen.saveRecords();
						setPendingState(36, true, false);
						return;
					} else {
						// Look for an unlock threshold reached for the first time
						boolean show = false;
						// Thresholds are checked in order against the money after this round. Only
						// the first one that is reached but not yet marked unlocked opens state
						// 39.
						int threshold = (GameEngine.variant == 1) ? unlockThresholds[0] : altUnlockThresholds[0];
						for (int lv = 1; lv < 4; lv++) {
							boolean reached = (balance + model.scoreChanges[0] * increment) >= threshold;
							if (reached && !unlocked[lv - 1]) {
								show = true;
								break;
							}
							// The next threshold, while there is one: both arrays hold three.
							if (lv < 3) threshold = (GameEngine.variant == 1) ? unlockThresholds[lv] : altUnlockThresholds[lv];
						}
						if (show) {
							settleRound(increment);
							setPendingState(39, true, false);
							return;
						}
					}
				}
				if (circleComplete && GameEngine.gameMode == 2) {
					if (!bankrupt) {
						GameEngine.setLeftSoftKey("排行榜", 0xFFFFFF);
					}
				} else if (GameEngine.gameMode == 0 || (!bankrupt && GameEngine.gameMode != 0)) {
					GameEngine.setLeftSoftKey("继续", 0xFFFFFF);
				}
				GameEngine.setRightSoftKey("返回", 0xFFFFFF);
			}
			if (resultsPhase == 0) {
				drawSpinner(graphics, (screenWidth() - 15), ((screenHeight() / 2) + 55) + 15, 17, 5);
				switch (GameScreen.lastKey) {
					case -5:
					case KEY_NUM5:
						// Skip the count-up
						GameScreen.stopSound();
						for (int row = 0; row < getSeatCount(); row++) {
							bets[row] = model.scoreChanges[row] * increment;
						}
						break;
					default:
						break;
				}
			}
			if (resultsPhase >= 2) {
				// Keys are mapped through the host only here; the count-up phase reads raw key
				// codes.
				switch (host.mapKey(GameScreen.lastKey)) {
					case -7:
						settleRound(increment);
						if (GameEngine.gameMode == 1) {
							if (!bankrupt) {
								setPendingState(39, true, false);
							} else {
								GameScreen.writeSaveInt(0, 33, GameEngine.gameMode - 1);
								GameScreen.saveRecords();
								GameEngine.requestScene(4);
							}
						} else if (GameEngine.gameMode == 2) {
							if (circleComplete || bankrupt) {
								GameScreen.writeSaveInt(0, 33, GameEngine.gameMode - 1);
								GameScreen.saveRecords();
							}
							GameEngine.requestScene(4);
						} else if (GameEngine.gameMode == 0) {
							GameEngine.requestScene(4);
						}
						bankrupt = false;
						break;
					case -6:
					case -5:
					case KEY_NUM5:
						// Continuing is blocked after a loss, except in mode 0, where there is no
						// money to lose.
						if ((!bankrupt && GameEngine.gameMode != 0) || GameEngine.gameMode == 0) {
							settleRound(increment);
							if (circleComplete && GameEngine.gameMode == 2) {
								if (isNewRecord()) {
									if (GameEngine.variant == 1) {
										// Index 5 is the lowest entry once the list is sorted
										// descending. The new score replaces it and the list is
										// sorted again.
										threeSeatLeaderboard[5] = chips;
										sortDescending(threeSeatLeaderboard);
									} else {
										fourSeatLeaderboard[5] = chips;
										sortDescending(fourSeatLeaderboard);
									}
									host.saveScore(GameEngine.variant);
								}
								// Set before switching to state 21, which follows the leaderboard
								// path.
								leavingTable = true;
								setPendingState(21, true, false);
								GameScreen.writeSaveInt(0, 33, GameEngine.gameMode - 1);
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
	private void settleRound(int increment) {
		// The player's new money is the pre-round balance plus seat 0's score times the money per
		// point. For example, 1000 + (-2 * 500) gives 0.
		chips = balance + model.scoreChanges[0] * increment;
		for (int row = 0; row < getSeatCount(); row++) {
			bets[row] = 0;
		}
		// Animation frames are cleared along with the per-seat amounts so the next round starts
		// from zero.
		for (int slot = 0; slot < panelOffsets.length; slot++) {
			panelOffsets[slot] = 0;
		}
	}


	/**
	 * Returns true if the player's money beats any entry of the current variant's high score list.
	 */
	private boolean isNewRecord() {
		// All six entries are compared, so this is true whenever the money beats the smallest
		// entry.
		for (int rank = 0; rank < 6; rank++) {
			int entry = (GameEngine.variant == 1) ? threeSeatLeaderboard[rank] : fourSeatLeaderboard[rank];
			if (chips > entry) {
				return true;
			}
		}
		return false;
	}


	private static int screenWidth() {
		// The screen size is fixed at 240 x 320, with the sides swapped in landscape.
		return GameEngine.isWide() ? 320 : 240;
	}


	private static int screenHeight() {
		return GameEngine.isWide() ? 240 : 320;
	}


	/**
	 * Returns the animation of a portrait's reaction: its frame count, the frame it loops from, its
	 * data entry, and its x and y offsets; the data entry comes from the alternate set when
	 * loadingMiddle is set.
	 */
	private int[] getAnimationInfo(int portrait, int reaction) {
		// A portrait or reaction outside the handled cases leaves the matching entries at zero.
		int[] config = new int[5];
		switch (portrait) {
			case 0:
				// Reactions 0 and 1 share the same values.
				switch (reaction) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						// For most portraits the alternate data entry is the normal one plus 4;
						// portraits 1 and 2 use the same entry either way.
						config[2] = loadingMiddle ? 4 : 0;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = loadingMiddle ? 5 : 1;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = loadingMiddle ? 6 : 2;
						break;
					case 4:
						config[0] = 2;
						config[1] = 0;
						config[2] = loadingMiddle ? 7 : 3;
						break;
					default:
						break;
				}
				config[3] = 7;
				config[4] = 0;
				break;
			case 1:
				switch (reaction) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 8 : 8;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 9 : 9;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 10 : 10;
						break;
					case 4:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 11 : 11;
						break;
					default:
						break;
				}
				config[3] = 1;
				config[4] = 0;
				break;
			case 2:
				switch (reaction) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 12 : 12;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 13 : 13;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 14 : 14;
						break;
					case 4:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 15 : 15;
						break;
					default:
						break;
				}
				config[3] = 5;
				config[4] = 0;
				break;
			case 3:
				switch (reaction) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 20 : 16;
						break;
					case 2:
						config[0] = 5;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 21 : 17;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 22 : 18;
						break;
					case 4:
						config[0] = 4;
						config[1] = 2;
						config[2] = (loadingMiddle) ? 23 : 19;
						break;
					default:
						break;
				}
				config[3] = 5;
				// Portraits 3 to 11 share the last two values, 5 and -7; only portraits 0 to 2
				// differ here.
				config[4] = -7;
				break;
			case 4:
				switch (reaction) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 28 : 24;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 29 : 25;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 30 : 26;
						break;
					case 4:
						config[0] = 3;
						config[1] = 1;
						config[2] = (loadingMiddle) ? 31 : 27;
						break;
					default:
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 5:
				switch (reaction) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 36 : 32;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 37 : 33;
						break;
					case 3:
						config[0] = 3;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 38 : 34;
						break;
					case 4:
						config[0] = 4;
						config[1] = 2;
						config[2] = (loadingMiddle) ? 39 : 35;
						break;
					default:
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 6:
				switch (reaction) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 44 : 40;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 45 : 41;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 46 : 42;
						break;
					case 4:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 47 : 43;
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 7:
				switch (reaction) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 52 : 48;
						break;
					case 2:
						config[0] = 6;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 53 : 49;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 54 : 50;
						break;
					case 4:
						config[0] = 4;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 55 : 51;
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 8:
				switch (reaction) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 60 : 56;
						break;
					case 2:
						config[0] = 4;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 61 : 57;
						break;
					case 3:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 62 : 58;
						break;
					case 4:
						config[0] = 7;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 63 : 59;
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 9:
				switch (reaction) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 68 : 64;
						break;
					case 2:
						config[0] = 4;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 69 : 65;
						break;
					case 3:
						config[0] = 4;
						config[1] = 2;
						config[2] = (loadingMiddle) ? 70 : 66;
						break;
					case 4:
						config[0] = 4;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 71 : 67;
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 10:
				switch (reaction) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 76 : 72;
						break;
					case 2:
						config[0] = 5;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 77 : 73;
						break;
					case 3:
						config[0] = 3;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 78 : 74;
						break;
					case 4:
						config[0] = 4;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 79 : 75;
						break;
					default:
						break;
				}
				config[3] = 5;
				config[4] = -7;
				break;
			case 11:
				switch (reaction) {
					case 0:
					case 1:
						config[0] = 1;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 84 : 80;
						break;
					case 2:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 85 : 81;
						break;
					case 3:
						config[0] = 3;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 86 : 82;
						break;
					case 4:
						config[0] = 2;
						config[1] = 0;
						config[2] = (loadingMiddle) ? 87 : 83;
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


	/** Returns the archive of a portrait's own images. */
	private ImageArchive portraitArchive(int portrait) {
		// Returns null for any portrait outside 0 to 11.
		ImageArchive archive = null;
		switch (portrait) {
			case 0:
				archive = host.portrait0;
				break;
			case 1:
				archive = host.portrait1;
				break;
			case 2:
				archive = host.portrait2;
				break;
			case 3:
				archive = host.portrait3;
				break;
			case 4:
				archive = host.portrait4;
				break;
			case 5:
				archive = host.portrait5;
				break;
			case 6:
				archive = host.portrait6;
				break;
			case 7:
				archive = host.portrait7;
				break;
			case 8:
				archive = host.portrait8;
				break;
			case 9:
				archive = host.portrait9;
				break;
			case 10:
				archive = host.portrait10;
				break;
			case 11:
				archive = host.portrait11;
				break;
		}
		return archive;
	}


	/** The number of a portrait's own images; part ids from this number on are shared parts. */
	private static byte portraitImageCount(int index) {
		// An unknown index gives 0; all listed values fit in a byte.
		int count = 0;
		switch (index) {
			case 0:
				count = 24;
				break;
			case 1:
				count = 18;
				break;
			case 2:
				count = 15;
				break;
			case 3:
				count = 20;
				break;
			case 4:
				count = 17;
				break;
			case 5:
				count = 28;
				break;
			case 6:
				count = 21;
				break;
			case 7:
				count = 26;
				break;
			case 8:
				count = 18;
				break;
			case 9:
				count = 36;
				break;
			case 10:
				count = 27;
				break;
			case 11:
				count = 29;
				break;
		}
		return (byte) count;
	}


    private void drawPortrait(Graphics g, int slot, int x, int y, int anchor, boolean mirror, int holdFrame) {
        Image img = null;
        switch (slot) {
            case 0:
                leftTick++;
                leftTick %= getAnimationInfo(leftPortrait, leftReaction)[0] * 3 - 1;
                byte slotBase = portraitImageCount(leftPortrait);
                int spriteCount = leftPartImages[leftFrame].length;
                ImageArchive slotArchive = portraitArchive(leftPortrait);
                int frameTotal = getAnimationInfo(leftPortrait, leftReaction)[0];
                int loopFrom = getAnimationInfo(leftPortrait, leftReaction)[1];
                for (int i = 0; i < spriteCount; i++) {
                    // ids below the slot base come from the slot's own archive
                    int sharedIndex = leftPartImages[leftFrame][i] - slotBase;
                    if (sharedIndex < 0) {
                        img = slotArchive.setFrame(leftPartImages[leftFrame][i]);
                    } else {
                        img = host.spriteArchive.setFrame(sharedIndex);
                    }
                    switch (leftPartFlags[leftFrame][i] & 3) {
                        case 0:
                            g.drawImage(img, x + leftPartX[leftFrame][i], y + leftPartY[leftFrame][i], anchor);
                            break;
                        case 1:
                            GameScreen.drawSpriteMirrored(img, x + leftPartX[leftFrame][i], y + leftPartY[leftFrame][i], anchor);
                            break;
                        case 2:
                            GameScreen.drawSpriteFlipped(img, x + leftPartX[leftFrame][i], y + leftPartY[leftFrame][i], anchor);
                            break;
                        case 3:
                            GameScreen.drawSprite(img, x + leftPartX[leftFrame][i], y + leftPartY[leftFrame][i], anchor, 3);
                            break;
                    }
                }
                if (leftTick % 3 == 0) {
                    leftFrame++;
                    if (leftFrame > frameTotal - 1) {
                        leftFrame = loopFrom;
                    }
                }
                leftFrame %= frameTotal;
                break;
            case 1:
                slotBase = portraitImageCount(middlePortrait);
                spriteCount = middlePartImages[middleFrame].length;
                slotArchive = portraitArchive(middlePortrait);
                frameTotal = getAnimationInfo(middlePortrait, middleReaction)[0];
                loopFrom = getAnimationInfo(middlePortrait, middleReaction)[1];
                for (int i = 0; i < spriteCount; i++) {
                    int sharedIndex = middlePartImages[middleFrame][i] - slotBase;
                    if (sharedIndex < 0) {
                        img = slotArchive.setFrame(middlePartImages[middleFrame][i]);
                    } else {
                        img = host.spriteArchive.setFrame(sharedIndex);
                    }
                    int drawPart = 0;
                    // bit 2 of the flags selects which side of the sprite the part belongs to
                    int partSide = middlePartFlags[middleFrame][i] >> 2 & 1;
                    drawPart = mirror ? partSide == 1 ? 1 : 0 : partSide != 1 ? 1 : 0;
                    if (drawPart != 0) {
                        switch (middlePartFlags[middleFrame][i] & 3) {
                            case 0:
                                g.drawImage(img, x + middlePartX[middleFrame][i], y + middlePartY[middleFrame][i], anchor);
                                break;
                            case 1:
                                GameScreen.drawSpriteMirrored(img, x + middlePartX[middleFrame][i], y + middlePartY[middleFrame][i], anchor);
                                break;
                            case 2:
                                GameScreen.drawSpriteFlipped(img, x + middlePartX[middleFrame][i], y + middlePartY[middleFrame][i], anchor);
                                break;
                            case 3:
                                GameScreen.drawSprite(img, x + middlePartX[middleFrame][i], y + middlePartY[middleFrame][i], anchor, 3);
                                break;
                        }
                    }
                }
                if (holdFrame == 1) {
                    break;
                }
                middleTick++;
                middleTick %= getAnimationInfo(middlePortrait, middleReaction)[0] * 3 - 1;
                if (middleTick % 3 == 0) {
                    middleFrame++;
                    if (middleFrame > frameTotal - 1) {
                        middleFrame = loopFrom;
                    }
                }
                middleFrame %= frameTotal;
                break;
            case 2:
                rightTick++;
                rightTick %= getAnimationInfo(rightPortrait, rightReaction)[0] * 3 - 1;
                slotBase = portraitImageCount(rightPortrait);
                spriteCount = rightPartImages[rightFrame].length;
                slotArchive = portraitArchive(rightPortrait);
                frameTotal = getAnimationInfo(rightPortrait, rightReaction)[0];
                loopFrom = getAnimationInfo(rightPortrait, rightReaction)[1];
                for (int i = 0; i < spriteCount; i++) {
                    int sharedIndex = rightPartImages[rightFrame][i] - slotBase;
                    if (sharedIndex < 0) {
                        img = slotArchive.setFrame(rightPartImages[rightFrame][i]);
                    } else {
                        img = host.spriteArchive.setFrame(sharedIndex);
                    }
                    // drawn horizontally mirrored: offsets are subtracted and transforms swapped
                    switch (rightPartFlags[rightFrame][i] & 3) {
                        case 0:
                            GameScreen.drawSpriteMirrored(img, x - rightPartX[rightFrame][i], y + rightPartY[rightFrame][i], anchor);
                            break;
                        case 1:
                            g.drawImage(img, x - rightPartX[rightFrame][i], y + rightPartY[rightFrame][i], anchor);
                            break;
                        case 2:
                            GameScreen.drawSprite(img, x - rightPartX[rightFrame][i], y + rightPartY[rightFrame][i], anchor, 3);
                            break;
                        case 3:
                            GameScreen.drawSpriteFlipped(img, x - rightPartX[rightFrame][i], y + rightPartY[rightFrame][i], anchor);
                            break;
                    }
                }
                if (rightTick % 3 == 0) {
                    rightFrame++;
                    if (rightFrame > frameTotal - 1) {
                        rightFrame = loopFrom;
                    }
                }
                rightFrame %= frameTotal;
        }
    }


    private boolean updateIfChanged(int key, int value) {
        boolean changed = false;
        switch (key) {
            case 0:
                if (lastLeftReaction == value) {
                    changed = false;
                } else {
                    lastLeftReaction = value;
                    changed = true;
                }
                break;
            case 1:
                if (lastMiddleReaction == value) {
                    changed = false;
                } else {
                    lastMiddleReaction = value;
                    changed = true;
                }
                break;
            case 2:
                if (lastRightReaction == value) {
                    changed = false;
                } else {
                    lastRightReaction = value;
                    changed = true;
                }
                break;
        }
        return changed;
    }


    public final void loadAnimations(int slot) {
        DataInputStream in = null;
        try {
            byte partCount;
            if (slot == 0) {
                loadingMiddle = false;
                int id = getAnimationInfo(leftPortrait, leftReaction)[2];
                in = new DataInputStream(host.dataArchive.openEntry(id));
                int total = getAnimationInfo(leftPortrait, leftReaction)[0];
                for (leftFrame = 0; leftFrame < total; leftFrame++) {
                    partCount = in.readByte();
                    leftPartImages[leftFrame] = new byte[partCount];
                    leftPartFlags[leftFrame] = new byte[partCount];
                    leftPartX[leftFrame] = new short[partCount];
                    leftPartY[leftFrame] = new short[partCount];
                    for (int j = 0; j < partCount; j++) {
                        leftPartImages[leftFrame][j] = in.readByte();
                        leftPartFlags[leftFrame][j] = in.readByte();
                        leftPartX[leftFrame][j] = in.readShort();
                        leftPartY[leftFrame][j] = in.readShort();
                    }
                }
                leftFrame = 0;
            } else if (slot == 2) {
                loadingMiddle = false;
                int id = getAnimationInfo(rightPortrait, rightReaction)[2];
                in = new DataInputStream(host.dataArchive.openEntry(id));
                int total = getAnimationInfo(rightPortrait, rightReaction)[0];
                for (rightFrame = 0; rightFrame < total; rightFrame++) {
                    partCount = in.readByte();
                    rightPartImages[rightFrame] = new byte[partCount];
                    rightPartFlags[rightFrame] = new byte[partCount];
                    rightPartX[rightFrame] = new short[partCount];
                    rightPartY[rightFrame] = new short[partCount];
                    for (int j = 0; j < partCount; j++) {
                        rightPartImages[rightFrame][j] = in.readByte();
                        rightPartFlags[rightFrame][j] = in.readByte();
                        rightPartX[rightFrame][j] = in.readShort();
                        rightPartY[rightFrame][j] = in.readShort();
                    }
                }
                rightFrame = 0;
            } else if (slot == 1) {
                loadingMiddle = true;
                int id = getAnimationInfo(middlePortrait, middleReaction)[2];
                in = new DataInputStream(host.dataArchive.openEntry(id));
                int total = getAnimationInfo(middlePortrait, middleReaction)[0];
                for (middleFrame = 0; middleFrame < total; middleFrame++) {
                    partCount = in.readByte();
                    middlePartImages[middleFrame] = new byte[partCount];
                    middlePartFlags[middleFrame] = new byte[partCount];
                    middlePartX[middleFrame] = new short[partCount];
                    middlePartY[middleFrame] = new short[partCount];
                    for (int j = 0; j < partCount; j++) {
                        middlePartImages[middleFrame][j] = in.readByte();
                        middlePartFlags[middleFrame][j] = in.readByte();
                        middlePartX[middleFrame][j] = in.readShort();
                        middlePartY[middleFrame][j] = in.readShort();
                    }
                }
                middleFrame = 0;
            }
        }
        catch (Exception e) {
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                    host.dataArchive.closeStream();
                }
            }
            catch (Exception e) {
            }
        }
    }


    public final void drawSpinner(Graphics g, int x, int y, int anchor, int dir) {
        GameEngine.drawRegion(g, host.images.setFrame(2), x, y, spinnerFrame / 2 * 14, 0, 14, 8, 17);
        Image img = host.images.setFrame(3);
        int sx = 0;
        switch (dir) {
            case 3:
                sx = 6;
                break;
            case 5:
                sx = 12;
        }
        GameEngine.drawRegion(g, img, x, y - 10 + spinnerFrame / 2, sx, 0, 6, 9, 17);
        spinnerFrame++;
        spinnerFrame %= 4;
    }


    private void drawFlash(Graphics g, int x, int y, int anchor) {
        if (!flashPending) {
            return;
        }
        host.images.setFrame(64 + flashFrame / 2);
        g.drawImage(host.images.image, x, 15, 3);
        flashFrame++;
        if (flashFrame > 6) {
            flashPending = false;
            flashFrame = 0;
        }
    }


    private void addMorale(int delta) {
        morale += delta;
        if (morale >= 22) {
            morale = 22;
        } else if (morale <= 0) {
            morale = 0;
        }
    }


    private void drawPowerMeter(Graphics g, boolean needToDrawMeter) {
        int gx = 0;
        int gy = 0;
        if (GameEngine.isWide()) {
            gx = screenWidth() / 2 + 85 + offsetX;
            gy = 190 + offsetY;
        } else {
            gx = screenWidth() / 2 + 16 + 5 + offsetX;
            gy = 197 + offsetY - 8;
        }
        if (morale >= 22) {
            meterState = 1;
        }
        if (needToDrawMeter) {
            int barHeight = 4;
            int inset = 1;
            if (meterState > 0) {
                GameEngine.drawRegion(g, host.images.setFrame(10), gx, gy, meterFrame % 4 * 25, 0, 25, 28, 36);
                if (meterState != 3) {
                    drawSpinner(g, gx + 25 + 7, gy - 5, 17, 3);
                }
                GameEngine.drawRegion(g, host.images.setFrame(11), gx + 1, gy - 14, 0, meterState > 0 ? meterFrame % 2 * 11 : 0, 23, 11);
            }
            int barWidth = 24;
            int innerWidth = morale;
            int darkColor = 12387589;
            int midColor = 16711680;
            int outlineColor = 16777215;
            switch (meterState) {
                case 1:
                    switch (meterFrame / 2) {
                        case 0:
                            darkColor = 12754269;
                            midColor = 16772180;
                            break;
                        case 1:
                            darkColor = 14073234;
                            midColor = 16773772;
                            break;
                        case 2:
                            darkColor = 16777215;
                            midColor = 16777215;
                            break;
                    }
                    break;
                case 2:
                    darkColor = 1472278;
                    midColor = 54237;
                    break;
                case 3:
                    switch (meterFrame / 2) {
                        case 0:
                            darkColor = 1365504;
                            midColor = 3407857;
                            break;
                        case 1:
                            darkColor = 11073008;
                            midColor = 12517372;
                            break;
                        case 2:
                            darkColor = 16777215;
                            midColor = 16777215;
                            break;
                    }
                    break;
            }
            g.setColor(outlineColor);
            g.drawRect(gx, gy, barWidth - 1, barHeight);
            g.setColor(0);
            g.drawLine(gx + inset, gy + barHeight + 1, gx + barWidth, gy + barHeight + 1);
            g.drawLine(gx + barWidth, gy + inset, gx + barWidth, gy + barHeight + 1);
            if (meterState == 0) {
                g.setColor(0);
                g.drawLine(gx + inset, gy + inset, gx + barWidth - inset - 1, gy + inset);
                g.drawLine(gx + inset, gy + inset, gx + inset, gy + barHeight - inset);
            } else {
                g.setColor(darkColor);
                g.drawLine(gx + inset, gy + inset, gx + inset + barWidth - inset - 2, gy + inset);
                g.drawLine(gx + inset, gy + 3, gx + inset + barWidth - inset - 2, gy + 3);
                g.setColor(midColor);
                g.drawLine(gx + inset, gy + 2, gx + inset + barWidth - inset - 2, gy + 2);
            }
            if ((meterState == 0 || meterState == 2) && innerWidth > 0) {
                g.setColor(10775822);
                g.drawLine(gx + inset, gy + inset, gx + inset + innerWidth - 1, gy + inset);
                g.drawLine(gx + inset, gy + 3, gx + inset + innerWidth - 1, gy + 3);
                g.setColor(16770048);
                g.drawLine(gx + inset, gy + 2, gx + inset + innerWidth - 1, gy + 2);
            }
        }
        if (needToDrawMeter) {
            return;
        }
        if (meterState >= 2) {
            if (rubStep > 1) {
                g.drawImage(host.images.setFrame(15), screenWidth() / 2 + (rubStep < 15 ? meterFrame % 2 : -30), screenHeight() / 2 + (rubStep < 15 ? meterFrame % 2 : 0) - 8, 3);
                g.drawImage(host.images.setFrame(16), screenWidth() / 2 + 2 - (rubStep < 15 ? meterFrame % 2 : -30), screenHeight() / 2 - (rubStep < 15 ? meterFrame % 2 : 0) - 8, 3);
            }
            if (rubStep > 1 && rubStep < 15) {
                int digitCount = GameScreen.randomInRange(2, 5);
                for (int i = 0; i < digitCount; i++) {
                    drawSpark(g, GameScreen.randomInRange(screenWidth() / 2 - 30, screenWidth() / 2 - 20), GameScreen.randomInRange(screenHeight() / 2 - 25, screenHeight() / 2 + 25) - 8, GameScreen.randomInRange(0, 5));
                    drawSpark(g, GameScreen.randomInRange(screenWidth() / 2 + 20, screenWidth() / 2 + 30), GameScreen.randomInRange(screenHeight() / 2 - 25, screenHeight() / 2 + 25) - 8, GameScreen.randomInRange(0, 5));
                }
            }
            if (rubStep == 1) {
                host.drawBar(g, 0, screenHeight() / 2 - 8 - 9 - 2, screenWidth(), 22);
                GameEngine.drawText(g, rankNames[rubCursor], screenWidth() / 2, screenHeight() / 2 - 8 - 9, 17, selectable[rubCursor] ? 16773120 : 15569214, selectable[rubCursor] ? 13699584 : 5970688);
                host.drawArrow(g, screenWidth() / 2 - 18 - 5 - meterFrame % 2, screenHeight() / 2 - 8 - 9 + 4, 17, 0, 0);
                host.drawArrow(g, screenWidth() / 2 + 18 + 5 + meterFrame % 2, screenHeight() / 2 - 8 - 9 + 4, 17, 1, 0);
                GameEngine.setLeftSoftKey("\u786e\u5b9a", 0xFFFFFF);
                GameEngine.setRightSoftKey("\u53d6\u6d88", 0xFFFFFF);
            }
        }
        meterFrame++;
        meterFrame %= 6;
    }


    private void drawSpark(Graphics g, int x, int y, int digit) {
        int sourceY = 0;
        int height = 0;
        switch (digit) {
            case 0:
                sourceY = 0;
                height = 3;
                break;
            case 1:
                sourceY = 3;
                height = 5;
                break;
            case 2:
                sourceY = 8;
                height = 7;
                break;
            case 3:
                sourceY = 15;
                height = 11;
                break;
            case 4:
                sourceY = 26;
                height = 9;
                break;
            case 5:
                sourceY = 35;
                height = 15;
        }
        host.images.setFrame(31);
        GameEngine.drawRegion(g, host.images.image, x, y, 0, sourceY, 15, height, 3);
    }


    private void drawEffect(Graphics g, int x, int y, int anchor, int effectFrame) {
        host.icons.setFrame(effectFrame + 9);
        g.drawImage(host.icons.image, x, y, 17);
    }


    static {
        // The static block runs once per class load; these assignments do not run again when a
        // later canvas is constructed.
        decodedStrings = new String[20];
        // Must hold exactly 1083 entries, because the assignments below write every index from 0
        // to 1082. Shrinking it throws ArrayIndexOutOfBoundsException during class loading.
        // Growing it leaves the extra entries at 0.
        data = new byte[1083];
        // Depends on GameScreen.font already being set when this class loads. If it is still null,
        // this call throws, the class fails to initialize, and every later use of GameCanvas fails
        // too. The result is the font's pixel width for a one-character string: a font that draws
        // it 12 pixels wide gives CHAR_WIDTH = 12, so the value changes with the device font.
        CHAR_WIDTH = GameScreen.font.stringWidth("\u6597");
        // Six zeroed entries, valid indices 0 to 5.
        threeSeatLeaderboard = new int[6];
        // Same length as threeSeatLeaderboard. Six zeroed entries, valid indices 0 to 5.
        fourSeatLeaderboard = new int[6];
        tick = 0;
        // Static, so like tick it keeps its value across canvas instances.
        leftPortrait = 0;
        rightPortrait = 1;
        middlePortrait = 2;
        Object o = null;
        byte[] bs = new byte[1083];
        // packed data table
        data[0] = (byte) 2;
        // Every index from 0 up to the table length minus one is written exactly once, in order,
        // so no entry keeps the default 0 by omission. Entries that hold 0 are written explicitly.
        data[1] = (byte) -22;
        data[2] = (byte) -22;
        data[3] = (byte) -35;
        data[4] = (byte) -66;
        data[5] = (byte) -1;
        data[6] = (byte) -114;
        data[7] = (byte) 75;
        data[8] = (byte) -51;
        data[9] = (byte) 84;
        data[10] = (byte) 68;
        data[11] = (byte) 113;
        data[12] = (byte) 68;
        data[13] = (byte) 41;
        data[14] = (byte) -81;
        data[15] = (byte) 55;
        data[16] = (byte) 119;
        data[17] = (byte) -125;
        data[18] = (byte) -68;
        data[19] = (byte) -74;
        data[20] = (byte) 22;
        data[21] = (byte) -17;
        data[22] = (byte) -62;
        data[23] = (byte) 64;
        data[24] = (byte) -25;
        data[25] = (byte) -105;
        data[26] = (byte) 104;
        data[27] = (byte) -52;
        data[28] = (byte) 0;
        data[29] = (byte) 121;
        data[30] = (byte) 69;
        data[31] = (byte) 107;
        data[32] = (byte) -111;
        data[33] = (byte) 105;
        data[34] = (byte) 79;
        data[35] = (byte) -128;
        data[36] = (byte) 127;
        data[37] = (byte) 44;
        data[38] = (byte) -103;
        data[39] = (byte) 18;
        data[40] = (byte) -74;
        data[41] = (byte) -35;
        data[42] = (byte) 4;
        data[43] = (byte) 120;
        data[44] = (byte) -61;
        data[45] = (byte) 87;
        data[46] = (byte) -20;
        data[47] = (byte) -96;
        data[48] = (byte) -116;
        data[49] = (byte) -82;
        data[50] = (byte) -128;
        data[51] = (byte) -85;
        data[52] = (byte) 33;
        data[53] = (byte) 49;
        data[54] = (byte) -22;
        data[55] = (byte) -74;
        data[56] = (byte) 36;
        data[57] = (byte) 86;
        data[58] = (byte) -29;
        data[59] = (byte) 81;
        data[60] = (byte) -27;
        data[61] = (byte) 101;
        data[62] = (byte) 73;
        data[63] = (byte) -8;
        data[64] = (byte) 46;
        data[65] = (byte) 21;
        data[66] = (byte) -40;
        data[67] = (byte) 70;
        data[68] = (byte) -75;
        data[69] = (byte) -52;
        data[70] = (byte) -101;
        data[71] = (byte) 16;
        data[72] = (byte) 120;
        data[73] = (byte) -99;
        data[74] = (byte) 98;
        data[75] = (byte) 62;
        data[76] = (byte) -63;
        data[77] = (byte) -65;
        data[78] = (byte) 126;
        data[79] = (byte) -95;
        data[80] = (byte) 90;
        data[81] = (byte) 58;
        data[82] = (byte) 97;
        data[83] = (byte) 11;
        data[84] = (byte) 63;
        data[85] = (byte) 41;
        data[86] = (byte) 122;
        data[87] = (byte) 64;
        data[88] = (byte) 9;
        data[89] = (byte) -35;
        data[90] = (byte) 106;
        data[91] = (byte) 79;
        data[92] = (byte) 120;
        data[93] = (byte) 62;
        data[94] = (byte) -111;
        data[95] = (byte) -82;
        data[96] = (byte) 53;
        data[97] = (byte) 92;
        data[98] = (byte) 91;
        data[99] = (byte) -56;
        data[100] = (byte) -106;
        data[101] = (byte) 8;
        data[102] = (byte) 41;
        data[103] = (byte) 110;
        data[104] = (byte) -127;
        data[105] = (byte) 62;
        data[106] = (byte) 127;
        data[107] = (byte) 53;
        data[108] = (byte) -114;
        data[109] = (byte) 44;
        data[110] = (byte) -51;
        data[111] = (byte) -100;
        data[112] = (byte) 49;
        data[113] = (byte) 6;
        data[114] = (byte) -92;
        data[115] = (byte) -45;
        data[116] = (byte) 14;
        data[117] = (byte) -3;
        data[118] = (byte) -81;
        data[119] = (byte) 88;
        data[120] = (byte) -102;
        data[121] = (byte) 107;
        data[122] = (byte) -56;
        data[123] = (byte) 2;
        data[124] = (byte) 85;
        data[125] = (byte) -26;
        data[126] = (byte) -18;
        data[127] = (byte) 35;
        data[128] = (byte) -126;
        data[129] = (byte) -61;
        data[130] = (byte) 2;
        data[131] = (byte) 109;
        data[132] = (byte) 12;
        data[133] = (byte) 50;
        data[134] = (byte) 8;
        data[135] = (byte) 115;
        data[136] = (byte) 30;
        data[137] = (byte) 117;
        data[138] = (byte) -54;
        data[139] = (byte) -84;
        data[140] = (byte) 100;
        data[141] = (byte) -90;
        data[142] = (byte) 43;
        data[143] = (byte) 122;
        data[144] = (byte) -84;
        data[145] = (byte) 74;
        data[146] = (byte) 113;
        data[147] = (byte) -39;
        data[148] = (byte) -56;
        data[149] = (byte) -27;
        data[150] = (byte) -16;
        data[151] = (byte) 32;
        data[152] = (byte) 115;
        data[153] = (byte) -64;
        data[154] = (byte) 87;
        data[155] = (byte) -61;
        data[156] = (byte) -63;
        data[157] = (byte) 111;
        data[158] = (byte) -76;
        data[159] = (byte) -100;
        data[160] = (byte) -84;
        data[161] = (byte) -85;
        data[162] = (byte) -47;
        data[163] = (byte) -59;
        data[164] = (byte) 95;
        data[165] = (byte) -116;
        data[166] = (byte) 31;
        data[167] = (byte) 34;
        data[168] = (byte) -87;
        data[169] = (byte) -10;
        data[170] = (byte) -55;
        data[171] = (byte) 109;
        data[172] = (byte) 68;
        data[173] = (byte) -66;
        data[174] = (byte) 52;
        data[175] = (byte) 51;
        data[176] = (byte) 75;
        data[177] = (byte) 66;
        data[178] = (byte) 75;
        data[179] = (byte) -127;
        data[180] = (byte) -6;
        data[181] = (byte) -46;
        data[182] = (byte) -21;
        data[183] = (byte) -15;
        data[184] = (byte) 34;
        data[185] = (byte) -38;
        data[186] = (byte) 27;
        data[187] = (byte) -36;
        data[188] = (byte) 28;
        data[189] = (byte) 13;
        data[190] = (byte) -119;
        data[191] = (byte) -101;
        data[192] = (byte) -71;
        data[193] = (byte) -73;
        data[194] = (byte) 113;
        data[195] = (byte) -81;
        data[196] = (byte) 85;
        data[197] = (byte) 55;
        data[198] = (byte) -97;
        data[199] = (byte) 20;
        data[200] = (byte) 64;
        data[201] = (byte) -99;
        data[202] = (byte) -93;
        data[203] = (byte) -89;
        data[204] = (byte) -6;
        data[205] = (byte) -102;
        data[206] = (byte) -111;
        data[207] = (byte) 119;
        data[208] = (byte) 94;
        data[209] = (byte) -1;
        data[210] = (byte) -59;
        data[211] = (byte) 107;
        data[212] = (byte) 73;
        data[213] = (byte) -97;
        data[214] = (byte) -115;
        data[215] = (byte) -65;
        data[216] = (byte) -109;
        data[217] = (byte) 51;
        data[218] = (byte) -45;
        data[219] = (byte) 48;
        data[220] = (byte) -73;
        data[221] = (byte) -23;
        data[222] = (byte) -77;
        data[223] = (byte) -122;
        data[224] = (byte) -48;
        data[225] = (byte) -115;
        data[226] = (byte) 43;
        data[227] = (byte) -14;
        data[228] = (byte) -2;
        data[229] = (byte) -71;
        data[230] = (byte) -9;
        data[231] = (byte) -8;
        data[232] = (byte) -69;
        data[233] = (byte) 16;
        data[234] = (byte) 91;
        data[235] = (byte) 118;
        data[236] = (byte) -100;
        data[237] = (byte) -11;
        data[238] = (byte) 24;
        data[239] = (byte) 39;
        data[240] = (byte) -58;
        data[241] = (byte) -94;
        data[242] = (byte) 96;
        data[243] = (byte) 48;
        data[244] = (byte) 85;
        data[245] = (byte) 114;
        data[246] = (byte) 116;
        data[247] = (byte) 68;
        data[248] = (byte) -107;
        data[249] = (byte) -56;
        data[250] = (byte) 9;
        data[251] = (byte) -21;
        data[252] = (byte) -82;
        data[253] = (byte) -121;
        data[254] = (byte) -107;
        data[255] = (byte) 77;
        data[256] = (byte) 65;
        data[257] = (byte) 109;
        data[258] = (byte) 32;
        data[259] = (byte) 123;
        data[260] = (byte) -82;
        data[261] = (byte) -91;
        data[262] = (byte) -3;
        data[263] = (byte) -3;
        data[264] = (byte) -27;
        data[265] = (byte) 15;
        data[266] = (byte) 4;
        data[267] = (byte) -58;
        data[268] = (byte) -112;
        data[269] = (byte) -16;
        data[270] = (byte) 1;
        data[271] = (byte) -51;
        data[272] = (byte) 3;
        data[273] = (byte) 81;
        data[274] = (byte) 122;
        data[275] = (byte) 9;
        data[276] = (byte) -88;
        data[277] = (byte) 84;
        data[278] = (byte) -122;
        data[279] = (byte) -4;
        data[280] = (byte) 109;
        data[281] = (byte) 122;
        data[282] = (byte) 57;
        data[283] = (byte) -113;
        data[284] = (byte) -25;
        data[285] = (byte) 33;
        data[286] = (byte) 93;
        data[287] = (byte) -56;
        data[288] = (byte) 40;
        data[289] = (byte) -14;
        data[290] = (byte) -104;
        data[291] = (byte) 56;
        data[292] = (byte) 65;
        data[293] = (byte) -127;
        data[294] = (byte) 115;
        data[295] = (byte) 120;
        data[296] = (byte) 84;
        data[297] = (byte) 19;
        data[298] = (byte) -75;
        data[299] = (byte) -30;
        data[300] = (byte) 10;
        data[301] = (byte) 57;
        data[302] = (byte) -8;
        data[303] = (byte) -98;
        data[304] = (byte) -102;
        data[305] = (byte) -76;
        data[306] = (byte) -57;
        data[307] = (byte) -40;
        data[308] = (byte) -80;
        data[309] = (byte) -8;
        data[310] = (byte) -118;
        data[311] = (byte) -48;
        data[312] = (byte) 59;
        data[313] = (byte) 97;
        data[314] = (byte) 93;
        data[315] = (byte) 4;
        data[316] = (byte) 45;
        data[317] = (byte) -98;
        data[318] = (byte) 105;
        data[319] = (byte) -12;
        data[320] = (byte) 33;
        data[321] = (byte) -88;
        data[322] = (byte) -123;
        data[323] = (byte) -100;
        data[324] = (byte) -77;
        data[325] = (byte) 111;
        data[326] = (byte) -24;
        data[327] = (byte) -89;
        data[328] = (byte) 86;
        data[329] = (byte) 111;
        data[330] = (byte) 106;
        data[331] = (byte) 11;
        data[332] = (byte) 22;
        data[333] = (byte) 112;
        data[334] = (byte) 111;
        data[335] = (byte) 91;
        data[336] = (byte) -39;
        data[337] = (byte) 5;
        data[338] = (byte) -123;
        data[339] = (byte) 32;
        data[340] = (byte) 80;
        data[341] = (byte) 0;
        data[342] = (byte) -7;
        data[343] = (byte) 34;
        data[344] = (byte) 43;
        data[345] = (byte) -108;
        data[346] = (byte) -18;
        data[347] = (byte) 123;
        data[348] = (byte) -38;
        data[349] = (byte) 98;
        data[350] = (byte) 79;
        data[351] = (byte) -8;
        data[352] = (byte) 77;
        data[353] = (byte) -91;
        data[354] = (byte) -70;
        data[355] = (byte) 40;
        data[356] = (byte) -43;
        data[357] = (byte) 107;
        data[358] = (byte) 55;
        data[359] = (byte) 109;
        data[360] = (byte) 111;
        data[361] = (byte) -54;
        data[362] = (byte) 39;
        data[363] = (byte) 23;
        data[364] = (byte) 95;
        data[365] = (byte) 84;
        data[366] = (byte) -74;
        data[367] = (byte) 91;
        data[368] = (byte) 19;
        data[369] = (byte) 29;
        data[370] = (byte) 34;
        data[371] = (byte) -57;
        data[372] = (byte) 115;
        data[373] = (byte) 26;
        data[374] = (byte) -89;
        data[375] = (byte) 114;
        data[376] = (byte) 120;
        data[377] = (byte) 71;
        data[378] = (byte) -7;
        data[379] = (byte) 46;
        data[380] = (byte) 87;
        data[381] = (byte) -64;
        data[382] = (byte) 58;
        data[383] = (byte) 4;
        data[384] = (byte) -2;
        data[385] = (byte) -13;
        data[386] = (byte) -27;
        data[387] = (byte) 22;
        data[388] = (byte) -83;
        data[389] = (byte) -50;
        data[390] = (byte) 22;
        data[391] = (byte) 114;
        data[392] = (byte) -34;
        data[393] = (byte) 107;
        data[394] = (byte) 19;
        data[395] = (byte) 28;
        data[396] = (byte) -108;
        data[397] = (byte) 37;
        data[398] = (byte) -7;
        data[399] = (byte) -110;
        data[400] = (byte) -119;
        data[401] = (byte) -43;
        data[402] = (byte) -2;
        data[403] = (byte) -47;
        data[404] = (byte) 16;
        data[405] = (byte) 36;
        data[406] = (byte) 82;
        data[407] = (byte) 118;
        data[408] = (byte) 72;
        data[409] = (byte) 111;
        data[410] = (byte) -61;
        data[411] = (byte) 18;
        data[412] = (byte) 87;
        data[413] = (byte) -116;
        data[414] = (byte) -76;
        data[415] = (byte) 40;
        data[416] = (byte) 91;
        data[417] = (byte) -88;
        data[418] = (byte) 61;
        data[419] = (byte) 86;
        data[420] = (byte) -125;
        data[421] = (byte) -37;
        data[422] = (byte) -17;
        data[423] = (byte) 14;
        data[424] = (byte) -46;
        data[425] = (byte) 7;
        data[426] = (byte) 59;
        data[427] = (byte) 74;
        data[428] = (byte) 81;
        data[429] = (byte) 123;
        data[430] = (byte) -17;
        data[431] = (byte) -12;
        data[432] = (byte) 109;
        data[433] = (byte) 21;
        data[434] = (byte) -79;
        data[435] = (byte) 52;
        data[436] = (byte) 56;
        data[437] = (byte) 105;
        data[438] = (byte) 49;
        data[439] = (byte) -127;
        data[440] = (byte) -77;
        data[441] = (byte) -119;
        data[442] = (byte) 9;
        data[443] = (byte) -85;
        data[444] = (byte) -117;
        data[445] = (byte) 116;
        data[446] = (byte) 90;
        data[447] = (byte) -119;
        data[448] = (byte) -24;
        data[449] = (byte) 27;
        data[450] = (byte) -1;
        data[451] = (byte) 64;
        data[452] = (byte) 24;
        data[453] = (byte) 89;
        data[454] = (byte) 127;
        data[455] = (byte) -30;
        data[456] = (byte) -4;
        data[457] = (byte) -16;
        data[458] = (byte) -107;
        data[459] = (byte) 82;
        data[460] = (byte) 84;
        data[461] = (byte) -8;
        data[462] = (byte) 43;
        data[463] = (byte) -10;
        data[464] = (byte) -82;
        data[465] = (byte) 28;
        data[466] = (byte) -6;
        data[467] = (byte) 78;
        data[468] = (byte) 67;
        data[469] = (byte) 22;
        data[470] = (byte) 109;
        data[471] = (byte) 16;
        data[472] = (byte) 101;
        data[473] = (byte) 50;
        data[474] = (byte) 80;
        data[475] = (byte) 8;
        data[476] = (byte) 18;
        data[477] = (byte) 18;
        data[478] = (byte) 17;
        data[479] = (byte) -16;
        data[480] = (byte) -42;
        data[481] = (byte) -68;
        data[482] = (byte) 106;
        data[483] = (byte) 59;
        data[484] = (byte) -67;
        data[485] = (byte) 70;
        data[486] = (byte) -77;
        data[487] = (byte) 112;
        data[488] = (byte) 43;
        data[489] = (byte) -85;
        data[490] = (byte) 65;
        data[491] = (byte) 23;
        data[492] = (byte) 101;
        data[493] = (byte) 32;
        data[494] = (byte) -24;
        data[495] = (byte) -17;
        data[496] = (byte) -73;
        data[497] = (byte) -90;
        data[498] = (byte) -81;
        data[499] = (byte) 115;
        data[500] = (byte) 85;
        data[501] = (byte) -121;
        data[502] = (byte) -110;
        data[503] = (byte) -27;
        data[504] = (byte) -125;
        data[505] = (byte) -55;
        data[506] = (byte) 45;
        data[507] = (byte) 22;
        data[508] = (byte) 7;
        data[509] = (byte) 67;
        data[510] = (byte) 71;
        data[511] = (byte) 109;
        data[512] = (byte) 72;
        data[513] = (byte) -70;
        data[514] = (byte) -51;
        data[515] = (byte) 1;
        data[516] = (byte) -8;
        data[517] = (byte) -15;
        data[518] = (byte) 20;
        data[519] = (byte) 109;
        data[520] = (byte) 114;
        data[521] = (byte) -121;
        data[522] = (byte) -122;
        data[523] = (byte) 3;
        data[524] = (byte) 127;
        data[525] = (byte) -52;
        data[526] = (byte) -35;
        data[527] = (byte) -122;
        data[528] = (byte) 14;
        data[529] = (byte) 87;
        data[530] = (byte) -48;
        data[531] = (byte) 99;
        data[532] = (byte) -72;
        data[533] = (byte) -93;
        data[534] = (byte) 106;
        data[535] = (byte) 31;
        data[536] = (byte) 15;
        data[537] = (byte) 104;
        data[538] = (byte) -88;
        data[539] = (byte) -82;
        data[540] = (byte) -70;
        data[541] = (byte) 110;
        data[542] = (byte) 95;
        data[543] = (byte) -121;
        data[544] = (byte) -9;
        data[545] = (byte) 60;
        data[546] = (byte) 18;
        data[547] = (byte) -68;
        data[548] = (byte) 89;
        data[549] = (byte) 94;
        data[550] = (byte) 66;
        data[551] = (byte) 90;
        data[552] = (byte) -106;
        data[553] = (byte) 124;
        data[554] = (byte) -9;
        data[555] = (byte) -75;
        data[556] = (byte) 111;
        data[557] = (byte) -83;
        data[558] = (byte) -46;
        data[559] = (byte) -41;
        data[560] = (byte) -20;
        data[561] = (byte) -10;
        data[562] = (byte) 42;
        data[563] = (byte) -91;
        data[564] = (byte) 122;
        data[565] = (byte) 125;
        data[566] = (byte) 26;
        data[567] = (byte) 16;
        data[568] = (byte) -108;
        data[569] = (byte) 47;
        data[570] = (byte) -100;
        data[571] = (byte) -4;
        data[572] = (byte) -5;
        data[573] = (byte) -80;
        data[574] = (byte) 99;
        data[575] = (byte) 61;
        data[576] = (byte) -124;
        data[577] = (byte) 99;
        data[578] = (byte) -26;
        data[579] = (byte) 86;
        data[580] = (byte) -115;
        data[581] = (byte) 38;
        data[582] = (byte) -16;
        data[583] = (byte) -119;
        data[584] = (byte) 107;
        data[585] = (byte) 108;
        data[586] = (byte) -5;
        data[587] = (byte) 29;
        data[588] = (byte) 102;
        data[589] = (byte) -73;
        data[590] = (byte) -65;
        data[591] = (byte) 77;
        data[592] = (byte) -54;
        data[593] = (byte) -85;
        data[594] = (byte) 103;
        data[595] = (byte) 95;
        data[596] = (byte) -81;
        data[597] = (byte) 118;
        data[598] = (byte) 111;
        data[599] = (byte) -76;
        data[600] = (byte) -125;
        data[601] = (byte) 71;
        data[602] = (byte) 126;
        data[603] = (byte) -40;
        data[604] = (byte) 60;
        data[605] = (byte) -91;
        data[606] = (byte) 116;
        data[607] = (byte) 40;
        data[608] = (byte) 53;
        data[609] = (byte) -124;
        data[610] = (byte) 81;
        data[611] = (byte) 58;
        data[612] = (byte) 38;
        data[613] = (byte) -105;
        data[614] = (byte) 45;
        data[615] = (byte) -62;
        data[616] = (byte) -120;
        data[617] = (byte) 85;
        data[618] = (byte) -127;
        data[619] = (byte) 97;
        data[620] = (byte) -86;
        data[621] = (byte) -22;
        data[622] = (byte) -54;
        data[623] = (byte) 97;
        data[624] = (byte) 107;
        data[625] = (byte) 71;
        data[626] = (byte) -13;
        data[627] = (byte) 63;
        data[628] = (byte) 101;
        data[629] = (byte) 55;
        data[630] = (byte) -60;
        data[631] = (byte) -107;
        data[632] = (byte) 29;
        data[633] = (byte) -10;
        data[634] = (byte) -49;
        data[635] = (byte) -69;
        data[636] = (byte) -123;
        data[637] = (byte) -52;
        data[638] = (byte) 127;
        data[639] = (byte) 41;
        data[640] = (byte) -54;
        data[641] = (byte) 71;
        data[642] = (byte) -47;
        data[643] = (byte) 60;
        data[644] = (byte) 102;
        data[645] = (byte) -116;
        data[646] = (byte) 22;
        data[647] = (byte) 113;
        data[648] = (byte) -74;
        data[649] = (byte) -125;
        data[650] = (byte) 103;
        data[651] = (byte) -115;
        data[652] = (byte) -91;
        data[653] = (byte) 38;
        data[654] = (byte) -10;
        data[655] = (byte) -2;
        data[656] = (byte) 85;
        data[657] = (byte) 24;
        data[658] = (byte) -55;
        data[659] = (byte) -84;
        data[660] = (byte) 62;
        data[661] = (byte) -65;
        data[662] = (byte) -126;
        data[663] = (byte) 123;
        data[664] = (byte) -89;
        data[665] = (byte) -1;
        data[666] = (byte) 98;
        data[667] = (byte) -21;
        data[668] = (byte) 65;
        data[669] = (byte) -79;
        data[670] = (byte) -86;
        data[671] = (byte) 94;
        data[672] = (byte) 34;
        data[673] = (byte) -111;
        data[674] = (byte) -25;
        data[675] = (byte) -125;
        data[676] = (byte) -107;
        data[677] = (byte) -1;
        data[678] = (byte) 30;
        data[679] = (byte) -83;
        data[680] = (byte) -25;
        data[681] = (byte) 85;
        data[682] = (byte) -50;
        data[683] = (byte) -92;
        data[684] = (byte) -92;
        data[685] = (byte) 26;
        data[686] = (byte) 51;
        data[687] = (byte) 34;
        data[688] = (byte) 21;
        data[689] = (byte) 126;
        data[690] = (byte) 39;
        data[691] = (byte) -64;
        data[692] = (byte) 29;
        data[693] = (byte) -11;
        data[694] = (byte) 125;
        data[695] = (byte) 50;
        data[696] = (byte) -16;
        data[697] = (byte) -47;
        data[698] = (byte) -98;
        data[699] = (byte) -105;
        data[700] = (byte) 47;
        data[701] = (byte) 108;
        data[702] = (byte) -12;
        data[703] = (byte) 9;
        data[704] = (byte) -78;
        data[705] = (byte) -2;
        data[706] = (byte) -45;
        data[707] = (byte) 74;
        data[708] = (byte) -84;
        data[709] = (byte) 21;
        data[710] = (byte) 109;
        data[711] = (byte) 60;
        data[712] = (byte) -95;
        data[713] = (byte) -28;
        data[714] = (byte) 37;
        data[715] = (byte) 79;
        data[716] = (byte) 105;
        data[717] = (byte) -86;
        data[718] = (byte) -20;
        data[719] = (byte) 120;
        data[720] = (byte) 122;
        data[721] = (byte) 3;
        data[722] = (byte) 40;
        data[723] = (byte) -9;
        data[724] = (byte) 32;
        data[725] = (byte) 97;
        data[726] = (byte) 100;
        data[727] = (byte) 81;
        data[728] = (byte) 60;
        data[729] = (byte) -101;
        data[730] = (byte) 82;
        data[731] = (byte) 77;
        data[732] = (byte) 65;
        data[733] = (byte) 36;
        data[734] = (byte) 74;
        data[735] = (byte) 79;
        data[736] = (byte) 93;
        data[737] = (byte) 87;
        data[738] = (byte) -24;
        data[739] = (byte) 75;
        data[740] = (byte) 69;
        data[741] = (byte) -15;
        data[742] = (byte) -14;
        data[743] = (byte) 62;
        data[744] = (byte) 48;
        data[745] = (byte) -120;
        data[746] = (byte) 10;
        data[747] = (byte) 87;
        data[748] = (byte) -105;
        data[749] = (byte) 103;
        data[750] = (byte) -72;
        data[751] = (byte) 4;
        data[752] = (byte) 91;
        data[753] = (byte) -84;
        data[754] = (byte) -14;
        data[755] = (byte) -108;
        data[756] = (byte) -39;
        data[757] = (byte) -53;
        data[758] = (byte) 109;
        data[759] = (byte) 88;
        data[760] = (byte) 8;
        data[761] = (byte) 88;
        data[762] = (byte) -59;
        data[763] = (byte) 14;
        data[764] = (byte) -50;
        data[765] = (byte) -39;
        data[766] = (byte) -18;
        data[767] = (byte) -112;
        data[768] = (byte) 125;
        data[769] = (byte) 116;
        data[770] = (byte) 10;
        data[771] = (byte) 64;
        data[772] = (byte) -14;
        data[773] = (byte) 47;
        data[774] = (byte) 36;
        data[775] = (byte) -38;
        data[776] = (byte) -107;
        data[777] = (byte) 19;
        data[778] = (byte) -101;
        data[779] = (byte) 112;
        data[780] = (byte) -5;
        data[781] = (byte) 112;
        data[782] = (byte) -88;
        data[783] = (byte) -108;
        data[784] = (byte) 75;
        data[785] = (byte) 30;
        data[786] = (byte) -104;
        data[787] = (byte) -58;
        data[788] = (byte) -113;
        data[789] = (byte) 33;
        data[790] = (byte) -99;
        data[791] = (byte) -4;
        data[792] = (byte) -10;
        data[793] = (byte) 105;
        data[794] = (byte) -113;
        data[795] = (byte) 70;
        data[796] = (byte) -3;
        data[797] = (byte) 26;
        data[798] = (byte) 28;
        data[799] = (byte) 61;
        data[800] = (byte) -72;
        data[801] = (byte) 28;
        data[802] = (byte) 16;
        data[803] = (byte) -55;
        data[804] = (byte) 32;
        data[805] = (byte) 22;
        data[806] = (byte) 123;
        data[807] = (byte) -4;
        data[808] = (byte) -71;
        data[809] = (byte) -128;
        data[810] = (byte) 50;
        data[811] = (byte) -4;
        data[812] = (byte) 105;
        data[813] = (byte) -44;
        data[814] = (byte) 89;
        data[815] = (byte) -111;
        data[816] = (byte) -101;
        data[817] = (byte) -51;
        data[818] = (byte) -88;
        data[819] = (byte) -113;
        data[820] = (byte) -121;
        data[821] = (byte) -60;
        data[822] = (byte) -34;
        data[823] = (byte) 41;
        data[824] = (byte) 86;
        data[825] = (byte) 68;
        data[826] = (byte) 92;
        data[827] = (byte) -102;
        data[828] = (byte) 101;
        data[829] = (byte) 127;
        data[830] = (byte) -85;
        data[831] = (byte) 93;
        data[832] = (byte) -47;
        data[833] = (byte) 32;
        data[834] = (byte) -44;
        data[835] = (byte) -108;
        data[836] = (byte) 56;
        data[837] = (byte) 37;
        data[838] = (byte) -103;
        data[839] = (byte) 30;
        data[840] = (byte) -7;
        data[841] = (byte) 72;
        data[842] = (byte) 103;
        data[843] = (byte) -52;
        data[844] = (byte) -38;
        data[845] = (byte) 86;
        data[846] = (byte) -128;
        data[847] = (byte) -53;
        data[848] = (byte) 122;
        data[849] = (byte) -65;
        data[850] = (byte) 77;
        data[851] = (byte) 110;
        data[852] = (byte) -110;
        data[853] = (byte) 16;
        data[854] = (byte) -78;
        data[855] = (byte) -110;
        data[856] = (byte) 12;
        data[857] = (byte) 93;
        data[858] = (byte) -101;
        data[859] = (byte) -9;
        data[860] = (byte) -32;
        data[861] = (byte) -64;
        data[862] = (byte) -121;
        data[863] = (byte) 75;
        data[864] = (byte) 74;
        data[865] = (byte) 57;
        data[866] = (byte) -78;
        data[867] = (byte) 93;
        data[868] = (byte) -93;
        data[869] = (byte) -10;
        data[870] = (byte) -114;
        data[871] = (byte) 56;
        data[872] = (byte) -4;
        data[873] = (byte) 67;
        data[874] = (byte) 34;
        data[875] = (byte) 105;
        data[876] = (byte) 68;
        data[877] = (byte) 78;
        data[878] = (byte) -114;
        data[879] = (byte) -1;
        data[880] = (byte) 1;
        data[881] = (byte) -58;
        data[882] = (byte) 37;
        data[883] = (byte) -47;
        data[884] = (byte) 10;
        data[885] = (byte) -81;
        data[886] = (byte) 38;
        data[887] = (byte) 125;
        data[888] = (byte) 46;
        data[889] = (byte) 58;
        data[890] = (byte) 15;
        data[891] = (byte) 123;
        data[892] = (byte) -10;
        data[893] = (byte) -29;
        data[894] = (byte) 25;
        data[895] = (byte) -14;
        data[896] = (byte) 116;
        data[897] = (byte) 127;
        data[898] = (byte) -44;
        data[899] = (byte) -122;
        data[900] = (byte) 81;
        data[901] = (byte) -42;
        data[902] = (byte) -14;
        data[903] = (byte) -86;
        data[904] = (byte) -119;
        data[905] = (byte) 95;
        data[906] = (byte) -74;
        data[907] = (byte) -81;
        data[908] = (byte) -45;
        data[909] = (byte) -30;
        data[910] = (byte) -92;
        data[911] = (byte) -49;
        data[912] = (byte) -89;
        data[913] = (byte) -19;
        data[914] = (byte) -99;
        data[915] = (byte) 13;
        data[916] = (byte) 63;
        data[917] = (byte) -11;
        data[918] = (byte) 42;
        data[919] = (byte) -50;
        data[920] = (byte) 39;
        data[921] = (byte) 5;
        data[922] = (byte) -106;
        data[923] = (byte) 70;
        data[924] = (byte) 110;
        data[925] = (byte) 37;
        data[926] = (byte) 113;
        data[927] = (byte) 88;
        data[928] = (byte) 8;
        data[929] = (byte) -9;
        data[930] = (byte) 43;
        data[931] = (byte) -46;
        data[932] = (byte) 80;
        data[933] = (byte) -13;
        data[934] = (byte) 66;
        data[935] = (byte) 87;
        data[936] = (byte) -38;
        data[937] = (byte) -95;
        data[938] = (byte) 97;
        data[939] = (byte) -51;
        data[940] = (byte) 102;
        data[941] = (byte) -62;
        data[942] = (byte) -61;
        data[943] = (byte) 14;
        data[944] = (byte) -8;
        data[945] = (byte) 33;
        data[946] = (byte) -7;
        data[947] = (byte) 65;
        data[948] = (byte) -32;
        data[949] = (byte) 53;
        data[950] = (byte) -58;
        data[951] = (byte) -117;
        data[952] = (byte) 4;
        data[953] = (byte) 112;
        data[954] = (byte) 70;
        data[955] = (byte) 119;
        data[956] = (byte) -52;
        data[957] = (byte) -121;
        data[958] = (byte) 47;
        data[959] = (byte) 52;
        data[960] = (byte) -56;
        data[961] = (byte) -63;
        data[962] = (byte) -36;
        data[963] = (byte) 121;
        data[964] = (byte) 110;
        data[965] = (byte) -40;
        data[966] = (byte) -111;
        data[967] = (byte) -104;
        data[968] = (byte) -24;
        data[969] = (byte) -124;
        data[970] = (byte) 60;
        data[971] = (byte) 62;
        data[972] = (byte) 32;
        data[973] = (byte) 124;
        data[974] = (byte) -3;
        data[975] = (byte) 114;
        data[976] = (byte) -127;
        data[977] = (byte) -21;
        data[978] = (byte) 104;
        data[979] = (byte) -74;
        data[980] = (byte) -108;
        data[981] = (byte) -84;
        data[982] = (byte) 42;
        data[983] = (byte) -123;
        data[984] = (byte) 83;
        data[985] = (byte) 110;
        data[986] = (byte) 18;
        data[987] = (byte) 22;
        data[988] = (byte) -23;
        data[989] = (byte) 95;
        data[990] = (byte) -98;
        data[991] = (byte) 84;
        data[992] = (byte) 69;
        data[993] = (byte) 36;
        data[994] = (byte) -125;
        data[995] = (byte) 49;
        data[996] = (byte) 33;
        data[997] = (byte) -104;
        data[998] = (byte) 94;
        data[999] = (byte) 53;
        data[1000] = (byte) -67;
        data[1001] = (byte) 68;
        data[1002] = (byte) -67;
        data[1003] = (byte) 63;
        data[1004] = (byte) -103;
        data[1005] = (byte) 42;
        data[1006] = (byte) -34;
        data[1007] = (byte) 104;
        data[1008] = (byte) 36;
        data[1009] = (byte) 19;
        data[1010] = (byte) -22;
        data[1011] = (byte) -13;
        data[1012] = (byte) 40;
        data[1013] = (byte) -15;
        data[1014] = (byte) -88;
        data[1015] = (byte) 12;
        data[1016] = (byte) -43;
        data[1017] = (byte) 109;
        data[1018] = (byte) 46;
        data[1019] = (byte) -6;
        data[1020] = (byte) 48;
        data[1021] = (byte) -87;
        data[1022] = (byte) -43;
        data[1023] = (byte) -1;
        data[1024] = (byte) -87;
        data[1025] = (byte) 110;
        data[1026] = (byte) 121;
        data[1027] = (byte) 100;
        data[1028] = (byte) 85;
        data[1029] = (byte) -49;
        data[1030] = (byte) -126;
        data[1031] = (byte) 101;
        data[1032] = (byte) 33;
        data[1033] = (byte) -78;
        data[1034] = (byte) 124;
        data[1035] = (byte) -50;
        data[1036] = (byte) 39;
        data[1037] = (byte) -14;
        data[1038] = (byte) 86;
        data[1039] = (byte) 126;
        data[1040] = (byte) 64;
        data[1041] = (byte) -17;
        data[1042] = (byte) 88;
        data[1043] = (byte) 9;
        data[1044] = (byte) -107;
        data[1045] = (byte) 51;
        data[1046] = (byte) -6;
        data[1047] = (byte) 97;
        data[1048] = (byte) 115;
        data[1049] = (byte) -12;
        data[1050] = (byte) -88;
        data[1051] = (byte) -20;
        data[1052] = (byte) 103;
        data[1053] = (byte) -122;
        data[1054] = (byte) -6;
        data[1055] = (byte) -64;
        data[1056] = (byte) 21;
        data[1057] = (byte) 94;
        data[1058] = (byte) 98;
        data[1059] = (byte) -120;
        data[1060] = (byte) 122;
        data[1061] = (byte) -21;
        data[1062] = (byte) -56;
        data[1063] = (byte) -58;
        data[1064] = (byte) -127;
        data[1065] = (byte) 44;
        data[1066] = (byte) 36;
        data[1067] = (byte) -71;
        data[1068] = (byte) 11;
        data[1069] = (byte) 71;
        data[1070] = (byte) -73;
        data[1071] = (byte) 74;
        data[1072] = (byte) -88;
        data[1073] = (byte) -103;
        data[1074] = (byte) -31;
        data[1075] = (byte) -2;
        data[1076] = (byte) 0;
        data[1077] = (byte) 26;
        data[1078] = (byte) -69;
        data[1079] = (byte) -69;
        data[1080] = (byte) -67;
        data[1081] = (byte) -68;
        // This is the last index, 1082, equal to data.length - 1. Any entry added after it needs
        // the array size above raised to match.
        data[1082] = (byte) -103;
    }

	// SHA-1 compression of one 64-byte block
	private void processBlock(byte[] block, int offset) {
		int[] words = hashWords;
		int i = 0;
		while (i < 16) {
			// Big-endian word load. The first byte needs no mask because shifting by 24 discards
			// its sign extension.
			words[i] = block[offset] << 24 | (block[offset + 1] & 255) << 16
					| (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
			i++;
			offset += 4;
		}

		for (int t = 16; t < 80; t++) {
			int x = words[t - 3] ^ words[t - 8] ^ words[t - 14] ^ words[t - 16];
			words[t] = x << 1 | x >>> 31;
		}

		int a = hashA;
		int b = hashB;
		int c = hashC;
		int d = hashD;
		int e = hashE;

		int t;
		for (t = 0; t < 20; t++) {
			// The negative constants in later rounds are the standard SHA-1 round constants
			// written as signed ints.
			int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[t] + 1518500249;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (; t < 40; t++) {
			int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] + 1859775393;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (; t < 60; t++) {
			int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[t] - 1894007588;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for (; t < 80; t++) {
			int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[t] - 899497514;
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		hashA += a;
		hashB += b;
		hashC += c;
		hashD += d;
		hashE += e;
		// One 64-byte block is 512 bits, which keeps byteCount in the bit units the padding length
		// expects.
		byteCount += 512L;
	}

	private final void digestInto(byte[] out, int offset) {
		byte[] buffer = blockBuffer;
		if (buffer != null) {
			int pos = bufferedBytes;
			// byteCount counts bits, not bytes, so buffered bytes are shifted by 3. Example: one
			// full block plus 3 buffered bytes gives 512 + 24 = 536.
			long bitCount = byteCount + (pos << 3);
			buffer[pos++] = -128;
			// The 8-byte length needs bytes 56..63. If the 0x80 marker pushes past 56, the current
			// block is zero-filled and flushed, and the length goes into an extra block.
			if (pos > 56) {
				while (pos < 64) {
					buffer[pos++] = 0;
				}

				processBlock(buffer, 0);
				pos = 0;
			}

			while (pos < 56) {
				buffer[pos++] = 0;
			}

			writeIntBigEndian(buffer, 56, (int)(bitCount >> 32));
			writeIntBigEndian(buffer, 60, (int)bitCount);
			processBlock(buffer, 0);
			// Clearing these makes a second digestInto skip padding and just rewrite the stored
			// hash words.
			blockBuffer = null;
			hashWords = null;
		}

		writeIntBigEndian(out, offset, hashA);
		writeIntBigEndian(out, offset + 4, hashB);
		writeIntBigEndian(out, offset + 8, hashC);
		writeIntBigEndian(out, offset + 12, hashD);
		writeIntBigEndian(out, offset + 16, hashE);
	}

	private final byte[] digest() {
		byte[] result = new byte[20];
		digestInto(result, 0);
		return result;
	}

	/**
	 * Tops up a partial block first. If input is too short to fill it, all of it is appended
	 * below. blockBuffer must be non-null here, and digestInto nulls it.
	 */
	private final void update(byte[] input, int offset, int length) {
		int fill;
		if (bufferedBytes > 0) {
			fill = 64 - bufferedBytes;
			if (length >= fill) {
				System.arraycopy(input, offset, blockBuffer, bufferedBytes, fill);
				processBlock(blockBuffer, 0);
				bufferedBytes = 0;
				offset += fill;
				length -= fill;
			}
		}

		while (length >= 64) {
			processBlock(input, offset);
			offset += 64;
			length -= 64;
		}

		System.arraycopy(input, offset, blockBuffer, bufferedBytes, length);
		bufferedBytes += length;
	}

	public static Displayable getCurrentDisplayable() {
		Display display = Display.getDisplay(midlet);
		if (display.getCurrent() == null) {
			return null;
		} else {
			return connectionState < 1 ? null : Display.getDisplay(midlet)
					.getCurrent();
		}
	}

	private void markReady() {
		++connectionState;
	}

	private static int readInt(byte[] bytes, int offset) {
		return (bytes[offset] & 255) << 24 | (bytes[offset + 1] & 255) << 16
				| (bytes[offset + 2] & 255) << 8 | bytes[offset + 3] & 255;
	}

	private byte[] decryptPayload(byte[] key, byte[] payload) {
		int length = payload.length;
		// Payload layout: byte 0 must equal inputMode, bytes 1..7 are mixed into the key digest,
		// and ciphertext starts at 8. 36 = 8 header + 8 size/marker + 20 check bytes.
		if (length >= 36 && payload[0] == inputMode) {
			initDigestState();
			update(payload, 1, 7);
			update(key, 0, key.length);
			initCipherKey(digest());
			byte[] plain = new byte[length - 8];
			cryptBytes(payload, 8, plain, 0, length - 8);
			initDigestState();
			update(payload, 0, 8);
			// The check digest covers the 8 header bytes plus the plaintext minus its trailing 20
			// check bytes. Example: length 100 gives 92 plain bytes, checked against
			// plain[72..91], with a 64-byte body.
			update(plain, 0, length - 28);
			byte[] check = digest();

			for (int i = 0; i < 20; ++i) {
				if (check[i] != plain[length - 28 + i]) {
					throw new IllegalArgumentException();
				}
			}

			int size = readInt(plain, 0);
			int marker = readInt(plain, 4);
			// If the stored size is smaller than the body, arraycopy throws, and decodeData turns
			// that into null.
			byte[] result = new byte[size];
			if (marker == -1) {
				System.arraycopy(plain, 8, result, 0, length - 36);
				return result;
			} else {
				throw new IllegalArgumentException();
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	private byte[] decodeData() {
		try {
			byte[] gameData = new byte[16];
			System.arraycopy(unscrambleString("9faf5a?3").getBytes(), 0, gameData, 0, 8);
			System.arraycopy(unscrambleString("8c6<=823").getBytes(), 0, gameData, 8, 8);
			return decryptPayload(gameData, data);
		} catch (Exception ex) {
			return null;
		}
	}

	private void loadResources() {
		try {
			data = decodeData();
			int index = 0;

			// Each leading 4-byte big-endian int becomes a decimal string. The image data starts
			// at byte 80.
			for (index = 0; index < decodedStrings.length; ++index) {
				decodedStrings[index] = new StringBuffer()
						.append("")
						.append(
								((data[index * 4] & 255) << 24)
										| ((data[index * 4 + 1] & 255) << 16)
										| ((data[index * 4 + 2] & 255) << 8)
										| (data[index * 4 + 3] & 255)).toString();
			}

			backBuffer = Image.createImage(data, 80, data.length - 80);
			data = null;
			if (backBuffer == null) {
				midlet.notifyDestroyed();
			}
		} catch (Exception ex) {
			data = null;
			midlet.notifyDestroyed();
		}
	}

	private static final void drawOutlinedText(Graphics g, String msg, int x, int y) {
		g.setColor(0x00000000);
		g.drawString(msg, x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(msg, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(msg, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(msg, x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00ffffff);
		g.drawString(msg, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void startGamelet() throws Exception {
		((Gamelet) midlet).pauseGame();
		((Gamelet) midlet).resumeGame();
	}

	private void tick() {
	}

	public GameCanvas(MIDlet m, int gameId) {
		bufferLength = 64;
		seedValue = 2048L;
		elapsedMillis = 0L;
		midlet = m;
		loadResources();
		setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}

	public void run() {
		// Every shown frame adds bufferLength whatever time really passed, so 2048 / 64 = 32 shown
		// frames. While hidden it yields, so that it sees the display show it.
		while (elapsedMillis < seedValue) {
			if (isShown()) {
				long before = System.currentTimeMillis();
				tick();
				repaint();
				serviceRepaints();
				int elapsed = (int) (System.currentTimeMillis() - before);
				if (elapsed < bufferLength) {
					try {
						Thread.sleep(bufferLength - elapsed);
					} catch (Exception ex) {
					}
					elapsedMillis += bufferLength;
				} else {
					elapsedMillis += bufferLength;
				}
			} else {
				Thread.yield();
			}
		}
		// Once connectionState reaches 1, paint stops drawing the splash and getCurrentDisplayable
		// returns the current screen.
		markReady();
		try {
			startGamelet();
		} catch (Exception ex) {
		}
	}

	public void startThread() {
		new Thread(this).start();
	}

	public void paint(Graphics g) {
		if (connectionState < 1) {
			if (paintCount < 20) {
				// One entry is converted per paint, up to 20 in total.
				decodedStrings[paintCount] = unscrambleString(decodedStrings[paintCount]);
				paintCount++;
			}
			g.setColor(0x00000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x00ffffff);
			if (backBuffer != null) {
				g.drawImage(backBuffer, getWidth() / 2, getHeight() / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			}
		}
	}

	public static boolean checkEntry1() {
		// Returns true on mismatch. The result depends on elapsedMillis, so it differs before and
		// after the splash loop ends.
		return checkValue1 != hashString(decodedStrings[1]) - elapsedMillis;
	}

	public static boolean checkEntry16() {
		return checkValue16 != hashString(decodedStrings[16]) - elapsedMillis;
	}

	public static boolean checkEntry7() {
		return checkValue7 != hashString(decodedStrings[7]) - elapsedMillis;
	}

    /** RC4 key schedule. */
    private void initCipherKey(byte[] pkg) {
        int sK;
        for (sK = 0; sK < 256; ++sK) {
            this.keyBuffer[sK] = (byte)sK;
        }
        sK = 0;
        for (int i = 0; i < 256; ++i) {
            sK = sK + this.keyBuffer[i] + pkg[i % pkg.length] & 0xFF;
            byte temp = this.keyBuffer[i];
            this.keyBuffer[i] = this.keyBuffer[sK];
            this.keyBuffer[sK] = temp;
        }
        this.rc4I = 0;
        this.rc4J = 0;
    }

    private static final int hashString(String pkg) {
        byte[] bytes = pkg.getBytes();
        int hash = 147;
        try {
            int i = bytes.length;
            while (i > 0) {
                --i;
                hash = hash * 147 ^ bytes[i];
            }
            return hash;
        }
        catch (Exception exp) {
            return hash;
        }
    }

    public static long getTimeMillis() {
        if (connectionState >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    public static InputStream getResourceStream(Class cls, String pkg) {
        if (connectionState >= 1) {
            if (cls != null) {
                return cls.getResourceAsStream(pkg);
            }
            if (!pkg.startsWith("/")) {
                pkg = new StringBuffer().append("/").append(pkg).toString();
            }
            return "".getClass().getResourceAsStream(pkg);
        }
        return null;
    }

    private String unscrambleString(String s) {
        char[] data = new char[s.length()];
        s.getChars(0, s.length(), data, 0);
        char base = '\u0000';
        for (int i = 0; i < data.length; ++i) {
            data[i] = (char)((char)(data[i] - 1) ^ base++);
        }
        return new String(data);
    }

    /** RC4 keystream applied to len bytes of src, written to dst. */
    private void cryptBytes(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        int i = this.rc4I;
        int j = this.rc4J;
        for (int cnt = 0; cnt < len; ++cnt) {
            j = j + this.keyBuffer[i = i + 1 & 0xFF] & 0xFF;
            byte temp = this.keyBuffer[i];
            this.keyBuffer[i] = this.keyBuffer[j];
            this.keyBuffer[j] = temp;
            dst[dstOff + cnt] = (byte)(src[srcOff + cnt] ^ this.keyBuffer[this.keyBuffer[i] + this.keyBuffer[j] & 0xFF]);
        }
        this.rc4I = i;
        this.rc4J = j;
    }

    /** Sets the SHA-1 initial chaining values and work buffers. */
    private final void initDigestState() {
        this.hashA = 1732584193;
        this.hashB = -271733879;
        this.hashC = -1732584194;
        this.hashD = 271733878;
        this.hashE = 0;
        this.byteCount = 0L;
        this.bufferedBytes = 0;
        this.hashE = -1009589776;
        this.blockBuffer = new byte[64];
        this.hashWords = new int[80];
    }

    private static void writeIntBigEndian(byte[] out, int off, int val) {
        out[off] = (byte)(val >>> 24);
        out[off + 1] = (byte)(val >>> 16);
        out[off + 2] = (byte)(val >>> 8);
        out[off + 3] = (byte)val;
    }
}
