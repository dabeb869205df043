package app.game;

import com.dralatec.game.Device;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static final int FRAME_COUNT;

    public int exitCode;

    private int tick2;
    private int frameTick;
    private int currentPlayer;
    private int cursorY;
    private int offsetX;
    private int offsetY;

    public GameState model;

    private int bidScore;
    private int currentBidder;

    public static int[] slots;
    public int cellCount;
    public int activeSeat;

    public static int tick;
    public int animTick2;
    private int balance;
    private boolean cardsShown;
    private boolean ai;
    public boolean[] unlocked;
    public int keyCount;
    private String[] messages;
    public boolean[] doneFlags;
    public static int firstSeat;

    private GameScreen host;
    public boolean active2;
    private int buttonIndex;
    private int[] fadeLevels;
    private int[] offsetsX;
    private int[] offsetsY;
    private int animStage;
    private int animTick;
    private int choiceIndex;
    private int endIndex;
    private int actionCount;
    private boolean bidWon;
    private int[] heights;
    private int[] frameOffsets;
    private int[] bounceOffsets;
    private int[] animOrder;
    private int animIndex;
    private int animCounter;
    private boolean animDone;
    private int action2;
    private int bidOffset;
    public boolean ready;
    private boolean scoreDoubled;
    public int spinTimer;

    /**
     * Other seats are drawn first and the board over them. Seat 0 goes last so the player's own
     * seat overlaps the board.
     */
    private void paintSeats(Graphics graphics) {
        for (int i = 1; i < getSeatCount(); i++) {
            drawPlayerAvatar(i, graphics);
        }
        drawBoard(graphics);
        drawPlayerAvatar(0, graphics);
    }

    /**
     * Order sets the layering: table, lord marker, seat markers, top bar, cursor, then seats on
     * top.
     */
    public final void drawTable(Graphics graphics) {
        drawTable2(graphics);
        drawLordMarker(graphics, currentBidder);
        drawSeatMarkers(graphics);
        drawTopBar(graphics);
        drawCursor(graphics, 3, 13, true, 0);
        paintSeats(graphics);
    }

    private void drawBidPhase(Graphics graphics) {
        int seat = model.lord;

        // A non-zero tick2 means the show-cards choice is made. Once no message is open, hand over
        // to state 35 (mode 2 with ai) or state 7.
        if (!host.messageShown && tick2 != 0) {
            tick2 = 0;
            if (GameScreen.gameMode == 2 && ai) {
                setPendingState(35, true, false);
            } else {
                setPendingState(7, true, false);
            }
            return;
        }
        // When the lord is not the player, model.showsCards decides. Showing cards doubles
        // baseScore and opens a message. tick2 then waits in the branch below until a confirm key
        // closes it.
        if (tick2 == 0) {
            if (seat != 0) {
                if (model.showsCards(seat)) {
                    host.showMessage("地主明牌,底分翻倍", -1, 1);
                    model.baseScore <<= 1;
                    cardsShown = true;
                    scoreDoubled = true;
                } else {
                    cardsShown = false;
                }
                tick2++;
                return;
            }
            int buttonY;
            if (GameScreen.isLargeScreen()) {
                buttonY = 115;
            } else {
                // Small screens put the buttons 23 px below the centre, e.g. height 208 gives 127.
                buttonY = screenHeight() / 2 + 15 + 16 - 8;
            }
            int gap;
            if (GameScreen.isLargeScreen()) {
                gap = 25;
            } else {
                gap = 10;
            }
            Image buttonImage = host.buttonImages.select(8 + tick);
            Image labelImage = host.uiImages.select(59);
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
                GameScreen.drawClip(graphics, labelImage, screenWidth() / 2 - 35 - gap + i * (35 + (gap << 1)) + 17 - 1, buttonY + 7, srcX, srcY, 25, labelHeight, 17);
                i++;
            }
            // The pointer is drawn under whichever button is selected.
            graphics.drawImage(host.uiImages.select(12), screenWidth() / 2 - 35 - gap + buttonIndex * (35 + (gap << 1)), buttonY + 14, 20);
            // After host.mapKey, -6, -5 and digit 5 confirm, -4 and digit 6 move right, -3 and
            // digit 4 move left. Both directions wrap between the two buttons.
            switch (host.mapKey(Device.lastKey)) {
                case -6:
                case -5:
                case 53:
                    Device.playSound(GameScreen.selectSound);
                    switch (buttonIndex) {
                        case 0:
                            host.showTip("你选择明牌，分数翻倍", 15);
                            model.baseScore <<= 1;
                            cardsShown = true;
                            scoreDoubled = true;
                            break;
                        case 1:
                            cardsShown = false;
                            if (GameScreen.gameMode == 2 && ai) {
                                setPendingState(35, true, false);
                            } else {
                                setPendingState(7, true, false);
                            }
                            break;
                    }
                    tick2++;
                    break;
                case -4:
                case 54:
                    Device.playSound(GameScreen.moveSound);
                    buttonIndex++;
                    if (buttonIndex > 1) {
                        buttonIndex = 0;
                    }
                    break;
                case -3:
                case 52:
                    Device.playSound(GameScreen.moveSound);
                    buttonIndex--;
                    if (buttonIndex < 0) {
                        buttonIndex = 1;
                    }
                    break;
            }
            return;
        }
        if (host.messageShown) {
            switch (host.mapKey(Device.lastKey)) {
                case -6:
                case -5:
                case 53:
                    host.closeMessage();
                    break;
            }
        }
    }

    private void drawLandlordRob(Graphics graphics) {
        host.uiImages.select(38 + animTick / 3 % 2);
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
                Device.stopSound();
                break;
        }
        if (animStage <= 6) {
            graphics.drawImage(host.uiImages.current, bannerX, bannerY, 17);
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
                host.uiImages.select(40 + fadeLevels[i]);
                graphics.drawImage(host.uiImages.current, bannerX + offsetsX[i], bannerY + offsetsY[i], 3);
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
        boolean should = animStage > 6;
        if (should) {
            int start = endIndex;
            int i = 0;
            while (i < getSeatCount()) {
                int seat = (i + start + 1) % getSeatCount();
                // 1: robbed, 2: passed
                int state = model.robState[seat];
                if (state > 0) {
                    String label = null;
                    if (state == 1) {
                        label = "抢地主！";
                    } else {
                        label = "不抢！";
                    }
                    int x = 0;
                    int y = 0;
                    int w = Device.font.stringWidth(label) + 6;
                    switch (seat) {
                        case 0:
                            x = screenWidth() / 2 - w / 2;
                            if (GameScreen.isLargeScreen()) {
                                y = 140;
                            } else {
                                y = screenHeight() / 2 - 8 + 15 + 3 + 32 + 10;
                            }
                            break;
                        case 1:
                            x = screenWidth() / 4 - w / 2;
                            if (GameScreen.isLargeScreen()) {
                                y = 110;
                            } else {
                                y = screenHeight() / 2 - 8 - 4 - 8;
                            }
                            break;
                        case 2:
                            // Seat 2 is placed on the right when seatLayout is 1 and across the
                            // table otherwise. Its name in the tip follows the same split.
                            if (GameScreen.seatLayout == 1) {
                                x = screenWidth() * 3 / 4 - w / 2;
                                if (GameScreen.isLargeScreen()) {
                                    y = 110;
                                } else {
                                    y = screenHeight() / 2 - 8 - 4 - 8;
                                }
                            } else {
                                x = screenWidth() / 2 - w / 2;
                                if (GameScreen.isLargeScreen()) {
                                    y = 100;
                                } else {
                                    y = screenHeight() / 2 - 15 - 3 - 32 - 8 - 24 - 10;
                                }
                            }
                            break;
                        case 3:
                            x = screenWidth() * 3 / 4 - w / 2;
                            if (GameScreen.isLargeScreen()) {
                                y = 110;
                            } else {
                                y = screenHeight() / 2 - 8 - 4 - 8;
                            }
                            break;
                    }
                    GameScreen.drawBubble(graphics, x, y, w, 24);
                    graphics.setColor(0);
                    graphics.drawString(label, x + w / 2, y + 3, 17);
                }
                i++;
            }

            if (host.messageShown) {
                return;
            }
            if (tick2 == 0) {
                if (currentPlayer == 0) {
                    int buttonY = screenHeight() / 2 + 15 + 16 - 8;
                    int gap = GameScreen.isLargeScreen() ? 25 : 10;
                    Image buttonImage = host.buttonImages.select(8 + tick);
                    Image labelImage = host.uiImages.select(60);
                    int button = 0;
                    while (button < 2) {
                        int srcY = button == choiceIndex ? 13 : 0;
                        int labelHeight = button == choiceIndex ? 14 : 13;
                        // In the rob label strip the first choice is 12 px wide at x 13 and the
                        // second is 25 px wide at x 0.
                        int srcX = button == 0 ? 13 : 0;
                        int labelWidth = button == 0 ? 12 : 25;
                        graphics.drawImage(buttonImage, screenWidth() / 2 - 35 - gap + button * (35 + (gap << 1)), buttonY, 20);
                        GameScreen.drawClip(graphics, labelImage, screenWidth() / 2 - 35 - gap + button * (35 + (gap << 1)) + 17 - 1, buttonY + 7, srcX, srcY, labelWidth, labelHeight, 17);
                        button++;
                    }
                    graphics.drawImage(host.uiImages.select(12), screenWidth() / 2 - 35 - gap + choiceIndex * (35 + (gap << 1)), buttonY + 14, 20);
                    switch (host.mapKey(Device.lastKey)) {
                        case -6:
                        case -5:
                        case 53:
                            Device.playSound(GameScreen.selectSound);
                            // Choosing to rob sets robState 1, and passing sets 2. Either one
                            // counts as an action and moves on to the tick2 delay.
                            switch (choiceIndex) {
                                case 0:
                                    model.robState[0] = 1;
                                    scoreDoubled = true;
                                    bidWon = true;
                                    break;
                                case 1:
                                    model.robState[0] = 2;
                                    break;
                            }
                            actionCount++;
                            tick2++;
                            break;
                        case -4:
                        case 54:
                            Device.playSound(GameScreen.moveSound);
                            choiceIndex++;
                            if (choiceIndex > 1) {
                                choiceIndex = 0;
                            }
                            break;
                        case -3:
                        case 52:
                            Device.playSound(GameScreen.moveSound);
                            choiceIndex--;
                            if (choiceIndex < 0) {
                                choiceIndex = 1;
                            }
                            break;
                    }
                    return;
                }
                // AI seats decide instantly and go through the same delay as the player.
                model.aiRob(currentPlayer);
                tick2++;
                actionCount++;
                return;
            }
            if (tick2 < 5) {
                tick2++;
            } else if (tick2 == 5) {
                if (model.robState[currentPlayer] == 1) {
                    // The frameTick == 0 guard applies the doubling and the tip only on the first
                    // frame of the 15-frame pause. Every rob doubles baseScore again, so base 3
                    // with two robs gives 12.
                    if (frameTick == 0) {
                        bidWon = true;
                        model.baseScore <<= 1;
                        model.lord = currentPlayer;
                        currentBidder = currentPlayer;
                        model.fen[currentPlayer] = bidScore;
                        String seatName = "";
                        switch (currentPlayer) {
                            case 0:
                                seatName = "玩家";
                                break;
                            case 1:
                                seatName = "左家";
                                break;
                            case 2:
                                if (GameScreen.seatLayout == 2) {
                                    seatName = "对家";
                                } else {
                                    seatName = "右家";
                                }
                                break;
                            case 3:
                                seatName = "右家";
                                break;
                        }
                        host.showTip(seatName + "抢地主，分数翻倍", 15);
                        scoreDoubled = true;
                    }
                    frameTick++;
                    if (frameTick >= 15) {
                        frameTick = 0;
                        currentPlayer++;
                        currentPlayer %= getSeatCount();
                    }
                } else {
                    if (frameTick == 0) {
                        Device.playSound(GameScreen.turnSound);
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
                int lastSeat = (!bidWon ? endIndex : (endIndex + 1) % getSeatCount());
                if (currentPlayer == lastSeat && actionCount == getSeatCount() - (!bidWon ? 1 : 0)) {
                    // currentPlayer was already advanced past the last actor, so step back and
                    // scan anticlockwise. The most recent seat that robbed becomes lord. With 3
                    // seats and currentPlayer 0, it becomes -1, and (-1 - k + 3) % 3 still gives
                    // 2, 1, 0. If no seat robbed, model.lord keeps its earlier value.
                    currentPlayer--;
                    int k = 0;
                    while (k < getSeatCount()) {
                        int candidate = (currentPlayer - k + getSeatCount()) % getSeatCount();
                        if (model.robState[candidate] == 1) {
                            model.lord = candidate;
                            currentBidder = candidate;
                            model.fen[candidate] = bidScore;
                            break;
                        }
                        k++;
                    }
                    String lordText = "game.lord = " + model.lord;
                    String fenText = "game.fen[lord] = " + model.fen[model.lord];
                    setPendingState(12, true, false);
                }
            }
            // tick2 stays at 5 while frameTick counts the pause. When frameTick wraps back to 0
            // this lifts tick2 to 6, and it climbs to 10 and resets to 0, which opens input for
            // the next seat. In the tick2 < 5 branch it also adds a second step per frame.
            if (frameTick == 0) {
                tick2++;
            }
            if (tick2 >= 10) {
                tick2 = 0;
            }
        }
    }

    private void drawSeatMarkers(Graphics graphics) {
        // Seat markers exist only in mode 2 and are drawn for seats with doneFlags set, at their
        // screen slot.
        if (GameScreen.gameMode != 2) {
            return;
        }
        host.uiImages.select(32);
        int x = 0;
        int y = 0;
        for (int seat = 0; seat < getSeatCount(); seat++) {
            if (!doneFlags[seat]) {
                continue;
            }
            int slot = seatSlot(seat);
            switch (slot) {
                case 0:
                    if (GameScreen.isLargeScreen()) {
                        x = 22;
                        y = 176;
                    } else {
                        x = screenWidth() / 2 - 15 - 3 - 32 - 5;
                        y = screenHeight() / 2 - 10;
                    }
                    break;
                case 1:
                    if (GameScreen.isLargeScreen()) {
                        x = screenWidth() / 2 - 15;
                        y = 100;
                    } else {
                        x = screenWidth() / 2 + 16 + 5;
                        y = screenHeight() / 2 - 15 - 3 - 32;
                    }
                    break;
                case 2:
                    if (GameScreen.isLargeScreen()) {
                        x = screenWidth() - 22;
                        y = 176;
                    } else {
                        x = screenWidth() / 2 + 15 + 3 + 32 + 5;
                        y = screenHeight() / 2 - 10;
                    }
                    break;
                case 3:
                    if (GameScreen.isLargeScreen()) {
                        x = 10;
                        y = screenHeight() - 30;
                    } else {
                        x = screenWidth() / 2 - 16 - 5;
                        y = screenHeight() / 2 + 15 + 1;
                    }
                    break;
            }
            graphics.drawImage(host.uiImages.current, x + offsetX, y + offsetY - (GameScreen.isLargeScreen() ? 0 : 8), 17);
        }
    }

    private void drawLordMarker(Graphics graphics, int seatIndex) {
        if (seatIndex < 0) {
            return;
        }

        // Image 0 is the animated strip used when cards are shown. 17 or 18 is the still marker,
        // chosen by screen size.
        host.uiImages.select(cardsShown ? 0 : (GameScreen.isLargeScreen() ? 17 : 18));

        int x = 0;
        int y = 0;
        int anchor = 0;

        switch (seatIndex) {
            case 0:
                if (GameScreen.isLargeScreen()) {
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
                if (GameScreen.isLargeScreen()) {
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
                if (GameScreen.seatLayout == 2) {
                    if (GameScreen.isLargeScreen()) {
                        y = 87 - (cardsShown ? 5 : 10);
                        anchor = 17;
                        x = screenWidth() / 2 - 30;
                    } else {
                        anchor = 17;
                        x = screenWidth() / 2 - 16 - 7;
                        y = screenHeight() / 2 - 15 - 3 - 16 - 3;
                    }
                } else if (GameScreen.isLargeScreen()) {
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
                if (GameScreen.isLargeScreen()) {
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
            GameScreen.drawFrame(host.uiImages.current, x + offsetX, y + offsetY - (GameScreen.isLargeScreen() ? 0 : 8), 0, frameOffsets[animOrder[animIndex]],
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

        graphics.drawImage(host.uiImages.current, x + offsetX, y + offsetY - (GameScreen.isLargeScreen() ? 0 : 8), anchor);
    }

    private void drawCardStack(Graphics graphics, int slot, int count, int x, int y, boolean shadow, int frame) {
        // Nothing is drawn for an empty or negative count.
        if (count <= 0) {
            return;
        }
        int base = 0;
        int cardFrame = base + frame;
        int width = GameScreen.cardSize(0)[0];
        int height = GameScreen.cardSize(0)[1];
        if (shadow) {
            // Shift binds looser than subtraction, so the shadow drops 2 px per extra card. With 3
            // cards it sits at y + 8.
            GameScreen.drawShadow(graphics, 0, x - width / 2 + 4, y + 4 + (count - 1 << 1));
        }
        host.cardImages.select(cardFrame);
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
                GameScreen.drawStrip(graphics, host.cardImages.current, x - width / 2, y + height + (i << 1), 0, height - 2, width, 2);
                i++;
            }
        }
        graphics.drawImage(host.cardImages.current, x - width / 2, y, 20);
    }

    /**
     * The menu has five entries in mode 0 and six in modes 1 and 2, so the same key index maps to
     * different actions. action2 records which entry led to state 25.
     */
    public final void handleKeyAction(int key) {
        if (GameScreen.gameMode == 0) {
            if (key == 0) {
                setPendingState(7, true, false);
            } else if (key == 1) {
                GameScreen.openScreen(6);
            } else if (key == 2) {
                GameScreen.openScreen(5);
            } else if (key == 3) {
                action2 = 2;
                setPendingState(25, true, false);
            } else if (key == 4) {
                action2 = 3;
                setPendingState(25, true, false);
            }
        }
        if (GameScreen.gameMode == 1 || GameScreen.gameMode == 2) {
            if (key == 0) {
                setPendingState(7, true, false);
            } else if (key == 1) {
                GameScreen.openScreen(6);
            } else if (key == 2) {
                if (GameScreen.gameMode == 2) {
                    setPendingState(21, true, false);
                } else {
                    action2 = 1;
                    setPendingState(25, true, false);
                }
            } else if (key == 3) {
                GameScreen.openScreen(5);
            } else if (key == 4) {
                action2 = 2;
                setPendingState(25, true, false);
            } else if (key == 5) {
                action2 = 3;
                setPendingState(25, true, false);
            }
        }
    }

    public final void handleConfirm() {
        // Confirm and back keys leave for state 1 and screen 8. Up, down and digits 2 and 8 are
        // consumed without effect.
        switch (host.mapKey(Device.lastKey)) {
            case -7:
            case -6:
            case -5:
            case 53:
                Device.playSound(GameScreen.selectSound);
                setPendingState(1, true, false);
                GameScreen.openScreen(8);
                break;
            case -1:
            case 50:
            case -2:
            case 56:
                break;
        }
    }

    /**
     * In-place exchange sort, largest first, O(n²). An empty or single-element array is left as
     * is.
     */
    public static void sortDescending(int[] arr) {
        for (int i = 0; i < arr.length; i++) {
            int left = i;
            for (int j = i + 1; j < arr.length; j++) {
                int right = j;
                if (arr[right] > arr[left]) {
                    int temp = arr[right];
                    arr[right] = arr[left];
                    arr[left] = temp;
                }
            }
        }
    }

    private void handleLordPick(int key) {
        int highest = 0;

        for (int i = 1; i < getSeatCount(); i++) {
            if (model.fen[i] > highest) {
                highest = model.fen[i];
            }
        }

        // Bids are compared against the highest AI bid only. bidOffset 0 means pass and any other
        // offset bids that much above it. With highest 1 there are 3 choices: pass, 2 or 3. With
        // highest 3 only pass remains.
        int choices = 4 - highest;

        if (cursorY == 0) {
            if (currentPlayer == 0) {
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        Device.playSound(GameScreen.selectSound);
                        if (bidOffset == 0) {
                            model.fen[0] = 0;
                        } else {
                            int top = 0;
                            for (int i = 1; i < getSeatCount(); i++) {
                                if (model.fen[i] > top) {
                                    top = model.fen[i];
                                }
                            }
                            model.fen[0] = bidOffset + top;
                        }
                        processState();
                        break;
                    case -4:
                    case 54:
                        Device.playSound(GameScreen.moveSound);
                        bidOffset++;
                        if (bidOffset >= choices) {
                            bidOffset = 0;
                        }
                        break;
                    case -3:
                    case 52:
                        Device.playSound(GameScreen.moveSound);
                        bidOffset--;
                        if (bidOffset < 0) {
                            bidOffset = choices - 1;
                        }
                        break;
                }
            } else {
                // AI seats bid without waiting for a key and move the state on in the same frame.
                model.aiBid(currentPlayer);
                Device.playSound(GameScreen.turnSound);
                processState();
            }
        } else {
            // A non-zero cursorY is a delay counter running 1 to 9 and back to 0. At 1,
            // advanceSlot may reset it to 0, and then it must not be bumped to 1 again.
            if (cursorY == 1) {
                advanceSlot(1);
                if (cursorY == 0) {
                    return;
                }
            }
            cursorY++;
            if (cursorY >= 10) {
                cursorY = 0;
            }
        }
    }

}
