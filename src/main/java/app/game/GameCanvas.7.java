package app.game;

import com.dralatec.game.GameScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen canvas that drives each turn tick by tick: the help and level-up dialogs, the card
 * rubbing mode, the human seat's key input and the reactions to each play.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public int stateIndex;
    private int currentPlayer;
    /**
     * 0 waits for the current seat to act and 1 resolves its play. Higher values count ticks until
     * the phase returns to 0 at 9, or at 14 after a bonus roll.
     */
    private int turnPhase;
    private int counter;
    private int offsetX;
    private int offsetY;
    public GameState model;
    private int waitTicks;
    public static int[] seatScores;
    public int animTimer;
    public int rubCount;
    public byte rubLevel;
    private boolean levelUpPending;
    private boolean rubbing;
    public static int level;
    public int focusSeat;
    private boolean landlordRevealed;
    private boolean paused;
    public boolean[] unlocked;
    public int menuState;
    private boolean[] selectable;
    private boolean cuoSuccess;
    private int[] cardSlots;
    private int[] cardValues;
    private String[] cardNames;
    private int cellCount;
    private int effectType;
    public boolean[] doneFlags;
    /**
     * One packed hand type per seat: the low nibble is the kind, bits 4 to 7 the rank and bits 8
     * to 11 the length. 0 means no play.
     */
    private int[] handTypes;
    public int[] bets;
    private int[] waitCounters;
    public static int originX;
    public static int originY;
    private int actionParam1;
    private int actionParam2;
    private int actionParam3;
    private GameEngine host;
    private String[] rubLevelNames;
    /**
     * 0 loads the playable mask and 1 waits for a card choice. From 2 on it rises by one each
     * tick, so steps 15, 22 and 28 fire at fixed delays.
     */
    private int rubStep;
    public boolean showHelp;
    private int helpStep;
    private int levelUpStep;
    private boolean bonusRoll;
    private int animFrame;
    private boolean overlayRising;
    /**
     * Stays between 0 and 12 during the rub animation.
     */
    private int overlayLevel;
    private boolean bigPlay;
    private int rubCursor;
    public int dealerSeat;
    public int viewMode;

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
                            case 53:
                                host.closeDialog();
                                helpStep = 2;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                case 2:
                    if (!host.dialogOpen) {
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
                            case 53:
                                host.closeDialog();
                                helpStep = 4;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                case 4:
                    if (!host.dialogOpen) {
                        host.showToast("*键可快速切换游戏视角！", -1);
                        helpStep = 5;
                        return;
                    }
                    break;
                case 5:
                    if (GameEngine.dialogReady) {
                        switch (key) {
                            case -5:
                            case 53:
                                host.closeDialog();
                                helpStep = 6;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                case 6:
                    if (!host.dialogOpen) {
                        showHelp = false;
                        // Stores 1 at record index 1 and flushes the records only after the last
                        // help dialog is gone.
                        GameScreen.saveByte((byte) 1, 1);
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
                    case 53:
                        host.closeDialog();
                        levelUpStep = 2;
                        break;
                    default:
                        break;
                }
                return;
            }
            // Turn input resumes only once the dialog has actually closed.
            if (levelUpStep == 2 && !host.dialogOpen) {
                levelUpPending = false;
                levelUpStep = 0;
            }
            return;
        }
        if (turnPhase == 0) {
            if (currentPlayer == 0) {
                // Mode 0 dialogs close on 5 or -5; mode 1 dialogs close only on 0 (key code 48).
                if (host.dialogKeyMode == 0 && (key == 53 || key == -5) || host.dialogKeyMode == 1 && key == 48) {
                    host.closeDialog();
                }
                // The human's selection and play status are reset on every tick while this seat is
                // to act.
                model.resetSelection(0);
                model.playStatus[0] = -1;
                // Apart from closing the dialog above, keys are ignored while a dialog is open or
                // the host is busy.
                if (!host.dialogOpen && !host.busy) {
                    if (rubbing) {
                        if (viewMode == 3) {
                            // Once a card is chosen, rubStep advances every tick without input and
                            // serves as the animation clock.
                            if (rubStep > 1) {
                                rubStep++;
                            }
                            if (rubStep == 1) {
                                switch (key) {
                                    case -7:
                                        viewMode = 1;
                                        rubStep = 0;
                                        rubbing = false;
                                        rubCursor = 0;
                                        break;
                                    case -6:
                                    case -5:
                                    case 53:
                                        // Only cards marked in the mask copied at rubStep 0 may be
                                        // rubbed.
                                        if (selectable[rubCursor]) {
                                            rubStep++;
                                            break;
                                        }
                                        host.showToast("不能选择这张牌", 10);
                                        return;
                                    case -4:
                                    case 54:
                                        rubCursor++;
                                        // The cursor wraps from the last entry of cardNames to the
                                        // first, and from the first back to the last.
                                        if (rubCursor > cardNames.length - 1) {
                                            rubCursor = 0;
                                            break;
                                        }
                                        return;
                                    case -3:
                                    case 52:
                                        rubCursor--;
                                        if (rubCursor < 0) {
                                            rubCursor = cardNames.length - 1;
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
                                        selectable[i] = model.getPlayableMask()[i];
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
                                        cuoSuccess = true;
                                    } else {
                                        cuoSuccess = false;
                                    }
                                    if (!cuoSuccess) {
                                        host.showToast("搓牌失手了！", 10);
                                    }
                                    new StringBuffer().append("bCuoSuccess = ").append(cuoSuccess).toString();
                                    return;
                                }
                                if (rubStep == 22) {
                                    // The rub is applied whether or not the roll succeeded; the
                                    // roll result is passed along.
                                    model.applyRub(counter, rubCursor, cuoSuccess);
                                    // Rubs are counted only in play mode 1 and only below the
                                    // highest level.
                                    if (GameEngine.playMode == 1 && rubLevel < rubLevelNames.length - 1) {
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
                                            GameScreen.saveByte(rubLevel, 321);
                                        }
                                        GameScreen.saveInt(rubCount, 260, 0);
                                        GameScreen.saveRecords();
                                        return;
                                    }
                                } else {
                                    if (rubStep == 28) {
                                        // Step 28 restarts the animation timer before the overlay
                                        // sequence.
                                        animTimer = 0;
                                        return;
                                    }
                                    if (rubStep > 28) {
                                        // The overlay first runs down from 12 to 0, where the
                                        // hands are rebuilt and the cursor moves to the first
                                        // card. It then runs back up to 12, where rubbing ends and
                                        // the view returns to mode 0.
                                        if (overlayRising) {
                                            this.overlayLevel++;
                                            int reached = this.overlayLevel;
                                            GameEngine.avatarsEnabled();
                                            if (reached >= 12) {
                                                GameEngine.avatarsEnabled();
                                                this.overlayLevel = 12;
                                                overlayRising = false;
                                                rubbing = false;
                                                viewMode = 0;
                                                rubStep = 0;
                                                rubCursor = 0;
                                                for (int i = 0; i < 15; i++) {
                                                    selectable[i] = false;
                                                }
                                            }
                                        }
                                        if (!overlayRising) {
                                            this.overlayLevel--;
                                            if (this.overlayLevel <= 0) {
                                                this.overlayLevel = 0;
                                                model.refreshHands();
                                                model.unselect(0);
                                                model.updateHints();
                                                counter = model.firstCardIndex();
                                                overlayRising = true;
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
                                suggestPass(false);
                                return;
                            case -6:
                                showPanel(8, true, false);
                                return;
                            case -5:
                            case 53:
                                model.collectSelection();
                                // A selection counts as a play; with nothing selected, the key is
                                // treated as a pass.
                                if (model.hasPlay(0)) {
                                    if (model.isValidPlay()) {
                                        addMorale(3);
                                        if (!GameEngine.avatarsEnabled()) {
                                            setActionParam(0, 1);
                                        }
                                        // Selected cards are held as negative values. After a
                                        // valid play, any still negative are cleared to 0 before
                                        // commitPlay.
                                        for (int i = 0; i < model.cardCount + model.extraCardCount; i++) {
                                            if (model.cards[i] < 0) {
                                                model.cards[i] = 0;
                                            }
                                        }
                                        model.commitPlay();
                                        turnPhase = 1;
                                        model.select(0);
                                        model.playCounts[0]++;
                                        return;
                                    }
                                    host.showToast("不能出此牌！", 10);
                                    GameScreen.playSound(GameEngine.soundError);
                                    model.resetSelection(0);
                                    resolveCardStates();
                                    return;
                                }
                                // Passing is refused only when no other seat has a play on the
                                // table: seats 1 and 2 in rule mode 1, seats 1 to 3 in rule mode
                                // 2. In other rule modes it is always allowed.
                                if (GameEngine.ruleMode != 1 && (GameEngine.ruleMode != 2 || model.hasPlay(3)) || model.hasPlay(1) || model.hasPlay(2)) {
                                    waitCounters[0] = 0;
                                    model.playStatus[0] = -1;
                                    model.playStatus[0] = 0;
                                    turnPhase = 1;
                                    break;
                                }
                                host.showToast("不能过牌！", 10);
                                GameScreen.playSound(GameEngine.soundError);
                                model.resetSelection(0);
                                model.playStatus[0] = -1;
                                return;
                            case -4:
                            case 54:
                                GameScreen.playSound(GameEngine.soundMove);
                                counter++;
                                // Left and right wrap around the human's hand of cardCounts[0]
                                // cards.
                                if (counter >= model.cardCounts[0]) {
                                    counter = 0;
                                    return;
                                }
                                break;
                            case -3:
                            case 52:
                                GameScreen.playSound(GameEngine.soundMove);
                                counter--;
                                if (counter < 0) {
                                    counter = model.cardCounts[0] - 1;
                                    return;
                                }
                                break;
                            case -2:
                            case 56:
                                // 8 and 2 (with -2 and -1) unselect and select the card under the
                                // cursor. A card is selected while its value is negative.
                                if (model.cards[counter] < 0) {
                                    model.cards[counter] = model.unselect(model.cards[counter]);
                                    GameScreen.playSound(GameEngine.soundMove);
                                    return;
                                }
                                break;
                            case -1:
                            case 50:
                                if (model.cards[counter] >= 0) {
                                    model.cards[counter] = model.select(model.cards[counter]);
                                    GameScreen.playSound(GameEngine.soundMove);
                                    return;
                                }
                                break;
                            case 42:
                                return;
                            case 48:
                                // The landlord's cards can be viewed only by another seat and only
                                // after they were revealed.
                                if (model.landlordSeat == 0) {
                                    host.showToast("无需查看自己", 15);
                                    return;
                                }
                                if (landlordRevealed) {
                                    host.showDialog("地主明牌", -1, 1);
                                    return;
                                }
                                host.showToast("地主未亮牌", 15);
                                return;
                            case 49:
                                // jumps the cursor to the next row of 17 cards
                                if (model.cardCounts[0] > 17) {
                                    int row = counter / 17;
                                    // lastRow is the index of the last, possibly partial, row of
                                    // 17. For example, 20 cards give lastRow 1 with 3 cards in it.
                                    int lastRow = model.cardCounts[0] / 17 + (model.cardCounts[0] % 17 == 0 ? 0 : 1) - 1;
                                    // Moving down onto the shorter last row keeps the column
                                    // relative to its centre, taken as column 8. With 20 cards,
                                    // index 8 goes to 18, 0 clamps to 17 and 16 clamps to 19.
                                    if (row == lastRow - 1) {
                                        int remaining = model.cardCounts[0] - lastRow * 17;
                                        int offset = 17 * (lastRow - 1) + 8 - counter;
                                        if (remaining / 2 - offset < 0) {
                                            counter = model.cardCounts[0] - remaining;
                                        } else if (remaining / 2 - offset >= remaining) {
                                            counter = model.cardCounts[0] - 1;
                                        } else {
                                            counter = lastRow * 17 + remaining / 2 - offset;
                                            if (counter == 33) {
                                                counter--;
                                            }
                                        }
                                    } else if (row == lastRow) {
                                        // From the last row the cursor goes back to the first row,
                                        // mirroring the centring above. With 20 cards, 18 returns
                                        // to 8 and 17 to 7.
                                        counter = 8 - (lastRow * 17 + (model.cardCounts[0] - lastRow * 17) / 2 - counter);
                                    } else {
                                        counter += 17;
                                    }
                                    new StringBuffer().append("curIndex =").append(counter).toString();
                                }
                                return;
                            case 51:
                                // Rubbing mode can be entered only from view mode 1, and it starts
                                // with the overlay at 12.
                                if (viewMode == 1) {
                                    GameEngine.avatarsEnabled();
                                    this.overlayLevel = 12;
                                    rubbing = true;
                                    animTimer = 0;
                                    viewMode = 3;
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
            model.setPlayerState((byte) currentPlayer, 1);
            turnPhase = 1;
            waitCounters[currentPlayer] = 0;
            return;
        }
        if (turnPhase == 1) {
            // When the roll is 5 or less, the turn lasts 5 ticks longer and the hint arrow is
            // drawn.
            bonusRoll = GameScreen.randomInRange(1, 100) <= 5;
            handTypes[currentPlayer] = 0;
            if (currentPlayer != 0) {
                model.setPlayerState((byte) currentPlayer, 2);
            }
            if (model.hasPlay(currentPlayer)) {
                if (currentPlayer != 0) {
                    model.playCounts[currentPlayer]++;
                    if (!GameEngine.avatarsEnabled()) {
                        setActionParam(currentPlayer, 1);
                    }
                }
                handTypes[currentPlayer] = model.getPlayType(currentPlayer);
                // Kinds 13 and 14 get the big-play sound.
                if ((handTypes[currentPlayer] & 0xf) >= 13) {
                    GameScreen.playSound(GameEngine.soundBigPlay);
                } else {
                    GameScreen.playSound(GameEngine.soundPlay);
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
                            if (GameEngine.ruleMode == 1) {
                                effectType = 100;
                                bigPlay = true;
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
                                bigPlay = true;
                                addMorale(14);
                                break;
                            }
                            if (length == 7) {
                                effectType = 100;
                                bigPlay = true;
                                addMorale(16);
                                break;
                            }
                            if (length == 8) {
                                effectType = 100;
                                bigPlay = true;
                                addMorale(20);
                            }
                            break;
                        }
                    case 14:
                        if (GameEngine.ruleMode == 1) {
                            effectType = 101;
                            bigPlay = true;
                            addMorale(20);
                            break;
                        }
                        effectType = 100;
                        bigPlay = true;
                        addMorale(20);
                        break;
                    default:
                        break;
                }
                // evaluateHand runs exactly once per resolved turn: before the panel when there is
                // an effect, otherwise just before finishTurn.
                if (effectType != -1) {
                    evaluateHand();
                }
                // effectType 127 shows the panel for a plain play by the human that empties its
                // hand or leaves canPlayOn false.
                if (currentPlayer == 0 && effectType == -1 && (model.cardCounts[currentPlayer] <= 0 || !model.canPlayOn(currentPlayer))) {
                    effectType = 127;
                }
                if (effectType != -1) {
                    showPanel(15, true, false);
                } else {
                    evaluateHand();
                    finishTurn();
                }
            } else {
                evaluateHand();
                finishTurn();
            }
            // If a call above set turnPhase back to 0, the counter is not advanced this tick.
            if (turnPhase == 0) {
                return;
            }
        }
        turnPhase++;
        int extraTicks = 0;
        if (bonusRoll) {
            extraTicks = 5;
        }
        // Without a bonus roll the phase returns to 0 on reaching 9; with one, on reaching 14.
        if (turnPhase >= extraTicks + 9) {
            bonusRoll = false;
            turnPhase = 0;
        }
    }

    private void drawHintArrow(Graphics g, int seat) {
        // The arrow is drawn only for the other seats and only in turns with a bonus roll.
        if (seat == 0) return;
        if (!bonusRoll) return;
        int x = 0;
        int y = 0;
        // Alternates between images 46 and 47 and is followed by up to 3 dots. animFrame cycles 0
        // to 7, so the dot count goes 0, 0, 1, 1, 2, 2, 3, 3.
        Image arrow = host.images.getImage(46 + animFrame % 2);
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

    private void suggestPass(boolean fromKey) {
        // If any card is selected, the first press only clears the selection and gives no hint.
        for (int i = 0; i < model.cardCount + model.extraCardCount; i++) {
            if (model.cards[i] < 0) {
                resolveCardStates();
                return;
            }
        }
        if (!GameEngine.hintsEnabled) {
            host.showToast("提示未开启！", 10);
            return;
        }
        if (model.findHint()) {
            model.applyHint();
            resetCursor();
        } else {
            host.showToast("建议按5过牌！", 10);
        }
    }

    private void resolveCardStates() {
        for (int i = 0; i < model.cards.length; i++) {
            if (model.cards[i] < 0) {
                model.cards[i] = model.unselect(model.cards[i]);
            }
        }
    }

    private void setActionParam(int seat, int value) {
        // Both setters ignore seat 0 and do nothing while avatars are off. For seat 2, this one
        // writes actionParam3 only in rule mode 1, while setActionParamAlt writes actionParam2
        // only in rule mode 2. Seat 3 is used only in rule mode 2.
        if (!GameEngine.avatarsEnabled()) return;
        switch (seat) {
            case 0:
                break;
            case 1:
                actionParam1 = value;
                break;
            case 2:
                if (GameEngine.ruleMode == 1) {
                    actionParam3 = value;
                } else {
                    actionParam2 = value;
                }
                break;
            case 3:
                if (GameEngine.ruleMode == 2) {
                    actionParam3 = value;
                }
                break;
        }
    }

    private void setActionParamAlt(int seat, int value) {
        if (!GameEngine.avatarsEnabled()) return;
        switch (seat) {
            case 0:
                break;
            case 1:
                actionParam1 = value;
                break;
            case 2:
                if (GameEngine.ruleMode == 2) {
                    actionParam2 = value;
                } else {
                    actionParam3 = value;
                }
                break;
            case 3:
                if (GameEngine.ruleMode == 2) {
                    actionParam3 = value;
                }
                break;
        }
    }

    // Sets how the player and the other seats react to the hand just played;
    // partners of the player react one way, opponents another.
    private void evaluateHand() {
        // Visits the other seats from currentPlayer − 1 downwards, wrapping. With 3 seats and
        // currentPlayer 1, these are 0 and then 2.
        boolean isHost = GameEngine.avatarsEnabled();
        if (!isHost) return;
        int handType = handTypes[currentPlayer];
        int seatCount = getSeatCount();
        switch (handType & 0xf) {
            case 1:
            case 2: {
                // Kinds 1 and 2 react above rank 12 and kind 3 above 11. Kinds 4 to 12 always
                // react, and kinds 13 and 14 make opponents react with 4.
                if ((handType >> 4 & 0xf) > 12) {
                    if (isHost) {
                        setActionParamAlt(currentPlayer, 2);
                    }
                    for (int i = 1; i < seatCount; ++i) {
                        // != and == bind equally, left to right, so this compares the two "not
                        // landlord" flags. A seat on the same side as currentPlayer reacts with 2
                        // like the player; opponents react with 3 or 4.
                        if ((currentPlayer + seatCount - i) % seatCount != model.landlordSeat == (currentPlayer != model.landlordSeat)) {
                            setActionParamAlt((currentPlayer + seatCount - i) % seatCount, 2);
                            continue;
                        }
                        setActionParamAlt((currentPlayer + seatCount - i) % seatCount, GameScreen.randomInRange(0, 1) == 0 ? 4 : 3);
                    }
                }
                break;
            }
            case 3: {
                if ((handType >> 4 & 0xf) > 11) {
                    if (isHost) {
                        setActionParamAlt(currentPlayer, 2);
                    }
                    for (int i = 1; i < getSeatCount(); ++i) {
                        if ((currentPlayer + seatCount - i) % seatCount != model.landlordSeat == (model.landlordSeat != currentPlayer)) {
                            setActionParamAlt((currentPlayer + seatCount - i) % seatCount, 2);
                            continue;
                        }
                        setActionParamAlt((currentPlayer + seatCount - i) % seatCount, GameScreen.randomInRange(0, 1) == 0 ? 4 : 3);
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
                if (isHost) {
                    setActionParamAlt(currentPlayer, 2);
                }
                for (int i = 1; i < seatCount; ++i) {
                    if ((currentPlayer + seatCount - i) % seatCount != model.landlordSeat == (model.landlordSeat != currentPlayer)) {
                        setActionParamAlt((currentPlayer + seatCount - i) % seatCount, 2);
                        continue;
                    }
                    setActionParamAlt((currentPlayer + seatCount - i) % seatCount, 3);
                }
                break;
            }
            case 13: {
                if (isHost) {
                    setActionParamAlt(currentPlayer, 2);
                } else {
                    setActionParamAlt(currentPlayer, 1);
                }
                for (int i = 1; i < seatCount; ++i) {
                    if ((currentPlayer + seatCount - i) % seatCount != model.landlordSeat == (currentPlayer != model.landlordSeat)) {
                        setActionParamAlt((currentPlayer + seatCount - i) % seatCount, 2);
                        continue;
                    }
                    setActionParamAlt((currentPlayer + seatCount - i) % seatCount, 4);
                }
                break;
            }
            case 14: {
                if (isHost) {
                    setActionParamAlt(currentPlayer, 2);
                } else {
                    setActionParamAlt(currentPlayer, 1);
                }
                for (int i = 1; i < seatCount; ++i) {
                    if ((currentPlayer + seatCount - i) % seatCount != model.landlordSeat == (currentPlayer != model.landlordSeat)) {
                        setActionParamAlt((currentPlayer + seatCount - i) % seatCount, 2);
                        continue;
                    }
                    setActionParamAlt((currentPlayer + seatCount - i) % seatCount, 4);
                }
                break;
            }
            // Any other kind, including 0 for no play, clears all three reaction fields.
            default: {
                clearActionParams(0);
                break;
            }
        }
    }

    private void finishTurn() {
        // The round goes on only while this seat still holds cards and canPlayOn holds. Otherwise
        // it ends and state 9 is scheduled.
        if (model.cardCounts[currentPlayer] > 0 && model.canPlayOn(currentPlayer)) {
            advanceSlot(1);
            if (currentPlayer != 0) {
                model.setPlayerState((byte) currentPlayer, 0);
            } else {
                if (GameEngine.hintsEnabled) {
                    model.updateHints();
                }
                // The human's cursor moves to the hint position for the next turn.
                resetCursor();
            }
            return;
        }
        model.endRound((byte) currentPlayer);
        scheduleState(9, 15, true);
    }

    private void clearActionParams(int seat) {
        actionParam1 = 0;
        actionParam2 = 0;
        actionParam3 = 0;
    }

    private void resetCursor() {
        counter = model.hintCursor();
    }
}
