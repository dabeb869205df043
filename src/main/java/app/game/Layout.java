package app.game;

public final class Layout
{
    /**
     * These values are computed once, when the class is first loaded. The two margins always
     * differ by 80.
     */
    private static int gridOffset = 20 + (GameCanvas.FRAME_COUNT << 2) + 4;
    public static final int leftMargin = 232 - GameEngine.frameSize(0)[1];
    public static final int rightMargin = 312 - GameEngine.frameSize(0)[1];
}
