package app.game;
import java.io.InputStream;
import java.util.Calendar;

import com.dralatec.game.GameScreen;
import com.dralatec.game.Gamelet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * As both a Canvas and a Runnable, one object receives the display's paint and key callbacks and
 * can also be the body of a thread, so its fields may be read from more than one thread.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * The value is measured at class load, so it is not a compile-time constant. Other classes
     * cannot inline it, and their first read of it runs this class's whole static initializer.
     */
    public static final int FRAME_COUNT;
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
   public Board model;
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
   private GameEngine host;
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
	private int paintCount = 0;
	private int bufferLength;
	private long seedValue;
	private static long elapsedMillis;
	private static MIDlet midlet;
	private Image backBuffer;

	private byte inputMode = 2;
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
        // it 12 pixels wide gives FRAME_COUNT = 12, so the value changes with the device font.
        FRAME_COUNT = GameScreen.font.stringWidth("\u6597");
        // Six zeroed entries, valid indices 0 to 5.
        slots = new int[6];
        // Same length as slots. Six zeroed entries, valid indices 0 to 5.
        levelThresholdsB = new int[6];
        tick = 0;
        // Static, so like tick it keeps its value across canvas instances.
        firstSeat = 0;
        activeState = 1;
        centerPlayed = 2;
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

	private static final void DrawEffect(Graphics g, String msg, int x, int y) {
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
