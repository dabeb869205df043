package app.game;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static final int FRAME_COUNT;
    private int mode;
    public int screenState;
    public int subState;
    private int tick2;
    private int currentPlayer;
    private int cardPos;
    private int counter;
    private int offsetX;
    private int offsetY;
    public GameState model;
    private int frameCount;
    public static int[] seatMap;
    public int cursor;
    public int selection;
    private boolean paused;
    public static int level;
    public int activeSeat;
    private boolean redraw;
    public boolean[] selected;
    public int bets;
    private boolean[] marked;
    private boolean locked;
    public boolean[] ready;
    public int[] scores;
    private int[] badgeValue;
    private boolean[] badgeVisible;
    private int[] enemyKinds;
    public static int firstSeat;
    public static int activeState;
    public static int centerPlayed;
    private int actionParam1;
    private int actionParam2;
    private int actionParam3;
    private GameScreen host;
    private int idleTicks;
    public boolean hintShown;
    public boolean autoPlay;
    private int bannerHeight;
    private boolean finished;
    private Calendar clock;
    private boolean alarmSet;
    private int alarmHour;
    private int dotFrame;
    private int bidAnimFrame;
    private int lastTouchY;
    private int bounceFrame;
    public int elapsed;

    private void drawHandCards(Graphics graphics, int from, int to, int x, int y) {
        int raisedY = y - 8;
        // cardPos counts only non-zero cards, so counter indexes the drawn cards, not slots in
        // model.cards.
        cardPos = from;
        for (int i = from; i < to; i++) {
            GameScreen.isLargeScreen();
            int style = 0;
            int cardY = y;
            // Zero entries take no space and do not advance cardPos.
            if (model.cards[i] != 0) {
                // the selected card is lifted while the local player is choosing
                if (cardPos == counter && finished && currentPlayer == 0 && mode != 15 && !host.menuShown && !host.dialogShown) {
                    // Lifts the card by half the height difference between style 3 and style 0
                    // cards; heights of 50 and 40 would lift it 5 pixels.
                    cardY -= (GameScreen.cardSize(3)[1] - GameScreen.cardSize(0)[1]) / 2;
                    style = 3;
                }
                if (model.suitOf(model.cards[i]) < 4) {
                    // A negative card value always draws in style 3 at y - 8, whatever the cursor
                    // position.
                    if (model.cards[i] < 0) {
                        // In ruleMode 1, rank 14 cards are drawn with suit 1 - suit, so suits 0
                        // and 1 swap.
                        if (model.ruleMode == 1 && model.rankOf(model.cards[i]) == 14) {
                            GameScreen.drawCard(graphics, 3, 1 - model.suitOf(model.cards[i]), model.rankOf(model.cards[i]) - 1, x, raisedY);
                        } else {
                            GameScreen.drawCard(graphics, 3, model.suitOf(model.cards[i]), model.rankOf(model.cards[i]) - 1, x, raisedY);
                        }
                    } else if (model.ruleMode == 1 && model.rankOf(model.cards[i]) == 14) {
                        GameScreen.drawCard(graphics, style, 1 - model.suitOf(model.cards[i]), model.rankOf(model.cards[i]) - 1, x, cardY);
                    } else {
                        GameScreen.drawCard(graphics, style, model.suitOf(model.cards[i]), model.rankOf(model.cards[i]) - 1, x, cardY);
                    }
                    // Cards are spaced 12 pixels apart, or bannerHeight apart in mode 3 or while
                    // paused.
                    if (mode != 3 && !paused) {
                        x += 12;
                    } else {
                        x += bannerHeight;
                    }
                } else {
                    // Suits 4 and 5 are drawn as rank index 13 of suits 1 and 0. Any higher suit
                    // draws nothing and does not move x, but still advances cardPos.
                    switch (model.suitOf(model.cards[i])) {
                        case 4:
                            if (model.cards[i] < 0) {
                                GameScreen.drawCard(graphics, 3, 1, 13, x, y - 5);
                            } else {
                                GameScreen.drawCard(graphics, style, 1, 13, x, cardY);
                            }
                            if (mode != 3 && !paused) {
                                x += 12;
                                break;
                            }
                            x += bannerHeight;
                            break;
                        case 5:
                            if (model.cards[i] < 0) {
                                GameScreen.drawCard(graphics, 3, 0, 13, x, y - 5);
                            } else {
                                GameScreen.drawCard(graphics, style, 0, 13, x, cardY);
                            }
                            if (mode != 3 && !paused) {
                                x += 12;
                                break;
                            }
                            x += bannerHeight;
                            break;
                        default:
                            break;
                    }
                }
                cardPos++;
            }
        }
    }

    private void drawPlayerAvatar(int seat, Graphics graphics) {
        int status;
        // A negative seat state hides the seat entirely.
        if ((status = model.seatStates[seat]) < 0) {
            return;
        }
        int baseX = 0 + offsetX;
        int baseY = 0 + offsetY - 8;
        if (status == 0) {
            int[] positions = new int[4];
            if (GameScreen.isLargeScreen()) {
                for (int i = 0; i < 4; i++) {
                    positions[i] = Palettes.paletteWarm[i];
                }
                // playMode 2 swaps the positions of seats 2 and 3, as seatSlot does.
                if (GameScreen.playMode == 2) {
                    positions[2] = Palettes.paletteWarm[3];
                    positions[3] = Palettes.paletteWarm[2];
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    positions[i] = Palettes.paletteLight[i];
                }
                if (GameScreen.playMode == 2) {
                    positions[2] = Palettes.paletteLight[3];
                    positions[3] = Palettes.paletteLight[2];
                }
            }
            // positions are packed as x in the low and y in the high 16 bits
            host.commonImages.load(37);
            graphics.drawImage(host.commonImages.image, (positions[seat] & 0xffff) + baseX, (positions[seat] >> 16) + baseY, 3);
            // Once enemyKinds reaches 4, this early return also skips the increment below. So
            // images 5 to 8 play once and then hold, and the sound fires only on the frame where
            // the value is 1.
            if (enemyKinds[seat] > 3) {
                return;
            }
            if (enemyKinds[seat] == 1) {
                if (seat == 0) {
                    com.dralatec.game.Device.playSound(GameScreen.soundSelf);
                } else {
                    com.dralatec.game.Device.playSound(GameScreen.soundOther);
                }
            }
            host.commonImages.load(5 + enemyKinds[seat]);
            graphics.drawImage(host.commonImages.image, (positions[seat] & 0xffff) + baseX, (positions[seat] >> 16) + baseY, 3);
            enemyKinds[seat]++;
            enemyKinds[seat] %= 5;
        }
        if (status > 0) {
            int cardCount = seat == 0 ? 10 : 6;
            int[] positions = new int[4];
            if (GameScreen.isLargeScreen()) {
                for (int i = 0; i < 4; i++) {
                    positions[i] = Palettes.paletteMid[i];
                }
                if (GameScreen.playMode == 2) {
                    positions[2] = Palettes.paletteMid[3];
                    positions[3] = Palettes.paletteMid[2];
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    positions[i] = Palettes.paletteAccent[i];
                }
                if (GameScreen.playMode == 2) {
                    positions[2] = Palettes.paletteAccent[3];
                    positions[3] = Palettes.paletteAccent[2];
                }
            }
            int handX = (positions[seat] & 0xffff) + baseX;
            int handY = (positions[seat] >> 16) + baseY;
            if (model.isActive(seat)) {
                boolean vertical = false;
                boolean mirrored = false;
                // Seat 1 is always vertical and mirrored. Whether the other side seat is vertical
                // depends on playMode.
                if (seat == 1 || GameScreen.playMode == 1 && seat == 2 || GameScreen.playMode == 2 && seat == 3) {
                    vertical = true;
                }
                if (seat == 1) {
                    mirrored = true;
                }
                GameState state = model;
                GameScreen.isLargeScreen();
                // Vertical hands use a spacing of 17 on either screen size, horizontal ones 12.
                state.drawHand(graphics, 3, handX, handY, seat, cardCount, vertical ? GameScreen.isLargeScreen() ? 17 : 17 : 12, true, vertical, mirrored);
            }
        }
    }

    public final void drawCardFace(Graphics graphics, int x, int y, int seat) {
        model.drawHand(graphics, 1, x, y, seat, 17, 12, false, false, false);
    }

    private void drawCountdown(Graphics graphics) {
        // The first four calls only advance tick2. From tick2 4 to 6 one more image appears per
        // call, at x 3, 16 and 29.
        if (tick2 < 4) {
            tick2++;
            return;
        }
        if (tick2 <= 8) {
            host.countdownImages.load(6);
            for (int i = 0; i < 3; i++) {
                if (tick2 >= i + 4) {
                    graphics.drawImage(host.countdownImages.image, 3 + i * 13, 1, 20);
                }
            }
        }
        tick2++;
        // tick2 keeps rising, so every call after it passes 8 requests state 5 again.
        if (tick2 > 8) {
            setPendingState(5, true, false);
        }
    }

    private void drawMoney(Graphics graphics, int x, int y, int anchor) {
        if (GameScreen.moneyMode == 0) {
            return;
        }
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("\uffe5");
        // The amount shown is activeSeat plus scores[0].
        buffer.append(activeSeat + scores[0]);
        GameScreen.drawOutlinedText(graphics, buffer.toString(), x, y, anchor, 16578448, 9444884);
    }

    /**
     * Maps seat 0 to slot 3, seat 1 to 0 and seat 3 to 2. Seat 2 maps to 1 in playMode 2 and to 2
     * otherwise, so outside playMode 2 seats 2 and 3 share slot 2. Any other seat, including -1,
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
                if (GameScreen.playMode == 2) {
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
        host.badgeImages.load(seatState + 1);
        graphics.drawImage(host.badgeImages.image, x, y, anchor);
    }

    private void drawTable2(Graphics graphics) {
        boolean largeScreen;
        if (largeScreen = GameScreen.isLargeScreen()) {
            int color = 0;
            // A level outside 0 to 3 leaves color at 0.
            switch (level) {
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
            host.tableImages.load(0 + level);
            graphics.drawImage(host.tableImages.image, (screenWidth() >> 1) + offsetX, offsetY, 17);
            if (GameScreen.playMode == 2) {
                // Animations reload only when updateIfChanged reports a new parameter, not on
                // every frame.
                if (updateIfChanged(1, actionParam2)) {
                    loadAnimations(1);
                }
                // In playMode 2, animation 1 is drawn once before image 10 and once after it with
                // different flags, so image 10 sits between the two passes.
                drawAnimation(graphics, 1, screenWidth() / 2 + offsetX, 108 + buildItemConfig(centerPlayed, actionParam2)[4] + offsetY, 36, false, 1);
            }
            graphics.drawImage(GameScreen.uiImages.load(10), (screenWidth() >> 1) + offsetX, screenHeight() + offsetY, 33);
            if (GameScreen.playMode == 2) {
                drawAnimation(graphics, 1, screenWidth() / 2 + offsetX, 108 + buildItemConfig(centerPlayed, actionParam2)[4] + offsetY, 36, true, 0);
            }
            if (updateIfChanged(0, actionParam1)) {
                loadAnimations(0);
            }
            drawAnimation(graphics, 0, offsetX - buildItemConfig(firstSeat, actionParam1)[3], 172 + offsetY, 36, false, 0);
            if (updateIfChanged(2, actionParam3)) {
                loadAnimations(2);
            }
            drawAnimation(graphics, 2, screenWidth() + buildItemConfig(activeState, actionParam3)[3] + offsetX, 172 + offsetY, 40, true, 0);
            GameScreen.uiImages.load(11);
            graphics.drawImage(GameScreen.uiImages.image, 0 + offsetX, 141 + offsetY, 20);
            GameScreen.uiImages.load(12);
            graphics.drawImage(GameScreen.uiImages.image, 320 + offsetX, 141 + offsetY, 24);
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
                        score = model.seatScores[1];
                        break;
                    case 1:
                        x = screenWidth() / 2 + 30 + offsetX;
                        y = 37 + offsetY;
                        score = model.seatScores[2];
                        break;
                    case 2:
                        x = screenWidth() - 25 + offsetX;
                        y = 45 + offsetY;
                        // In playMode 1, slot 2 shows seatScores[2]; in other modes it shows
                        // seatScores[3].
                        score = GameScreen.playMode == 1 ? model.seatScores[2] : model.seatScores[3];
                        break;
                    default:
                        continue;
                }
                drawScore(graphics, score, x, y);
            }
        } else {
            // the background is one quarter, mirrored into the other three
            Image background = GameScreen.uiImages.load(0);
            graphics.drawImage(background, 0, 0, 20);
            com.dralatec.game.Device.drawMirroredHorizontal(background, 120, 0, 20);
            com.dralatec.game.Device.drawMirroredVertical(background, 0, 160, 20);
            com.dralatec.game.Device.drawTransformed(background, 120, 160, 20, 3);
            for (int i = 0; i < getSeatCount(); i++) {
                graphics.setColor(0);
                int x;
                int y;
                int score;
                switch (seatSlot(i)) {
                    case 0:
                        x = screenWidth() / 2 - 15 - 3 - 32 + offsetX;
                        y = screenHeight() / 2 - 16 + offsetY - 8;
                        drawBadge(graphics, firstSeat, x, y, 20);
                        score = model.seatScores[1];
                        break;
                    case 1:
                        {
                            int centerX = screenWidth() / 2 + offsetX;
                            int centerY = screenHeight() / 2 - 15 - 3 - 32 + offsetY - 8;
                            drawBadge(graphics, centerPlayed, centerX, centerY, 17);
                            drawScore(graphics, model.seatScores[2], centerX, centerY - 7);
                            continue;
                        }
                    case 2:
                        x = screenWidth() / 2 + 15 + 3 + offsetX;
                        y = screenHeight() / 2 - 16 + offsetY - 8;
                        drawBadge(graphics, activeState, x, y, 20);
                        score = GameScreen.playMode == 1 ? model.seatScores[2] : model.seatScores[3];
                        break;
                    case 3:
                        {
                            int centerX = screenWidth() / 2 + offsetX;
                            int centerY = screenHeight() / 2 + 15 + 3 + offsetY - 8;
                            host.badgeImages.load(0);
                            graphics.drawImage(host.badgeImages.image, centerX, centerY, 17);
                            continue;
                        }
                    default:
                        continue;
                }
                drawScore(graphics, score, x + 16, y - 7);
            }
        }
        drawClock:
        {
            // The clock is hidden in modes 34, 17, 3, 4 and 36. On large screens in playMode 1 it
            // is also hidden in modes 23 and 9.
            if (GameScreen.showClock && mode != 34 && mode != 17 && mode != 3 && mode != 4 && mode != 36
                    && (!largeScreen || GameScreen.playMode != 1 || mode != 23 && mode != 9)) {
                // The clock is centred on large screens in playMode 1, otherwise placed at x 21.
                int clockX = (largeScreen && GameScreen.playMode == 1 ? screenWidth() / 2 : 21) + offsetX;
                int clockY = (GameScreen.playMode == 1 && !largeScreen ? 22 : 2) + offsetY;
                clock.setTime(new Date());
                int hour = clock.get(Calendar.HOUR_OF_DAY);
                int minute;
                if ((minute = clock.get(Calendar.MINUTE)) == 0) {
                    // chime once on the full hour and hide the clock for a while
                    if (!alarmSet) {
                        com.dralatec.game.Device.playSound(GameScreen.soundChime);
                        alarmSet = true;
                    }
                    alarmHour++;
                    // alarmHour counts frames during minute 0 and is not reset in this method. The
                    // clock stays hidden for the first 210 of those frames and shows again after
                    // that. The modulo tests hold for any non-negative count.
                    if (alarmHour <= 210 && alarmHour % 5 >= 0 && alarmHour % 5 < 5) {
                        break drawClock;
                    }
                } else {
                    alarmSet = false;
                }
                host.commonImages.load(36);
                // Digits are 8 by 13 cells in image 36, with cell n at x = n * 8; cell 10, at x
                // 80, is the separator. At 14:05 the cells drawn are 1, 4, separator, 0, 5, with a
                // one-pixel gap inside each pair.
                GameScreen.drawRegion(graphics, host.commonImages.image, clockX - 4, clockY, 80, 0, 8, 13);
                GameScreen.drawRegion(graphics, host.commonImages.image, clockX - 4 - 8, clockY, hour % 10 << 3, 0, 8, 13);
                GameScreen.drawRegion(graphics, host.commonImages.image, clockX - 4 - 16 - 1, clockY, (hour < 10 ? 0 : hour / 10) << 3, 0, 8, 13);
                GameScreen.drawRegion(graphics, host.commonImages.image, clockX + 4, clockY, (minute < 10 ? 0 : minute / 10) << 3, 0, 8, 13);
                GameScreen.drawRegion(graphics, host.commonImages.image, clockX + 4 + 8 + 1, clockY, minute % 10 << 3, 0, 8, 13);
            }
        }
        // Key code 42 switches to state 15 on any frame where the table is drawn.
        switch (com.dralatec.game.Device.keyCode) {
            case 42:
                GameScreen.setState(15);
                break;
            default:
                break;
        }
    }

    private void drawTopBar(Graphics graphics) {
        host.tableImages.load(4 + level);
        // The top bar image always goes on the right, and also on the left in playMode 1.
        if (GameScreen.playMode == 1) {
            graphics.drawImage(host.tableImages.image, -3 + offsetX, 0 + offsetY, 20);
        }
        graphics.drawImage(host.tableImages.image, screenWidth() + 3 + offsetX, 0 + offsetY, 24);
        host.commonImages.load(57);
        graphics.drawImage(host.commonImages.image, screenWidth() - 44 + offsetX, 0 + offsetY, 20);
        // Bid and multiplier appear only once a landlord seat is set.
        if (model.landlordSeat > -1) {
            drawCount(model.bids[model.landlordSeat], screenWidth() - 12 + offsetX, 1 + offsetY, 7, true);
            drawCount(model.multiplier, screenWidth() - 12 + offsetX, 10 + offsetY, 7, true);
        }
    }

    private void drawTimer(Graphics graphics, int x, int y) {
        dotFrame++;
        boolean hasPlayed = false;
        // A negative entry anywhere in the hand or extra cards switches to the second indicator.
        for (int i = 0; i < model.handSize + model.extraSize; i++) {
            if (model.cards[i] < 0) {
                hasPlayed = true;
                break;
            }
        }
        if (!hasPlayed) {
            host.commonImages.load(23);
            // Each level has a 10 by 7 cell in image 23 at x = level * 10.
            GameScreen.drawRegion(graphics, host.commonImages.image, x, y + 1, level * 10, 0, 10, 7);
            int color = 0;
            switch (level) {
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
            host.commonImages.load(24);
            GameScreen.drawRegion(graphics, host.commonImages.image, x, y + 6, 0, level << 1, 21, 2);
            host.commonImages.load(22);
            // On an 11-frame cycle, the dots sit at y for 6 frames and one pixel lower for 5.
            dotFrame %= 11;
            for (int i = 0; i < 3; i++) {
                GameScreen.drawRegion(graphics, host.commonImages.image, x + (i << 3), y + (dotFrame < 6 ? 0 : 1), level * 5, 0, 5, 5);
            }
        }
    }

    private void drawResultBanner(Graphics graphics) {
        int y = 0;
        int x = 0;
        int slot;
        // A landlordSeat outside 0 to 3 maps to slot -1 and leaves x and y at 0.
        switch (slot = seatSlot(model.landlordSeat)) {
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
        if (idleTicks >= 1 && !GameScreen.isLargeScreen()) {
            if (model.results[model.landlordSeat] < 0) {
                int bannerX = lastTouchY + screenWidth() + 13;
                int bannerY = y - 8;
                host.commonImages.load(71);
                // bounceFrame cycles 0 to 3, and halving it picks one of two 25-pixel cells, each
                // held for two frames.
                GameScreen.drawRegionAnchored(graphics, host.commonImages.image, bannerX, bannerY + 14, bounceFrame / 2 * 25, 0, 25, 15, 17);
                graphics.drawImage(host.commonImages.load(72), bannerX, bannerY, 17);
                bounceFrame++;
                bounceFrame %= 4;
            } else {
                Image image;
                (image = host.commonImages.load(13 + bidAnimFrame / 5 % 2)).getWidth();
                image.getHeight();
                Image glow = host.commonImages.load(52 + bidAnimFrame / 2 % 4);
                switch (slot) {
                    case 0:
                        {
                            int bx = screenWidth() / 2 - 15 - 3 - 16;
                            int by = screenHeight() / 2 + 16 - 8;
                            // The glow shows on frames 0 to 7 and the image from frame 4, so they
                            // overlap for four frames. The counter clamps at 9, which leaves image
                            // 14 shown and the glow gone.
                            if (bidAnimFrame <= 7) {
                                graphics.drawImage(glow, bx - 20, by, 3);
                            }
                            if (bidAnimFrame >= 4) {
                                graphics.drawImage(image, bx, by, 3);
                            }
                            break;
                        }
                    case 1:
                        {
                            int bx = screenWidth() / 2;
                            int by = screenHeight() / 2 - 8 - 8;
                            if (bidAnimFrame <= 7) {
                                graphics.drawImage(glow, bx, by - 20, 3);
                            }
                            if (bidAnimFrame >= 4) {
                                graphics.drawImage(image, bx, by, 33);
                            }
                            break;
                        }
                    case 2:
                        {
                            int bx = screenWidth() / 2 + 15 + 3 + 16;
                            int by = screenHeight() / 2 + 16 - 8;
                            if (bidAnimFrame <= 7) {
                                graphics.drawImage(glow, bx + 20, by, 3);
                            }
                            if (bidAnimFrame >= 4) {
                                graphics.drawImage(image, bx, by, 3);
                            }
                            break;
                        }
                    case 3:
                        {
                            int bx = screenWidth() / 2;
                            int by = screenHeight() / 2 + 15 + 3 + 32 - 8;
                            if (bidAnimFrame <= 7) {
                                graphics.drawImage(glow, bx, by + 20, 3);
                            }
                            if (bidAnimFrame >= 4) {
                                graphics.drawImage(image, bx, by, 3);
                            }
                            break;
                        }
                    default:
                        break;
                }
                bidAnimFrame++;
                if (bidAnimFrame >= 9) {
                    bidAnimFrame = 9;
                }
            }
        }
        switch (idleTicks) {
            case 0:
                // Badges take a copy of the results. In playMode 2, entries 2 and 3 swap to match
                // the slot swap in seatSlot.
                for (int i = 0; i < getSeatCount(); i++) {
                    badgeVisible[i] = true;
                    badgeValue[i] = model.results[i];
                }
                if (GameScreen.playMode == 2) {
                    badgeValue[2] = model.results[3];
                    badgeValue[3] = model.results[2];
                }
                tick2++;
                // Results stay for 15 frames before the next phase. Large screens skip the
                // slide-in and go straight to phase 2.
                if (tick2 >= 15) {
                    tick2 = 0;
                    if (GameScreen.isLargeScreen()) {
                        idleTicks = 2;
                        return;
                    }
                    idleTicks = 1;
                    return;
                }
                break;
            case 1:
                // slide the banner in from the right
                lastTouchY -= 10;
                // The banner is drawn at lastTouchY + screenWidth() + 13 and stops when lastTouchY
                // reaches -x. For slot 1 or 3, where x is screenWidth() / 2 + 13, it comes to rest
                // at screenWidth() / 2, for example 120 on a 240-wide screen.
                if (lastTouchY <= -x) {
                    lastTouchY = -x;
                    idleTicks = 2;
                    return;
                }
                break;
            case 2:
                {
                    String text;
                    // A negative landlord result gives the landlord action parameter 4 and every
                    // other seat 2, and otherwise the reverse. This is repeated on every frame of
                    // phase 2.
                    if (model.results[model.landlordSeat] < 0) {
                        text = "\u519c\u6c11\u80dc\u51fa";
                        setActionParam(model.landlordSeat, 4);
                        for (int i = 0; i < getSeatCount(); i++) {
                            if (i != model.landlordSeat) {
                                setActionParam(i, 2);
                            }
                        }
                    } else {
                        text = "\u5730\u4e3b\u80dc\u51fa";
                        setActionParam(model.landlordSeat, 2);
                        for (int i = 0; i < getSeatCount(); i++) {
                            if (i != model.landlordSeat) {
                                setActionParam(i, 4);
                            }
                        }
                    }
                    GameScreen.drawOutlinedText(graphics, text, screenWidth() / 2, screenHeight() - 18 - 5, 17, 16777215, 147813);
                    drawHint(graphics, screenWidth() / 2 + (FRAME_COUNT << 1) + 15, screenHeight() - 5 - 8, 17, 5);
                    break;
                }
            default:
                break;
        }
    }
}
