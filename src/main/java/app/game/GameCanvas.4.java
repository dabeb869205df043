package app.game;

import com.dralatec.game.MathUtil;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Game canvas: round setup, turn order between the player slots and the frame-by-frame
// drawing of the effect animations.
public final class GameCanvas extends Canvas implements Runnable {
    public static final int CONFIG_VALUE;
    private int gameMode;
    public int selection;
    private int animationTick;
    private int currentSlot;
    private int turnState;
    private int pendingCount;
    private int offsetX;
    private int offsetY;
    private int lastSlot;
    public GameEngine engine;
    private int lastDrawn;
    public static int[] sharedValues;
    public int cursor;
    private boolean paused;
    public static int stageIndex;
    public int roundIndex;
    private boolean waiting;
    public int menuIndex;
    private int animationId;
    public boolean[] enabledFlags;
    private int[] slotStates;
    public int[] scores;
    public static int playerLeft;
    public static int playerRight;
    public static int playerMiddle;
    private int winCount;
    private int lossCount;
    private int drawCount;
    private int moveCount;
    private int passCount;
    private int turnCount;
    private GameApp app;
    private int animationFrame;
    private int delayTicks;
    public boolean active;
    private boolean finished;
    public int timer;

    private void startRound() {
        engine.beginRound();
        // Every slot is reset, then set up, then updated before its action is set to -1. The first
        // turn starts only after all slots are prepared.
        for (int player = 0; player < playerCount(); player++) {
            engine.resetPlayer(player);
            engine.setupPlayer(player);
            engine.update();
            engine.playerActions[player] = -1;
        }
        beginTurn(engine.firstPlayer);
    }

    private void beginTurn(int slot) {
        this.currentSlot = slot;
        // turnState keeps 2 only if the first player is not slot 0, because advanceSlot(0) sets it
        // to 0 when the current slot is 0.
        turnState = 2;
        advanceSlot(0);
    }

    private void advanceSlot(int step) {
        // Any positive step moves exactly one slot. Zero keeps the current slot and only re-runs
        // the per-slot resets.
        if (step > 0) {
            currentSlot++;
            // Wraps around, e.g. with 3 players slot 2 moves to slot 0.
            currentSlot %= playerCount();
        }
        slotStates[currentSlot] = 0;
        // Reaching slot 0 starts a new cycle, so turnState goes back to 0. In mode 5 the animation
        // tick restarts too.
        if (currentSlot == 0) {
            turnState = 0;
        }
        if (gameMode == 5 && currentSlot == 0) {
            animationTick = 0;
        }
        if (gameMode == 7) {
            // In mode 7 each slot's turn is opened in the engine and its action reset to -1, the
            // same value startRound writes.
            engine.startPlayerTurn(currentSlot);
            engine.playerActions[currentSlot] = -1;
        }
    }

    // Picks three distinct seats from base .. base + 2 for the left, middle and right players.
    private void assignPlayerPositions(int base) {
        playerLeft = MathUtil.random(base, base + 2);
        playerMiddle = MathUtil.random(base, base + 2);
        // These loops end only if MathUtil.random can return at least three different values for
        // this range.
        while (playerMiddle == playerLeft) {
            playerMiddle = MathUtil.random(base, base + 2);
        }
        playerRight = MathUtil.random(base, base + 2);
        while (playerRight == playerLeft || playerRight == playerMiddle) {
            playerRight = MathUtil.random(base, base + 2);
        }
        new StringBuffer().append("player_left = ").append(playerLeft).toString();
        new StringBuffer().append("player_middle = ").append(playerMiddle).toString();
        new StringBuffer().append("player_right = ").append(playerRight).toString();
    }

    public final void resetGame() {
        engine.resetState();
        turnState = 0;
        // -1 lies outside the slot range 0 .. playerCount - 1.
        lastSlot = -1;
        currentSlot = 0;
        engine.setPhase(0);
        engine.clearSelections();
        engine.resetCounters();
        pendingCount = 0;
        finished = false;
        moveCount = 0;
        passCount = 0;
        turnCount = 0;
        winCount = 0;
        lossCount = 0;
        drawCount = 0;
        paused = false;
        delayTicks = 0;
        waiting = false;
    }

    // Draws the current frame of the running animation and advances it; offsetX/offsetY
    // receive the screen shake for the frame.
    private void drawAnimation(Graphics graphics) {
        // On large screens every centred sprite is shifted 15 pixels down.
        int yOffset = GameApp.isLargeScreen() ? 15 : 0;
        int frameCount = 0;
        int lift = 0;
        switch (animationId) {
            case 1:
                frameCount = 10;
                if (animationFrame <= 7) {
                    app.sprites.setFrame(0 + animationFrame);
                    // Anchor 3 is HCENTER | VCENTER, so the sprite is centred on the point.
                    graphics.drawImage(app.sprites.image, screenWidth() / 2, screenHeight() / 2 - 8 + yOffset, 3);
                } else if (animationFrame == 8) {
                    app.sprites.setFrame(8);
                    graphics.drawImage(app.sprites.image, screenWidth() / 2, screenHeight() / 2 - 8 + yOffset, 3);
                    int[] offsetsX = {-24, -18, 38, -56, -38, 44, 11, -47, 21, 35};
                    int[] offsetsY = {-38, 40, 24, -1, 26, -17, -44, -24, 37, -40};
                    for (int index = 0; index < offsetsX.length; index++) {
                        // Of the ten particles, the first three use sprite 9, the next four sprite
                        // 10 and the last three sprite 11.
                        app.sprites.setFrame(index < 3 ? 9 : index >= 3 && index < 7 ? 10 : 11);
                        graphics.drawImage(app.sprites.image, screenWidth() / 2 + offsetsX[index],
                                screenHeight() / 2 + offsetsY[index] - 8 + yOffset, 3);
                    }
                } else if (animationFrame == 9) {
                    int[] offsetsX = {-33, -15, 52, 60, -55, -58, 30, 30};
                    int[] offsetsY = {-50, 60, 30, -35, -30, 35, 55, -53};
                    for (int index = 0; index < offsetsX.length; index++) {
                        app.sprites.setFrame(index < 4 ? 10 : 11);
                        graphics.drawImage(app.sprites.image, screenWidth() / 2 + offsetsX[index],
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
                    app.sprites.setFrame(12 + animationFrame);
                    graphics.drawImage(app.sprites.image, screenWidth() / 2, screenHeight() / 2 - 8 + yOffset, 3);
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
                    app.sprites.setFrame(18);
                    for (int column = 0; column < 3; column++) {
                        graphics.drawImage(app.sprites.image, screenWidth() / 2 - 50 + column * 50,
                                screenHeight() / 2 - lift - 8 + yOffset + (column != 1 ? 15 : 0), 3);
                    }
                    app.sprites.setFrame(19 + animationFrame % 2);
                    for (int column = 0; column < 3; column++) {
                        graphics.drawImage(app.sprites.image, screenWidth() / 2 - 50 + column * 50,
                                screenHeight() / 2 + 12 - lift - 8 + yOffset + (column != 1 ? 15 : 0), 17);
                    }
                    break;
                }
            case 8:
                {
                    // Large screens run 7 frames, so sprite frames 21..27 are used. Small screens
                    // add an eighth and the extra sprite 28 overlay on frames 3..6.
                    frameCount = GameApp.isLargeScreen() ? 7 : 8;
                    if (!GameApp.isLargeScreen() && animationFrame >= 3 && animationFrame < 7) {
                        app.sprites.setFrame(28);
                        graphics.drawImage(app.sprites.image, screenWidth() / 2, screenHeight() / 2 - 8 + yOffset, 3);
                    }
                    app.sprites.setFrame(21 + animationFrame);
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
                    graphics.drawImage(app.sprites.image, screenWidth() / 2, screenHeight() / 2 - lift - 8 + yOffset, 3);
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
                    app.sprites.setFrame(53 + animationFrame);
                    graphics.drawImage(app.sprites.image, screenWidth() / 2,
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
                        app.sprites.setFrame(30);
                        graphics.drawImage(app.sprites.image, screenWidth() - 24 + (animationFrame == 1 ? 4 : 0),
                                screenHeight() * 3 / 4 + (animationFrame == 1 ? 4 : 0), 3);
                    }
                    app.sprites.setFrame(29);
                    graphics.drawImage(app.sprites.image, screenWidth() - 24 + (animationFrame == 1 ? 4 : 0),
                            screenHeight() * 3 / 4 + (animationFrame == 1 ? 4 : 0), 20);
                    if (animationFrame == 2) {
                        app.sprites.setFrame(31);
                        graphics.drawImage(app.sprites.image, screenWidth() * 3 / 4 + 5,
                                screenHeight() * 3 / 4 - (screenWidth() - 24 - screenWidth() * 3 / 4) + 5, 3);
                    } else if (animationFrame == 3) {
                        app.sprites.setFrame(32);
                        graphics.drawImage(app.sprites.image, screenWidth() / 2 + 13, screenHeight() / 2 - 8 + yOffset, 3);
                    }
                    if (animationFrame == 2 || animationFrame == 3) {
                        app.sprites.setFrame(33 + animationFrame - 2);
                        graphics.drawImage(app.sprites.image, screenWidth() - 24 + (animationFrame == 1 ? 4 : 0),
                                screenHeight() * 3 / 4 + (animationFrame == 1 ? 4 : 0), 3);
                    }
                    // Frames 4..7 show sprites 35..38 at the centre and shake alternately: (-1, 1)
                    // on 4 and 6, (1, -1) on 5 and 7, none on 8.
                    if (animationFrame > 3) {
                        app.sprites.setFrame(35 + animationFrame - 4);
                        graphics.drawImage(app.sprites.image, screenWidth() / 2, screenHeight() / 2 - 8 + yOffset, 3);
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
                        app.sprites.setFrame(40);
                        graphics.drawImage(app.sprites.image, screenWidth() / 2 - 35 + column * 35,
                                screenHeight() / 2 - lift - 8 + yOffset - 25 - lift + (column == 1 ? 0 : 15), 17);
                        app.sprites.setFrame(animationFrame < 5 ? 41 : 43 + animationFrame % 2);
                        graphics.drawImage(app.sprites.image, screenWidth() / 2 - 35 + column * 35,
                                screenHeight() / 2 - lift - 8 + yOffset - 25 + 45 - lift + (column == 1 ? 0 : 15), 17);
                        app.sprites.setFrame(legFrame + 45);
                        // Legs are bottom-anchored and use legOffset but not lift.
                        graphics.drawImage(app.sprites.image, screenWidth() / 2 - 35 + column * 35,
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
                    app.sprites.setFrame(frameOffset + 59);
                    if (animationFrame != 1 && animationFrame != 2) {
                        graphics.drawImage(app.sprites.image, screenWidth() / 2, screenHeight() / 2 - lift - 8 + yOffset, 3);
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
                            app.sprites.setFrame(65 + animationFrame - 3);
                            graphics.drawImage(app.sprites.image, screenWidth() / 2, screenHeight() / 2 - 3 - 8 + yOffset, 3);
                        } else if (animationFrame == 8) {
                            app.sprites.setFrame(69);
                            graphics.drawImage(app.sprites.image, screenWidth() / 2, screenHeight() / 2 - 3 - 8 + yOffset, 3);
                            int[] offsetsX = {-19, -32, -7, 29, 16, -4, -22, -37, -19, 13, 20, 36};
                            int[] offsetsY = {-24, 7, 14, 10, -21, -34, -6, -15, 14, 19, -10, -22};
                            for (int index = 0; index < offsetsX.length; index++) {
                                // The first five particles use sprite 70 and the rest use 71.
                                // Frame 9 draws 16 particles and frame 10 draws 18, with the
                                // centre sprite dropped.
                                app.sprites.setFrame(index <= 4 ? 70 : 71);
                                graphics.drawImage(app.sprites.image, screenWidth() / 2 + offsetsX[index],
                                        screenHeight() / 2 + offsetsY[index] - 3 - 8 + yOffset, 3);
                            }
                        } else if (animationFrame == 9) {
                            app.sprites.setFrame(70);
                            graphics.drawImage(app.sprites.image, screenWidth() / 2, screenHeight() / 2 - 3 - 8 + yOffset, 3);
                            int[] offsetsX = {-29, -44, 17, 55, 19, -9, -54, -62, -23, -32, 4, 30, 54, 28, 47, 30};
                            int[] offsetsY = {-16, 20, 35, 2, -48, -20, -26, 1, 26, 40, 48, 30, 23, -16, -20, -30};
                            for (int index = 0; index < offsetsX.length; index++) {
                                app.sprites.setFrame(index <= 4 ? 71 : 72);
                                graphics.drawImage(app.sprites.image, screenWidth() / 2 + offsetsX[index],
                                        screenHeight() / 2 + offsetsY[index] - 3 - 8 + yOffset, 3);
                            }
                        } else if (animationFrame == 10) {
                            int[] offsetsX = {-86, -82, 44, 98, 6, -52, -89, -105, -51, -66, -24, 20, 62, 78, 99, 64, 97, 52};
                            int[] offsetsY = {-55, 52, 53, 2, -69, -41, -26, 8, 27, 70, 80, 75, 10, 66, 46, -40, -50, -65};
                            for (int index = 0; index < offsetsX.length; index++) {
                                app.sprites.setFrame(index <= 4 ? 71 : 72);
                                graphics.drawImage(app.sprites.image, screenWidth() / 2 + offsetsX[index],
                                        screenHeight() / 2 + offsetsY[index] - 3 - 8 + yOffset, 3);
                            }
                        }
                    } else {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, screenWidth(), screenHeight());
                        app.sprites.setFrame(64);
                        graphics.drawImage(app.sprites.image, screenWidth() / 2, animationFrame == 1 ? -20 : 0, 17);
                    }
                } else {
                    graphics.setColor(5483);
                    graphics.fillRect(0, 0, screenWidth(), screenHeight());
                    app.sprites.setFrame(63);
                    graphics.drawImage(app.sprites.image, screenWidth() / 2, animationFrame == 0 ? -45 : 0, 17);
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
        animationTick++;
        if (animationTick % 2 == 0) {
            animationFrame++;
            animationFrame %= frameCount;
            if (animationTick >= frameCount * 2 - 1) {
                // On completion the id goes to -1, the current slot's state returns to 0 and the
                // turn is closed. This happens on the same call that drew the last frame.
                animationId = -1;
                slotStates[currentSlot] = 0;
                int action = 7;
                GameCanvas canvas = this;
                setPendingState(action, true, false);
                finishTurn();
            }
        }
    }
}
