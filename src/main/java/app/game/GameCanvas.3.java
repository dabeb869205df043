package app.game;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.dralatec.game.GameScreen;

/**
 * Runs the game as a numbered mode machine: a mode is queued in nextMode and entered, with its
 * optional setup, by processState.
 */
public final class GameCanvas extends Canvas implements Runnable {
  // --- Mode machine ---
  private int mode; // current mode
  /**
   * -1 means no mode is queued.
   */
  public int nextMode; // pending mode (-1 = none)
  public int previousMode;
  private int stateTick; // per-mode counter
  private int stateCounter; // per-mode counter
  private int currentPlayer;
  private int phaseStep;
  private int phaseTimer;
  private int phaseCounter;

  public Board model;
  private int startValue;
  private int currentBidder;

  // Stake options for the two game variants
  public static int[] stakeOptions;
  public static int[] altStakeOptions;

  public int cellCount;
  public int animTick2;
  public byte cursor;
  private boolean moveLocked;
  private boolean paused;

  // Index of the current table (venue)
  public static int tableIndex;

  public int chips;
  private int savedChips;
  private boolean dirty;
  private boolean done;
  private boolean allSeatsDone; // every seat has finished
  public boolean[] unlocked; // unlocked venues
  public int selectedStake;
  private boolean[] rankFlags; // one flag per card rank
  private boolean cardCounterOn;

  // Chip amounts needed to unlock the venues, and their labels
  private int[] unlockThresholds;
  private int[] altUnlockThresholds;
  private String[] unlockLabels;
  private String[] altUnlockLabels;
  private String[] rankNames;
  private boolean newVenueUnlocked;

  // Delayed mode change
  private int modeDelay;
  private boolean delayPending;
  private int delayedMode;
  private int delayTick;
  private int waitTick;

  // Whether the pending mode runs its setup when it is entered
  private boolean runModeSetup;
  private int focusIndex;

  // --- Per-seat arrays ---
  public boolean[] seatDone;
  private int[] seatValues;
  public int[] seatBets;
  private boolean[] seatFlags;
  private int[] seatCounters;
  private int[] scoreDeltas; // value shown on each seat's badge
  private int[] panelOffsets; // how far each seat's badge has slid in
  private boolean[] panelVisible;
  private int[] seatTimers;

  // --- Portraits ---
  public static int leftPortrait;
  public static int rightPortrait;
  public static int mainPortrait;
  private int leftFrame;
  private int rightFrame;
  private int mainFrame;
  private int lastLeftFrame;
  private int lastRightFrame;
  private int lastMainFrame;

  private GameEngine host;
  private int idleTicks;

  private byte[][] leftFrameIds;
  private byte[][] leftFrameFlags;
  private short[][] leftFrameX;
  private short[][] leftFrameY;
  private byte[][] rightFrameIds;
  private byte[][] rightFrameFlags;
  private short[][] rightFrameX;
  private short[][] rightFrameY;
  private byte[][] mainFrameIds;
  private byte[][] mainFrameFlags;
  private short[][] mainFrameX;
  private short[][] mainFrameY;

  public boolean overlayShown;
  private int pageIndex;

  // --- Venues ---
  private int[] venueX;
  private int[] venueY;
  private String[] venueNames;
  private String[] rankTitles;
  private int selectedVenue;
  private int summaryTick;

  // --- Shuffle / deal animation ---
  private int[] shuffleRandoms;
  private int[] shuffleOffsetX;
  private int[] shuffleOffsetY;
  private int shuffleStep;
  private int shuffleTick;
  private int dealStep;
  private int dealStartSeat;
  private int dealTick;
  private boolean dealDone;

  private int[] effectLengths;
  private int[] effectStarts;
  private int[] effectOffsets;
  private int[] effectSequence;

  // --- Result ---
  private int resultStep;
  private int resultTick;
  private boolean resultShown;
  private boolean replayRound;
  private int hintTick;
  private int turnTick;
  private int hintIndex;
  public boolean soundEnabled;
  private int playTick;
  private int playStep;
  private boolean cardsRaised;
  private boolean passPressed;

  // --- Key tracking ---
  private int keyIndex;
  private int[] keyHistory;

  private boolean replaying;
  private boolean roundStarted;
  private int bannerHeight;

  // --- Clock ---
  private boolean clockShown;
  private Calendar clock;
  private boolean alarmOn;
  private int alarmHour;
  private int[] specialCodes;
  private int codeIndex;
  private boolean codeMatched;
  private int blinkTick;

  // --- Menu / betting ---
  private int menuScroll;
  private int menuOffset;
  private int betTick;
  private int betStep;
  private String[] seatNames;
  private int betIndex;
  private int exitTick;

  // --- Pointer ---
  private boolean dragging;
  private int dragStart;
  private boolean released;
  private int dragX;
  private int dragY;
  public int pointerX;
  public int pointerY;

  public GameCanvas(GameEngine host) {
    nextMode = -1;
    previousMode = -1;
    stateTick = 0;
    stateCounter = 0;
    currentPlayer = 0;
    phaseStep = 0;
    phaseTimer = 0;
    phaseCounter = 0;
    startValue = 0;
    currentBidder = -1;
    cellCount = 0;
    animTick2 = 0;
    cursor = 0;
    moveLocked = false;
    chips = 0;
    savedChips = 0;
    dirty = false;
    done = false;
    allSeatsDone = false;
    unlocked = new boolean[3];
    selectedStake = -1;
    // rankFlags and rankNames both have 15 entries, one per rank.
    rankFlags = new boolean[15];
    cardCounterOn = false;
    // Variant 1 reads unlockThresholds, every other variant the alternate array; each label is its
    // threshold divided by 10000, so 40000 shows as 4.
    unlockThresholds = new int[] { 40000, 200000, 500000 };
    altUnlockThresholds = new int[] { 50000, 300000, 800000 };
    unlockLabels = new String[] { "4", "20", "50" };
    altUnlockLabels = new String[] { "5", "30", "80" };
    rankNames = new String[] { "\u5927\u738b", "\u5c0f\u738b", "2", "A", "K", "Q", "J", "10", "9", "8", "7", "6",
        "5", "4", "3" };
    newVenueUnlocked = false;
    modeDelay = 10;
    delayPending = false;
    delayedMode = -1;
    delayTick = 0;
    waitTick = 0;
    runModeSetup = true;
    focusIndex = -1;
    leftFrame = 0;
    rightFrame = 0;
    mainFrame = 0;
    lastLeftFrame = leftFrame;
    lastRightFrame = rightFrame;
    lastMainFrame = mainFrame;
    idleTicks = 0;
    overlayShown = false;
    pageIndex = 0;
    // venueX, venueY and venueNames share indices 0 to 3.
    venueX = new int[] { 110, 165, 212, 220 };
    venueY = new int[] { 165, 130, 117, 45 };
    venueNames = new String[] { "\u8d4c\u6863", "\u5927\u8d4c\u573a", "\u8c6a\u534e\u8d4c\u8f6e", "UFO" };
    rankTitles = new String[] { "\u521d\u7aa5\u95e8\u5f84", "\u534a\u751f\u4e0d\u719f", "\u5df2\u6709\u5c0f\u6210",
        "\u6e10\u5165\u4f73\u5883", "\u4e86\u7136\u4e8e\u80f8", "\u51fa\u7c7b\u62d4\u8403",
        "\u51fa\u795e\u5165\u5316", "\u4e3e\u4e16\u65e0\u53cc", "\u6df1\u4e0d\u53ef\u6d4b",
        "\u4e00\u4ee3\u5b97\u5e08" };
    selectedVenue = 0;
    summaryTick = 0;
    shuffleOffsetX = new int[] { -60, 60, -56, -39, -15, 10, 25, 45, 50 };
    shuffleOffsetY = new int[] { 12, 12, -18, -9, -10, -7, -10, -8, -12 };
    shuffleStep = 0;
    shuffleTick = 0;
    dealStep = 0;
    dealStartSeat = -1;
    dealTick = 0;
    dealDone = false;
    effectLengths = new int[] { 3, 4, 7, 11, 7 };
    // Each start is the running sum of the lengths before it: 0, 3, 3+4, 7+7, 14+11. Keep the two
    // arrays in step.
    effectStarts = new int[] { 0, 3, 7, 14, 25 };
    effectOffsets = new int[] { 5, 4, 3, 0, 3 };
    effectSequence = new int[] { 0, 1, 2, 3, 4, 3, 4, 2 };
    resultStep = 0;
    resultTick = 0;
    resultShown = false;
    replayRound = false;
    hintTick = 0;
    turnTick = 0;
    hintIndex = 0;
    soundEnabled = true;
    playTick = 0;
    playStep = 0;
    cardsRaised = false;
    passPressed = false;
    keyIndex = 0;
    keyHistory = new int[6];
    replaying = false;
    roundStarted = false;
    // Mode 3 sets this back to 12 on every screen width.
    bannerHeight = GameEngine.isWideScreen() ? 32 : 12;
    clockShown = false;
    clock = Calendar.getInstance();
    alarmOn = false;
    alarmHour = 0;
    specialCodes = new int[] { 1, 2, 8, 6, 50, 97, 98, 100, 101 };
    codeIndex = 0;
    codeMatched = false;
    blinkTick = 0;
    menuScroll = 0;
    menuOffset = 0;
    betTick = 0;
    betStep = 0;
    seatNames = new String[] { "\u5de6\u5bb6", "\u53f3\u5bb6", "\u5bf9\u5bb6", "\u81ea\u5df1" };
    betIndex = 0;
    exitTick = 0;
    int[] rowX = { 110, 160, 210 };
    int[] rowXNarrow = { 70, 120, 170 };
    int[] rowYStart = { 110, 120, 130 };
    int[] rowYEnd = { 150, 160, 170 };
    int[] rowYStartNarrow = { 70, 80, 70 };
    int[] rowYEndNarrow = { 100, 110, 100 };
    dragging = false;
    dragStart = 0;
    released = false;
    dragX = 0;
    dragY = 0;
    pointerX = 0;
    pointerY = 0;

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
    host.panels.rebuild();
    this.loadAnimations(0);
    this.loadAnimations(2);
    this.loadAnimations(1);
  }

  public final void refreshSeats() {
    this.getSlot(leftPortrait).clearCache();
    this.getSlot(mainPortrait).clearCache();
    this.getSlot(rightPortrait).clearCache();
  }

  /**
   * Resets the per-mode counters and per-seat arrays, allocates the portrait
   * frame tables and queues mode 1.
   */
  private void initState() {
    new StringBuffer().append("num = ").append(getSeatCount()).toString();
    stateTick = 0;
    stateCounter = 0;
    currentPlayer = 0;
    phaseStep = 0;
    phaseTimer = 0;
    phaseCounter = 0;
    currentBidder = -1;
    runModeSetup = true;
    modeDelay = 10;
    delayPending = false;
    delayedMode = -1;
    delayTick = 0;
    waitTick = 0;
    idleTicks = 0;

    seatDone = new boolean[getSeatCount()];
    seatValues = new int[getSeatCount()];
    panelOffsets = new int[getSeatCount()];
    scoreDeltas = new int[getSeatCount()];
    panelVisible = new boolean[getSeatCount()];
    seatBets = new int[getSeatCount()];
    seatFlags = new boolean[getSeatCount()];
    seatCounters = new int[getSeatCount()];
    seatTimers = new int[getSeatCount()];

    for (int i = 0; i < getSeatCount(); i++) {
      seatValues[i] = 0;
    }

    // Seven frame slots per portrait; the inner arrays stay null until filled.
    leftFrameIds = new byte[7][];
    leftFrameFlags = new byte[7][];
    leftFrameX = new short[7][];
    leftFrameY = new short[7][];
    rightFrameIds = new byte[7][];
    rightFrameFlags = new byte[7][];
    rightFrameX = new short[7][];
    rightFrameY = new short[7][];
    mainFrameIds = new byte[7][];
    mainFrameFlags = new byte[7][];
    mainFrameX = new short[7][];
    mainFrameY = new short[7][];

    // Queued with setup, so the first processState call runs mode 1's setup.
    setPendingState(1, true, false);
  }

  /**
   * Colours are 0xRRGGBB: 0x054321, 0x543621 and 0x543721; any playMode besides 0 and 1 gets the
   * last.
   */
  public static int getBackgroundColor() {
    int color;
    if (GameEngine.playMode == 0) {
      color = 344865;
    } else if (GameEngine.playMode == 1) {
      color = 5518881;
    } else {
      color = 5519137;
    }
    return color;
  }

  /**
   * playMode 0 uses 5 rows, every other mode 6.
   */
  public static int getRowCount() {
    int rows;
    if (GameEngine.playMode == 0) {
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
    return 3;
  }

  public final void resetGame() {
    this.model = null;
    if (GameEngine.variant == 2) {
      this.model = new Table();
    } else {
      this.model = new PokerTable();
    }

    seatDone = new boolean[getSeatCount()];
    seatValues = new int[getSeatCount()];
    panelOffsets = new int[getSeatCount()];
    scoreDeltas = new int[getSeatCount()];
    panelVisible = new boolean[getSeatCount()];
    seatBets = new int[getSeatCount()];
    seatFlags = new boolean[getSeatCount()];
    seatCounters = new int[getSeatCount()];
    seatTimers = new int[getSeatCount()];

    for (int i = 0; i < getSeatCount(); i++) {
      seatDone[i] = false;
      seatValues[i] = 0;
      panelOffsets[i] = 0;
      scoreDeltas[i] = -1;
      panelVisible[i] = false;
      seatBets[i] = 0;
      seatFlags[i] = false;
      seatCounters[i] = 0;
      seatTimers[i] = 0;
      // model.rowCounts needs at least one entry per seat.
      model.rowCounts[i] = -1;
    }
    // Starts at the last seat index, 3 or 2; mode 5 passes it to beginTurn.
    model.scrollY = getSeatCount() - 1;
    model.cellColors[0] = 0;
  }

  private void drawSeatBadges(Graphics g) {
    int layoutWidth;
    int sideY;
    int bottomSlide;
    int topSlide;
    if (GameEngine.isWideScreen()) {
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
        if (Math.abs(delta) <= 99) {
          Math.abs(delta);
        }

        // The switch draws host.assets.currentImage, not this call's return value.
        host.assets.getCachedImage(35);

        switch (slotIndex) {

          // Anchor 17 is horizontal centre and top; 24 below is right and top, 20 is left and top.
          case 0:
            // Bottom edge
            g.drawImage(host.assets.currentImage, screenWidth() / 2, screenHeight() - panelOffsets[slotIndex], 17);
            drawSignedNumber(delta, layoutWidth / 2, screenHeight() - panelOffsets[slotIndex] + 3);
            break;
          case 1:
            // Left edge
            g.drawImage(host.assets.currentImage, panelOffsets[slotIndex], sideY, 24);
            drawSignedNumber(delta, panelOffsets[slotIndex] - 16, sideY + 3);
            break;
          case 2:
            // Right edge
            g.drawImage(host.assets.currentImage, screenWidth() - panelOffsets[slotIndex], sideY, 20);
            drawSignedNumber(delta, screenWidth() - panelOffsets[slotIndex] + 16, sideY + 3);
            break;
          // Seat 3 exists only in the four-seat variant.
          case 3:
            // Top edge
            g.drawImage(host.assets.currentImage, screenWidth() / 2, panelOffsets[slotIndex] - 15, 17);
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
    Image img = host.assets.getCachedImage(33);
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
  public final void drawScore(Graphics g, int value, int x, int y) {
    Image digitsImage = host.assets.getCachedImage(34);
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

    Image img = host.assets.getCachedImage(33);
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
  private void setPendingState(int requestedMode, boolean runSetup, boolean unused) {
    this.runModeSetup = runSetup;
    this.nextMode = requestedMode;
  }

  /** Switches to mode 13, which moves on to targetMode after the given delay. */
  private void scheduleState(int targetMode, int delay, boolean unused) {
    // Mode 13's setup resets only delayTick, so the delay and target are stored before it is
    // queued.
    delayPending = true;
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
        model.cellColors[0] = 0;
        model.scrollY = getSeatCount() - 1;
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
        if (GameEngine.playMode == 0) {
          new StringBuffer().append("canUseMap = ").append(GameScreen.readSaveByte(385)).toString();
          byte maxVenue;
          // In playMode 0 the venue is capped at 3, the last venue index.
          if ((maxVenue = GameScreen.readSaveByte(385)) > 3) {
            maxVenue = 3;
          }
          tableIndex = GameScreen.randomInRange(0, maxVenue);
          loadBackground(tableIndex * 3);
          setPendingState(17, true, false);
        } else if (GameEngine.playMode == 1) {
          tableIndex = selectedVenue;
          loadBackground(tableIndex * 3);
          setPendingState(17, true, false);
        } else {
          tableIndex = GameScreen.randomInRange(0, GameScreen.readSaveByte(385));
          loadBackground(tableIndex * 3);
          // This mode starts from 5000 chips and goes to mode 34 instead of 17.
          chips = 5000;
          setPendingState(34, true, false);
        }
        // Portraits are assigned only for table 0; other tables keep the previous values of these
        // statics.
        if (tableIndex == 0) {
          mainPortrait = 0;
          leftPortrait = 1;
          rightPortrait = 2;
        }
        rightFrame = 0;
        leftFrame = 0;
        mainFrame = 0;
        if (GameEngine.isWideScreen()) {
          this.loadAnimations(1);
          this.loadAnimations(2);
          this.loadAnimations(0);
        }
        new StringBuffer().append("bgIndex = ").append(tableIndex).toString();
        return;
      }

      case 2:
        currentPlayer = 0;
        stateTick = 0;
        setPendingState(3, true, false);
        return;

      case 3:
        GameScreen.stopSound();
        currentPlayer = 0;
        stateTick = 0;
        roundStarted = false;
        if (replayRound) {
          for (int i = 0; i < getSeatCount(); i++) {
            // A replay refills every seat's cell colour with cellSize and clears lines before play
            // resumes.
            model.cellColors[i] = model.cellSize;
          }
          model.clearLines();
          replaying = true;
        } else {
          replaying = false;
        }
        GameEngine.isWideScreen();
        bannerHeight = 12;
        return;

      case 4:
        if (GameEngine.variant == 2) {
          // The four-seat variant starts mode 4 with stateTick at 10 instead of 0.
          stateTick = 10;
          return;
        }
        stateTick = 0;
        return;

      case 5:
        GameScreen.stopSound();
        stateTick = 0;
        this.beginTurn(model.scrollY);
        for (int i = 0; i < getSeatCount(); i++) {
          model.rowCounts[i] = -1;
        }
        turnTick = 0;
        return;

      case 6:
        stateTick = 0;
        stateCounter = 0;
        return;

      case 7:
        resetSelection(0);
        // Hint setup runs only after modes 41 or 35, and only for player 0 with hints on.
        if (previousMode != 41 && previousMode != 35) {
          break;
        }
        if (currentPlayer == 0 && GameEngine.hintsOn) {
          model.initRound();
          this.resetCursor();
        }
        playTick = 0;
        break;

      case 8:
        GameEngine.nextScreen = 2;
        host.showScreen(6, 0);
        return;

      case 9:
        // Coming back from mode 25's confirmation leaves the music and menu state as they were.
        if (previousMode != 25) {
          GameScreen.playLoop(GameEngine.menuMusic);
          idleTicks = 0;
          stateTick = 0;
          stateCounter = 0;
          leftFrame = 0;
          mainFrame = 0;
          rightFrame = 0;
          menuScroll = 0;
          menuOffset = 0;
          host.closeSubMenu();
          return;
        }
        break;

      case 11:
        host.showMessage("\u6d41\u5c40\uff01\u63095\u952e\u91cd\u65b0\u53d1\u724c\uff01", -1);
        return;

      case 12:
        restartRound();
        stateTick = 0;
        return;

      case 13:
        delayTick = 0;
        return;

      case 14:
        host.showConfirm("\u786e\u5b9a\u8981\u8fc7\u724c?", true);
        return;

      case 15:
        stateTick = 0;
        pageIndex = 0;
        return;

      case 16:
        return;

      case 17:
        stateTick = 0;
        stateCounter = 0;
        replayRound = false;
        host.hideDialog();
        // A fresh reset happens only when arriving from modes 9, 23, 36 or 11.
        if (previousMode == 9 || previousMode == 23 || previousMode == 36 || previousMode == 11) {
          reset();
        }
        return;

      case 21:
        host.showScreen(7, GameEngine.variant == 1 ? 0 : 1);
        selectedStake = -1;
        if (previousMode == 23) {
          int[] options = GameEngine.variant == 1 ? stakeOptions : altStakeOptions;
          // Both stake arrays need at least 6 entries; selectedStake stays -1 when chips match
          // none of them.
          for (int i = 0; i < 6; i++) {
            if (chips == options[i]) {
              selectedStake = i;
              return;
            }
          }
        }
        break;

      case 23:
        GameScreen.playOnce(GameEngine.resultSound);
        betIndex = 0;
        betStep = 0;
        // Snapshot of the chip count as betting starts.
        savedChips = chips;
        return;

      case 25:
        host.showConfirm("\u5f53\u524d\u724c\u5c40\u5c06\u4e0d\u88ab\u4fdd\u5b58\uff0c\u662f\u5426\u7ee7\u7eed\uff1f",
            false);
        return;

      case 34:
        stateTick = 0;
        return;

      case 35:
        host.showMessage("\u7ec8\u7ed3\u5c40", -1);
        return;

      case 36:
        exitTick = 0;
        return;

      case 37:
        stateTick = 0;
        return;

      case 39:
        selectedVenue = 0;
        newVenueUnlocked = false;
        stateTick = 0;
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
            GameScreen.writeSaveFlag(1, 337, venue - 1);
            // The saved highest venue is only ever raised here.
            if (GameScreen.readSaveByte(385) < venue) {
              GameScreen.writeSaveByte(venue, 385);
            }
            GameScreen.saveRecords();
            newVenueUnlocked = true;
            selectedVenue = venue;
            return;
          }
        }
        break;

      case 40:
        GameScreen.playLoop(GameEngine.gameMusic);
        shuffleRandoms = new int[shuffleOffsetX.length];
        // One random pick per shuffle offset, so shuffleRandoms matches shuffleOffsetX in length.
        for (int i = 0; i < shuffleOffsetX.length; i++) {
          shuffleRandoms[i] = GameScreen.randomInRange(0, 2);
        }
        shuffleStep = 0;
        shuffleTick = 0;
        model.shuffle();
        currentPlayer = model.selectedIndex;
        dealStartSeat = model.selectedIndex;
        startValue = model.rowCounts[model.selectedIndex];
        // Dealing starts with the seat after the selected one: with 3 seats and selectedIndex 2,
        // currentPlayer becomes 0.
        currentPlayer = (currentPlayer + 1) % getSeatCount();
        stateTick = 0;
        stateCounter = 0;
        dealStep = 0;
        dealTick = 0;
        dealDone = false;
        return;

      case 41: {
        seatDone[model.selectedIndex] = true;
        dirty = false;
        summaryTick = 0;
        stateTick = 0;
        resultStep = 0;
        resultTick = 0;
        resultShown = false;
        int doneCount = 0;
        for (int i = 0; i < getSeatCount(); i++) {
          if (seatDone[i]) {
            doneCount++;
          }
        }
        // allSeatsDone is true only once every seat, including the one just marked, is done.
        if (doneCount == getSeatCount()) {
          allSeatsDone = true;
          return;
        }
        allSeatsDone = false;
        return;
      }

      default:
        break;
    }
  }

}
