package app.game;

public final class Palettes
{
	public static final int[] passPositionsWide = { 11796640, 8519745, 8519935, 7405728 };
	public static final int[] passPositions = { 16711800, 10485798, 10485962, 4259960 };
	public static final int[] playedPositionsWide = { 9830560, 7864360, 7864578, 5898400 };
    /**
     * The third entry reads the played card width from GameEngine, so it is fixed when Palettes is
     * first loaded.
     */
    public static final int[] playedPositions = { 14745720, 10485765, 235 - GameEngine.cardSize(3)[0] + 10485760, 655480 };
    public static final int[] levelOffsets = { 0, 25, 60, 95, 120, 160, 135, 150 };
}
