package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The table's own rules a round rests on: the mode machine, the bid resolution, the rob of the
 * landlord and the refused pass. Each test drives a separate GameCanvas whose host is the live
 * engine, while the live game shows the main menu (nothing else calls that canvas). The menu's
 * highlight is moved to the help entry first, which does nothing on select, so a select key the
 * test hands to the table can never start a game on the live thread.
 */
public class CanvasRulesTest
{
	private static GameHarness game;
	private static Object engine;
	private static Class<?> canvasType, engineType, screenType;
	private Object canvas, model;
	private Graphics g;

	@BeforeClass
	public static void boot() throws Exception
	{
		game = GameHarness.boot();
		for (int i = 0; i < 5; i++) game.press(-2);
		engine = game.engine();
		canvasType = game.type("app.game.GameCanvas");
		engineType = game.type("app.game.GameEngine");
		screenType = game.type("com.dralatec.game.GameScreen");
	}

	@Before
	public void table() throws Exception
	{
		GameHarness.set(engineType, "variant", 1);
		call(engine, "closePopup");
		call(engine, "closeMenu");
		canvas = canvasType.getConstructor(engineType).newInstance(engine);
		model = get(canvas, "model");
		g = Image.createImage(240, 320).getGraphics();
	}

	private static Object call(Object t, String m, Object... a) throws Exception { return GameHarness.call(t, m, a); }
	private static Object get(Object t, String f) throws Exception { return GameHarness.get(t, f); }
	private static void set(Object t, String f, Object v) throws Exception { GameHarness.set(t, f, v); }
	private static int num(Object t, String f) throws Exception { return ((Integer) get(t, f)).intValue(); }
	private static int[] ints(Object t, String f) throws Exception { return (int[]) get(t, f); }

	private void queue(int mode, boolean setup) throws Exception { call(canvas, "setPendingState", mode, setup, false); }
	private void enter(int mode, boolean setup) throws Exception { queue(mode, setup); call(canvas, "processState"); }
	private int mode() throws Exception { return num(canvas, "mode"); }

	// ---- 1. the mode machine ----

	@Test
	public void queuedModeIsEnteredOnTheNextStepWithItsSetupOnlyWhenAsked() throws Exception
	{
		enter(4, true);
		set(canvas, "modeTick", 7);
		queue(6, false);
		assertEquals("only queued", 4, mode());
		call(canvas, "processState");
		assertEquals(6, mode());
		assertEquals(4, num(canvas, "previousMode"));
		assertEquals(-1, num(canvas, "nextMode"));
		assertEquals("mode 6's setup (tick2 = 0) did not run", 7, num(canvas, "modeTick"));

		// Nothing queued: nothing changes.
		call(canvas, "processState");
		assertEquals(6, mode());
		assertEquals(4, num(canvas, "previousMode"));

		set(canvas, "frameTick", 3);
		enter(6, true);
		assertEquals(6, num(canvas, "previousMode"));
		assertEquals("mode 6's setup ran", 0, num(canvas, "modeTick"));
		assertEquals(0, num(canvas, "frameTick"));
	}

	@Test
	public void scheduledModeWaitsItsFramesInModeThirteen() throws Exception
	{
		enter(4, true);
		call(canvas, "scheduleState", 6, 3, true);
		assertEquals(13, num(canvas, "nextMode"));
		set(canvas, "modeTick", 9);
		// A frame as the engine runs it: step (processState), then render (paintScene).
		int frames = 0;
		while (mode() != 6 && frames < 20)
		{
			call(canvas, "processState");
			if (mode() == 13) call(canvas, "paintScene", g);
			frames++;
		}
		assertEquals(6, mode());
		assertEquals(13, num(canvas, "previousMode"));
		// Enter 13 in frame 1; its counter reaches 3 in frame 3; mode 6 in frame 4's step.
		assertEquals(4, frames);
		assertEquals("the delayed mode's setup ran", 0, num(canvas, "modeTick"));
	}

	// ---- 2. bid resolution (resolveBids) ----

	private void bids(int current, int... b) throws Exception
	{
		enter(5, false);
		System.arraycopy(b, 0, ints(model, "bids"), 0, b.length);
		set(canvas, "currentPlayer", current);
		set(canvas, "turnPhase", 0);
		set(model, "landlord", -1);
		set(canvas, "landlordSeat", -1);
	}

	@Test
	public void biddingEndsWithTheHighestBidderOrAtOnceOnThreeOrInNoBids() throws Exception
	{
		// A seat still to bid and no 3: the turn moves on, nothing is chosen.
		bids(0, 2, -1, -1);
		call(canvas, "resolveBids");
		assertEquals(1, num(canvas, "turnPhase"));
		assertEquals(-1, num(canvas, "nextMode"));
		assertEquals(-1, num(canvas, "landlordSeat"));

		// Everyone has bid: the highest bid wins, through 13 to the blink (6).
		bids(2, 1, 2, 0);
		call(canvas, "resolveBids");
		assertEquals(1, num(canvas, "landlordSeat"));
		assertEquals(-1, num(model, "landlord"));
		assertEquals(13, num(canvas, "nextMode"));
		assertEquals(6, num(canvas, "delayedMode"));
		assertEquals(0, num(canvas, "turnPhase"));

		// A 3 ends bidding at once, though seat 2 has not bid.
		bids(1, 1, 3, -1);
		call(canvas, "resolveBids");
		assertEquals(1, num(canvas, "landlordSeat"));
		assertEquals(13, num(canvas, "nextMode"));
		assertEquals(6, num(canvas, "delayedMode"));

		// Nobody bids: no landlord, mode 11 (流局).
		bids(2, 0, 0, 0);
		call(canvas, "resolveBids");
		assertEquals(11, num(canvas, "nextMode"));
		assertEquals(-1, num(model, "landlord"));
		assertEquals(-1, num(canvas, "landlordSeat"));
	}

	// ---- 3. rob the landlord (mode 40) ----

	/**
	 * Seat 1 won the bid with 2; mode 40 then asks seats 2, 0 and 1 in turn. plan[seat] is 1 to rob
	 * and 2 to pass: the computer seats' own picks are overwritten, seat 0 answers with its keys.
	 * Runs frames until the rob asks for mode 12; returns the seats asked, in order.
	 */
	private String rob(int... plan) throws Exception
	{
		call(model, "resetRound");
		System.arraycopy(new int[] { 0, 2, 0 }, 0, ints(model, "bids"), 0, 3);
		set(model, "landlord", 1);
		set(canvas, "landlordSeat", 1);
		enter(40, true);
		assertEquals(2, num(canvas, "bidScore"));
		assertEquals(2, num(canvas, "currentPlayer"));
		String asked = "";
		for (int frame = 0; frame < 1000 && num(canvas, "nextMode") != 12; frame++)
		{
			if ((Boolean) get(engine, "popupOpen")) call(engine, "closePopup");
			int seat = num(canvas, "currentPlayer");
			boolean deciding = num(canvas, "modeTick") == 0;
			if (deciding && seat == 0)
			{
				set(canvas, "choiceIndex", plan[0] == 1 ? 0 : 1);
				set(screenType, "lastKey", -5);
			}
			set(screenType, "graphics", g);
			call(canvas, "drawLandlordRob", g);
			if (deciding && num(canvas, "modeTick") != 0)
			{
				asked += seat;
				ints(model, "robChoices")[seat] = plan[seat];
			}
		}
		assertEquals(12, num(canvas, "nextMode"));
		return asked;
	}

	@Test
	public void robbingTakesTheLandlordAndDoublesTheMultiplierEachTime() throws Exception
	{
		// Seat 2 robs, then seat 0 robs it again; seat 1, the bidder, passes.
		assertEquals("201", rob(1, 2, 1));
		assertEquals("the last seat to rob", 0, num(model, "landlord"));
		assertEquals(0, num(canvas, "landlordSeat"));
		assertEquals("1 doubled twice", 4, num(model, "multiplier"));
		assertEquals("the robber takes the bid", 2, ints(model, "bids")[0]);
	}

	@Test
	public void nobodyRobbingKeepsTheBidder() throws Exception
	{
		// Only the two other seats are asked; the bidder keeps the landlord.
		assertEquals("20", rob(2, 1, 2));
		assertEquals(1, num(model, "landlord"));
		assertEquals(1, num(canvas, "landlordSeat"));
		assertEquals(1, num(model, "multiplier"));
	}

	// ---- 4. passing (mode 7) ----

	@Test
	public void passingIsRefusedWhenNobodyHasPlayedAndAllowedAfterAPlay() throws Exception
	{
		set(canvas, "showHelp", false);
		enter(7, true);
		assertEquals(0, num(canvas, "currentPlayer"));
		assertEquals(0, num(canvas, "turnPhase"));

		// Seat 0 leads, nothing selected: select (pass) is refused.
		call(canvas, "processTurn", -5);
		assertTrue((Boolean) get(engine, "popupOpen"));
		assertEquals("不能过牌！", get(engine, "popupText"));
		assertEquals("no pass", 0, num(canvas, "turnPhase"));
		assertEquals(-1, ints(model, "cardsPlayed")[0]);
		assertEquals(7, mode());

		// Seat 1 has played a single 3: the same key passes (cardsPlayed[0] 0, the turn resolves).
		call(engine, "closePopup");
		((long[]) get(model, "pendingMasks"))[1] = 1L;
		call(canvas, "processTurn", -5);
		assertFalse((Boolean) get(engine, "popupOpen"));
		assertEquals(1, num(canvas, "turnPhase"));
		assertEquals(0, ints(model, "cardsPlayed")[0]);
		assertEquals(0, ints(canvas, "seatCounters")[0]);
	}
}
