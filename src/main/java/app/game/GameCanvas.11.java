package app.game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.dralatec.archive.ImageArchive;
import com.dralatec.game.GameScreen;

public final class GameCanvas extends Canvas
        implements Runnable {
    public static final int FRAME_COUNT;
    public int level;
    private int offsetX;
    private int offsetY;
    public GameState model;
    public static int[] slots;
    public int cellCount;
    public int animTick2;
    public static int tick;
    public boolean[] unlocked;
    public int keyCount;
    private boolean[] achieved;
    private String[] cardNames;
    public boolean[] doneFlags;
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
    private int cooldown;
    public boolean ready;
    private int bannerHeight;
    private boolean confirmed;
    private int hintsUsed;
    private boolean cheating;
    private int bidRounds;
    private int bidIndex;
    public int exitCode;
    public int menuState;

    private void drawAnimation(Graphics g, int slot, int x, int y, int anchor, boolean mirror, int loop) {
        Image img = null;
        switch (slot) {
            case 0:
                keys++;
                keys %= getAnimationInfo(firstSeat, actionParam1)[0] * 3 - 1;
                byte slotBase = getItemWeight(firstSeat);
                int spriteCount = cardsByteA[jumpHeight].length;
                ImageArchive slotArchive = getSlot(firstSeat);
                int frameTotal = getAnimationInfo(firstSeat, actionParam1)[0];
                int loopFrom = getAnimationInfo(firstSeat, actionParam1)[1];
                for (int i = 0; i < spriteCount; i++) {
                    // ids below the slot base come from the slot's own archive
                    int slotIdx = cardsByteA[jumpHeight][i] - slotBase;
                    if (slotIdx < 0) {
                        img = slotArchive.getCachedImage(cardsByteA[jumpHeight][i]);
                    } else {
                        img = host.spriteArchive.getCachedImage(slotIdx);
                    }
                    switch (cardsByteB[jumpHeight][i] & 3) {
                        case 0:
                            g.drawImage(img, x + cardsShortA[jumpHeight][i], y + cardsShortB[jumpHeight][i], anchor);
                            break;
                        case 1:
                            GameScreen.drawSpriteMirrored(img, x + cardsShortA[jumpHeight][i], y + cardsShortB[jumpHeight][i], anchor);
                            break;
                        case 2:
                            GameScreen.drawSpriteFlipped(img, x + cardsShortA[jumpHeight][i], y + cardsShortB[jumpHeight][i], anchor);
                            break;
                        case 3:
                            GameScreen.drawAnchoredSprite(img, x + cardsShortA[jumpHeight][i], y + cardsShortB[jumpHeight][i], anchor, 3);
                            break;
                    }
                }
                if (keys % 3 == 0) {
                    jumpHeight++;
                    if (jumpHeight > frameTotal - 1) {
                        jumpHeight = loopFrom;
                    }
                }
                jumpHeight %= frameTotal;
                break;
            case 1:
                slotBase = getItemWeight(centerPlayed);
                spriteCount = frameImgIdsB[gravity].length;
                slotArchive = getSlot(centerPlayed);
                frameTotal = getAnimationInfo(centerPlayed, actionParam2)[0];
                loopFrom = getAnimationInfo(centerPlayed, actionParam2)[1];
                for (int i = 0; i < spriteCount; i++) {
                    int slotIdx = frameImgIdsB[gravity][i] - slotBase;
                    if (slotIdx < 0) {
                        img = slotArchive.getCachedImage(frameImgIdsB[gravity][i]);
                    } else {
                        img = host.spriteArchive.getCachedImage(slotIdx);
                    }
                    int side = 0;
                    // bit 2 of the flags selects which side of the sprite the part belongs to
                    int mirr = frameFlagsB[gravity][i] >> 2 & 1;
                    side = mirror ? mirr == 1 ? 1 : 0 : mirr != 1 ? 1 : 0;
                    if (side != 0) {
                        switch (frameFlagsB[gravity][i] & 3) {
                            case 0:
                                g.drawImage(img, x + frameXB[gravity][i], y + frameYB[gravity][i], anchor);
                                break;
                            case 1:
                                GameScreen.drawSpriteMirrored(img, x + frameXB[gravity][i], y + frameYB[gravity][i], anchor);
                                break;
                            case 2:
                                GameScreen.drawSpriteFlipped(img, x + frameXB[gravity][i], y + frameYB[gravity][i], anchor);
                                break;
                            case 3:
                                GameScreen.drawAnchoredSprite(img, x + frameXB[gravity][i], y + frameYB[gravity][i], anchor, 3);
                                break;
                        }
                    }
                }
                if (loop == 1) {
                    break;
                }
                exits++;
                exits %= getAnimationInfo(centerPlayed, actionParam2)[0] * 3 - 1;
                if (exits % 3 == 0) {
                    gravity++;
                    if (gravity > frameTotal - 1) {
                        gravity = loopFrom;
                    }
                }
                gravity %= frameTotal;
                break;
            case 2:
                doorsOpen++;
                doorsOpen %= getAnimationInfo(activeState, actionParam3)[0] * 3 - 1;
                slotBase = getItemWeight(activeState);
                spriteCount = bidBytesA[delay].length;
                slotArchive = getSlot(activeState);
                frameTotal = getAnimationInfo(activeState, actionParam3)[0];
                loopFrom = getAnimationInfo(activeState, actionParam3)[1];
                for (int i = 0; i < spriteCount; i++) {
                    int slotIdx = bidBytesA[delay][i] - slotBase;
                    if (slotIdx < 0) {
                        img = slotArchive.getCachedImage(bidBytesA[delay][i]);
                    } else {
                        img = host.spriteArchive.getCachedImage(slotIdx);
                    }
                    // drawn horizontally mirrored: offsets are subtracted and transforms swapped
                    switch (bidBytesB[delay][i] & 3) {
                        case 0:
                            GameScreen.drawSpriteMirrored(img, x - frameXC[delay][i], y + frameYC[delay][i], anchor);
                            break;
                        case 1:
                            g.drawImage(img, x - frameXC[delay][i], y + frameYC[delay][i], anchor);
                            break;
                        case 2:
                            GameScreen.drawAnchoredSprite(img, x - frameXC[delay][i], y + frameYC[delay][i], anchor, 3);
                            break;
                        case 3:
                            GameScreen.drawSpriteFlipped(img, x - frameXC[delay][i], y + frameYC[delay][i], anchor);
                            break;
                    }
                }
                if (doorsOpen % 3 == 0) {
                    delay++;
                    if (delay > frameTotal - 1) {
                        delay = loopFrom;
                    }
                }
                delay %= frameTotal;
        }
    }

    private boolean updateIfChanged(int key, int value) {
        boolean changed = false;
        switch (key) {
            case 0:
                if (hitPoints == value) {
                    changed = false;
                } else {
                    hitPoints = value;
                    changed = true;
                }
                break;
            case 1:
                if (coins == value) {
                    changed = false;
                } else {
                    coins = value;
                    changed = true;
                }
                break;
            case 2:
                if (ammo == value) {
                    changed = false;
                } else {
                    ammo = value;
                    changed = true;
                }
                break;
        }
        return changed;
    }

    public final void loadAnimations(int slot) {
        DataInputStream was = null;
        try {
            byte spriteIdx;
            if (slot == 0) {
                confirmed = false;
                int id = getAnimationInfo(firstSeat, actionParam1)[2];
                was = new DataInputStream(host.dataArchive.openEntry(id));
                int total = getAnimationInfo(firstSeat, actionParam1)[0];
                for (jumpHeight = 0; jumpHeight < total; jumpHeight++) {
                    spriteIdx = was.readByte();
                    cardsByteA[jumpHeight] = new byte[spriteIdx];
                    cardsByteB[jumpHeight] = new byte[spriteIdx];
                    cardsShortA[jumpHeight] = new short[spriteIdx];
                    cardsShortB[jumpHeight] = new short[spriteIdx];
                    for (int j = 0; j < spriteIdx; j++) {
                        cardsByteA[jumpHeight][j] = was.readByte();
                        cardsByteB[jumpHeight][j] = was.readByte();
                        cardsShortA[jumpHeight][j] = was.readShort();
                        cardsShortB[jumpHeight][j] = was.readShort();
                    }
                }
                jumpHeight = 0;
            } else if (slot == 2) {
                confirmed = false;
                int id = getAnimationInfo(activeState, actionParam3)[2];
                was = new DataInputStream(host.dataArchive.openEntry(id));
                int total = getAnimationInfo(activeState, actionParam3)[0];
                for (delay = 0; delay < total; delay++) {
                    spriteIdx = was.readByte();
                    bidBytesA[delay] = new byte[spriteIdx];
                    bidBytesB[delay] = new byte[spriteIdx];
                    frameXC[delay] = new short[spriteIdx];
                    frameYC[delay] = new short[spriteIdx];
                    for (int j = 0; j < spriteIdx; j++) {
                        bidBytesA[delay][j] = was.readByte();
                        bidBytesB[delay][j] = was.readByte();
                        frameXC[delay][j] = was.readShort();
                        frameYC[delay][j] = was.readShort();
                    }
                }
                delay = 0;
            } else if (slot == 1) {
                confirmed = true;
                int id = getAnimationInfo(centerPlayed, actionParam2)[2];
                was = new DataInputStream(host.dataArchive.openEntry(id));
                int total = getAnimationInfo(centerPlayed, actionParam2)[0];
                for (gravity = 0; gravity < total; gravity++) {
                    spriteIdx = was.readByte();
                    frameImgIdsB[gravity] = new byte[spriteIdx];
                    frameFlagsB[gravity] = new byte[spriteIdx];
                    frameXB[gravity] = new short[spriteIdx];
                    frameYB[gravity] = new short[spriteIdx];
                    for (int j = 0; j < spriteIdx; j++) {
                        frameImgIdsB[gravity][j] = was.readByte();
                        frameFlagsB[gravity][j] = was.readByte();
                        frameXB[gravity][j] = was.readShort();
                        frameYB[gravity][j] = was.readShort();
                    }
                }
                gravity = 0;
            }
        }
        catch (Exception e) {
            e.getMessage();
        }
        finally {
            try {
                if (was != null) {
                    was.close();
                    host.dataArchive.closeStream();
                }
            }
            catch (Exception e) {
                e.getMessage();
            }
        }
    }

    public final void drawSpinner(Graphics g, int x, int y, int alt, int dir) {
        GameEngine.drawRegion(g, host.images.getCachedImage(2), x, y, hintsUsed / 2 * 14, 0, 14, 8, 17);
        Image img = host.images.getCachedImage(3);
        int sx = 0;
        switch (dir) {
            case 3:
                sx = 6;
                break;
            case 5:
                sx = 12;
        }
        GameEngine.drawRegion(g, img, x, y - 10 + hintsUsed / 2, sx, 0, 6, 9, 17);
        hintsUsed++;
        hintsUsed %= 4;
    }

    private void drawFlash(Graphics g, int x, int y, int anchor) {
        if (!cheating) {
            return;
        }
        host.images.getCachedImage(64 + bidRounds / 2);
        g.drawImage(host.images.currentImage, x, 15, 3);
        bidRounds++;
        if (bidRounds > 6) {
            cheating = false;
            bidRounds = 0;
        }
    }

    private void adjustGauge(int delta) {
        cellCount += delta;
        if (cellCount >= 22) {
            cellCount = 22;
        } else if (cellCount <= 0) {
            cellCount = 0;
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
        if (cellCount >= 22) {
            menuState = 1;
        }
        if (needToDrawMeter) {
            int midHeight = 4;
            int cellWidth = 1;
            if (menuState > 0) {
                GameEngine.drawRegion(g, host.images.getCachedImage(10), gx, gy, exitCode % 4 * 25, 0, 25, 28, 36);
                if (menuState != 3) {
                    drawSpinner(g, gx + 25 + 7, gy - 5, 17, 3);
                }
                GameEngine.drawSubImage(g, host.images.getCachedImage(11), gx + 1, gy - 14, 0, menuState > 0 ? exitCode % 2 * 11 : 0, 23, 11);
            }
            int barWidth = 24;
            int innerWidth = cellCount;
            int y2 = gx;
            int x = gy;
            int darkColor = 12387589;
            int midColor = 16711680;
            int darkColor2 = 16777215;
            switch (menuState) {
                case 1:
                    switch (exitCode / 2) {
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
                    switch (exitCode / 2) {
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
            g.setColor(darkColor2);
            g.drawRect(y2, x, barWidth - 1, midHeight);
            g.setColor(0);
            g.drawLine(y2 + cellWidth, x + midHeight + 1, y2 + barWidth, x + midHeight + 1);
            g.drawLine(y2 + barWidth, x + cellWidth, y2 + barWidth, x + midHeight + 1);
            if (menuState == 0) {
                g.setColor(0);
                g.drawLine(y2 + cellWidth, x + cellWidth, y2 + barWidth - cellWidth - 1, x + cellWidth);
                g.drawLine(y2 + cellWidth, x + cellWidth, y2 + cellWidth, x + midHeight - cellWidth);
            } else {
                g.setColor(darkColor);
                g.drawLine(y2 + cellWidth, x + cellWidth, y2 + cellWidth + barWidth - cellWidth - 2, x + cellWidth);
                g.drawLine(y2 + cellWidth, x + 3, y2 + cellWidth + barWidth - cellWidth - 2, x + 3);
                g.setColor(midColor);
                g.drawLine(y2 + cellWidth, x + 2, y2 + cellWidth + barWidth - cellWidth - 2, x + 2);
            }
            if ((menuState == 0 || menuState == 2) && innerWidth > 0) {
                g.setColor(10775822);
                g.drawLine(y2 + cellWidth, x + cellWidth, y2 + cellWidth + innerWidth - 1, x + cellWidth);
                g.drawLine(y2 + cellWidth, x + 3, y2 + cellWidth + innerWidth - 1, x + 3);
                g.setColor(16770048);
                g.drawLine(y2 + cellWidth, x + 2, y2 + cellWidth + innerWidth - 1, x + 2);
            }
        }
        if (needToDrawMeter) {
            return;
        }
        if (menuState >= 2) {
            if (cooldown > 1) {
                g.drawImage(host.images.getCachedImage(15), screenWidth() / 2 + (cooldown < 15 ? exitCode % 2 : -30), screenHeight() / 2 + (cooldown < 15 ? exitCode % 2 : 0) - 8, 3);
                g.drawImage(host.images.getCachedImage(16), screenWidth() / 2 + 2 - (cooldown < 15 ? exitCode % 2 : -30), screenHeight() / 2 - (cooldown < 15 ? exitCode % 2 : 0) - 8, 3);
            }
            if (cooldown > 1 && cooldown < 15) {
                int them = GameScreen.randomInRange(2, 5);
                for (int i = 0; i < them; i++) {
                    drawDigit(g, GameScreen.randomInRange(screenWidth() / 2 - 30, screenWidth() / 2 - 20), GameScreen.randomInRange(screenHeight() / 2 - 25, screenHeight() / 2 + 25) - 8, GameScreen.randomInRange(0, 5));
                    drawDigit(g, GameScreen.randomInRange(screenWidth() / 2 + 20, screenWidth() / 2 + 30), GameScreen.randomInRange(screenHeight() / 2 - 25, screenHeight() / 2 + 25) - 8, GameScreen.randomInRange(0, 5));
                }
            }
            if (cooldown == 1) {
                host.drawBar(g, 0, screenHeight() / 2 - 8 - 9 - 2, screenWidth(), 22);
                GameEngine.drawLabel(g, cardNames[bidIndex], screenWidth() / 2, screenHeight() / 2 - 8 - 9, 17, achieved[bidIndex] ? 16773120 : 15569214, achieved[bidIndex] ? 13699584 : 5970688);
                host.drawButton(g, screenWidth() / 2 - 18 - 5 - exitCode % 2, screenHeight() / 2 - 8 - 9 + 4, 17, 0, 0);
                host.drawButton(g, screenWidth() / 2 + 18 + 5 + exitCode % 2, screenHeight() / 2 - 8 - 9 + 4, 17, 1, 0);
                GameEngine.drawLeftKey("\u786e\u5b9a", 0xFFFFFF);
                GameEngine.drawRightKey("\u53d6\u6d88", 0xFFFFFF);
            }
        }
        exitCode++;
        exitCode %= 6;
    }

    private void drawDigit(Graphics g, int x, int y, int digit) {
        int h2 = 0;
        int img = 0;
        switch (digit) {
            case 0:
                h2 = 0;
                img = 3;
                break;
            case 1:
                h2 = 3;
                img = 5;
                break;
            case 2:
                h2 = 8;
                img = 7;
                break;
            case 3:
                h2 = 15;
                img = 11;
                break;
            case 4:
                h2 = 26;
                img = 9;
                break;
            case 5:
                h2 = 35;
                img = 15;
        }
        host.images.getCachedImage(31);
        GameEngine.drawRegion(g, host.images.currentImage, x, y, 0, h2, 15, img, 3);
    }

    private void drawIcon(Graphics g, int x, int y, int labelWide, int itemId) {
        host.iconArchive.getCachedImage(itemId + 9);
        g.drawImage(host.iconArchive.currentImage, x, y, 17);
    }

}
