package app.game;

import com.dralatec.game.GameScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static final int CHAR_WIDTH;

    public int level;
    public int keyCount;
    public int cellCount;
    public int animTick2;
    public int phase;

    private int mode;

    public Board model;
    public int[] bets;
    public boolean[] toggles;

    private int idleTicks;
    private int bidScore;
    private int currentBidder;

    private boolean ready;
    private boolean paused;

    private int tick2;

    private GameEngine host;
    private int resultStep;
    public byte cursor;

    private int currentPlayer;
    private int counter;
    private int frameDelay;
    private int activeSeat;

    private int offsetX, offsetY;

    public static int[] slots;
    public static int tick;
    public static int globalTimer;
    public static int globalState;
    private boolean autoPlaying;
    private boolean forceShow;
    private boolean finished;
    private boolean loaded;
    private boolean autoDeal;
    public boolean active2;
    public boolean shown;
    public boolean[] unlocked;
    private int frameCounter;
    private int clickCount;
    private int action2;
    private int sceneIndex;
    private int pendingDelay;

    private int[] xPositions;
    private int[] yPositions;
    private int bannerTimer;

    private String[] thresholdNames;
    private String[] thresholdNamesAlt;
    private String[] menuTitles;
    private String[] menuHelp;

    public int exitCode;

    public final void paintScene(Graphics graphics) {
        switch (this.mode) {
            case 2:
                drawTable2(graphics);
                return;

            case 3:
                drawTable2(graphics);
                stepAnimation();
                drawTiles(graphics);
                drawTopBar(graphics);
                // The overlay at the bottom right is hidden while autoPlaying is set.
                if (!this.autoPlaying) {
                    host.drawOverlay(GameScreen.graphics, screenWidth() - 23, screenHeight() - 11, Graphics.TOP | Graphics.LEFT);
                    return;
                }
                return;

            case 4:
                drawTable2(graphics);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawBoard(graphics);
                drawCountdown(graphics);
                return;

            case 5:
                // 响应用户的按键操作
                handleLordPick(host.pollAction(GameScreen.lastKey));
                drawTable2(graphics);
                drawSeatMarkers(graphics);
                drawTopBar(GameScreen.graphics);
                drawBoard(graphics);
                drawCursor(graphics, 3, 13, false, 0);
                drawLordPick(graphics);
                return;

            case 6:
                drawTable2(graphics);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawBoard(graphics);

                GameCanvas v5 = this;
                // Blink the bidder's highlight: even ticks select currentBidder, odd ticks clear
                // it to -1. tick2 is read before it is incremented.
                v5.model.selectedIndex = v5.tick2 % 2 == 0 ? v5.currentBidder : -1;
                v5.tick2++;

                switch (v5.tick2) {
                    case 1:
                    case 2:
                        v5.drawCursor(graphics, 3, 13, false, 0);
                        break;
                    case 3:
                    case 4:
                        v5.drawCursor(graphics, 3, 13, false, 0);
                        break;
                    default:
                        v5.drawCursor(graphics, 3, 13, false, 0);
                        break;
                }

                // After 11 frames the highlight is fixed on the bidder so it does not stay on -1,
                // then the bid phase (40) starts.
                if (v5.tick2 > 10) {
                    v5.model.selectedIndex = v5.currentBidder;
                    v5.setPendingState(40, true, false);
                }
                return;

            case 7:
                drawTable2(graphics);
                drawLandlordRob(host.pollAction(GameScreen.lastKey));
                drawSeatLabel(graphics, this.currentBidder);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawFlash(graphics, screenWidth() - 12, 15, 3);
                drawCursor(graphics, 3, 13, true, 0);
                if (this.currentPlayer == 0)
                    drawPowerMeter(graphics, true);

                // Seats 1 and up are drawn before the board and seat 0 after it, so the local
                // avatar ends up on top. The power meter is likewise split into a pass before and
                // a pass after.
                for (int seat = 1; seat < getSeatCount(); seat++)
                    drawPlayerAvatar(seat, graphics);

                drawBoard(graphics);
                drawPlayerAvatar(0, graphics);

                if (this.currentPlayer == 0)
                    drawPowerMeter(graphics, false);

                // The turn hint arrow is drawn only on the narrow layout.
                if (!GameEngine.isWide()) {
                    drawHintArrow(graphics, this.currentPlayer);
                }

                // Everything below is the local player's hand cursor. It is skipped when it is not
                // seat 0's turn, when the count is 0, or while a host message is pending, which
                // also keeps the wrap below from producing -1 on an empty hand.
                if (this.currentPlayer != 0 || this.model.cellColors[0] == 0 || host.hasPending) {
                    return;
                }

                if (!paused) {
                    drawTimer(graphics, screenWidth() - 21 + offsetX, screenHeight() - 8 + offsetY);

                    host.sprites.loadFrame(19);
                    // Wide layout puts this frame at the top right, narrow at the bottom left. The
                    // 7 px frame is chosen by the static tick.
                    if (GameEngine.isWide()) {
                        GameEngine.drawFrame(graphics, host.sprites.image,
                                screenWidth() - 1 + this.offsetX, 22 + this.offsetY,
                                tick * 7, 0, 7, 8, Graphics.TOP | Graphics.RIGHT);
                    } else {
                        GameEngine.drawFrame(graphics, host.sprites.image,
                                1 + this.offsetX, screenHeight() - 1 + this.offsetY,
                                tick * 7, 0, 7, 8, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }

                GameCanvas v6 = this;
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
                if (v6.counter >= v6.model.cellColors[0]) {
                    v6.counter = 0;
                }
                if (v6.counter < 0) {
                    v6.counter = v6.model.cellColors[0] - 1;
                }

                // 手牌超过17张时分两行显示
                int cardWidth = 12;
                // The hand is laid out in rows of at most 17 cards, with cellColors[0] taken as
                // the card count. Each card steps 12 px and each row is centred in areaWidth. For
                // 17 cards on the 240 px layout: (240 - 204) >> 1 = 18, minus 3 gives 15, so card
                // 0's cursor sits at 15 + 4 = 19.
                int handSize = v6.model.cellColors[0] > 17 ? 17 : v6.model.cellColors[0];
                // The shift binds looser than the subtraction, so this is (areaWidth - width of
                // row) halved, not width of row halved.
                int handOffset = (areaWidth - cardWidth * handSize >> 1) - 3;
                int cursorPos = handOffset + v6.counter * cardWidth + 4;

                // Cards from index 17 on go to a second row, which is centred on its own count and
                // drawn 32 px higher. With 20 cards and counter 18: (240 - 36) >> 1 = 102, minus 3
                // gives 99, so cursorPos = 99 + 12 + 4 = 115.
                if (v6.counter > 16) {
                    handOffset = (areaWidth - (v6.model.cellColors[0] - 17) * cardWidth >> 1) - 3;
                    cursorPos = handOffset + (v6.counter - 17) * cardWidth + 4;
                    cursorY -= 32;
                }

                // tick2 alternates 0/1 here and picks one of two 11 px wide frames of the pointer
                // arrow.
                v6.tick2++;
                v6.tick2 %= 2;

                /**
                 * 绘制手牌指示箭头效果
                 */
                v6.host.sprites.loadFrame(43);
                GameEngine.drawRegion(v6.host.sprites.image,
                        cursorPos - 4 + v6.offsetX, cursorY + v6.offsetY,
                        v6.tick2 * 11, 0, 11, 14);
                // finished is set on every frame that reaches the hand cursor.
                v6.finished = true;
                return;

            case 8:
                drawTable2(graphics);
                drawSeatLabel(graphics, this.currentBidder);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawCursor(graphics, 3, 13, true, 0);
                paintSeats(graphics);
                return;

            case 9:
                int key = host.pollAction(GameScreen.lastKey);
                GameCanvas v9 = this;
                // Result keys are ignored until resultStep reaches 2, so an early press cannot
                // skip the result display.
                if (v9.resultStep >= 2) {
                    switch (key) {
                        case -7:
                            GameScreen.readSaveByte(GameEngine.soundOk);
                            break;
                        case -6:
                            // fall through
                        case -5:
                            // fall through
                        case 53:
                            v9.setPendingState(23, true, false);
                            GameScreen.readSaveByte(GameEngine.soundOk);
                            break;
                    }
                }

                drawTable2(graphics);
                drawScore2(graphics, screenWidth() / 2, 1, 17);
                drawTopBar(graphics);
                drawCursor(graphics, 3, 13, true, 0);
                drawSeatBadges(graphics);
                drawResultBanner(graphics);
                return;

            case 11:
                drawTable2(graphics);
                drawTopBar(GameScreen.graphics);
                drawBoard(graphics);
                drawCursor(graphics, 3, 13, false, 0);
                if (host.hasPending) {
                    if (GameScreen.lastKey != 53 && GameScreen.lastKey != -5) {
                        return;
                    }
                    host.consume();
                    GameEngine.confirmed = true;
                    return;
                }
                if (GameEngine.confirmed) {
                    this.setPendingState(17, true, false);
                    GameEngine.confirmed = false;
                }
                return;

            case 12:
                drawTable2(graphics);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawBoard(graphics);

                GameCanvas v12 = this;
                v12.tick2++;

                // The cursor variant advances every two frames, 0, 1, 2, and then the final form.
                // After 11 frames the call phase (41) starts.
                switch (v12.tick2) {
                    case 1:
                    case 2:
                        v12.drawCursor(graphics, 3, 13, false, 0);
                        break;
                    case 3:
                    case 4:
                        v12.drawCursor(graphics, 3, 13, false, 1);
                        break;
                    case 5:
                    case 6:
                        v12.drawCursor(graphics, 3, 13, false, 2);
                        break;
                    default:
                        v12.drawCursor(graphics, 3, 13, true, 0);
                        break;
                }

                if (v12.tick2 > 10) {
                    v12.setPendingState(41, true, false);
                }
                return;

            case 13:
                // Delay state: after frameDelay frames it moves to the state stored in
                // frameCounter, with the stored forceShow flag. A frameDelay of 0 or 1 switches on
                // the first frame.
                this.clickCount++;
                if (this.clickCount >= this.frameDelay) {
                    this.clickCount = 0;
                    this.setPendingState(this.frameCounter, this.forceShow, false);
                }
                return;

            case 14:
                // Two-frame menu pattern. While the menu is open, a confirm key only closes it and
                // raises GameEngine.confirmed. Once it is closed, the flag is acted on and cleared
                // so the choice fires exactly once.
                if (host.active) {
                    if (GameEngine.acceptKeys) {
                        switch (host.pollAction(GameScreen.lastKey)) {
                            case -6:
                                // fall through
                            case -5:
                                // fall through
                            case 53:
                                GameScreen.readSaveByte(GameEngine.soundOk);
                                host.closeMenu();
                                GameEngine.confirmed = true;
                                break;
                        }
                    }
                } else if (GameEngine.confirmed) {
                    // Option 0 resets states[0] and idleTicks before returning to play (7); any
                    // other option returns without touching them.
                    if (host.menuSelected == 0) {
                        this.model.states[0] = 0;
                        this.idleTicks = 1;
                    }
                    this.setPendingState(7, true, false);
                    GameEngine.confirmed = false;
                }
                drawTable2(graphics);
                drawSeatLabel(graphics, this.currentBidder);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawCursor(graphics, 3, 13, true, 0);
                paintSeats(graphics);
                return;

            case 15:
                drawTable2(graphics);
                drawSeatLabel(graphics, this.currentBidder);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawFlash(graphics, screenWidth() - 12, 15, 3);
                drawCursor(graphics, 3, 13, true, 0);
                paintSeats(graphics);
                drawAnimation(graphics);
                return;

            case 16:
                return;

            case 17:
                // Level 34 skips the checkReady wait; every other level returns until it passes.
                if (this.level != 34) {
                    if (!GameEngine.checkReady(graphics, 0)) {
                        return;
                    }
                }
                drawTable2(graphics);
                GameCanvas v17 = this;
                // Any lastKey other than 268435455 ends the shuffle early. autoDeal is set and the
                // deal state (3) is requested.
                if (GameScreen.lastKey != 268435455) {
                    this.autoDeal = true;
                    this.setPendingState(3, true, false);
                }

                int centerX = screenWidth() >> 1;
                int centerY = GameEngine.isWide() ? 105 : 5;

                /**
                 * @brief 播放洗牌的音效
                 *
                 */
                if (v17.tick2 == 0)
                    GameScreen.readSaveByte(GameEngine.soundShuffle);

                v17.tick2++;
                // The shuffle cycles through six poses. Each case offsets three cards from the
                // centre point, with y 105 on the wide layout and 5 on the narrow one.
                switch (v17.tick2 % 6) {
                    case 0:
                        v17.drawCard(graphics, 0, 6, centerX, centerY, false, 0);
                        break;
                    case 1:
                        v17.drawCard(graphics, 0, 2, centerX, centerY + 8, false, 0);
                        v17.drawCard(graphics, 0, 2, centerX + 10, centerY, true, 0);
                        v17.drawCard(graphics, 0, 2, centerX - 10, centerY - 4, true, 0);
                        break;
                    case 2:
                        v17.drawCard(graphics, 0, 2, centerX, centerY + 8, false, 0);
                        v17.drawCard(graphics, 0, 2, centerX + 11, centerY - 5, true, 0);
                        v17.drawCard(graphics, 0, 2, centerX - 23, centerY + 9, true, 0);
                        break;
                    case 3:
                        v17.drawCard(graphics, 0, 2, centerX - 23 + 7, centerY + 9, true, 0);
                        v17.drawCard(graphics, 0, 2, centerX, centerY + 8 - 7, true, 0);
                        v17.drawCard(graphics, 0, 2, centerX + 11, centerY - 5, true, 0);
                        break;
                    case 4:
                        v17.drawCard(graphics, 0, 2, centerX - 23 + 7 - 4, centerY + 9, true, 0);
                        v17.drawCard(graphics, 0, 2, centerX, centerY + 8 - 7, true, 0);
                        v17.drawCard(graphics, 0, 2, centerX + 11 + 10, centerY - 5, true, 0);
                        break;
                    case 5:
                        v17.drawCard(graphics, 0, 2, centerX + 11 + 10 - 4, centerY - 5 + 12, true, 0);
                        v17.drawCard(graphics, 0, 2, centerX - 23 + 7 - 4 + 8, centerY + 9 - 4, true, 0);
                        v17.drawCard(graphics, 0, 2, centerX, centerY + 8 - 7 - 4, true, 0);
                        break;
                }
                // After 21 frames the shuffle hands over to dealing (3) even without a key.
                if (v17.tick2 > 20) {
                    v17.setPendingState(3, true, false);
                }
                host.drawOverlay(GameScreen.graphics, screenWidth() - 23, screenHeight() - 11, Graphics.TOP | Graphics.LEFT);
                return;

            case 21:
                // Either active2 or stageId 1 disposes the host; otherwise only the table is
                // redrawn.
                if (this.active2) {
                    host.dispose();
                } else if (GameEngine.stageId == 1) {
                    host.dispose();
                } else {
                    drawTable2(graphics);
                }
                return;

            case 23:
                drawTable2(graphics);
                drawScore2(graphics, screenWidth() / 2, 1, 17);

                // On the wide layout the top bar and cursor are drawn only while bannerTimer is
                // below 2; the narrow layout always draws them.
                if ((GameEngine.isWide() && this.bannerTimer < 2) || !GameEngine.isWide()) {
                    this.drawTopBar(graphics);
                    drawCursor(graphics, 3, 13, true, 0);
                }
                drawResults(graphics);
                return;

            case 25:
                drawTable2(graphics);
                drawSeatLabel(graphics, this.currentBidder);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawCursor(graphics, 3, 13, true, 0);
                paintSeats(graphics);

                int key2 = host.pollAction(GameScreen.lastKey);

                GameCanvas v25 = this;
                if (host.active) {
                    switch (key2) {
                        case -6:
                            // fall through
                        case -5:
                            // fall through
                        case 53:
                            GameScreen.readSaveByte(GameEngine.soundOk);
                            v25.host.closeMenu();
                            GameEngine.confirmed = true;
                            break;
                    }
                } else if (GameEngine.confirmed) {
                    // Option 0 runs the action queued in action2 (1: scene select 39, 2: scene 4,
                    // 3: quit). Any other option goes back to the state stored in level.
                    if (v25.host.menuSelected == 0) {
                        v25.host.advanceStep();
                        if (v25.action2 == 1) {
                            v25.setPendingState(39, true, false);
                        } else if (v25.action2 == 2) {
                            GameEngine.requestScene(4);
                        } else if (v25.action2 == 3) {
                            GameScreen.requestQuit();
                        }
                    } else {
                        int scene = v25.level;
                        v25.setPendingState(scene, true, false);
                    }
                    GameEngine.confirmed = false;
                    // action2 is cleared whichever option was chosen, so a later confirm never
                    // replays an old action.
                    v25.action2 = 0;
                }
                return;

            case 34:
                if (!GameEngine.checkReady(graphics, 0)) {
                    return;
                }

                // The round rules message is shown once, on the first frame.
                if (this.tick2 == 0) {
                    host.showMessage("每人至少当一次地主为一圈，挑战自己一圈赢钱的极限！", -1);
                }

                this.tick2++;
                drawTable2(graphics);

                // Keys are ignored for the first four frames, so a held key from the previous
                // screen does not answer the message.
                if (this.tick2 >= 5) {
                    int key3 = host.pollAction(GameScreen.lastKey);
                    GameCanvas v38 = this;
                    if (host.hasPending) {
                        switch (key3) {
                            case -7:
                                GameEngine.cancelled = true;
                                v38.host.consume();
                                GameScreen.readSaveByte(GameEngine.soundOk);
                                return;
                            case -6:
                                // fall through
                            case -5:
                                // fall through
                            case 53:
                                GameEngine.confirmed = true;
                                v38.host.consume();
                                GameScreen.readSaveByte(GameEngine.soundOk);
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
                drawTable2(graphics);
                drawSeatLabel(graphics, this.currentBidder);
                drawSeatMarkers(graphics);
                drawTopBar(graphics);
                drawCursor(graphics, 3, 13, true, 0);
                drawBoard(graphics);

                int key4 = host.pollAction(GameScreen.lastKey);
                GameCanvas v29 = this;
                // While the message is up, a confirm key only raises the flag and consumes the
                // message. The return to play (7) happens on a later frame, once hasPending is
                // false.
                if (host.hasPending) {
                    switch (key4) {
                        case -6:
                            // fall through
                        case -5:
                            // fall through
                        case 53:
                            GameEngine.confirmed = true;
                            v29.host.consume();
                            GameScreen.readSaveByte(GameEngine.soundOk);
                        default:
                            return;
                    }
                } else if (GameEngine.confirmed) {
                    v29.setPendingState(7, true, false);
                    GameEngine.confirmed = false;
                }
                return;

            case 36:
                if (!GameEngine.checkReady(graphics, 0)) {
                    return;
                }

                drawTable2(graphics);
                GameCanvas v36 = this;
                // pendingDelay steps through a fixed sequence, one step per frame at most. 0 shows
                // the out-of-money message. 1 waits for confirm and sets keyCount to 5000. 2 waits
                // for that message to close and shows the cash-out message. 3 waits again and then
                // starts play (1).
                switch (v36.pendingDelay) {
                    case 0:
                        v36.host.showMessage("您已经输光了！", -1);
                        v36.pendingDelay = 1;
                        return;
                    case 1:
                        GameEngine.drawSoftLabel("取现", 0xFFFFFF);
                        switch (v36.host.pollAction(GameScreen.lastKey)) {
                            case -6:
                                // fall through
                            case -5:
                                // fall through
                            case 53:
                                v36.host.consume();
                                v36.pendingDelay = 2;
                                v36.keyCount = 5000;
                                return;
                        }
                        return;
                    case 2:
                        if (!v36.host.hasPending) {
                            v36.host.showMessage("取现5K杀回牌桌！", 20);
                            v36.pendingDelay = 3;
                            return;
                        }
                        return;
                    case 3:
                        if (!v36.host.hasPending) {
                            v36.setPendingState(1, true, false);
                        }
                        return;
                    default:
                        return;
                }

            case 37:
                drawTable2(graphics);
                // Any of the four keys, including -7, takes the record check and leaves through
                // state 21.
                switch (host.pollAction(GameScreen.lastKey)) {
                    case -7:
                        // fall through
                    case -6:
                        // fall through
                    case -5:
                        // fall through
                    case 53:
                        this.host.consume();
                        this.isNewRecord();
                        this.setPendingState(21, true, false);
                }
                return;

            case 39:
                if (!GameEngine.checkReady(graphics, 0)) {
                    return;
                }

                Graphics g = graphics;
                GameCanvas v14 = this;
                Image backgroundRes = host.images.loadFrame(2);
                int offsetLeft = 0;
                int offsetTop = 0;
                // The narrow layout shows the background shifted by 40 px left and 50 px down.
                // offsetLeft and offsetTop carry the same shift to every scene position below.
                if (GameEngine.isWide()) {
                    GameEngine.drawImagePart(g, backgroundRes, 0, 0, 0, 0, screenWidth(), screenHeight());
                } else {
                    offsetLeft = -40;
                    offsetTop = 50;
                    GameEngine.drawImagePart(g, backgroundRes, 0, 50, 40, 0, screenWidth(), screenHeight());
                }

                int extraY = GameEngine.isWide() ? 20 : 0;
                // 播放场景解锁动画
                if (v14.loaded) {
                    // Scene 3 flies in from off screen (x = width + 22, y = -8). The step passed
                    // to interpolate is tick2 / 2 capped at 5, so it moves every second frame and
                    // stops from tick2 10 on.
                    if (v14.sceneIndex == 3) {
                        int startX = screenWidth() + 22;
                        int targetX = v14.xPositions[3] + offsetLeft;
                        int targetY = v14.yPositions[3] + offsetTop + extraY;
                        v14.host.images.loadFrame(6);

                        g.drawImage(v14.host.images.image,
                                interpolate(startX, -8, targetX, targetY, 4, v14.tick2 / 2 > 5 ? 5 : v14.tick2 / 2)[0],
                                interpolate(startX, -8, targetX, targetY, 4, v14.tick2 / 2 > 5 ? 5 : v14.tick2 / 2)[1],
                                Graphics.HCENTER | Graphics.VCENTER);

                        // Frames 7, 8, 9 play for tick2 13 to 15, the message appears at 18, and
                        // the animation ends after 20.
                        if (v14.tick2 >= 13 && v14.tick2 < 16) {
                            v14.host.images.loadFrame(7 + v14.tick2 - 13);
                            g.drawImage(v14.host.images.image, targetX, targetY, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (v14.tick2 == 18) {
                            v14.host.showMessage("隐藏场景已解锁！", 20);
                        } else if (v14.tick2 > 20 && !v14.host.hasPending) {
                            v14.loaded = false;
                            v14.tick2 = 0;
                        }
                    } else if (v14.tick2 < 3) {
                        v14.host.images.loadFrame(7 + v14.tick2);
                        g.drawImage(v14.host.images.image, v14.xPositions[v14.sceneIndex] + offsetLeft, v14.yPositions[v14.sceneIndex] + offsetTop, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (v14.tick2 == 4) {
                        v14.host.showMessage("新场景已解锁！", 20);
                    } else if (v14.tick2 > 4 && !v14.host.hasPending) {
                        v14.loaded = false;
                        v14.tick2 = 0;
                    }
                    v14.tick2++;
                    return;

                }

                // Only three scenes are selectable until unlocked[2] is set; that adds scene 3,
                // drawn extraY lower on the wide layout.
                int sceneCount = 3;
                if (v14.unlocked[2]) {
                    sceneCount = 4;
                    v14.host.images.loadFrame(6);
                    g.drawImage(v14.host.images.image, v14.xPositions[3] + offsetLeft, v14.yPositions[3] + offsetTop + extraY, Graphics.HCENTER | Graphics.VCENTER);
                    v14.host.images.loadFrame(10);
                    g.drawImage(v14.host.images.image, offsetLeft + 153, offsetTop + 162, Graphics.TOP | Graphics.LEFT);
                }

                // tick2 runs 0 to 5 here, so tick2 / 3 alternates frames 0 and 1, each held for
                // three frames.
                v14.host.images.loadFrame(0 + v14.tick2 / 3);
                g.drawImage(v14.host.images.image, v14.xPositions[v14.sceneIndex] + offsetLeft, v14.yPositions[v14.sceneIndex] + offsetTop + (v14.sceneIndex == 3 ? extraY : 0), Graphics.TOP | Graphics.HCENTER);

                v14.tick2++;
                v14.tick2 %= 6;

                int barOffset;
                if (!GameEngine.isWide()) {
                    barOffset = 54;
                } else {
                    barOffset = 48;
                }

                v14.host.images.loadFrame(3);
                g.drawImage(v14.host.images.image, screenWidth(), screenHeight() - barOffset, Graphics.BOTTOM | Graphics.RIGHT);

                // cursor is 0-based but shown 1-based, e.g. cursor 0 gives "1." plus menuHelp[0].
                String label = new StringBuffer().append(v14.cursor + 1).append(".").append(v14.menuHelp[v14.cursor]).toString();
                int labelWidth = GameScreen.font.stringWidth(label);

                g.setColor(8240);
                g.fillRoundRect(screenWidth() - labelWidth - 6, screenHeight() - barOffset, labelWidth + 6, 24, 2, 2);

                g.setColor(2530002);
                if (!GameEngine.isWide()) {
                    g.fillRect(0, 0, screenWidth(), 50);
                    g.fillRect(0, 290, 240, 30);
                    g.setColor(1137292);
                    g.drawRect(0, 0, screenWidth() - 1, 50);
                    g.drawRect(0, 290, 240 - 1, 30);
                } else {
                    g.fillRoundRect(0, 0, 30 + GameCanvas.CHAR_WIDTH * 6 + 5, 24, 2, 2);
                    if (GameEngine.isWide()) {
                        g.fillRoundRect(320 - (GameCanvas.CHAR_WIDTH << 1) - 6, 0, (GameCanvas.CHAR_WIDTH << 1) + 6, 24, 2, 2);
                    } else {
                        g.fillRoundRect(0, screenHeight() - 18 - 6, (GameCanvas.CHAR_WIDTH << 1) + 6, 24, 2, 2);
                    }
                    g.fillRoundRect(screenWidth() - (GameCanvas.CHAR_WIDTH << 2) - 6, screenHeight() - 18 - 6, (GameCanvas.CHAR_WIDTH << 2) + 6, 24, 2, 2);
                }

                // The last help entry is drawn in a different colour from the others.
                GameEngine.drawText(g, label, screenWidth() - 3, screenHeight() - barOffset + 3, 24, v14.cursor == v14.menuHelp.length - 1 ? 16740864 : 16761088, 11542);
                if (GameEngine.isWide()) {
                    GameEngine.drawText(g, "进入", 320 - (GameCanvas.CHAR_WIDTH << 1) - 3, 3, 20, 16777215, 147813);
                } else {
                    GameEngine.drawText(g, "进入", 3, screenHeight() - 18 - 6 + 3, 20, 16777215, 147813);
                }
                GameEngine.drawText(g, "回主菜单", screenWidth() - 3, screenHeight() - 18 - 6 + 3, 24, 16777215, 147813);

                // Scene n is locked until unlocked[n - 1] is set; scene 0 is never locked. The
                // required amount comes from thresholdNames when assetMode is 1 and from
                // thresholdNamesAlt otherwise.
                if (v14.sceneIndex != 0 && !v14.unlocked[v14.sceneIndex - 1]) {
                    v14.host.images.loadFrame(4);
                    g.drawImage(v14.host.images.image, 7, 5, 20);

                    String requirement = new StringBuffer().append("资产达到")
                            .append(GameEngine.assetMode == 1 ? v14.thresholdNames[v14.sceneIndex - 1] : v14.thresholdNamesAlt[v14.sceneIndex - 1]).append("万").toString();
                    GameEngine.drawText(g, requirement, 30, 3, 20, 16777215, 147813);
                } else {
                    v14.host.images.loadFrame(5);
                    g.drawImage(v14.host.images.image, 3, 5, 20);

                    String title = v14.menuTitles[v14.sceneIndex];
                    GameEngine.drawText(g, title, 30, 3, 20, 16777215, 147813);
                }

                v14.drawScore2(g, 2, 24, 20);

                switch (v14.host.pollAction(GameScreen.lastKey)) {
                    case -7:
                        // Leaving for the main menu releases the scene images; entering a scene
                        // below does the same.
                        GameEngine.requestScene(4);
                        v14.host.images.release();
                        return;
                    case -6:
                        // fall through
                    case -5:
                        // fall through
                    case 53:
                        GameScreen.readSaveByte(GameEngine.soundOk);
                        // Confirm on a locked scene only shows a message and stays on this screen.
                        if (v14.sceneIndex != 0 && !v14.unlocked[v14.sceneIndex - 1]) {
                            v14.host.showMessage("场景未解锁！", 10);
                            return;
                        } else {
                            v14.setPendingState(1, true, false);
                            v14.host.images.release();
                            return;
                        }
                    case -4:
                    case -1:
                        // fall through
                    case 50:
                    case 54:
                        GameScreen.readSaveByte(GameEngine.soundMove);
                        // Moving right or down wraps from the last scene to 0, and moving left or
                        // up wraps back, both within sceneCount.
                        v14.sceneIndex++;
                        if (v14.sceneIndex > sceneCount - 1) {
                            v14.sceneIndex = 0;
                            return;
                        } else {
                            return;
                        }
                    case -3:
                    case -2:
                        // fall through
                    case 52:
                    case 56:
                        GameScreen.readSaveByte(GameEngine.soundMove);
                        v14.sceneIndex--;
                        if (v14.sceneIndex < 0) {
                            v14.sceneIndex = sceneCount - 1;
                            return;
                        } else {
                            return;
                        }
                    case 42:
                        GameEngine.requestScene(15);
                        break;
                }
                return;

            case 40:
                drawTable2(graphics);
                drawSeatMarkers(graphics);
                drawTopBar(GameScreen.graphics);
                drawFlash(graphics, screenWidth() - 12, 15, 3);
                drawBoard(graphics);
                drawCursor(graphics, 3, 13, false, 0);
                drawBidPhase(graphics);
                return;

            case 41:
                drawTable2(graphics);
                drawSeatMarkers(graphics);
                drawTopBar(GameScreen.graphics);
                drawFlash(graphics, screenWidth() - 12, 15, 3);
                drawBoard(graphics);
                drawCursor(graphics, 3, 13, true, 0);
                drawCallPhase(graphics);
                return;
        }
    }
}
