package app.game;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * As both a Canvas and a Runnable, one object receives the display's paint and key callbacks and
 * can also be the body of a thread, so its fields may be read from more than one thread.
 */
public final class GameCanvas extends Canvas implements Runnable {

   /**
    * Static, so every instance shares this one value and it outlives any single canvas; it is 0
    * until assigned.
    */
   public static int MIN_BET;
   private int mode;
   public int bidLevel;
   public int level;
   /** tick counter */
   private int tick2;
   private int frameTick;
   /** current player index */
   private int currentPlayer;
   private int cursorY;
   private int cardPos;
   private int counter;
   private int offsetX;
   private int offsetY;
   public GameState model;
   private int bidScore;
   /** seat that is currently bidding */
   private int currentBidder;
   /**
    * Static arrays start as null, so they must be assigned before any indexing or a
    * NullPointerException follows.
    */
   public static int[] slots;
   public static int[] levelThresholdsB;
   public int cellCount;
   public int animTick2;
   public byte previousCommand;
   private boolean lockInput;
   private boolean paused;
   public static int tick;
   public int activeSeat;
   private int balance;
   private boolean dirty;
   private boolean done;
   private boolean cardsDealt;
   /**
    * Null until allocated; once allocated, every element starts false.
    */
   public boolean[] unlocked;
   /** key repeat age */
   public int keyCount;
   private boolean[] achieved;
   private boolean cuoSuccess;
   private int[] cardSlots;
   private int[] cardValues;
   private String[] optionNames;
   private String[] highBets;
   private String[] cardNames;
   private boolean loaded;
   private int frameDelay;
   private boolean forceShow;
   private int frameCounter;
   private int clickCount;
   private int camX;
   private boolean active;
   private int action;
   public boolean[] doneFlags;
   private int[] handTypes;
   public int[] bets;
   private boolean[] itemTaken;
   private int[] heights2;
   private int[] badgeValue;
   private int[] animFrames;
   private boolean[] badgeVisible;
   private int[] enemyKinds;
   /**
    * These three are static, so they keep their values across canvas instances unless reset
    * explicitly.
    */
   public static int firstSeat;
   public static int activeState;
   public static int centerPlayed;
   private int jumpHeight;
   private int gravity;
   private int delay;
   private int actionParam1;
   private int actionParam2;
   private int actionParam3;
   private int hitPoints;
   private int ammo;
   private int coins;
   private int keys;
   private int doorsOpen;
   private int exits;
   private GameScreen host;
   private int idleTicks;
   private byte[][] cardsByteA;
   private byte[][] cardsByteB;
   private short[][] cardsShortA;
   private short[][] cardsShortB;
   private byte[][] frameImgIdsB;
   private byte[][] frameFlagsB;
   private short[][] frameXB;
   private short[][] frameYB;
   private byte[][] bidBytesA;
   private byte[][] bidBytesB;
   private short[][] frameXC;
   private short[][] frameYC;
   public boolean active2;
   private int frame;
   /** seat x positions */
   private int[] xPositions;
   /** seat y positions */
   private int[] yPositions;
   private String[] menuTitles;
   private String[] menuHelp;
   private int menuSelected;
   private int buttonIndex;
   private int[] fadeLevels;
   private int[] offsetsX;
   private int[] offsetsY;
   private int animStage;
   private int animTick;
   private int choiceIndex;
   private int endY;
   private int actionCount;
   private boolean bidWon;
   private int[] heights;
   private int[] frameOffsets;
   private int[] bounceOffsets;
   private int[] animOrder;
   private int animIndex;
   private int animCounter;
   private boolean animDone;
   private boolean autoDeal;
   private int action2;
   private int bidOffset;
   private int cooldown;
   public boolean ready;
   private int clickDelay;
   private int exitDelay;
   private boolean scoreReady;
   private boolean bonusRoll;
   private int animFrame;
   private int[] keyCodes;
   private boolean autoPlaying;
   private boolean countdownReady;
   private int bannerHeight;
   private boolean finished;
   private Calendar clock;
   private boolean alarmSet;
   private int alarmHour;
   private int[] alarmSlots;
   private int alarmMinute;
   private boolean snoozed;
   private int dotFrame;
   private int bidAnimFrame;
   private int lastTouchY;
   private int bounceFrame;
   private int dragOffsetY;
   private String[] bannerText;
   private int bannerTimer;
   private int pendingDelay;
   private boolean confirmed;
   private int hintsUsed;
   private boolean cheating;
   private int bidRounds;
   private int bidIndex;
   public int exitCode;
   public int menuState;
   /** loaded string table */
   private static String[] decodedStrings;
   /** string data blob */
   private static byte[] data;
   private int resetCount = 0;
   private int checkState;
   private long startTime;
   /**
    * Static and starting at 0, so the first comparison against a current time sees the whole
    * elapsed span since the epoch.
    */
   private static long lastCheckTime;
   /**
    * Held statically, so one reference serves every canvas instance.
    */
   private static MIDlet midlet;
   private Image backBuffer;
   private byte checkMode = 2;
   /**
    * Final fixes only the array reference; its 256 bytes can still be overwritten, and any index
    * into it must stay within 0..255.
    */
   private final byte[] buffer = new byte[256];
   private int bufferPos;
   private int bufferLength;
   private int checksum;
   private int seed;
   private int step;
   private int rangeStart;
   private int rangeEnd;
   private long elapsed;
   private int result;
   private byte[] payload;
   private int[] table;
   private static int instanceCount;
   private static int guard0 = 3172577;
   private static long guard1 = 1788025160;
   private static int guard2 = -380046988;
   private static long guard3 = -1620181059;
   private static int guard4 = 19526;
   private static long guard5 = 333655046;
   private static int guard6 = 1249314696;
   private static long guard7 = 1333439271;
   private static int guard8 = 466154551;
   private static long guard9 = 3172254;
   private static int guard10 = -380046988;
   private static long guard11 = -136150828;
   private static int guard12 = -1480140048;
   private static long guard13 = 911820069;
   private static int guard14 = -531976851;
   private static long guard15 = -1312988850;
   private static int guard16 = 1955452754;
   private static long guard17 = 1402502940;
   private static int guard18 = -106482985;
   private static long guard19 = 1319798952;
}
