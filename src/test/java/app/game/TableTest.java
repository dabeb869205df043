package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The four-seat model, Table with its HandAnalyzer seats, driven the way the canvas drives
 * a Board: deal (resetRound, deal, buildCardCodes, shuffleHand, revealAllCards), bid (decideBid), bottom
 * cards (assignBottomCards), turns (clearPlay, playTurn 1/2/0; seat 0 through the hint and canPlay),
 * settlement (settle). Cards: hands[seat][rank] holds two bits per suit (one per deck), rank 0
 * is the 3, 12 the 2, 13 the jokers (bits 0-1 one joker, 2-3 the other).
 */
public class TableTest
{
	private static GameHarness game;
	private static Class<?> tableType;

	@BeforeClass
	public static void boot() throws Throwable
	{
		game = GameHarness.boot();
		tableType = game.type("app.game.Table");
	}

	/** GameHarness.call's core reflection turns a member's 16th call (JDK 17) into a generated
	 * accessor the MIDlet class loader cannot load (IllegalAccessError, MagicAccessorImpl); method
	 * handles, found the same way (name and argument count), do not. */
	private static final Map<String, MethodHandle> handles = new HashMap<String, MethodHandle>();

	private static Object table() throws Throwable
	{
		if (!handles.containsKey("<init>")) handles.put("<init>", MethodHandles.lookup().unreflectConstructor(tableType.getDeclaredConstructor()));
		return handles.get("<init>").invoke();
	}

	private static Object call(Object t, String m, Object... a) throws Throwable
	{
		MethodHandle h = handles.get(m + a.length);
		for (Class<?> c = tableType; h == null && c != null; c = c.getSuperclass())
			for (Method x : c.getDeclaredMethods())
				if (h == null && x.getName().equals(m) && x.getParameterTypes().length == a.length && !Modifier.isAbstract(x.getModifiers()))
					handles.put(m + a.length, h = MethodHandles.lookup().unreflect(x));
		if (h == null) throw new NoSuchMethodException(m);
		return h.bindTo(t).invokeWithArguments(a);
	}

	private static int[][] hands(Object t) throws Throwable { return (int[][]) GameHarness.get(t, "hands"); }
	private static int[][] pendingMasks(Object t) throws Throwable { return (int[][]) GameHarness.get(t, "pendingMasks"); }
	private static int[] ints(Object t, String f) throws Throwable { return (int[]) GameHarness.get(t, f); }
	private static int num(Object t, String f) throws Throwable { return ((Integer) GameHarness.get(t, f)).intValue(); }
	private static int eval(Object t, int[] cards) throws Throwable { return ((Integer) call(t, "evaluateHand", (Object) cards)).intValue(); }

	/** Cards from (rank, bits) pairs. */
	private static int[] cards(int... rankBits)
	{
		int[] h = new int[14];
		for (int i = 0; i < rankBits.length; i += 2) h[rankBits[i]] |= rankBits[i + 1];
		return h;
	}

	private static int count(int[] h)
	{
		int n = 0;
		for (int r = 0; r < 14; r++) n += Integer.bitCount(h[r] & (r == 13 ? 0xF : 0xFF));
		return n;
	}

	private static void fill(int[] dst, int... v) { System.arraycopy(v, 0, dst, 0, v.length); }

	private static int kind(int c) { return c & 15; }
	/** The rule every play must follow: a rocket beats all, a bomb beats a non-bomb, a bigger
	 * bomb or an equal-sized higher bomb beats a bomb, otherwise same kind, same length, higher rank. */
	private static boolean beats(int mine, int prev)
	{
		if (mine <= 0) return false;
		if (kind(mine) == 14) return true;
		if (kind(prev) == 14) return false;
		int ml = mine >> 8 & 15, pl = prev >> 8 & 15, mr = mine >> 4 & 15, pr = prev >> 4 & 15;
		if (kind(mine) == 13) return kind(prev) != 13 || ml > pl || ml == pl && mr > pr;
		return kind(mine) == kind(prev) && ml == pl && mr > pr;
	}

	/** Deals as the canvas does: resetRound, deal, buildCardCodes, shuffleHand, then dealAll. */
	private static Object dealt() throws Throwable
	{
		Object t = table();
		call(t, "resetRound");
		call(t, "deal", 0);
		call(t, "buildCardCodes");
		call(t, "shuffleHand");
		fill(ints(t, "cardsHeld"), 25, 25, 25, 25);
		call(t, "revealAllCards");
		return t;
	}

	/** One bidding round from the dealer (firstBidder) on; returns the landlord, or -1 if all pass. */
	private static int bid(Object t) throws Throwable
	{
		int[] bids = ints(t, "bids");
		int seat = num(t, "firstBidder");
		for (int k = 0; k < 4; k++, seat = (seat + 1) % 4)
		{
			call(t, "decideBid", seat);
			if (bids[seat] == 3) return seat;
		}
		int best = -1, lord = -1;
		for (int i = 0; i < 4; i++) if (bids[i] > best) { best = bids[i]; lord = i; }
		return best > 0 ? lord : -1;
	}

	/** A dealt, bid round with the bottom cards given and every seat set up (startRound). */
	private static Object round() throws Throwable
	{
		while (true)
		{
			Object t = dealt();
			call(t, "buildCardCodes"); // finishDeal
			int lord = bid(t);
			if (lord < 0) continue;
			GameHarness.set(t, "landlord", lord);
			call(t, "assignBottomCards");
			for (int p = 0; p < 4; p++)
			{
				call(t, "clearPlay", p);
				call(t, "updateSeat", p);
				ints(t, "cardsPlayed")[p] = -1;
			}
			return t;
		}
	}

	/** Lets computer seat s choose and commit (playTurn 1 then 2); checks the cards it gave up. */
	private static int[] aiTurn(Object t, int s) throws Throwable
	{
		int[] before = hands(t)[s].clone();
		call(t, "playTurn", (byte) s, 1);
		call(t, "playTurn", (byte) s, 2);
		int[] played = pendingMasks(t)[s], after = hands(t)[s];
		for (int r = 0; r < 14; r++)
		{
			assertEquals("seat " + s + " played a card it does not hold, rank " + r, 0, after[r] & played[r]);
			assertEquals("seat " + s + " hand after its play, rank " + r, before[r], after[r] | played[r]);
		}
		assertEquals(count(after) + " " + count(played), ints(t, "cardsHeld")[s] + " " + ints(t, "cardsPlayed")[s]);
		return played;
	}

	@Test
	public void dealGivesEachOfFourSeats25CardsAndLeaves8BottomCardsOfTwoFullDecks() throws Throwable
	{
		for (int n = 0; n < 20; n++)
		{
			Object t = dealt();
			int[][] h = hands(t);
			for (int s = 0; s < 4; s++) assertEquals("seat " + s, 25, count(h[s]));
			assertEquals("bottom cards", 8, count(h[4]));
			// every card of the two decks exactly twice over the five hands: 108 in all
			for (int r = 0; r < 14; r++)
				for (int suit = 0; suit < (r == 13 ? 2 : 4); suit++)
				{
					int copies = 0;
					for (int s = 0; s < 5; s++) copies += Integer.bitCount(h[s][r] >> 2 * suit & 3);
					assertEquals("rank " + r + " suit " + suit, 2, copies);
				}
			for (int s = 0; s < 5; s++) assertEquals(0, h[s][13] >> 4);
			// seat 0's 25 slots after the dealing pipeline hold exactly its cards, once each
			byte[] slots = (byte[]) GameHarness.get(t, "cardCodes");
			int[] seen = new int[14];
			for (int i = 0; i < 25; i++)
			{
				int r = (slots[i] >> 3 & 15) - 1, bit = slots[i] & 7;
				assertTrue("slot " + i, r >= 0 && (h[0][r] >> bit & 1) == 1 && (seen[r] >> bit & 1) == 0);
				seen[r] |= 1 << bit;
			}
			for (int i = 25; i < 33; i++) assertEquals(0, slots[i]);
		}
	}

	@Test
	public void computerBidsPassOrOutbidEveryEarlierBidUpToThree() throws Throwable
	{
		for (int n = 0; n < 100; n++)
		{
			Object t = dealt();
			int[] bids = ints(t, "bids");
			int seat = num(t, "firstBidder"), high = 0;
			for (int k = 0; k < 4; k++, seat = (seat + 1) % 4)
			{
				call(t, "decideBid", seat);
				int b = bids[seat];
				assertTrue("bid " + b + " after " + high, b == 0 || b > high && b <= 3);
				high = Math.max(high, b);
			}
		}
		// counted over 2s and jokers: 8 or more bid 3 unless a 3 stands; 4-5 never bid at or below a
		// standing 2; none bid 0; the rob decision is 1 (rob) or 2, always 1 for a strong hand
		Object t = table();
		int[][] h = hands(t);
		int[] bids = ints(t, "bids");
		h[1] = cards(12, 0xFF, 13, 0x3, 0, 0x1);
		call(t, "decideBid", 1);
		assertEquals(3, bids[1]);
		bids[1] = 3;
		h[2] = cards(12, 0xFF, 13, 0xC);
		call(t, "decideBid", 2);
		assertEquals(0, bids[2]);
		fill(bids, -1, 2, -1);
		h[3] = cards(12, 0x1F, 5, 0x3);
		for (int k = 0; k < 30; k++) { call(t, "decideBid", 3); assertEquals(0, bids[3]); }
		h[0] = cards(0, 0xFF, 11, 0xFF);
		fill(bids, -1, -1);
		call(t, "decideBid", 0);
		assertEquals(0, bids[0]);
		call(t, "resetRobChoices");
		int[] rob = ints(t, "robChoices");
		for (int s = 0; s < 4; s++) { call(t, "decideRob", s); assertTrue(rob[s] == 1 || rob[s] == 2); }
		call(t, "decideRob", 1);
		assertEquals(1, rob[1]);
	}

	@Test
	public void computerSeatAnswersWithAHigherPlayOfTheSameKindABombOrAPassAndLeadsAValidPlay() throws Throwable
	{
		int[][] leads = {
				cards(0, 0x1), cards(10, 0x4), cards(3, 0x3), cards(2, 0x7), cards(4, 0x7, 1, 0x3),
				cards(0, 1, 1, 1, 2, 1, 3, 1, 4, 1), cards(1, 3, 2, 3, 3, 3), cards(3, 7, 4, 7), cards(0, 7, 1, 7, 5, 3, 9, 3), cards(0, 0xF), cards(5, 0x1F) };
		int answered = 0;
		for (int n = 0; n < 15; n++)
		{
			Object t = round();
			for (int s = 1; s < 4; s++) // seat 0 is the player: test 4 drives it through the hint
			{
				int[] held = hands(t)[s].clone();
				int[] states = ints(t, "cardsPlayed");
				for (int[] lead : leads)
				{
					int prev = (s + 3) % 4, code = eval(t, lead);
					int[] prevHeld = hands(t)[prev];
					if (n % 2 == 1) // the seat that led is nearly out: the answer searches the hand (Table's find*)
					{
						hands(t)[prev] = cards(12, 1, 13, 4);
						call(t, "updateSeat", prev);
					}
					call(t, "clearPlays");
					pendingMasks(t)[prev] = lead.clone();
					for (int i = 0; i < 4; i++) states[i] = i == prev ? count(lead) : i == s ? -1 : 0;
					int[] played = aiTurn(t, s);
					if (count(played) > 0 && ++answered > 0)
						assertTrue("seat " + s + " answered " + Integer.toHexString(eval(t, played)) + " to " + Integer.toHexString(code),
								beats(eval(t, played), code));
					hands(t)[s] = held.clone();
					ints(t, "cardsHeld")[s] = count(held);
					call(t, "updateSeat", s);
					hands(t)[prev] = prevHeld;
					call(t, "updateSeat", prev);
				}
				// with the lead (every other seat passed) it must play a valid combination
				call(t, "clearPlays");
				for (int i = 0; i < 4; i++) states[i] = i == s ? -1 : 0;
				int[] led = aiTurn(t, s);
				assertTrue("seat " + s + " led " + count(led) + " cards", count(led) > 0 && eval(t, led) > 0);
				hands(t)[s] = held;
				ints(t, "cardsHeld")[s] = count(held);
				call(t, "updateSeat", s);
			}
		}
		assertTrue("computer seats never answered a play: " + answered, answered > 50);
		// the full house a seat finds for a nearly-out leader pairs one joker twice, never one of each
		Object t = round();
		hands(t)[1] = cards(6, 0x31, 13, 0xD);
		assertArrayEquals(cards(6, 0x31, 13, 0xC), (int[]) call(t, "findFullHouse", 1, 2));
	}

	@Test
	public void computerSeatsPlayAHandFromDealToSettlement() throws Throwable
	{
		for (int n = 0; n < 25; n++)
		{
			Object t = round();
			int lord = num(t, "landlord"), stake = ints(t, "bids")[lord];
			int[] states = ints(t, "cardsPlayed"), plays = ints(t, "playCounts");
			int seat = lord, standing = -1, standingSeat = -1, bombs = 0, rockets = 0, out = 0;
			for (int turn = 0; ; turn++)
			{
				assertTrue("the hand does not end", turn < 400);
				call(t, "clearPlay", seat);
				states[seat] = -1;
				if (standingSeat == seat) standing = -1; // everyone passed: a new trick
				if (seat != 0) aiTurn(t, seat);
				else
				{
					// seat 0 plays its hint as the canvas does for the player: hint, mark, collect, check, commit
					call(t, "computeHint");
					if ((Boolean) call(t, "hasHint"))
					{
						call(t, "selectHint");
						call(t, "collectSelection");
						assertTrue("seat 0's hint is refused", (Boolean) call(t, "hasPlay", 0) && (Boolean) call(t, "canPlay"));
						byte[] slots = (byte[]) GameHarness.get(t, "cardCodes");
						for (int i = 0; i < slots.length; i++) if (slots[i] < 0) slots[i] = 0;
						call(t, "compactCardCodes");
						call(t, "commitPlay", 0);
					}
					else
					{
						assertTrue("seat 0 has the lead but no hint", standing != -1);
						states[0] = 0;
					}
				}
				int[] played = pendingMasks(t)[seat];
				if ((Boolean) call(t, "hasPlay", seat))
				{
					plays[seat]++;
					int code = ((Integer) call(t, "evaluatePlay", seat)).intValue();
					assertTrue(Integer.toHexString(code) + " over " + Integer.toHexString(standing), standing == -1 ? code > 0 : beats(code, standing));
					if (kind(code) == 14) rockets++;
					if (kind(code) == 13 && (code >> 8 & 15) >= 6) bombs++;
					out += count(played);
					standing = code;
					standingSeat = seat;
				}
				if (ints(t, "cardsHeld")[seat] > 0 && (Boolean) call(t, "hasCards", seat))
				{
					seat = (seat + 1) % 4;
					if (seat != 0) call(t, "playTurn", (byte) seat, 0);
					continue;
				}
				call(t, "settle", seat);
				break;
			}
			int winner = seat, total = out;
			for (int s = 0; s < 4; s++)
			{
				assertEquals(count(hands(t)[s]), ints(t, "cardsHeld")[s]);
				assertEquals("seat " + s + " out of cards", s == winner, count(hands(t)[s]) == 0);
				total += count(hands(t)[s]);
			}
			assertEquals(108, total);
			boolean lordWins = winner == lord;
			int spring = lordWins && plays[(lord + 1) % 4] + plays[(lord + 2) % 4] + plays[(lord + 3) % 4] == 0 ? 1
					: !lordWins && plays[lord] <= 1 ? -1 : 0;
			assertEquals(spring, num(t, "spring"));
			assertEquals(bombs, num(t, "bombCount"));
			assertEquals(rockets, num(t, "rocketCount"));
			int m = 1 << bombs + rockets + Math.abs(spring);
			assertEquals(m, num(t, "multiplier"));
			int[] delta = ints(t, "scoreChanges");
			int sum = 0;
			for (int s = 0; s < 4; s++)
			{
				sum += delta[s];
				assertEquals("seat " + s, (s == lord ? 3 : -1) * (lordWins ? 1 : -1) * stake * m, delta[s]);
			}
			assertEquals(0, sum);
		}
	}

	@Test
	public void bombsOfSixOrMoreCardsRocketsAndSpringsDoubleTheMultiplier() throws Throwable
	{
		// seat 0 leading (canPlay): the code doubles for bombs of 6-8 cards, not 4-5
		for (int size = 4; size <= 8; size++)
		{
			Object t = table();
			pendingMasks(t)[0] = cards(7, (1 << size) - 1);
			assertTrue((Boolean) call(t, "canPlay"));
			assertEquals("bomb of " + size, size >= 6 ? "2 1" : "1 0", num(t, "multiplier") + " " + num(t, "bombCount"));
		}
		Object t = table();
		pendingMasks(t)[0] = cards(13, 0xF);
		assertTrue((Boolean) call(t, "canPlay"));
		assertEquals("2 1", num(t, "multiplier") + " " + num(t, "rocketCount"));
		// seat 0 answering: a bomb of 7 over a pair, then a rocket over a bomb
		t = table();
		pendingMasks(t)[1] = cards(4, 0x3);
		fill(ints(t, "cardsPlayed"), -1, 2);
		pendingMasks(t)[0] = cards(2, 0x7F);
		assertTrue((Boolean) call(t, "canPlay"));
		pendingMasks(t)[1] = cards(12, 0xFF);
		pendingMasks(t)[0] = cards(13, 0xF);
		assertTrue((Boolean) call(t, "canPlay"));
		assertEquals(4, num(t, "multiplier"));
		// computer seats (playTurn): a farmer beats a single with its bomb of 6, the landlord beats
		// that with the rocket and goes out; both double, and the settlement carries the 4
		t = table();
		GameHarness.set(t, "landlord", 1);
		hands(t)[1] = cards(13, 0xF);
		hands(t)[3] = cards(9, 0x3F);
		hands(t)[0] = cards(1, 1);
		for (int s = 0; s < 4; s++) call(t, "updateSeat", s);
		pendingMasks(t)[2] = cards(0, 1);
		fill(ints(t, "cardsPlayed"), -1, -1, 1, -1);
		assertEquals(6, count(aiTurn(t, 3)));
		assertEquals("2 1", num(t, "multiplier") + " " + num(t, "bombCount"));
		ints(t, "cardsPlayed")[0] = 0;
		assertEquals(4, count(aiTurn(t, 1)));
		assertEquals("4 1", num(t, "multiplier") + " " + num(t, "rocketCount"));
		fill(ints(t, "playCounts"), 0, 1, 1, 1);
		ints(t, "bids")[1] = 2;
		call(t, "settle", 1);
		assertEquals(0, num(t, "spring"));
		assertArrayEquals(new int[] { -8, 24, -8, -8 }, ints(t, "scoreChanges"));
		// the landlord goes out while nobody else played: spring
		t = table();
		GameHarness.set(t, "landlord", 3);
		ints(t, "bids")[3] = 3;
		ints(t, "playCounts")[3] = 2;
		call(t, "settle", 3);
		assertEquals(1, num(t, "spring"));
		assertArrayEquals(new int[] { -6, -6, -6, 18 }, ints(t, "scoreChanges"));
		// the landlord loses after one play: reverse spring; a bid of 0 is settled as 1
		t = table();
		GameHarness.set(t, "landlord", 0);
		ints(t, "bids")[0] = 0;
		fill(ints(t, "playCounts"), 1, 0, 3);
		call(t, "settle", 2);
		assertEquals(-1, num(t, "spring"));
		assertArrayEquals(new int[] { -6, 2, 2, 2 }, ints(t, "scoreChanges"));
	}

	@Test
	public void evaluateHandNamesEachValidShape() throws Throwable
	{
		Object t = table();
		int[][][] shapes = {
				{ cards(0, 0x1), { 0x11 } }, { cards(12, 0x80), { 0xD1 } }, { cards(13, 0x2), { 0xE1 } }, { cards(13, 0x4), { 0xF1 } },
				{ cards(2, 0x5), { 0x32 } }, { cards(13, 0x3), { 0xE2 } }, { cards(13, 0xC), { 0xF2 } }, { cards(6, 0x15), { 0x73 } },
				{ cards(0, 0x3, 6, 0x7), { 0x75 } }, { cards(4, 0x7, 1, 0x3), { 0x55 } },
				{ cards(0, 1, 1, 2, 2, 1, 3, 4, 4, 1), { 0x516 } },
				{ cards(0, 1, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 7, 1, 8, 1, 9, 1, 10, 1, 11, 1), { 0xC16 } },
				{ cards(1, 3, 2, 3, 3, 3), { 0x327 } }, { cards(0, 3, 1, 3, 2, 3, 3, 3, 4, 3, 5, 3, 6, 3, 7, 3, 8, 3, 9, 3), { 0xA17 } },
				{ cards(3, 7, 4, 7), { 0x248 } }, { cards(0, 7, 1, 7, 2, 7), { 0x318 } },
				{ cards(0, 7, 1, 7, 5, 3, 9, 3), { 0x21A } }, { cards(3, 7, 4, 7, 5, 7, 0, 3, 1, 3, 12, 3), { 0x34A } },
				{ cards(2, 7, 3, 7, 4, 7, 5, 7, 6, 7, 0, 3, 1, 3, 7, 3, 8, 3, 10, 3), { 0x53A } },
				{ cards(2, 0xF), { 0x43D } }, { cards(2, 0x1F), { 0x53D } }, { cards(8, 0x3F), { 0x69D } },
				{ cards(0, 0x7F), { 0x71D } }, { cards(12, 0xFF), { 0x8DD } }, { cards(13, 0xF), { 0xEE } } };
		for (int[][] s : shapes) assertEquals(Integer.toHexString(s[1][0]), Integer.toHexString(eval(t, s[0])));
	}

	@Test
	public void evaluateHandRefusesMixedShapes() throws Throwable
	{
		Object t = table();
		int[][] invalid = {
				new int[14], cards(0, 1, 1, 1), cards(13, 0x5), cards(0, 1, 13, 1), cards(13, 0x7), cards(0, 0x3, 1, 0x1),
				cards(0, 0x7, 1, 0x1), cards(0, 3, 1, 3), cards(0, 0xF, 1, 0x1), cards(0, 0x7, 1, 0x1, 2, 0x1),
				cards(0, 1, 1, 1, 2, 1, 3, 1, 5, 1), cards(8, 1, 9, 1, 10, 1, 11, 1, 12, 1), cards(10, 3, 11, 3, 12, 3),
				cards(0, 7, 1, 7, 5, 3), cards(0, 7, 2, 7), cards(0, 1, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 7, 1, 8, 1, 9, 1, 10, 1, 11, 1, 12, 1),
				cards(0, 0xF, 1, 0xF) };
		for (int i = 0; i < invalid.length; i++) assertEquals("shape " + i, -1, eval(t, invalid[i]));
	}

	/** Seat 0 plays mine after seat 2 played prev (seats 1 and 3 passed). */
	private static boolean playOver(int[] mine, int[] prev) throws Throwable
	{
		Object t = table();
		pendingMasks(t)[0] = mine;
		pendingMasks(t)[2] = prev;
		fill(ints(t, "cardsPlayed"), -1, 0, count(prev), 0);
		return (Boolean) call(t, "canPlay");
	}

	@Test
	public void hasMovesAppliesTheBeatsRule() throws Throwable
	{
		// nobody has played, or everyone passed: any valid combination, nothing invalid
		Object t = table();
		pendingMasks(t)[0] = cards(0, 1, 1, 1, 2, 1, 3, 1, 4, 1);
		assertTrue((Boolean) call(t, "canPlay"));
		pendingMasks(t)[0] = cards(0, 1, 1, 1);
		assertFalse((Boolean) call(t, "canPlay"));
		fill(ints(t, "cardsPlayed"), -1, 0, 0, 0);
		pendingMasks(t)[0] = cards(5, 3);
		assertTrue((Boolean) call(t, "canPlay"));
		// same kind: higher wins, equal and lower lose; a run must keep its length
		assertTrue(playOver(cards(5, 3), cards(4, 3)));
		assertFalse(playOver(cards(4, 0xC), cards(4, 3)));
		assertFalse(playOver(cards(3, 3), cards(4, 3)));
		assertTrue(playOver(cards(13, 4), cards(13, 1)));
		assertFalse(playOver(cards(12, 1), cards(13, 1)));
		assertTrue(playOver(cards(1, 7, 0, 3), cards(0, 7, 9, 3)));
		assertFalse(playOver(cards(1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1), cards(0, 1, 1, 1, 2, 1, 3, 1, 4, 1)));
		assertTrue(playOver(cards(1, 1, 2, 1, 3, 1, 4, 1, 5, 1), cards(0, 1, 1, 1, 2, 1, 3, 1, 4, 1)));
		// different kind, and an invalid play
		assertFalse(playOver(cards(12, 3), cards(0, 1)));
		assertFalse(playOver(cards(8, 1, 9, 1), cards(0, 1)));
		// bombs: over any non-bomb, not beaten by one; more cards win, then higher rank
		assertTrue(playOver(cards(0, 0xF), cards(12, 0x7, 11, 0x3)));
		assertFalse(playOver(cards(12, 3), cards(0, 0xF)));
		assertTrue(playOver(cards(0, 0x1F), cards(12, 0xF)));
		assertFalse(playOver(cards(12, 0xF), cards(0, 0x1F)));
		assertTrue(playOver(cards(5, 0xF), cards(3, 0xF)));
		assertFalse(playOver(cards(3, 0xF), cards(5, 0xF)));
		// the rocket beats every bomb, and nothing beats it
		assertTrue(playOver(cards(13, 0xF), cards(12, 0xFF)));
		assertFalse(playOver(cards(12, 0xFF), cards(13, 0xF)));
		// the play to beat is the latest one: seat 1's pair of 5s was beaten by seat 2's pair of 9s
		t = table();
		pendingMasks(t)[1] = cards(2, 3);
		pendingMasks(t)[2] = cards(6, 3);
		pendingMasks(t)[0] = cards(4, 3);
		fill(ints(t, "cardsPlayed"), -1, 2, 2, 0);
		assertFalse((Boolean) call(t, "canPlay"));
	}

	@Test
	public void landlordInAnySeatHoldsAndCounts33CardsAfterTheBottomCards() throws Throwable
	{
		for (int lord = 0; lord < 4; lord++)
		{
			Object t = table();
			call(t, "deal", 0);
			GameHarness.set(t, "landlord", lord);
			call(t, "assignBottomCards");
			for (int s = 0; s < 4; s++)
			{
				assertEquals("seat " + s + ", landlord " + lord, s == lord ? 33 : 25, ints(t, "cardsHeld")[s]);
				assertEquals(ints(t, "cardsHeld")[s], count(hands(t)[s]));
			}
		}
	}

	@Test
	public void findTriplesWithPairsAttachesPairsLeftAfterTheRunIncludingJokers() throws Throwable
	{
		Object t = table();
		// a pair taken from the two cards a run rank keeps over its triple
		hands(t)[1] = cards(0, 0x1F, 1, 0x7, 5, 0x3);
		int[] found = (int[]) call(t, "findTriplesWithPairs", 1, 2, 2);
		assertEquals(10, found == null ? 0 : count(found));
		assertEquals(0x21A, eval(t, found));
		// a joker pair as the second pair
		hands(t)[1] = cards(0, 0x7, 1, 0x7, 5, 0x3, 13, 0x3);
		found = (int[]) call(t, "findTriplesWithPairs", 1, 2, 2);
		assertEquals(10, found == null ? 0 : count(found));
		assertEquals(0x21A, eval(t, found));
	}

	@Test
	public void farmersJudgeThePartnerTheyAnswerAndTheLandlordsCardsAsTheyStandNow() throws Throwable
	{
		// seat 1, two groups left, answers its partner, seat 2 (seats 3 and 0, the landlord, passed): it goes out with its king
		Object t = table();
		GameHarness.set(t, "landlord", 0);
		int[][] h = { cards(0, 0x2, 3, 0x2, 7, 0x2, 11, 0x2), cards(10, 0x1, 1, 0x3), cards(4, 0x10, 6, 0x30), cards(0, 0x4, 3, 0x4, 7, 0x4, 11, 0x4) };
		for (int p = 0; p < 4; p++) { hands(t)[p] = h[p]; call(t, "updateSeat", p); }
		call(t, "clearPlays");
		pendingMasks(t)[2] = cards(2, 0x1);
		fill(ints(t, "cardsPlayed"), 0, -1, 1, 0);
		assertArrayEquals(cards(10, 0x1), aiTurn(t, 1));
		// the landlord, seat 2, plays its bomb and keeps a small joker: its singles are now rated 13, not 15
		GameHarness.set(t, "landlord", 2);
		hands(t)[2] = cards(4, 0x1, 6, 0x3, 8, 0xF, 13, 0x1);
		call(t, "updateSeat", 2);
		call(t, "commitPlay", 2);
		Object landlord = ((Object[]) GameHarness.get(t, "seats"))[2];
		assertEquals(15, ((int[]) GameHarness.get(landlord, "kindRatings"))[6]);
		((int[]) GameHarness.get(landlord, "played"))[8] = 0xF;
		call(t, "commitPlay", 2);
		assertEquals(13, ((int[]) GameHarness.get(landlord, "kindRatings"))[6]);
		// seat 1 leads before the landlord, whose bomb refuses every group and whose highest single and pair are
		// a 4 and 6s: it leads its lowest single above 4, not its lowest card
		hands(t)[2] = cards(4, 0x1, 6, 0x3, 8, 0xF);
		call(t, "updateSeat", 2);
		call(t, "commitPlay", 2);
		hands(t)[1] = cards(0, 0x1, 2, 0x3, 5, 0x1, 9, 0x1);
		call(t, "updateSeat", 1);
		call(t, "clearPlays");
		fill(ints(t, "cardsPlayed"), 0, -1, 0, 0);
		assertArrayEquals(cards(5, 0x1), aiTurn(t, 1));
	}
}
