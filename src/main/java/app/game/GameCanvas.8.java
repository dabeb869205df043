package app.game;

import com.dralatec.game.Screen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static final int DEFAULT_MODE;

    /** 当前画面状态 */
    private int state;

    public int counter;

    /** 发牌动画计时器 */
    private int animTick;

    private int frameCount;

    /** 当前操作的玩家（0 为本机玩家）*/
    private int currentPlayer;

    /** 叫分轮次计数 */
    private int bidTurn;

    private int handScroll;

    /** 特效所在的牌索引 */
    private int effectCard;

    /** 画面抖动的 X 偏移 */
    private int shakeX;

    /** 画面抖动的 Y 偏移 */
    private int shakeY;

    /** 游戏状态模型 */
    public GameState model;

    /** 叫分结束后选出的地主 */
    private int landlord;

    public static int[] table;

    public int stage;

    public int round;

    /** 是否显示单张牌特效 */
    private boolean showEffect;

    /** 当前皮肤索引 */
    public static int skin;

    public int level;

    public boolean[] flags;

    /** 是否显示特效末段的附加图 */
    private boolean showBurst;

    public int[] marks;

    public static int statusCode;

    public static int statusStep;

    public static int statusTimer;

    /** GameEngine 的引用，通过它访问全局资源和工具方法 */
    private GameEngine host;

    /** 叫分选项中当前选中的索引 */
    private int selectedBid;

    /** 单张牌特效计时器 */
    private int effectTick;

    public boolean active;

    /** 六张飞出的牌各自的动画帧 */
    private int[] flyFrames;

    /** 发牌是否已完成 */
    private boolean dealDone;

    /** 发完牌后手牌是否正在展开 */
    private boolean spreading;

    /** 手牌间距（发完牌后做收拢/展开动画）*/
    private int cardSpacing;

    public int timer;

    /**
     * 根据各玩家的叫分选出地主。
     * 未叫完且没人叫到 3 分时进入下一位叫分；无人叫分时重新开局。
     */
    private void chooseSlot() {
        // Bidding ends only when the current seat has bid 3, or when seats 0 to 2 have all bid
        // and, in mode 2, seat 3 as well. A bid of -1 or lower means that seat has not bid yet. In
        // modes other than 1 and 2, only a bid of 3 ends it.
        if ((GameEngine.gameMode != 1 && (GameEngine.gameMode != 2 || model.bids[3] <= -1) || model.bids[0] <= -1
                || model.bids[1] <= -1 || model.bids[2] <= -1)
                && model.bids[this.currentPlayer] != 3) {
            bidTurn++;
            return;
        }
        if (model.bids[this.currentPlayer] == 3) {
            model.chosenSeat = this.currentPlayer;
        } else {
            int best = -1;
            int seat = -1;
            // The strict > gives ties to the lowest seat index. If every bid is 0, seat 0 wins and
            // the check below restarts through state 11.
            for (int i = 0; i < playerCount(); i++) {
                if (model.bids[i] > best) {
                    best = model.bids[i];
                    seat = i;
                }
            }
            model.chosenSeat = seat;
        }
        if (model.bids[model.chosenSeat] == 0) {
            model.chosenSeat = -1;
            setState(11, true, false);
            return;
        }
        landlord = model.chosenSeat;
        // The winner moves into landlord and chosenSeat goes back to -1, so chosenSeat is
        // non-negative only inside this method.
        model.chosenSeat = -1;
        scheduleState(6, 10, true);
    }

    /** 牌堆剩余的层数（随发出的牌数减少）*/
    private int stackHeight() {
        // Two-player-style thresholds are 6 and 12 cards and mode 2 uses 8 and 16. For example, 7
        // cards dealt in a non-2 mode leaves 2 layers.
        if (model.dealt[0] < (GameEngine.gameMode == 2 ? 8 : 6)) {
            return 3;
        }
        if (model.dealt[0] < (GameEngine.gameMode == 2 ? 16 : 12)) {
            return 2;
        }
        return 1;
    }

    /** 绘制发牌画面：牌堆、已发到手中的牌以及正在飞出的牌 */
    private void drawDealing(Graphics graphics) {
        int deckX = screenWidth() >> 1;
        int deckY = GameEngine.isWide() ? 105 : 5;
        // Each missing layer lowers the deck by 2 px: (3 - h) << 1, so 1 layer left adds 4.
        drawDeck(graphics, 0, stackHeight(), deckX, deckY + (3 - stackHeight() << 1), false, 0);
        int cardWidth = GameEngine.frameSize(0)[0];
        GameEngine.frameSize(0);
        int spacing = this.cardSpacing;
        // Up to 17 cards fit in one row. Beyond that the extra cards go in a row 32 px higher, and
        // the bottom row is laid out for exactly 17 cards.
        if (model.dealt[0] <= 17) {
            int x = (screenWidth() - ((Math.min(model.handSize, 17) - 1) * spacing + cardWidth)) / 2;
            int y = GameEngine.isWide() ? Layout.handYWide : Layout.handY;
            // For a non-negative animTick the %3 test always holds, so the newest card is hidden
            // only on ticks divisible by 5 while seat 0 is being dealt.
            drawCardRange(graphics, 0, model.dealt[0]
                    - (this.currentPlayer == 0 ? this.animTick % 3 >= 0 && this.animTick % 5 <= 0 ? 1 : 0 : 0), x, y);
        } else {
            int x = (screenWidth() - ((model.handSize - 17 - 1) * spacing + cardWidth)) / 2;
            int y = GameEngine.isWide() ? Layout.handYWide : Layout.handY;
            GameEngine.isWide();
            drawCardRange(graphics, 17, model.dealt[0]
                    - (this.currentPlayer == 0 ? this.animTick % 3 >= 0 && this.animTick % 5 <= 0 ? 1 : 0 : 0), x,
                    y - 32);
            drawCardRange(graphics, 0, 17, (screenWidth() - (spacing * 16 + cardWidth)) / 2,
                    GameEngine.isWide() ? Layout.handYWide : Layout.handY);
        }
        if (dealDone) {
            return;
        }
        // Six flying cards are staggered by 3 ticks each. Java % keeps the sign, so a card's frame
        // is negative until animTick reaches 3 * i, and the range test skips it. Frames run 0 to
        // 5.
        for (int i = 0; i < 6; i++) {
            flyFrames[i] = animTick - i * 3;
            flyFrames[i] %= 6;
            int frame = flyFrames[i];
            if (model.dealt[playerCount() - 1] < model.handSize && (frame >= 0 && frame <= 6)
                    && this.currentPlayer == 0) {
                int frameWidth = GameEngine.frameSize(0)[0];
                GameEngine.frameSize(0);
                int startX = screenWidth() / 2;
                int startY = (GameEngine.isWide() ? 105 : 5) + (3 - stackHeight() << 1) + 2;
                int targetX;
                int targetY;
                // The target uses the fully spread spacing of 12, not cardSpacing, so the card
                // lands on slot dealt[0] of the final layout.
                if (model.dealt[0] <= 17) {
                    targetX = (screenWidth() - ((Math.min(model.handSize, 17) - 1) * 12 + frameWidth)) / 2
                            + model.dealt[0] * 12;
                    targetY = GameEngine.isWide() ? Layout.handYWide : Layout.handY;
                } else {
                    targetX = (screenWidth() - ((model.handSize - 17 - 1) * 12 + frameWidth)) / 2
                            + (model.dealt[0] - 17) * 12;
                    targetY = (GameEngine.isWide() ? Layout.handYWide : Layout.handY) - 32;
                }
                int flyX = lerpPoint(startX, startY, targetX, targetY, 4, frame)[0];
                int flyY = lerpPoint(startX, startY, targetX, targetY, 4, frame)[1];
                // Frames 0 to 3 move a face-down card from the deck along the path. Frames 4 and 5
                // show the card face up at its slot with a small bounce offset.
                if (frame <= 3) {
                    drawDeck(graphics, 0, 1, flyX + GameEngine.randomOffset(0, frame - 2), flyY, frame == 1,
                            frame <= 1 ? 0 : frame - 1);
                } else {
                    if (frame == 4) {
                        GameEngine.drawFrame(graphics, 0, targetX - frameWidth / 2 + 4 + 4, targetY + 4 + 4);
                    }
                    // Shows the most recently dealt card, so dealt[0] must be at least 1 here.
                    byte card = model.cards[model.dealt[0] - 1];
                    int suit = model.suitOf(card);
                    int rank = model.rankOf(card);
                    // Suits 0 to 3 use rank - 1 as the sprite column. Under rule 1, rank 14 also
                    // swaps to suit 1 - suit. Suits 4 and 5 both use column 13, drawn with suits 1
                    // and 0.
                    if (suit < 4) {
                        if (model.rule == 1 && rank == 14) {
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
        this.frameCount++;
        // animTick stops once the last seat is full, which freezes the flight frames and the
        // per-third-tick dealing.
        if (model.dealt[playerCount() - 1] < model.handSize) {
            animTick++;
        }
        this.frameCount = 0;
    }

    /** 推进发牌：按键可跳过发牌，发完后做手牌收拢/展开动画 */
    private void updateDealing() {
        // After dealing, wait until seat 0 is full. Then spacing shrinks to 0, finishDeal runs,
        // and spacing grows back to 12 before state 4. Both branches run in the same call, so
        // their order decides what happens on the call that switches phase.
        if (dealDone) {
            if (model.dealt[0] < model.handSize) {
                return;
            }
            if (spreading) {
                this.cardSpacing++;
                int spacing = this.cardSpacing;
                GameEngine.isWide();
                if (spacing >= 12) {
                    GameEngine.isWide();
                    this.cardSpacing = 12;
                    setState(4, true, false);
                    spreading = false;
                }
            }
            if (!spreading) {
                this.cardSpacing--;
                if (this.cardSpacing <= 0) {
                    this.cardSpacing = 0;
                    model.finishDeal();
                    spreading = true;
                }
            }
        }
        if (!dealDone) {
            // 53 is the MIDP key code for '5'. Any of these keys fills every seat at once and
            // skips the dealing animation.
            switch (Screen.keyCode) {
                case -7:
                case -6:
                case -5:
                case 53:
                    for (int i = 0; i < playerCount(); i++) {
                        model.dealt[i] = model.handSize;
                    }
                    model.dealAll();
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
        if (currentPlayer == 0 && animTick % 3 == 0) {
            if (currentPlayer == 0) {
                model.dealStep();
            }
            for (int i = 0; i < playerCount(); i++) {
                model.dealt[i]++;
                if (model.dealt[i] >= model.handSize) {
                    model.dealt[i] = model.handSize;
                }
            }
            if (model.dealt[playerCount() - 1] >= model.handSize) {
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
        for (int seat = 1; seat < playerCount(); seat++) {
            int bid = model.bids[seat];
            if (bid >= 0) {
                host.images.load(26);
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
                            // In mode 1 seat 2 sits on the right. Otherwise seat 2 is drawn at the
                            // top center from a 34x26 slice and seat 3 takes the right.
                            if (GameEngine.gameMode == 1) {
                                int x;
                                int y;
                                if (GameEngine.isWide()) {
                                    x = 280;
                                    y = 105;
                                } else {
                                    x = screenWidth() / 2 + 15 + 3 + 32 + 5;
                                    y = screenHeight() / 2 - 16 - 26 - 8;
                                }
                                Screen.drawImage(host.images.image, x, y, 17);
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
                            Screen.drawImage(host.images.image, x, y, 17);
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
        for (int seat = 1; seat < playerCount(); seat++) {
            if (model.bids[seat] > maxBid) {
                maxBid = model.bids[seat];
            }
        }
        // The options are "pass" plus every bid above the current highest. With maxBid 1 there are
        // 3 buttons (0, 2, 3), 120 px wide and centered. With maxBid 3 only pass remains.
        int startX = screenWidth() - 40 * (4 - maxBid) >> 1;
        int option = 0;
        Image button = host.imageCache.get(8 + skin);
        for (int i = 0; i < 4 - maxBid; i++) {
            boolean selected = false;
            if (i == selectedBid) {
                selected = true;
            }
            graphics.drawImage(button, startX + i * 40, optionY, 20);
            // Button i shows maxBid + i, except button 0, which shows pass. The pass label is
            // wider, so it gets a smaller inset.
            drawBidLabel(graphics, selected, startX + i * 40 + (i == 0 ? 4 : 7), optionY + 6,
                    i == 0 ? 0 : maxBid + option);
            option++;
        }
        host.images.load(12);
        // The cursor sits under the selected button, so selectedBid must stay below 4 - maxBid.
        graphics.drawImage(host.images.image, startX + selectedBid * 40, optionY + 14, 20);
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
        host.images.load(!selected ? 27 : 28);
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
    private void drawBottomIcons(Graphics graphics, int x, int y, boolean hidden, int type) {
        // Mode 2 draws no bottom-card icons.
        if (GameEngine.gameMode == 2) {
            return;
        }
        if (!hidden) {
            host.icons.load(type + 6);
            // One icon per extra card, 13 px apart, moved with the screen shake.
            for (int i = 0; i < model.extraCount; i++) {
                graphics.drawImage(host.icons.image, 3 + i * 13 + shakeX, 1 + shakeY, 20);
            }
            return;
        }
        model.drawSymbol(graphics, 2, 3 + shakeX, 1 + shakeY, 13);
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
        handScroll = 0;
        int rowWidth = 12 * ((model.dealt[0] > 17 ? 17 : model.dealt[0]) - 1) + GameEngine.frameSize(0)[0];
        int rowX = (areaWidth - rowWidth) / 2;
        int count = 0;
        int splitIndex = 0;
        // splitIndex ends at the last slot before the 18th non-empty card. Empty slots after the
        // 17th card still match count == 17, so they stay in the bottom row.
        for (int i = 0; i < model.handSize + model.extraCount; i++) {
            if (model.cards[i] != 0) {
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
            if (state != 3) {
                shaded = true;
                rowY = baseY + 8;
                rowGap = 17;
            } else {
                rowY = baseY;
                rowGap = 32;
            }
        } else if (state == 15) {
            shaded = true;
            rowY = baseY + 8;
            rowGap = 17;
        } else {
            rowY = baseY;
            rowGap = 32;
        }
        if (state == 41 && host.autoPlay) {
            shaded = false;
        }
        boolean twoRows = false;
        if (count > 17) {
            twoRows = true;
            int topWidth = 12 * (model.dealt[0] - 17 - 1) + GameEngine.frameSize(0)[0];
            drawCardRange(graphics, splitIndex + 1, model.handSize + model.extraCount,
                    (areaWidth - topWidth >> 1) + shakeX, rowY - rowGap + shakeY);
            drawCardRange(graphics, 0, splitIndex + 1, rowX + shakeX, rowY + shakeY);
            if (shaded && model.dealt[0] > 0) {
                int shadeHeight = GameEngine.frameSize(0)[1];
                // When a card is taller than the row gap, the top row's shade is cut to the gap so
                // the overlap with the bottom row is not shaded twice.
                if (rowY - rowGap + shadeHeight > rowY) {
                    shadeHeight = rowGap;
                }
                host.shade(graphics, (areaWidth - topWidth >> 1) + shakeX, rowY - rowGap + shakeY, topWidth,
                        shadeHeight);
                host.shade(graphics, rowX + shakeX, rowY + shakeY, rowWidth, GameEngine.frameSize(0)[1]);
            }
            if (showEffect) {
                host.shade(graphics, 0, rowY - rowGap - 5, screenWidth(),
                        GameEngine.frameSize(0)[1] + 5 + rowGap + 8);
                // Effect timeline: ticks up to 15 and 22 to 27 show the card. Ticks 16 to 21 hide
                // it and play effect frames 0, 1 and 2 for two ticks each. With showBurst, ticks
                // 22 to 24 add images 66 to 68.
                if (effectTick <= 15 || effectTick >= 22 && effectTick < 28) {
                    // Indices up to splitIndex are in the bottom row. Later ones are placed
                    // relative to the top row's own centered origin.
                    if (effectCard < splitIndex + 1) {
                        drawCardRange(graphics, effectCard, effectCard + 1, rowX + effectCard * 12, rowY);
                    } else {
                        drawCardRange(graphics, effectCard, effectCard + 1,
                                (areaWidth - (12 * (model.dealt[0] - 17 - 1) + GameEngine.frameSize(0)[0]) >> 1)
                                + (effectCard - splitIndex - 1) * 12,
                                rowY - rowGap);
                    }
                }
                int effectFrame = 0;
                switch (effectTick) {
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
                if (effectTick > 15 && effectTick < 22) {
                    if (effectCard < splitIndex + 1) {
                        drawEffect(graphics, rowX + effectCard * 12 + GameEngine.frameSize(0)[0] / 2,
                                rowY - (GameEngine.frameSize(3)[1] - GameEngine.frameSize(0)[1]) / 2, 3, effectFrame);
                    } else {
                        drawEffect(graphics,
                                (areaWidth - (12 * (model.dealt[0] - 17 - 1) + GameEngine.frameSize(0)[0]) >> 1)
                                + (effectCard - splitIndex - 1) * 12
                                + GameEngine.frameSize(0)[0] / 2,
                                rowY - rowGap - (GameEngine.frameSize(3)[1] - GameEngine.frameSize(0)[1]) / 2, 3,
                                effectFrame);
                    }
                }
                if (showBurst && effectTick >= 22 && effectTick <= 24) {
                    host.images.load(66 + (effectTick - 22));
                    if (effectCard < splitIndex + 1) {
                        graphics.drawImage(host.images.image, rowX + effectCard * 12 + GameEngine.frameSize(0)[0] / 2,
                                rowY + GameEngine.frameSize(3)[1] / 2, 3);
                    } else {
                        graphics.drawImage(host.images.image,
                                (areaWidth - (12 * (model.dealt[0] - 17 - 1) + GameEngine.frameSize(0)[0]) >> 1)
                                + (effectCard - splitIndex - 1) * 12
                                + GameEngine.frameSize(0)[0] / 2,
                                rowY - rowGap + GameEngine.frameSize(3)[1] / 2, 3);
                    }
                }
            }
        } else {
            drawCardRange(graphics, 0, model.handSize + model.extraCount, rowX + shakeX, rowY + shakeY);
            if (shaded && model.dealt[0] > 0) {
                host.shade(graphics, rowX + shakeX, rowY + shakeY, rowWidth, GameEngine.frameSize(0)[1]);
            }
            if (showEffect) {
                host.shade(graphics, 0, rowY - 5, screenWidth(), GameEngine.frameSize(0)[1] + 5 + 8);
                if (effectTick <= 15 || effectTick >= 22 && effectTick < 28) {
                    drawCardRange(graphics, effectCard, effectCard + 1, rowX + effectCard * 12, rowY);
                }
                int effectFrame = 0;
                switch (effectTick) {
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
                if (effectTick > 15 && effectTick < 22) {
                    drawEffect(graphics, rowX + effectCard * 12 + GameEngine.frameSize(0)[0] / 2,
                            rowY - (GameEngine.frameSize(3)[1] - GameEngine.frameSize(0)[1]) / 2, 3, effectFrame);
                }
                if (showBurst && effectTick >= 22 && effectTick <= 24) {
                    host.images.load(66 + (effectTick - 22));
                    graphics.drawImage(host.images.image, rowX + effectCard * 12 + GameEngine.frameSize(0)[0] / 2,
                            rowY + GameEngine.frameSize(3)[1] / 2, 3);
                }
            }
        }
        if (twoRows && currentPlayer == 0) {
            host.images.load(25);
            // Each skin has its own 9x21 slice, chosen by skin * 9, and it is drawn only for the
            // two-row hand on this player's turn.
            GameEngine.drawRegion(graphics, host.images.image, 1 + shakeX,
                    rowY - (GameEngine.isWide() ? 20 : 25) + shakeY, skin * 9, 0, 9, 21);
        }
    }
}
