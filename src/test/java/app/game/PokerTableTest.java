package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The three-seat model, PokerTable with its Seat players, driven the way the canvas drives a Board:
 * deal (resetRound, deal, buildCardCodes, shuffleHand, revealAllCards), bid (decideBid), rob (shuffle,
 * decideRob), bottom cards and seat set-up (assignBottomCards, clearPlay, updateSeat, selectHint), turns
 * (playTurn 0/1/2; seat 0 through its hint, step, canPlay, compactCardCodes, commitPlay), settlement
 * (settle). Cards are 54-bit masks: nibble n (bits 4n..4n+3, one per suit) is rank n, 0 the 3,
 * 12 the 2; bit 52 the small joker, 53 the big one. A combination code is type | rank << 4 |
 * run length << 8, rank = lowest nibble + 1.
 */
public class PokerTableTest
{
	private static Class<?> tableType;

	@BeforeClass
	public static void boot() throws Exception { tableType = GameHarness.boot().type("app.game.PokerTable"); }

	private static Object table() throws Exception { return tableType.getConstructor().newInstance(); }
	private static Object call(Object t, String m, Object... a) throws Exception { return GameHarness.call(t, m, a); }
	private static boolean yes(Object t, String m, Object... a) throws Exception { return (Boolean) call(t, m, a); }
	private static long[] hands(Object t) throws Exception { return (long[]) GameHarness.get(t, "handMasks"); }
	private static long[] pending(Object t) throws Exception { return (long[]) GameHarness.get(t, "pendingMasks"); }
	private static int[] ints(Object t, String f) throws Exception { return (int[]) GameHarness.get(t, f); }
	private static int num(Object t, String f) throws Exception { return ((Integer) GameHarness.get(t, f)).intValue(); }
	private static int combo(Object t, long c) throws Exception { return ((Integer) call(t, "evaluateHand", c)).intValue(); }
	private static int n(long c) { return Long.bitCount(c); }
	private static void fill(int[] a, int... v) { System.arraycopy(v, 0, a, 0, v.length); }

	/** Cards from (nibble, suit bits) pairs; nibble 13 bit 1 is the small joker, bit 2 the big one. */
	private static long cards(int... nibbleBits)
	{
		long c = 0;
		for (int i = 0; i < nibbleBits.length; i += 2) c |= (long) nibbleBits[i + 1] << 4 * nibbleBits[i];
		return c;
	}

	/** The card bit a cardCodes slot shows. */
	private static int bitOf(byte b) { return (b & 7) == 4 ? 52 : (b & 7) == 5 ? 53 : ((b >> 3 & 15) - 1) * 4 + (b & 3); }

	/** The rule every answer must follow: the rocket beats all; a bomb beats any other play or a lower
	 * bomb; otherwise the same type and run length with a higher rank. */
	private static boolean beats(int mine, int prev)
	{
		if (mine <= 0) return false;
		if ((mine & 15) == 14) return true;
		if ((prev & 15) == 14) return false;
		if ((mine & 15) == 13) return (prev & 15) != 13 || (mine >> 4 & 15) > (prev >> 4 & 15);
		return (mine & 15) == (prev & 15) && (mine >> 8) == (prev >> 8) && (mine >> 4 & 15) > (prev >> 4 & 15);
	}

	/** Deals as the canvas does (reset, then the deal skipped with a key: dealAll). */
	private static Object dealt() throws Exception
	{
		Object t = table();
		call(t, "resetRound");
		call(t, "deal", 0);
		call(t, "buildCardCodes");
		call(t, "shuffleHand");
		fill(ints(t, "cardsHeld"), 17, 17, 17);
		call(t, "revealAllCards");
		return t;
	}

	/** A dealt round, bid from firstBidder on, with the bottom cards given and every seat set up. */
	private static Object round() throws Exception
	{
		while (true)
		{
			Object t = dealt();
			call(t, "buildCardCodes"); // finishDeal
			int[] bids = ints(t, "bids");
			int best = 0, lord = -1;
			for (int k = 0, s = num(t, "firstBidder"); k < 3; k++, s = (s + 1) % 3)
			{
				call(t, "decideBid", s);
				if (bids[s] > best) { best = bids[s]; lord = s; }
			}
			if (lord < 0) continue; // all passed: dealt again
			GameHarness.set(t, "landlord", lord);
			call(t, "assignBottomCards"); // startRound
			for (int p = 0; p < 3; p++)
			{
				call(t, "clearPlay", p);
				call(t, "updateSeat", p);
				call(t, "selectHint");
				ints(t, "cardsPlayed")[p] = -1;
			}
			return t;
		}
	}

	/** Computer seat s chooses and commits (playTurn 1, 2); checks the cards leave its hand. */
	private static long aiTurn(Object t, int s) throws Exception
	{
		long before = hands(t)[s];
		call(t, "playTurn", (byte) s, 1);
		call(t, "playTurn", (byte) s, 2);
		long played = pending(t)[s], after = hands(t)[s];
		assertEquals("seat " + s + " played cards it did not hold", before, after | played);
		assertEquals(0, after & played);
		assertEquals(n(after) + " left, " + n(played) + " played", ints(t, "cardsHeld")[s] + " left, " + ints(t, "cardsPlayed")[s] + " played");
		return played;
	}

	@Test
	public void dealGivesThreeSeats17CardsAndLeavesThreeBottomCardsForTheLandlord() throws Exception
	{
		for (int k = 0; k < 30; k++)
		{
			Object t = dealt();
			long[] h = hands(t);
			long bottom = (Long) GameHarness.get(t, "bottomMask"), all = bottom;
			assertEquals("bottom cards", 3, n(bottom));
			for (int s = 0; s < 3; s++)
			{
				assertEquals("seat " + s, 17, n(h[s]));
				assertEquals("a card in two places", 0, all & h[s]);
				all |= h[s];
			}
			assertEquals("54 cards", (1L << 54) - 1, all);
			// seat 0's slots show exactly its cards, once each
			byte[] slots = (byte[]) GameHarness.get(t, "cardCodes");
			long seen = 0;
			for (int i = 0; i < 17; i++) seen |= 1L << bitOf(slots[i]);
			assertEquals(h[0], seen);
			// the landlord takes the bottom cards: 20 held and counted (seat 0: 20 slots)
			int lord = k % 3;
			long held = h[lord];
			GameHarness.set(t, "landlord", lord);
			call(t, "assignBottomCards");
			assertEquals(held | bottom, hands(t)[lord]);
			assertArrayEquals(new int[] { lord == 0 ? 20 : 17, lord == 1 ? 20 : 17, lord == 2 ? 20 : 17 }, ints(t, "cardsHeld"));
			if (lord != 0) continue;
			seen = 0;
			for (int i = 0; i < 20; i++) seen |= 1L << bitOf(slots[i]);
			assertEquals(held | bottom, seen);
		}
	}

	@Test
	public void computerBidsRobsAndShowsCardsByItsTwosAndJokers() throws Exception
	{
		for (int k = 0; k < 100; k++)
		{
			Object t = dealt();
			long[] h = hands(t);
			long bottom = (Long) GameHarness.get(t, "bottomMask");
			int[] bids = ints(t, "bids"), rob = ints(t, "robChoices");
			int high = 0;
			for (int j = 0, s = num(t, "firstBidder"); j < 3; j++, s = (s + 1) % 3)
			{
				int strong = n((h[s] | bottom) >>> 48); // 2s and jokers, the bottom cards counted
				call(t, "decideBid", s);
				int b = bids[s];
				assertTrue("bid " + b + " after " + high, b == 0 || b > high && b <= 3);
				if (strong == 0) assertEquals(0, b);
				if (strong >= 4) assertEquals(high == 3 ? 0 : 3, b);
				high = Math.max(high, b);
			}
			call(t, "resetRobChoices");
			for (int s = 0; s < 3; s++)
			{
				assertEquals(-1, rob[s]);
				call(t, "decideRob", s);
				int strong = n((h[s] | bottom) >>> 48);
				assertTrue("rob " + rob[s], strong >= 4 ? rob[s] == 1 : rob[s] == 1 || rob[s] == 2);
				assertEquals("show cards with " + strong, strong >= 4, yes(t, "showsCards", s));
			}
		}
	}

	/** The canvas asks showsCards for the landlord in state 41, after startRound gave it the bottom
	 * cards (state 12). */
	@Test
	public void showCardsAfterTheBottomCardsCountsThemOnce() throws Exception
	{
		Object t = table();
		GameHarness.set(t, "landlord", 1);
		hands(t)[1] = cards(12, 6, 13, 1, 0, 7);
		GameHarness.set(t, "bottomMask", cards(12, 1, 3, 1, 5, 1));
		call(t, "assignBottomCards");
		assertTrue("three 2s and the small joker", yes(t, "showsCards", 1));
	}

	@Test
	public void computerSeatAnswersHigherOfTheSameTypeWithABombOrPassesAndLeadsAValidPlay() throws Exception
	{
		long[] plays = { cards(0, 1), cards(11, 4), cards(3, 3), cards(2, 7), cards(4, 7, 1, 1), cards(4, 7, 1, 3),
				cards(0, 1, 1, 1, 2, 1, 3, 1, 4, 1), cards(1, 3, 2, 3, 3, 3), cards(3, 7, 4, 7), cards(0, 7, 1, 7, 5, 3, 9, 3),
				cards(0, 0xF), cards(2, 0xF, 0, 1, 6, 1), cards(13, 3) };
		int answered = 0, bombs = 0;
		for (int k = 0; k < 20; k++)
		{
			Object t = round();
			for (int s = 1; s < 3; s++)
			{
				int prev = (s + 2) % 3, left = ints(t, "cardsHeld")[prev];
				long held = hands(t)[s] | (k % 2 == 0 ? 0 : 15L << 4 * (k % 13)); // every other round a bomb
				for (long play : plays)
				{
					hands(t)[s] = held;
					ints(t, "cardsHeld")[s] = n(held);
					call(t, "clearPlays");
					pending(t)[prev] = play;
					ints(t, "cardsHeld")[prev] = k % 2 == 0 ? left : 3; // nearly out: bombs come out
					call(t, "clearPlay", s);
					call(t, "playTurn", (byte) s, 0);
					long answer = aiTurn(t, s);
					if (answer != 0)
					{
						answered++;
						if ((combo(t, answer) & 15) >= 13 && (combo(t, play) & 15) < 13) bombs++;
						assertTrue("seat " + s + " answered " + Long.toHexString(answer) + " to " + Long.toHexString(play),
								beats(combo(t, answer), combo(t, play)));
					}
					ints(t, "cardsHeld")[prev] = left;
				}
				// with the lead it plays a valid combination
				hands(t)[s] = held;
				ints(t, "cardsHeld")[s] = n(held);
				call(t, "clearPlays");
				call(t, "playTurn", (byte) s, 0);
				long led = aiTurn(t, s);
				assertTrue("seat " + s + " led " + Long.toHexString(led), led != 0 && combo(t, led) > 0);
			}
		}
		assertTrue("answers " + answered + ", bombs " + bombs, answered > 100 && bombs > 0);
	}

	@Test
	public void computerSeatsPlayAHandFromDealToSettlement() throws Exception
	{
		for (int k = 0; k < 30; k++)
		{
			Object t = round();
			int lord = num(t, "landlord"), stake = ints(t, "bids")[lord];
			int[] states = ints(t, "cardsPlayed"), plays = ints(t, "playCounts");
			int seat = lord, standing = -1, standingSeat = -1, bombs = 0, rockets = 0, out = 0;
			for (int turn = 0; ; turn++)
			{
				assertTrue("the hand does not end", turn < 300);
				call(t, "clearPlay", seat); // advanceSeat
				states[seat] = -1;
				if (standingSeat == seat) standing = -1; // both others passed: a new trick
				if (seat != 0) aiTurn(t, seat);
				else
				{
					// the player plays its hint: mark it, collect it, check it, commit it
					call(t, "computeHint");
					if (yes(t, "hasHint"))
					{
						call(t, "selectHint");
						call(t, "collectSelection");
						assertTrue("seat 0's hint is refused", yes(t, "hasPlay", 0) && yes(t, "canPlay"));
						byte[] slots = (byte[]) GameHarness.get(t, "cardCodes");
						for (int i = 0; i < 20; i++) if (slots[i] < 0) slots[i] = 0;
						call(t, "compactCardCodes");
						call(t, "commitPlay", 0);
						long shown = 0;
						for (int i = 0; i < ints(t, "cardsHeld")[0]; i++) shown |= 1L << bitOf(slots[i]);
						assertEquals("seat 0's slots after its play", hands(t)[0], shown);
					}
					else states[0] = 0;
				}
				if (yes(t, "hasPlay", seat))
				{
					plays[seat]++;
					int code = ((Integer) call(t, "evaluatePlay", seat)).intValue();
					assertTrue(Integer.toHexString(code) + " over " + Integer.toHexString(standing), standing == -1 ? code > 0 : beats(code, standing));
					if ((code & 15) == 13) bombs++;
					if ((code & 15) == 14) rockets++;
					out += n(pending(t)[seat]);
					standing = code;
					standingSeat = seat;
				}
				else assertTrue("seat " + seat + " passed with the lead", standing != -1);
				if (ints(t, "cardsHeld")[seat] > 0 && yes(t, "hasCards", seat))
				{
					seat = (seat + 1) % 3;
					if (seat != 0) call(t, "playTurn", (byte) seat, 0);
					continue;
				}
				call(t, "settle", seat);
				break;
			}
			int total = out;
			for (int s = 0; s < 3; s++)
			{
				assertEquals("seat " + s + " out of cards", s == seat, hands(t)[s] == 0);
				total += n(hands(t)[s]);
			}
			assertEquals(54, total);
			boolean lordWins = seat == lord;
			int spring = lordWins && plays[(lord + 1) % 3] + plays[(lord + 2) % 3] == 0 ? 1 : !lordWins && plays[lord] <= 1 ? -1 : 0;
			int m = 1 << bombs + rockets + Math.abs(spring);
			assertEquals("spring, bombs, rockets, multiplier", spring + " " + bombs + " " + rockets + " " + m,
					num(t, "spring") + " " + num(t, "bombCount") + " " + num(t, "rocketCount") + " " + num(t, "multiplier"));
			int[] delta = ints(t, "scoreChanges");
			for (int s = 0; s < 3; s++)
				assertEquals("seat " + s, (s == lord ? 2 : -1) * (lordWins ? 1 : -1) * stake * m, delta[s]);
			assertEquals(0, delta[0] + delta[1] + delta[2]);
		}
	}

	@Test
	public void bombsAndTheRocketDoubleTheMultiplierAndTheSettlementCarriesIt() throws Exception
	{
		// computer seats (playTurn): farmer 2 bombs the landlord's single, the landlord answers
		// with the rocket and goes out
		Object t = table();
		GameHarness.set(t, "landlord", 1);
		hands(t)[1] = cards(13, 3);
		hands(t)[2] = cards(5, 0xF, 0, 1, 3, 2);
		hands(t)[0] = cards(9, 1);
		fill(ints(t, "cardsHeld"), 1, 2, 6);
		for (int s = 0; s < 3; s++) call(t, "updateSeat", s);
		pending(t)[1] = cards(4, 1);
		assertEquals(cards(5, 0xF), aiTurn(t, 2));
		assertEquals("score, bombs", "2 1", num(t, "multiplier") + " " + num(t, "bombCount"));
		pending(t)[0] = 0;
		call(t, "clearPlay", 1);
		assertEquals(cards(13, 3), aiTurn(t, 1));
		assertEquals("score, rockets", "4 1", num(t, "multiplier") + " " + num(t, "rocketCount"));
		ints(t, "bids")[1] = 2;
		fill(ints(t, "playCounts"), 1, 2, 2);
		call(t, "settle", 1);
		assertEquals(0, num(t, "spring"));
		assertArrayEquals(new int[] { -8, 16, -8 }, ints(t, "scoreChanges"));
		// seat 0 (canPlay): a bomb over a pair and the rocket over a bomb double; four with two do not
		t = table();
		pending(t)[2] = cards(4, 3);
		pending(t)[0] = cards(0, 0xF);
		assertTrue(yes(t, "canPlay"));
		pending(t)[2] = cards(12, 0xF);
		pending(t)[0] = cards(13, 3);
		assertTrue(yes(t, "canPlay"));
		pending(t)[2] = 0;
		pending(t)[0] = cards(2, 0xF, 0, 1, 6, 1);
		assertTrue(yes(t, "canPlay"));
		assertEquals("score, bombs, rockets", "4 1 1", num(t, "multiplier") + " " + num(t, "bombCount") + " " + num(t, "rocketCount"));
		// spring: the landlord goes out while neither farmer played; a bid of 0 settles as 1
		t = table();
		GameHarness.set(t, "landlord", 2);
		ints(t, "bids")[2] = 0;
		ints(t, "playCounts")[2] = 3;
		call(t, "settle", 2);
		assertEquals(1, num(t, "spring"));
		assertArrayEquals(new int[] { -2, -2, 4 }, ints(t, "scoreChanges"));
		// reverse spring: a farmer goes out after the landlord's only play
		t = table();
		GameHarness.set(t, "landlord", 0);
		ints(t, "bids")[0] = 3;
		fill(ints(t, "playCounts"), 1, 2, 0);
		call(t, "settle", 1);
		assertEquals(-1, num(t, "spring"));
		assertArrayEquals(new int[] { -12, 6, 6 }, ints(t, "scoreChanges"));
	}

	@Test
	public void rankOfComboNamesEachValidShapeAndRefusesMixedShortAndRunsWithTwosOrJokers() throws Exception
	{
		Object t = table();
		long[] shapes = {
				cards(0, 1), 0x11, cards(12, 8), 0xD1, cards(13, 1), 0xE1, cards(13, 2), 0xF1, // singles
				cards(2, 5), 0x32, cards(6, 0xB), 0x73, // pair, triple
				cards(4, 0xB, 0, 1), 0x54, cards(4, 7, 1, 0xA), 0x55, // triple with a single, with a pair
				cards(0, 1, 1, 2, 2, 1, 3, 4, 4, 8), 0x516, cards(7, 1, 8, 1, 9, 1, 10, 1, 11, 1), 0x586, // straights
				cards(0, 1, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 7, 1, 8, 1, 9, 1, 10, 1, 11, 1), 0xC16,
				cards(1, 3, 2, 3, 3, 3), 0x327, cards(0, 3, 1, 3, 2, 3, 3, 3, 4, 3, 5, 3, 6, 3, 7, 3, 8, 3, 9, 3), 0xA17, // pair runs
				cards(3, 7, 4, 7), 0x248, cards(0, 7, 1, 7, 2, 7, 3, 7, 4, 7, 5, 7), 0x618, // planes
				cards(0, 7, 1, 7, 5, 1, 9, 1), 0x219, cards(0, 7, 1, 7, 5, 3, 9, 3), 0x21A, // with single and pair wings
				cards(2, 0xF, 0, 1, 6, 1), 0x3B, cards(2, 0xF, 0, 3, 6, 3), 0x3C, // four with two, with two pairs
				cards(2, 0xF), 0x3D, cards(12, 0xF), 0xDD, cards(13, 3), 0xE }; // bombs, rocket
		for (int i = 0; i < shapes.length; i += 2)
			assertEquals(Long.toHexString(shapes[i]), Long.toHexString(shapes[i + 1]), Integer.toHexString(combo(t, shapes[i])));
		// none; mixed pairs, triples and fours; straights short, broken, with a 2 or a joker; pair runs
		// short or with 2s; planes apart, with 2s, with one wing or mixed wings; thirteen singles
		long[] invalid = {
				0, cards(0, 1, 1, 1), cards(0, 1, 13, 1), cards(0, 3, 1, 1), cards(0, 7, 1, 1, 2, 1), cards(2, 0xF, 0, 1),
				cards(0, 1, 1, 1, 2, 1, 3, 1), cards(0, 1, 1, 1, 2, 1, 3, 1, 5, 1), cards(8, 1, 9, 1, 10, 1, 11, 1, 12, 1),
				cards(8, 1, 9, 1, 10, 1, 11, 1, 13, 1), cards(0, 3, 1, 3), cards(10, 3, 11, 3, 12, 3), cards(0, 7, 2, 7),
				cards(11, 7, 12, 7), cards(0, 7, 1, 7, 5, 1), cards(0, 7, 1, 7, 5, 3, 9, 1), cards(2, 0xF, 0, 3, 6, 1),
				cards(0, 1, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 7, 1, 8, 1, 9, 1, 10, 1, 11, 1, 12, 1) };
		for (long c : invalid) assertEquals(Long.toHexString(c), -1, combo(t, c));
	}

	/** Seat 0 plays mine after seat 2 played prev; seat 1 passed. */
	private static boolean playOver(long mine, long prev) throws Exception
	{
		Object t = table();
		pending(t)[0] = mine;
		pending(t)[2] = prev;
		return yes(t, "canPlay");
	}

	@Test
	public void hasMovesAppliesTheBeatsRule() throws Exception
	{
		// nobody has played: any valid combination, nothing invalid
		assertTrue(playOver(cards(0, 1, 1, 1, 2, 1, 3, 1, 4, 1), 0));
		assertFalse(playOver(cards(0, 1, 1, 1), 0));
		// same type: higher wins, equal and lower lose; runs keep their length
		assertTrue(playOver(cards(5, 3), cards(4, 3)));
		assertFalse(playOver(cards(4, 0xC), cards(4, 3)));
		assertFalse(playOver(cards(3, 3), cards(4, 3)));
		assertTrue(playOver(cards(13, 2), cards(13, 1)));
		assertTrue(playOver(cards(1, 7, 0, 1), cards(0, 7, 9, 1)));
		assertTrue(playOver(cards(1, 1, 2, 1, 3, 1, 4, 1, 5, 1), cards(0, 1, 1, 1, 2, 1, 3, 1, 4, 1)));
		assertFalse(playOver(cards(1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1), cards(0, 1, 1, 1, 2, 1, 3, 1, 4, 1)));
		// different type
		assertFalse(playOver(cards(12, 3), cards(0, 1)));
		assertFalse(playOver(cards(1, 7, 0, 1), cards(0, 7, 9, 3)));
		// bombs: over any other play, not beaten by one, a higher bomb over a lower
		assertTrue(playOver(cards(0, 0xF), cards(12, 7, 11, 3)));
		assertFalse(playOver(cards(12, 7), cards(0, 0xF)));
		assertTrue(playOver(cards(5, 0xF), cards(3, 0xF)));
		assertFalse(playOver(cards(3, 0xF), cards(5, 0xF)));
		// the rocket over a bomb, nothing over the rocket
		assertTrue(playOver(cards(13, 3), cards(12, 0xF)));
		assertFalse(playOver(cards(12, 0xF), cards(13, 3)));
		// with seat 2 passed, the play to beat is seat 1's
		Object t = table();
		pending(t)[1] = cards(6, 3);
		pending(t)[0] = cards(4, 3);
		assertFalse(yes(t, "canPlay"));
	}

	@Test
	public void pickTripleSequenceRetriesTripleRunsAndPickPlaneWithWingsFindsPairsOfAnySuits() throws Exception
	{
		Object t = table();
		int plane = combo(t, cards(2, 7, 3, 7)); // 555666
		assertEquals(0x238, plane);
		// 333 444 99 TT holds no triple run above 555666 (the retry once found the pair run 99 TT)
		hands(t)[1] = cards(0, 7, 1, 7, 6, 3, 7, 3);
		assertEquals(-1L, call(t, "pickTripleSequence", (byte) 1, (plane >> 4 & 15) + 2, 2));
		hands(t)[1] = cards(0, 7, 1, 7, 4, 7, 5, 7, 6, 3, 7, 3);
		assertEquals(cards(4, 7, 5, 7), call(t, "pickTripleSequence", (byte) 1, (plane >> 4 & 15) + 2, 2));
		// 333 444 with a pair of 7s in suits 0 and 2 and a pair of 8s in suits 1 and 3: the whole hand
		long hand = cards(0, 7, 1, 7, 4, 5, 5, 0xA);
		hands(t)[1] = hand;
		assertEquals(0x21A, combo(t, hand));
		assertEquals(hand, call(t, "pickPlaneWithWings", (byte) 1, 0, 2));
	}
}
