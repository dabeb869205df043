package app.game;

public final class Layout
{
    /**
     * These values are computed once, when the class is first loaded. The hand's y in the turned
     * and in the upright view always differ by 80.
     */
    private static int gridOffset = 20 + (GameCanvas.CHAR_WIDTH << 2) + 4;
    public static final int handYWide = 232 - GameEngine.cardSize(0)[1];
    public static final int handY = 312 - GameEngine.cardSize(0)[1];
}
