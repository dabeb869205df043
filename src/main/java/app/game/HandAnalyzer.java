/*
 * Decides what one seat of a shared Table plays, from a hand held as per-index bit masks. update
 * copies the seat's hand with loadHand, and computeGroups splits it into 23 group slots: the
 * index-13 field, index 12, sets of four, triples, pairs and leftover bits, then runs of triples,
 * pairs and singles, with counts kept in groupTotals, totalGroups and openGroups. choose fills
 * played, either leading when fromSeat is -1 or answering a packed combo, through an ordered chain
 * of attempts that also reads other seats' analyzers through table.seats. commit takes played out
 * of the hand, writes hand, selection and counts back to the table, regroups, and sets
 * kindRatings, which other seats compare against in canLead. choose relies on the groups left by
 * update, and commit relies on the selection left by choose.
 */
package app.game;

public final class HandAnalyzer extends BitCounter
{
	/**
	 * The seat's 14 per-index masks. Readers look at bits 0–7 of each entry, and at index 13 only
	 * its low four bits, read as a lower half (bits 0–1) and an upper half (bits 2–3).
	 */
	private int[] hand = new int[14];
	/**
	 * The selection to play, in the same layout as hand. choose sets it, sometimes to the very
	 * array held in a groups row, and commit subtracts it from hand. Being public, it can be read
	 * after choose.
	 */
	public int[] played = new int[14];

	/**
	 * choose compares it with set sizes, as in cardCount - 3 == 2 for a five-bit hand, and other
	 * seats read it as other.cardCount.
	 */
	private int cardCount = 0;
	/**
	 * Bit count of the last committed selection, mirrored into table.cardsPlayed.
	 */
	private int chosenCount = 0;

	/**
	 * Slots rebuilt by computeGroups: 0 holds the index-13 field, 1 the index-12 bits, 2 sets of
	 * four or more, 3 triples, 4 pairs, 5 the leftover single bits, 6–10 triple runs, 11–15 pair
	 * runs and 16–22 single runs. Each row is a 14-entry mask in hand's layout.
	 */
	private int[][] groups = new int[23][14];
	/**
	 * Per-index weights from computeGroupWeights, read by countCompatible when scoring runs; only
	 * indices 0–11 are ever written.
	 */
	private int[] groupValues = new int[12];
	/**
	 * Group counts per family: entries 0–5 follow slots 0–5, entry 6 counts triple runs, entry 7
	 * pair runs and entry 8 single runs. Their sum is totalGroups.
	 */
	private int[] groupTotals = new int[9];
	/**
	 * Highest value this seat can show for each kind 0–6, the kinds groupKind returns. Only commit
	 * and reset write it, and other seats read it in canLead and choose.
	 */
	private int[] kindRatings = new int[7];

	/**
	 * Number of separate plays the hand splits into.
	 */
	private int totalGroups = 0;
	/**
	 * totalGroups less each triple or triple run that can absorb pairs, full halves or a two-bit
	 * index 12 as attachments.
	 */
	private int openGroups = 0;

	/**
	 * Never written, so copies of it serve as all-zero results and as the pass selection.
	 */
	private int[] emptyHand = new int[14];

	/**
	 * Shared state: hands, pendingMasks, cardsHeld, cardsPlayed, landlord, playerCount and seats,
	 * the analyzers of all seats.
	 */
	private Table table;
	private int seat;
	private int[] counts = new int[14];

	/**
	 * Everything starts zeroed, including kindRatings, which stays 0 rather than -1 until reset or
	 * commit writes it.
	 */
	public HandAnalyzer(Table table, int seat)
	{
		this.table = table;
		this.seat = seat;

		for (int i = 0; i < groups.length; i++)
		{
			groups[i] = new int[14];
		}
	}

	/**
	 * Ratings become -1, which every valueForGroup result reaches, so canLead accepts any
	 * group until commit rates again.
	 */
	public final void reset()
	{
		for (int[] group : groups)
		{
			for (int j = 0; j < group.length; j++)
			{
				group[j] = 0;
			}
		}

		fill(groupValues, 0);
		fill(groupTotals, 0);
		fill(kindRatings, -1);
		fill(hand, 0);
		fill(played, 0);

		totalGroups = 0;
		openGroups = 0;
	}

	/**
	 * Refreshes hand and groups but leaves kindRatings as they were, since only commit and reset
	 * write ratings.
	 */
	public final void update()
	{
		loadHand();
		computeGroups();
	}

	/**
	 * cardCount holds the bit count of the hand here.
	 */
	public final void loadHand()
	{
		// A copy, so the in-place subtraction in commit never touches the table's array before the
		// result is written back.
		hand = copy(table.hands[seat]);
		cardCount = countSetBitsInArray(hand);
		// played may share a groups row, so clearing it can zero that row; update runs
		// computeGroups right after, which rebuilds all rows anyway.
		fill(played, 0);
		chosenCount = 0;
	}

	public final void commit()
	{
		// Seat 0's selection comes from table.pendingMasks[0], not from choose.
		if (seat == 0)
		{
			played = copy(table.pendingMasks[0]);
		}

		if (seat == 0)
		{
			hand = copy(table.hands[0]);
		}

		// Plain subtraction removes exactly played's bits only when, at every index, played's bits
		// are a subset of hand's.
		for (int i = 0; i < 14; i++)
		{
			hand[i] -= played[i];
		}

		// Copies keep the table's arrays apart from hand and played, which this analyzer later
		// changes in place.
		table.hands[seat] = copy(hand);
		table.pendingMasks[seat] = copy(played);

		cardCount = countSetBitsInArray(hand);
		chosenCount = countSetBitsInArray(played);
		table.cardsHeld[seat] = cardCount;
		table.cardsPlayed[seat] = chosenCount;

		// This must run after the copies and counts above. played can be the very array held
		// in groups[i], because pickFromGroups and pickSimple assign without copying, and
		// computeGroups clears those arrays in place.
		computeGroups();

		// A full index-13 field rates every kind 16, the value valueForGroup gives a full field,
		// and nothing else reaches it.
		if (groups[0][13] == 15)
		{
			kindRatings[0] = 16;
			kindRatings[1] = 16;
			kindRatings[2] = 16;
			kindRatings[3] = 16;
			kindRatings[4] = 16;
			kindRatings[5] = 16;
			kindRatings[6] = 16;
			return;
		}

		// Any set of four rates every kind 15. Every other valueForGroup result is at most 14, so
		// in canLead only a full field, rated 16, reaches it.
		kindRatings[0] = findHighestAtLeast(groups[2], 4);

		if (kindRatings[0] > -1)
		{
			kindRatings[0] = 15;
			kindRatings[1] = 15;
			kindRatings[2] = 15;
			kindRatings[3] = 15;
			kindRatings[4] = 15;
			kindRatings[5] = 15;
			kindRatings[6] = 15;
			return;
		}

		// Kind 1 is the highest index holding three or more bits across the triple runs.
		kindRatings[1] = findHighestAtLeast(merge(mergeAll(groups[6], groups[7], groups[8]), merge(groups[9], groups[10])), 3);
		// Kind 2 counts lone triples and the index-12 group as well as triple runs.
		kindRatings[2] = findHighestAtLeast(mergeAll(mergeAll(groups[6], groups[7], groups[8]), mergeAll(groups[9], groups[10], groups[1]), groups[3]), 3);
		// Kind 3 looks only at the pair runs.
		kindRatings[3] = findHighestAtLeast(merge(mergeAll(groups[11], groups[12], groups[13]), merge(groups[14], groups[15])), 2);
		// Kind 4 uses the whole hand without slot 0, so any index holding a triple or a set of
		// four also counts as a pair here.
		kindRatings[4] = findHighestAtLeast(subtract(hand, groups[0]), 2);
		// Kind 5 looks only at the single runs.
		kindRatings[5] = findHighestAtLeast(mergeAll(mergeAll(groups[16], groups[17], groups[18]), mergeAll(groups[19], groups[20], groups[21]), groups[22]), 1);

		// With part of the index-13 field present, a full half overrides the kind-4 rating: 14 for
		// the upper half, otherwise 13 for the lower. Returning here keeps kind 6 at the half's
		// rating, not at a hand index.
		if ((groups[0][13] & 0xF) > 0)
		{
			if (((groups[0][13] >> 2) & 3) == 3)
			{
				kindRatings[4] = 14;
			}
			else if ((groups[0][13] & 3) == 3)
			{
				kindRatings[4] = 13;
			}

			// A single needs one bit of a half, as valueForGroup rates singles.
			if (((groups[0][13] >> 2) & 3) > 0)
			{
				kindRatings[6] = 14;
				return;
			}
			else if ((groups[0][13] & 3) > 0)
			{
				kindRatings[6] = 13;
				return;
			}

			return;
		}

		// Without the field, kind 6 is the highest index 0–12 holding any bit.
		kindRatings[6] = findHighestAtLeast(subtract(hand, groups[0]), 1);
	}

	/**
	 * Counts the bits of one 2-bit field. Values 1 and 2 both give 1, so merge and subtract cannot
	 * tell which bit of a field was set.
	 */
	private static int fieldBits(int v)
	{
		switch (v & 3)
		{
			case 0:
				return 0;

			case 1:
			case 2:
				return 1;

			case 3:
				return 2;

			default:
				return 0;
		}
	}

	/**
	 * Combines two masks index by index. An index that is 0 in either input takes the other's
	 * entry unchanged, and a null input yields a copy of the other. Otherwise each 2-bit field of
	 * bits 0–7 is rebuilt from its bit count: one bit becomes the field's low bit, two bits set
	 * both. Example: 0b0010 and 0b0001 give 0b0011, while 0b0010 and 0 give 0b0010.
	 */
	private int[] merge(int[] dst, int[] src)
	{
		if (dst == null)
		{
			return copy(src);
		}

		if (src == null)
		{
			return copy(dst);
		}

		int[] result = new int[dst.length];

		for (int i = 0; i < dst.length; i++)
		{
			int a = dst[i];
			int b = src[i];

			if (a == 0)
			{
				result[i] = b;
				continue;
			}

			if (b == 0)
			{
				result[i] = a;
				continue;
			}

			int merged = 0;

			for (int bit = 0, count = 0; bit < 8; bit += 2)
			{
				count = fieldBits(a >> bit) + fieldBits(b >> bit);

				if (count == 1)
				{
					merged |= 1 << bit;
				}
				else if (count == 2)
				{
					merged |= 3 << bit;
				}
			}

			result[i] = merged;
		}

		return result;
	}

	private int[] mergeAll(int[] a, int[] b, int[] c)
	{
		return merge(merge(a, b), c);
	}

	/**
	 * Removes b's bits from a by count per 2-bit field of bits 0–7. A field keeps as many bits as
	 * remain, packed from its low bit, and none when b has as many or more. Indices where b is 0
	 * are copied as they are, and a null b copies a. Example: 0b0011 minus 0b0010 gives 0b0001.
	 */
	private int[] subtract(int[] a, int[] b)
	{
		if (b == null)
		{
			return copy(a);
		}

		int[] result = new int[a.length];

		for (int i = 0; i < a.length; i++)
		{
			int x = a[i];
			int y = b[i];

			if (y == 0)
			{
				result[i] = x;
				continue;
			}

			int diff = 0;

			for (int bit = 0, v; bit < 8; bit += 2)
			{
				v = fieldBits(x >> bit) - fieldBits(y >> bit);

				if (v == 1)
				{
					diff |= 1 << bit;
				}
				else if (v == 2)
				{
					diff |= 3 << bit;
				}
			}

			result[i] = diff;
		}

		return result;
	}

	/**
	 * Rebuilds every slot from hand in a fixed order: single runs first, then pair runs, then
	 * triple runs, each drawn from what the earlier steps left. The leftovers are then decomposed
	 * into slots 0–5 and the counts derived. Because each chosen run is subtracted from remaining,
	 * a bit taken by a single run is no longer available to a pair run.
	 */
	private void computeGroups()
	{
		int score = 0;
		int bestValue = 0;
		int[] best = null;

		int[] remaining = copy(hand);
		int[] pool = null;
		int[] run = null;

		for (int i = 0; i < groups.length; i++)
		{
			// Rows are zeroed in place, not reallocated, so every slot that the steps below do not
			// refill stays empty for the counts.
			clearRange(groups[i], 0, 0, groups[i].length);
		}

		// runs of single cards, longest first
		for (int i = 0; i < 7; i++)
		{
			// Slots 3–5 have to reflect the current remaining before the weights and the pool are
			// formed, so decomposition runs again on each pass.
			decompose(remaining);
			computeGroupWeights();
			pool = mergeAll(groups[3], groups[4], groups[5]);
			bestValue = 0;
			best = null;

			// Longest windows come first, then starts from index 0 upward. Each window is exactly
			// [j, j + sz) and ends by index 12, so index 12 never joins a run.
			for (int sz = 12; sz >= 5; sz--)
			{
				for (int j = 0; j < 13 - sz; j++)
				{
					run = extractSequence(pool, 1, sz, j, j + sz, 0);

					if (run == null)
					{
						continue;
					}

					// A run scores its length minus the weights of the indices it crosses where
					// remaining holds two or three bits (mask 12). Example: a five-long run
					// crossing a lone pair at index 2, weighted 2, scores 3. Only a higher score
					// replaces best, so ties keep the longer or earlier run.
					score = sz - countCompatible(run, 12, remaining);

					if (score > bestValue)
					{
						bestValue = score;
						best = copy(run);
					}
				}
			}

			// When no window scores above zero the search stops, and the later single-run slots
			// stay empty.
			if (best == null)
			{
				break;
			}

			groups[i + 16] = best;
			remaining = subtract(remaining, best);
		}

		// runs of pairs
		for (int i = 0; i < 5; i++)
		{
			decompose(remaining);
			computeGroupWeights();
			pool = merge(groups[3], groups[4]);
			bestValue = 0;
			best = null;

			for (int sz = 10; sz >= 3; sz--)
			{
				for (int j = 0; j < 13 - sz; j++)
				{
					run = extractSequence(pool, 2, sz, j, j + sz, 0);

					if (run == null)
					{
						continue;
					}

					// Weights of crossed indices holding exactly two bits (mask 4) count for the
					// run, and those holding three (mask 8) count against it.
					score = countCompatible(run, 4, remaining) - countCompatible(run, 8, remaining);

					if (score > bestValue)
					{
						bestValue = score;
						best = copy(run);
					}
				}
			}

			if (best == null)
			{
				break;
			}

			groups[i + 11] = best;
			remaining = subtract(remaining, best);
		}

		// runs of triples
		int found = 0;

		// There is no scoring here. Each window of at least two indices holding three bits is
		// taken greedily, longest first, and the scan goes on after a hit, so runs fill
		// consecutive slots from 6. Subtracting slots 0–2 keeps sets of four and the index-12 and
		// index-13 bits out of the pool.
		for (int sz = 11; sz >= 2; sz--)
		{
			for (int j = 0; j < 13 - sz; j++)
			{
				run = extractSequence(subtract(remaining, mergeAll(groups[0], groups[1], groups[2])), 3, sz, j, j + sz, 0);

				if (run != null)
				{
					groups[found + 6] = run;
					remaining = subtract(remaining, run);
					found++;
				}
			}
		}

		decompose(remaining);

		int sum = 0;

		for (int i = 6; i < 11; i++)
		{
			if (countSetBitsInArray(groups[i]) != 0)
			{
				sum++;
			}
		}

		groupTotals[6] = sum;
		sum = 0;

		for (int i = 11; i < 16; i++)
		{
			if (countSetBitsInArray(groups[i]) != 0)
			{
				sum++;
			}
		}

		groupTotals[7] = sum;
		sum = 0;

		for (int i = 16; i < 23; i++)
		{
			if (countSetBitsInArray(groups[i]) != 0)
			{
				sum++;
			}
		}

		groupTotals[8] = sum;

		// Bit counts become set counts: pairs divide by 2, triples by 3 and sets of four by 4.
		// Example: triples at indices 3 and 9 give 6 bits, so groupTotals[3] is 2.
		groupTotals[5] = countSetBitsInArrayRange(groups[5], 0, 12);
		groupTotals[4] = countSetBitsInArrayRange(groups[4], 0, 12) >> 1;
		groupTotals[3] = countSetBitsInArrayRange(groups[3], 0, 12) / 3;
		groupTotals[2] = countSetBitsInArrayRange(groups[2], 0, 13) >> 2;
		// Index 12 forms one group whatever its bit count.
		groupTotals[1] = countSetBitsInArrayRange(groups[1], 12, 13) == 0 ? 0 : 1;
		groupTotals[0] = 0;

		// The field is one group when all four bits are set, otherwise one group per non-empty
		// half. Example: 0b0101 counts 2, and 0b0011 counts 1.
		if (groups[0][13] == 0)
		{
			groupTotals[0] = 0;
		}
		else if (groups[0][13] == 15)
		{
			groupTotals[0] = 1;
		}
		else
		{
			if ((groups[0][13] & 3) != 0)
			{
				groupTotals[0]++;
			}

			if (((groups[0][13] >> 2) & 3) != 0)
			{
				groupTotals[0]++;
			}
		}

		totalGroups = 0;

		for (int i = 0; i < 9; i++)
		{
			totalGroups += groupTotals[i];
		}

		// matched counts the attachments available: pairs, each full half when the field is not
		// full, and a two-bit index 12. A three-bit index 12 uses one up. Example: one triple, one
		// pair and one single give totalGroups 3 and matched 1; the triple takes the pair, so
		// openGroups is 2.
		openGroups = totalGroups;
		int matched = groupTotals[4];

		if ((groups[0][13] & 0xF) != 15)
		{
			if ((groups[0][13] & 3) == 3)
			{
				matched++;
			}

			if (((groups[0][13] >> 2) & 3) == 3)
			{
				matched++;
			}
		}

		switch (countSetBitsInArrayRange(groups[1], 12, 13))
		{
			case 2:
				matched++;
				break;

			case 3:
				if (matched > 0)
				{
					matched--;
					openGroups--;
				}
				break;

			default:
				break;
		}

		// A run of n triples is absorbed only when matched still covers all n. Example: a run of
		// two triples with matched 1 stays open.
		for (int i = 0; i < groupTotals[6]; i++)
		{
			sum = countSetBitsInArrayRange(groups[i + 6], 0, 12) / 3;

			if (matched >= sum)
			{
				matched -= sum;
				openGroups--;
			}
		}

		// Each lone triple takes one remaining attachment.
		for (int i = 0; i < groupTotals[3]; i++)
		{
			if (matched > 0)
			{
				matched--;
				openGroups--;
			}
		}
	}

	/**
	 * Fills played with the bits to play. fromSeat == -1 means leading. Otherwise combo
	 * packs the play to answer: kind in bits 0–3, rank in bits 4–7, length in bits 8–11. An
	 * all-zero played at the end plays nothing.
	 */
	public final void choose(int combo, int fromSeat)
	{
		// -1: there is no earlier play to answer, so the hand leads
		if (fromSeat == -1)
		{
			boolean handled = false;

			// A single group is the whole hand, so all of it is played at once.
			if (totalGroups == 1)
			{
				played = copy(hand);
				handled = true;
			}
			else if (openGroups == 1)
			{
				boolean accept = false;

				if (totalGroups == 1)
				{
					accept = true;
				}
				else if (groupTotals[3] == 1 && ((cardCount - 3 == 2 && (groupTotals[4] == 1 || countSetBitsInArrayRange(groups[1], 12, 13) == 2)) || hasJokerPair(groups[0])))
				{
					// One triple takes the whole hand in two cases. The first is a hand of five
					// bits (cardCount is the hand's bit count) whose other group is a pair or two
					// bits at index 12. The second is a full half of the index-13 field, whatever
					// the hand size.
					accept = true;
				}
				else if (countSetBitsInArrayRange(groups[1], 12, 13) == 3 && cardCount - 3 == 2 && (groupTotals[4] == 1 || hasJokerPair(groups[0])))
				{
					// Here the three bits at index 12 act as the triple: five bits in all, with a
					// pair or a full half as the rest.
					accept = true;
				}
				else
				{
					// Only the first non-empty triple-run slot is checked. Its n triples need
					// exactly 2n other bits, and the attachments counted (pairs, a two-bit index
					// 12, and full halves unless both are full) must equal n. Example: two triples
					// plus pairs at two indices make 10 bits; 10 - 6 = 4 = 2 × 2 and matched is 2,
					// so the whole hand is played.
					for (int i = 6; i < 11; i++)
					{
						int sum = countSetBitsInArrayRange(groups[i], 0, 12) / 3;

						if (sum != 0)
						{
							if ((cardCount - (3 * sum)) == (sum << 1))
							{
								int matched = groupTotals[4] + (countSetBitsInArrayRange(groups[1], 12, 13) == 2 ? 1 : 0);
								int doubled = 0;

								if ((groups[0][13] & 3) == 3)
								{
									doubled++;
								}

								if (((groups[0][13] >> 2) & 3) == 3)
								{
									doubled++;
								}

								if (doubled == 2)
								{
									doubled = 0;
								}

								accept = matched + doubled == sum;
							}

							break;
						}
					}
				}

				if (accept)
				{
					played = copy(hand);
					handled = true;
				}
			}

			if (!handled)
			{
				// With two groups, or two open groups, and a full index-13 field, the field is
				// played first.
				if ((totalGroups == 2 || openGroups == 2) && (groups[0][13] & 0xF) == 15)
				{
					played = copy(groups[0]);
					handled = true;
				}
			}

			if (!handled)
			{
				// Counts the groups that canLead accepts, and played keeps the last one.
				// If at most one group is refused, that play stands; otherwise the selection is
				// cleared and later steps decide.
				int matched = 0;

				for (int i = 0; i < groups.length; i++)
				{
					if (i >= 2 && i <= 5 && groupTotals[i] > 1)
					{
						int[] rest = copy(groups[i]);
						int[] pool = extractFor(i, rest, 0, 12, 1);

						while (pool != null && !canLead(i, pool))
						{
							rest = subtract(rest, pool);
							pool = extractFor(i, rest, 0, 12, 1);
						}

						if (pool != null)
						{
							played = pool;
							matched++;
						}
					}
					else if (countSetBitsInArray(groups[i]) != 0 && (i != 0 || groupTotals[i] == 1) && canLead(i, groups[i]))
					{
						played = copy(groups[i]);
						matched++;
					}
				}

				if ((matched + 1) >= totalGroups)
				{
					handled = true;
				}
				else
				{
					played = copy(emptyHand);
				}
			}

			// With three groups and either a full field or a single set of four that canLead
			// accepts, pickAny chooses.
			if (!handled && totalGroups == 3)
			{
				if ((groups[0][13] & 0xF) == 15)
				{
					pickAny();
					handled = true;
				}
				else if (groupTotals[2] == 1 && canLead(2, groups[2]))
				{
					pickAny();
					handled = true;
				}
			}

			if (!handled && seat != table.landlord)
			{
				// First seat after this one, wrapping by playerCount, that is not table.landlord;
				// it stays 0 if none of the next three qualifies.
				int nextFarmer = 0;

				for (int i = 1; i < 4; i++)
				{
					if ((seat + i) % table.playerCount != table.landlord)
					{
						nextFarmer = (seat + i) % table.playerCount;
						break;
					}
				}

				// the next farmer, a partner, has a single group left: lead a lower set of that size
				// for it to play over
				if (table.seats[nextFarmer].totalGroups == 1 && ((seat + 1) % table.playerCount != table.landlord || table.seats[table.landlord].totalGroups > 1))
				{
					HandAnalyzer other = table.seats[nextFarmer];
					int slot = -1;
					int rank = 0;
					int[] group;

					// slot is the other seat's first non-empty slot among 0–5, and rank is that
					// slot's lowest index 0–11. rank stays 0 for slot 0, whose bits sit at index
					// 13.
					for (int i = 0; i < 6; i++)
					{
						if (countSetBitsInArray(other.groups[i]) > 0)
						{
							slot = i;
							break;
						}
					}

					if (slot != -1)
					{
						for (int i = 0; i < 12; i++)
						{
							if (other.groups[slot][i] > 0)
							{
								rank = i;
								break;
							}
						}
					}

					switch (slot)
					{
						case 0:
							if ((other.groups[0][13] & 0xF) != 15)
							{
								// A full half in the other seat's field calls for a lead of at
								// least two bits, otherwise one bit; both searches cover indices
								// 0–12.
								if (((other.groups[0][13] & 3) == 3 || ((other.groups[0][13] >> 2) & 3) == 3) && (group = extractSet(hand, 2, 0, 13, true, 0)) != null)
								{
									played = group;
									handled = true;
								}
								else if ((group = extractSet(hand, 1, 0, 13, true, 0)) != null)
								{
									played = group;
									handled = true;
								}
							}

							break;

						case 1:
						{
							// Leads a set at least as large as the other seat's index-12 group,
							// taken from indices 0–11.
							int count = countSetBitsInArray(other.groups[1]);

							if (count >= 1 && count <= 3)
							{
								group = extractSet(hand, count, 0, 12, true, 0);

								if (group != null)
								{
									played = group;
									handled = true;
								}
							}

							break;
						}

						case 3:
							// Searches below rank for the first index holding at least three bits,
							// and extractSet returns every bit at that index.
							group = extractSet(hand, 3, 0, rank, true, 0);

							if (group != null)
							{
								played = group;
								handled = true;
								break;
							}

							// no triple found: fall through to a pair

						case 4:
							group = extractSet(hand, 2, 0, rank, true, 0);

							if (group != null)
							{
								played = group;
								handled = true;
							}
							break;

						case 5:
							group = extractSet(hand, 1, 0, rank, true, 0);

							if (group != null)
							{
								played = group;
								handled = true;
							}
							break;

						default:
							break;
					}
				}
			}

			if (!handled)
			{
				// First of the next three seats whose analyzer shows one group. Anything happens
				// only if that seat is table.landlord or this seat is.
				int nearlyOut = -1;

				for (int i = 1; i < 4; i++)
				{
					if (table.seats[(seat + i) % table.playerCount].totalGroups == 1)
					{
						nearlyOut = (seat + i) % table.playerCount;
						break;
					}
				}

				if (nearlyOut != -1 && (table.landlord == nearlyOut || seat == table.landlord))
				{
					HandAnalyzer other = table.seats[nearlyOut];
					int kind = 0;
					int rating = 0;

					// kind and rating come from the other seat's first non-empty slot, mapped by
					// groupKind and looked up in that seat's own kindRatings.
					for (int i = 0; i < groups.length; i++)
					{
						if (countSetBitsInArray(other.groups[i]) > 0)
						{
							kind = groupKind(i, other.groups[i]);
							rating = other.kindRatings[kind];
							break;
						}
					}

					if (kind == 4 || kind == 6)
					{
						int[] pool;

						// Against one remaining bit: runs first, then singles from the other
						// seat's rating up or pairs from 0, in pickByRange's band order, then
						// pickSimple.
						if (other.cardCount == 1)
						{
							if (pickFromGroups())
							{
								handled = true;
							}
							else if ((pool = pickByRange(rating, 0, true, true)) != null)
							{
								played = pool;
								handled = true;
							}
							else if (pickSimple())
							{
								handled = true;
							}
						}
						else if (other.cardCount == 2)
						{
							if (pickFromGroups())
							{
								handled = true;
							}
							else if ((pool = pickByRange(0, rating, true, true)) != null)
							{
								played = pool;
								handled = true;
							}
							else if ((pool = extractSet(hand, 1, 0, rating, true, 0)) != null)
							{
								played = pool;
								handled = true;
							}
							else if (pickSimple())
							{
								handled = true;
							}
						}
					}
				}
			}

			if (!handled && seat != table.landlord)
			{
				if (pickFromGroups())
				{
					handled = true;
				}
				else
				{
					int[] pool = null;

					// Pairs are offered only if table.landlord holds no pairs, singles only if it
					// holds no singles. A single found replaces the pair choice, and the pair is
					// used when no single was found.
					if (countSetBitsInArray(table.seats[table.landlord].groups[4]) == 0)
					{
						pool = pickByRange(0, 0, false, true);
					}

					int[] pair = pool;

					if (countSetBitsInArray(table.seats[table.landlord].groups[5]) == 0)
					{
						pool = pickByRange(0, 0, true, false);
					}

					if (pool == null)
					{
						pool = pair;
					}

					if (pool != null)
					{
						played = pool;
						handled = true;
					}
				}
			}

			// With two groups the order is: runs, a full field, the index-12 bits, then the
			// highest set of four, highest pair or highest single, since extractFor with direction
			// 1 scans downward.
			if (!handled && totalGroups == 2)
			{
				int[] group;

				if (pickFromGroups())
				{
					handled = true;
				}
				else if (countSetBitsInArray(groups[0]) != 0 && groups[0][13] == 15)
				{
					played = copy(groups[0]);
					handled = true;
				}
				else if (countSetBitsInArray(groups[1]) != 0)
				{
					played = copy(groups[1]);
					handled = true;
				}
				else if (countSetBitsInArray(groups[2]) != 0 && (group = extractFor(2, groups[2], 0, 12, 1)) != null)
				{
					played = group;
					handled = true;
				}
				else if (countSetBitsInArray(groups[4]) != 0 && (group = extractFor(4, groups[4], 0, 12, 1)) != null)
				{
					played = group;
					handled = true;
				}
				else if (countSetBitsInArray(groups[5]) != 0 && (group = extractFor(5, groups[5], 0, 12, 1)) != null)
				{
					played = group;
					handled = true;
				}
			}

			if (!handled && totalGroups == 3)
			{
				if (countSetBitsInArray(groups[0]) == 0 && countSetBitsInArray(groups[1]) == 0)
				{
					// Three groups without slots 0 and 1: one pair and two singles lead the lowest
					// single, and two pairs and one single lead the lowest pair.
					if (groupTotals[4] == 1 && groupTotals[5] == 2)
					{
						played = extractFor(5, groups[5], 0, 12, 0);
						handled = true;
					}
					else if (groupTotals[4] == 2 && groupTotals[5] == 1)
					{
						played = extractFor(4, groups[4], 0, 12, 0);
						handled = true;
					}
				}
				else
				{
					int twos = countSetBitsInArrayRange(groups[1], 12, 13);
					int jokers = countSetBitsInArrayRange(groups[0], 13, 14);

					// One pair and one single lead the pair when index 12 holds two or more bits,
					// otherwise the single. One pair plus bits at both index 12 and index 13 plays
					// slot 1 as it stands.
					if (groupTotals[4] == 1 && groupTotals[5] == 1)
					{
						if (twos >= 2)
						{
							played = extractFor(4, groups[4], 0, 12, 0);
						}
						else
						{
							played = extractFor(5, groups[5], 0, 12, 0);
						}

						handled = true;
					}
					else if (groupTotals[4] == 1 && twos > 0 && jokers > 0)
					{
						played = groups[1];
						handled = true;
					}
				}
			}

			if (!handled)
			{
				// The seat just before table.landlord leads its lowest single if table.landlord
				// has no singles, else its lowest pair if table.landlord has no pairs, else uses
				// pickByRange from table.landlord's highest single and pair indices. A successful
				// pickFromGroups in the condition already sets played, but handled stays false, so
				// pickAny below starts with that same call.
				if ((seat + 1) % table.playerCount == table.landlord && !pickFromGroups())
				{
					HandAnalyzer landlord = table.seats[table.landlord];
					int[] pool;

					if (countSetBitsInArray(landlord.groups[5]) == 0)
					{
						pool = extractFor(5, groups[5], 0, 12, 0);

						if (pool != null)
						{
							played = pool;
							handled = true;
						}
					}
					else if (countSetBitsInArray(landlord.groups[4]) == 0)
					{
						pool = extractFor(4, groups[4], 0, 12, 0);

						if (pool != null)
						{
							played = pool;
							handled = true;
						}
					}
					else
					{
						pool = pickByRange(findHighestAtLeast(landlord.groups[5], 1), findHighestAtLeast(landlord.groups[4], 2), true, true);

						if (pool != null)
						{
							played = pool;
							handled = true;
						}
					}
				}

				if (!handled)
				{
					// Final fallback; if every step of pickAny fails, played is left unchanged.
					pickAny();
				}
			}
		}
		else
		{
			boolean handled = false;
			// combo holds the play in 4-bit fields. Example: 0x523 decodes to kind 3, rank 2 and
			// length 5.
			int kind = combo & 0xF;
			int rank = (combo >> 4) & 0xF;
			int length = (combo >> 8) & 0xF;

			if (totalGroups == 1)
			{
				// evaluateHand returns the same packing for the whole hand, so kinds and ranks
				// compare directly. Hand kinds 13 and 14 beat kinds 1–3 and 6–8, and a kind 13 is
				// beaten by a longer kind 13, a higher one of equal length, or kind 14. Other led
				// kinds never go out here.
				int value = table.evaluateHand(hand);
				int valueKind = value & 0xF;
				int valueRank = (value >> 4) & 0xF;
				int valueLength = (value >> 8) & 0xF;

				switch (kind)
				{
					case 1:
					case 2:
					case 3:
						handled = (valueKind == kind && valueRank > rank) || valueKind == 13 || valueKind == 14;
						break;

					case 6:
					case 7:
					case 8:
						handled = (valueKind == kind && valueRank > rank && length == valueLength) || valueKind == 13 || valueKind == 14;
						break;

					case 13:
						handled = (valueKind == kind && ((valueRank > rank && valueLength == length) || valueLength > length)) || valueKind == 14;
						break;

					default:
						break;
				}

				if (handled)
				{
					played = copy(hand);
				}
			}

			if (!handled)
			{
				if ((totalGroups == 2 || openGroups == 2) && (groups[0][13] & 0xF) == 15)
				{
					played = copy(groups[0]);
					handled = true;
				}
			}

			if (!handled)
			{
				int limit = seat == 0 ? 100 : 2;

				// pass instead of beating a partner's play
				if (seat != table.landlord && fromSeat != table.landlord && kind > 2 && totalGroups > limit)
				{
					played = copy(emptyHand);
					handled = true;
				}
			}

			if (!handled)
			{
				int nextSeat = (seat + 1) % table.playerCount;

				if (nextSeat != table.landlord && seat != table.landlord)
				{
					if (table.seats[nextSeat].totalGroups == 1)
					{
						table.evaluateHand(table.hands[nextSeat]);
					}
				}
				else
				{
					// When this seat or the next one is table.landlord, and the next seat's whole
					// hand is a single, pair or triple of the led kind ranked above rank, a single
					// or pair at or above that rank is chosen, else any bomb. A triple gets no
					// answer here and falls through to the switch.
					int limit = seat == 0 ? 100 : 5;
					int value;

					if (table.seats[nextSeat].totalGroups <= limit && (kind == 1 || kind == 2 || kind == 3) && ((value = table.evaluateHand(table.hands[nextSeat])) & 0xF) == kind && ((value >> 4) & 0xF) > rank)
					{
						int[] target;

						if (kind == 1)
						{
							target = pickAtOrAbove(hand, (value >> 4) & 0xF, 1, 0);

							if (target != null)
							{
								played = target;
								handled = true;
							}
							else if (pickBomb(7))
							{
								handled = true;
							}
						}

						if (!handled && kind == 2)
						{
							target = pickAtOrAbove(hand, (value >> 4) & 0xF, 2, 0);

							if (target != null)
							{
								played = target;
								handled = true;
							}
							else if (pickBomb(7))
							{
								handled = true;
							}
						}
					}
				}
			}

			if (!handled)
			{
				// First later seat, within playerCount, that is not table.landlord; -1 if there is
				// none.
				int nextFarmer = -1;

				for (int i = 1; i < table.playerCount; i++)
				{
					if ((seat + i) % table.playerCount != table.landlord)
					{
						nextFarmer = (seat + i) % table.playerCount;
						break;
					}
				}

				switch (kind)
				{
					case 1:
					{
						// candidate is the lowest single from index rank upward, taken from slots
						// 5, 1 and 0, with pickAtOrAbove falling back to one bit of a partial
						// index-13 field.
						int[] candidate = pickAtOrAbove(mergeAll(groups[5], groups[1], groups[0]), rank, 1, 0);
						int[] pool;
						boolean done = false;

						// The answer depends on this seat's offset from fromSeat and from
						// table.landlord. A branch that finds nothing leaves done false, so later
						// branches still run, and otherwise the selection ends up zeroed.
						if (fromSeat == table.landlord)
						{
							if ((seat == (fromSeat + 1) % table.playerCount || seat == (fromSeat + 2) % table.playerCount) && tryPickFallback(candidate, rank, fromSeat, 1))
							{
								done = true;
							}

							if (!done && seat == (fromSeat + 3) % table.playerCount)
							{
								// Three seats after table.landlord: the lowest single from index
								// max(rank, 7), then the highest single from rank up, then
								// candidate. Example: rank 3 searches from index 7 first.
								if ((pool = extractCount(groups[5], rank > 7 ? rank : 7, 12, 1, 0)) != null)
								{
									played = pool;
									done = true;
								}
								else if ((pool = extractCount(groups[5], rank, 12, 1, 1)) != null)
								{
									played = pool;
									done = true;
								}
								else if (candidate != null)
								{
									played = candidate;
									done = true;
								}
							}
						}

						if (!done && fromSeat == (table.landlord + 1) % table.playerCount)
						{
							if (seat == table.landlord && tryPickFallback(candidate, rank, fromSeat, 1))
							{
								done = true;
							}

							if (!done && (seat == (table.landlord + 2) % table.playerCount || seat == (table.landlord + 3) % table.playerCount))
							{
								if (tryBeatPartner(candidate, fromSeat, nextFarmer))
								{
									done = true;
								}
								else
								{
									// best is table.landlord's highest single index, or -1 when it
									// has none. This seat then plays its lowest single at or above
									// best, or, when rank is below 8, a single from index 7 up.
									int best = valueForGroup(6, table.seats[table.landlord].groups[5]);

									if (best >= rank)
									{
										if ((pool = extractCount(groups[5], best, 12, 1, 0)) != null)
										{
											played = pool;
											done = true;
										}
										else if (rank < 8 && (pool = extractCount(groups[5], rank > 7 ? rank : 7, 12, 1, 1)) != null)
										{
											played = pool;
											done = true;
										}
									}
								}
							}
						}

						if (!done && fromSeat == (table.landlord + 2) % table.playerCount)
						{
							if (seat == table.landlord && tryPickFallback(candidate, rank, fromSeat, 1))
							{
								done = true;
							}
							else if (seat == (table.landlord + 1) % table.playerCount && tryBeatPartner(candidate, fromSeat, nextFarmer))
							{
								done = true;
							}
						}

						if (!done && fromSeat == (table.landlord + 3) % table.playerCount)
						{
							if (seat == table.landlord && tryPickFallback(candidate, rank, fromSeat, 1))
							{
								done = true;
							}
							else if ((seat == (table.landlord + 1) % table.playerCount || seat == (table.landlord + 2) % table.playerCount) && tryBeatPartner(candidate, fromSeat, nextFarmer))
							{
								done = true;
							}
						}

						if (done)
						{
							return;
						}
						break;
					}

					case 2:
					{
						// pairs merges slot 4 with the pair runs, and candidate is the lowest two
						// bits at the first index from rank up that holds two.
						int[] pairs = merge(mergeAll(groups[4], groups[11], groups[12]), mergeAll(groups[13], groups[14], groups[15]));
						int[] candidate = pickAtOrAbove(subtract(pairs, groups[1]), rank, 2, 0);
						int[] pool;
						boolean done = false;

						if (fromSeat == table.landlord)
						{
							if (seat == (fromSeat + 1) % table.playerCount && tryPickFallback(candidate, rank, fromSeat, 2))
							{
								done = true;
							}

							if (!done && (seat == (fromSeat + 2) % table.playerCount || seat == (fromSeat + 3) % table.playerCount))
							{
								// Same pattern as for singles, but for two bits and for the second
								// and third seats after table.landlord.
								if ((pool = extractCount(pairs, rank > 7 ? rank : 7, 12, 2, 0)) != null)
								{
									played = pool;
									done = true;
								}
								else if ((pool = extractCount(pairs, rank, 12, 2, 1)) != null)
								{
									played = pool;
									done = true;
								}
								else if (candidate != null)
								{
									played = candidate;
									done = true;
								}
							}
						}

						if (!done && fromSeat == (table.landlord + 1) % table.playerCount)
						{
							if (seat == table.landlord && tryPickFallback(candidate, rank, fromSeat, 2))
							{
								done = true;
							}

							if (!done && (seat == (table.landlord + 2) % table.playerCount || seat == (table.landlord + 3) % table.playerCount))
							{
								if (tryBeatPartner(candidate, fromSeat, nextFarmer))
								{
									done = true;
								}
								else
								{
									HandAnalyzer landlord = table.seats[table.landlord];
									// best is the highest index holding two bits among
									// table.landlord's slot 4 and pair runs.
									int best = valueForGroup(4, merge(mergeAll(landlord.groups[4], landlord.groups[11], landlord.groups[12]), landlord.mergeAll(landlord.groups[13], landlord.groups[14], landlord.groups[15])));

									if (best >= rank)
									{
										if ((pool = extractCount(pairs, best, 12, 2, 0)) != null)
										{
											played = pool;
											done = true;
										}
										else if (rank < 8 && (pool = extractCount(pairs, rank > 7 ? rank : 7, 12, 2, 1)) != null)
										{
											played = pool;
											done = true;
										}
									}
								}
							}
						}

						if (!done && fromSeat == (table.landlord + 2) % table.playerCount)
						{
							if (seat == table.landlord && tryPickFallback(candidate, rank, fromSeat, 2))
							{
								done = true;
							}
							else if (seat == (table.landlord + 1) % table.playerCount && tryBeatPartner(candidate, fromSeat, nextFarmer))
							{
								done = true;
							}
						}

						if (!done && fromSeat == (table.landlord + 3) % table.playerCount)
						{
							if (seat == table.landlord && tryPickFallback(candidate, rank, fromSeat, 2))
							{
								done = true;
							}
							else if ((seat == (table.landlord + 1) % table.playerCount || seat == (table.landlord + 2) % table.playerCount) && tryBeatPartner(candidate, fromSeat, nextFarmer))
							{
								done = true;
							}
						}

						if (done)
						{
							return;
						}
						break;
					}

					case 3:
					{
						// An exact three-bit index from rank up in slot 3, else from the triple
						// runs.
						int[] group = extractSet(groups[3], 3, rank, 12, false, 0);

						if (group == null)
						{
							group = extractSet(merge(mergeAll(groups[6], groups[7], groups[8]), merge(groups[9], groups[10])), 3, rank, 12, false, 0);
						}

						if (tryPick(group, fromSeat, nextFarmer, 7, combo))
						{
							return;
						}
						break;
					}

					case 5:
					{
						int[] group = extractSet(groups[3], 3, rank, 12, false, 0);

						if (group == null)
						{
							group = extractSet(merge(mergeAll(groups[6], groups[7], groups[8]), merge(groups[9], groups[10])), 3, rank, 12, false, 0);
						}

						// The lowest pair index in slot 4 rides along. Without both parts withPair
						// stays null, and tryPick goes on to its fallbacks.
						int[] pair = extractRange(groups[4], 0, 12, 0, 1);
						int[] withPair = null;

						if (group != null && pair != null)
						{
							withPair = merge(group, pair);
						}

						if (tryPick(withPair, fromSeat, nextFarmer, 7, combo))
						{
							return;
						}
						break;
					}

					case 6:
						// A window of exactly length indices starting at rank or above, ending by
						// index 11, one bit each, taken from the single-run slots.
						if (tryPick(extractSequence(mergeAll(mergeAll(groups[16], groups[17], groups[18]), mergeAll(groups[19], groups[20], groups[21]), groups[22]), 1, length, rank, 12, 0), fromSeat, nextFarmer, 7, combo))
						{
							return;
						}
						break;

					case 7:
						if (tryPick(extractSequence(merge(mergeAll(groups[11], groups[12], groups[13]), merge(groups[14], groups[15])), 2, length, rank, 12, 0), fromSeat, nextFarmer, 7, combo))
						{
							return;
						}
						break;

					case 8:
						if (tryPick(extractSequence(merge(mergeAll(groups[6], groups[7], groups[8]), merge(groups[9], groups[10])), 3, length, rank, 12, 0), fromSeat, nextFarmer, 7, combo))
						{
							return;
						}
						break;

					case 10:
					{
						// A triple run of length indices plus the lowest length pair indices from
						// slot 4; both must be found.
						int[] group = extractSequence(merge(mergeAll(groups[6], groups[7], groups[8]), merge(groups[9], groups[10])), 3, length, rank, 12, 0);
						int[] pool = extractRange(groups[4], 0, 12, 0, length);
						int[] withPairs = null;

						if (group != null && pool != null)
						{
							withPairs = merge(group, pool);
						}

						if (tryPick(withPairs, fromSeat, nextFarmer, 7, combo))
						{
							return;
						}
						break;
					}

					case 13:
					{
						// First an exact set of length bits at an index from rank up to 12, among
						// slots 1 and 2.
						int[] group = extractSet(merge(groups[1], groups[2]), length, rank, 13, false, 0);

						// otherwise look for a larger set of a lower rank
						for (int size = length; group == null && size < 8; )
						{
							size++;
							group = extractSet(merge(groups[1], groups[2]), size, 0, rank, false, 0);
						}

						boolean done = false;

						// Facing nextFarmer's play as a seat other than table.landlord, it answers
						// only with at most two groups left. Otherwise it answers when fromSeat
						// has few open groups, falling back to a full field through pickBomb(4).
						if (seat != table.landlord && fromSeat == nextFarmer)
						{
							int limit = seat == 0 ? 100 : 2;

							if (totalGroups <= limit && group != null)
							{
								played = copy(group);
								done = true;
							}
						}
						else
						{
							int limit = seat == 0 ? 100 : 5;

							if (table.seats[fromSeat].openGroups <= limit)
							{
								if (group != null)
								{
									played = copy(group);
									done = true;
								}
								else if (pickBomb(4))
								{
									done = true;
								}
							}
						}

						if (done)
						{
							return;
						}
						break;
					}

					default:
						break;
				}

				// Reached only when no earlier block handled the play and no case returned.
				fill(played, 0);
			}
		}
	}

	/**
	 * Fallback chain shared by several lead branches: runs, then the lowest single or pair by band
	 * from index 0, then pickSimple. played stays as it was if all three fail.
	 */
	private void pickAny()
	{
		int[] found = null;

		if (pickFromGroups())
		{
			return;
		}

		if ((found = pickByRange(0, 0, true, true)) != null)
		{
			played = found;
			return;
		}

		if (pickSimple())
		{
			return;
		}
	}

	/**
	 * Leads the smallest units outside indices 0–11 first: one bit at index 12, one bit in the
	 * lower or upper half, then two of each, three at index 12, then the lowest set of four, a
	 * larger index-12 set and finally the whole field. For a half, played copies slot 0 and then
	 * keeps only that half at index 13.
	 */
	private boolean pickSimple()
	{
		if (countSetBitsInArray(groups[1]) == 1)
		{
			played = copy(groups[1]);
			return true;
		}

		if (countSetBits(groups[0][13] & 3) == 1)
		{
			played = copy(groups[0]);
			played[13] = groups[0][13] & 3;
			return true;
		}

		if (countSetBits((groups[0][13] >> 2) & 3) == 1)
		{
			played = copy(groups[0]);
			played[13] = ((groups[0][13] >> 2) & 3) << 2;
			return true;
		}

		if (countSetBitsInArray(groups[1]) == 2)
		{
			played = copy(groups[1]);
			return true;
		}

		if (countSetBits(groups[0][13] & 3) == 2)
		{
			played = copy(groups[0]);
			played[13] = groups[0][13] & 3;
			return true;
		}

		if (countSetBits((groups[0][13] >> 2) & 3) == 2)
		{
			played = copy(groups[0]);
			played[13] = ((groups[0][13] >> 2) & 3) << 2;
			return true;
		}

		if (countSetBitsInArray(groups[1]) == 3)
		{
			played = copy(groups[1]);
			return true;
		}

		if (countSetBitsInArray(groups[2]) > 0)
		{
			played = extractRange(groups[2], 0, 12, 0, 1);
			return true;
		}

		if (countSetBitsInArray(groups[1]) > 3)
		{
			played = groups[1];
			return true;
		}

		if (countSetBitsInArray(groups[0]) > 0)
		{
			played = copy(groups[0]);
			return true;
		}

		return false;
	}

	/**
	 * Prefers single runs, then pair runs, then a triple run with one pair per triple when that
	 * many exist, then one triple with one pair. Returns false without choosing when
	 * GameCanvas.checkEntry7() is set.
	 */
	private boolean pickFromGroups()
	{
		int[] group = null;

		if (GameCanvas.checkEntry7())
		{
			return false;
		}

		for (int i = 16; i < 23; i++)
		{
			if (countSetBitsInArray(groups[i]) > 0)
			{
				played = groups[i];
				return true;
			}
		}

		for (int i = 11; i < 16; i++)
		{
			if (countSetBitsInArray(groups[i]) > 0)
			{
				played = groups[i];
				return true;
			}
		}

		for (int i = 6; i < 11; i++)
		{
			if (countSetBitsInArray(groups[i]) > 0)
			{
				played = copy(groups[i]);
				// One pair per triple: the bits divided by 3 give the triple count, so 9 bits ask
				// pickPairs for 3. Without enough pairs the run is played bare.
				group = pickPairs(countSetBitsInArray(groups[i]) / 3);

				if (group != null)
				{
					played = merge(played, group);
				}

				return true;
			}
		}

		if (countSetBitsInArray(groups[3]) != 0)
		{
			played = extractRange(groups[3], 0, 12, 0, 1);
			group = pickPairs(1);

			if (group != null)
			{
				played = merge(played, group);
			}

			return true;
		}

		return false;
	}

	/**
	 * Widens the search from [0, 5) to [0, 8) to [0, 12), taking the lowest count pair indices.
	 * Example: count 2 with pairs at 3 and 6 fails in [0, 5) but succeeds in [0, 8).
	 */
	private int[] pickPairs(int count)
	{
		int[] pairs = null;

		if ((pairs = extractRange(groups[4], 0, 5, 0, count)) != null)
		{
			return pairs;
		}

		if ((pairs = extractRange(groups[4], 0, 8, 0, count)) != null)
		{
			return pairs;
		}

		if ((pairs = extractRange(groups[4], 0, 12, 0, count)) != null)
		{
			return pairs;
		}

		return null;
	}

	/**
	 * Searches bands in a fixed interleave: singles [minSingle, 7), pairs [minPair, 5), singles
	 * from max(minSingle, 7) to 11, pairs from max(minPair, 5) to 8, singles from max(minSingle,
	 * 11) to 12, pairs from max(minPair, 8) to 12. The first hit, a single index, wins. Example:
	 * minSingle 9 skips the first band, so a single at 9 or 10 is found in the third.
	 */
	private int[] pickByRange(int minSingle, int minPair, boolean allowSingles, boolean allowPairs)
	{
		// A negative minimum becomes 0 only for a kind that is enabled.
		if (allowSingles && minSingle < 0)
		{
			minSingle = 0;
		}

		if (allowPairs && minPair < 0)
		{
			minPair = 0;
		}

		int[] found = null;

		if (allowSingles && (found = extractRange(groups[5], minSingle, 7, 0, 1)) != null)
		{
			return found;
		}

		if (allowPairs && (found = extractRange(groups[4], minPair, 5, 0, 1)) != null)
		{
			return found;
		}

		if (allowSingles && (found = extractRange(groups[5], minSingle > 7 ? minSingle : 7, 11, 0, 1)) != null)
		{
			return found;
		}

		if (allowPairs && (found = extractRange(groups[4], minPair > 5 ? minPair : 5, 8, 0, 1)) != null)
		{
			return found;
		}

		if (allowSingles && (found = extractRange(groups[5], minSingle > 11 ? minSingle : 11, 12, 0, 1)) != null)
		{
			return found;
		}

		if (allowPairs && (found = extractRange(groups[4], minPair > 8 ? minPair : 8, 12, 0, 1)) != null)
		{
			return found;
		}

		return null;
	}

	/**
	 * Returns the first maxCount indices in [lo, hi) that hold a positive entry, each entry copied
	 * whole. Returns null when fewer exist, even if some were found; maxCount 2 with one pair in
	 * range gives null.
	 */
	private static int[] extractRange(int[] bits, int lo, int hi, int flags, int maxCount)
	{
		int[] res = new int[14];
		int cnt = 0;

		for (int i = lo; i < hi; i++)
		{
			if (bits[i] <= 0)
			{
				continue;
			}

			res[i] = bits[i];
			cnt++;

			if (cnt == maxCount)
			{
				return res;
			}
		}

		return null;
	}

	private static void fill(int[] arr, int value)
	{
		for (int i = 0; i < arr.length; i++)
		{
			arr[i] = value;
		}
	}

	private static void clearRange(int[] arr, int offset, int unused, int size)
	{
		for (int i = 0; i < size; i++)
		{
			arr[i] = 0;
		}
	}

	/**
	 * Thresholds on rank: up to 4 gives 2, 5–7 gives 3, 8–10 gives 4, above that 5.
	 * Kind 3 gets 3, 4, 5 and 9 instead. computeGroupWeights passes the index here. Example:
	 * rankWeight(9, 3) is 5.
	 */
	private static int rankWeight(int rank, int kind)
	{
		if (rank <= 4)
		{
			return kind == 3 ? 3 : 2;
		}
		else if (rank <= 7)
		{
			return kind == 3 ? 4 : 3;
		}
		else if (rank <= 10)
		{
			return kind == 3 ? 5 : 4;
		}
		else
		{
			return kind == 3 ? 9 : 5;
		}
	}

	/**
	 * Adds groupValues[i] for each index 0–11 where bits is positive and the bit count of used[i]
	 * has its bit set in mask: 12 accepts counts 2 and 3, 4 only 2, and 8 only 3. A null bits
	 * scores 0.
	 */
	private int countCompatible(int[] bits, int mask, int[] used)
	{
		if (bits == null)
		{
			return 0;
		}

		int c = 0;
		int total = 0;

		for (int i = total; i < 12; i++)
		{
			if (bits[i] <= 0)
			{
				continue;
			}

			c = 0;

			for (int bit = 0; bit < 8; bit++)
			{
				if (((used[i] >> bit) & 1) > 0)
				{
					c++;
				}
			}

			if ((1 << c & mask) > 0)
			{
				total += groupValues[i];
			}
		}

		return total;
	}

	/**
	 * Weighs the current groups 3–5. A triple with no run of two or more triples starting or
	 * ending at it gets rankWeight. With one such run it gets 12, plus 10 for each further run.
	 * Pairs work alike with runs of three or more, base 10 and step 5. Singles weigh 1.
	 */
	private void computeGroupWeights()
	{
		int val = 0;

		fill(groupValues, 0);

		for (int i = 0; i < 12; i++)
		{
			if (groups[3][i] > 0)
			{
				val = 1;

				for (int j = 2; j < 13 - i; j++)
				{
					if (extractSequence(groups[3], 3, j, i, i + j, 0) != null)
					{
						val++;
					}
				}

				for (int j = 2; j < i + 1; j++)
				{
					if (extractSequence(groups[3], 3, j, i - j + 1, i + 1, 0) != null)
					{
						val++;
					}
				}

				// Example: triples at 4, 5 and 6. For i = 4, forward runs of lengths 2 and 3 exist
				// and no backward run does, so val is 3 and the weight is 12 + 10 = 22.
				if (val == 1)
				{
					groupValues[i] = rankWeight(i, 3);
				}
				else
				{
					groupValues[i] = 12;
					groupValues[i] += (val - 2) * 10;
				}
			}

			if (groups[4][i] > 0)
			{
				val = 1;

				for (int j = 3; j < 13 - i; j++)
				{
					if (extractSequence(groups[4], 2, j, i, i + j, 0) != null)
					{
						val++;
					}
				}

				for (int j = 3; j < i + 1; j++)
				{
					if (extractSequence(groups[4], 2, j, i - j + 1, i + 1, 0) != null)
					{
						val++;
					}
				}

				if (val == 1)
				{
					groupValues[i] = rankWeight(i, 2);
				}
				else
				{
					groupValues[i] = 10;
					groupValues[i] += (val - 2) * 5;
				}
			}

			if (groups[5][i] > 0)
			{
				groupValues[i] = 1;
			}
		}
	}

	/**
	 * Returns all bits 0–7 of the first index in [lo, hi) whose bit count equals count, or reaches
	 * it when atLeast is set; flags 0 scans upward and any other value downward. Returns null if
	 * no index matches. Example: 0b0011 at index 4 and 0b0111 at index 6, count 3, exact, upward,
	 * give index 6 alone.
	 */
	private static int[] extractSet(int[] bits, int count, int lo, int hi, boolean atLeast, int flags)
	{
		int c = 0;
		int[] res = new int[14];

		if (flags == 0)
		{
			for (int i = lo; i < hi; i++)
			{
				c = 0;

				for (int bit = 0; bit < 8; bit++)
				{
					if (((bits[i] >> bit) & 1) > 0)
					{
						res[i] |= 1 << bit;
						c++;
					}
				}

				if (atLeast)
				{
					if (c >= count)
					{
						return res;
					}
					else
					{
						res[i] = 0;
					}
				}
				else
				{
					if (c == count)
					{
						return res;
					}
					else
					{
						res[i] = 0;
					}
				}
			}
		}
		else
		{
			for (int i = hi - 1; i >= lo; i--)
			{
				c = 0;

				for (int bit = 0; bit < 8; bit++)
				{
					if (((bits[i] >> bit) & 1) > 0)
					{
						res[i] |= 1 << bit;
						c++;
					}
				}

				if (atLeast)
				{
					if (c >= count)
					{
						return res;
					}
					else
					{
						res[i] = 0;
					}
				}
				else
				{
					if (c == count)
					{
						return res;
					}
					else
					{
						res[i] = 0;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Finds the first window of minSpan indices in [lo, hi) where each index has at least
	 * consecutive bits. It returns the lowest consecutive bits of each index in that window. It
	 * returns null when consecutive is outside 1–4, the range is shorter than minSpan, or no
	 * window fits. bits needs 14 entries, and counts is instance scratch rewritten by every call.
	 */
	private int[] extractSequence(int[] bits, int consecutive, int minSpan, int lo, int hi, int kind)
	{
		int total = 0;
		boolean found = false;
		boolean valid = false;
		int[] res = null;

		for (int i = total; i < 14; i++)
		{
			counts[i] = countSetBits(bits[i]);
		}

		if (consecutive <= 0 || consecutive > 4)
		{
			return null;
		}

		if (hi - lo < minSpan)
		{
			return null;
		}

		for (int i = lo; i < hi + 1 - minSpan; i++)
		{
			valid = true;

			for (int j = i; j < i + minSpan; j++)
			{
				if (counts[j] < consecutive)
				{
					valid = false;
					break;
				}
			}

			if (valid)
			{
				found = true;
				lo = i;
				break;
			}
		}

		if (!found)
		{
			return null;
		}

		res = new int[14];

		// Only the lowest consecutive bits of each index are kept. Example: entry 0b0111 with
		// consecutive 1 yields 0b0001.
		for (int i = lo; i < lo + minSpan; i++)
		{
			total = 0;

			for (int bit = 0; bit < 8; bit++)
			{
				if (((bits[i] >> bit) & 1) > 0)
				{
					res[i] |= 1 << bit;
					total++;

					if (total >= consecutive)
					{
						break;
					}
				}
			}
		}

		return res;
	}

	/**
	 * Partitions bits into groups 0–5. Index 13's low four bits go to groups[0] and index 12's low
	 * eight to groups[1]. From indices 0–11, sets of four go to groups[2] (the first may be
	 * larger), triples to groups[3], pairs to groups[4], and the remainder to groups[5]. With
	 * GameCanvas.checkEntry7() set, nothing is cleared or rebuilt.
	 */
	private void decompose(int[] bits)
	{
		int[] rest = null;
		int[] set = null;

		if (GameCanvas.checkEntry7())
		{
			return;
		}

		for (int i = 0; i < 6; i++)
		{
			clearRange(groups[i], 0, 0, groups[i].length);
		}

		rest = copy(bits);

		groups[0][13] = rest[13] & 0xF;
		groups[1][12] = rest[12] & 0xFF;

		rest[13] = 0;
		rest[12] = 0;

		for (int i = 4; i > 1; i--)
		{
			// only the first search for sets of four also accepts larger sets
			boolean atLeast = i == 4;

			// extractSet returns every bit at the matching index, so with atLeast a five-bit index
			// goes whole into slot 2; later searches need exactly i bits.
			while ((set = extractSet(rest, i, 0, 12, atLeast, 0)) != null)
			{
				groups[4 - i + 2] = merge(groups[4 - i + 2], set);
				rest = subtract(rest, set);
				atLeast = false;
			}
		}

		groups[5] = rest;
	}

	/**
	 * Scans indices 12 down to 0, so index 13 is never rated. Returns the first index whose bit
	 * count reaches count, or -1.
	 */
	private static int findHighestAtLeast(int[] bits, int count)
	{
		for (int i = 12; i >= 0; i--)
		{
			if (bits[i] > 0 && countSetBitsLong(bits[i]) >= count)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * True when either half of index 13's low field is fully set.
	 */
	private static boolean hasJokerPair(int[] group)
	{
		if ((group[13] & 3) == 3)
		{
			return true;
		}

		if (((group[13] >> 2) & 3) == 3)
		{
			return true;
		}

		return false;
	}

	/**
	 * kind comes from groupKind, not a slot. Results compare with kindRatings: indices
	 * 0–12, 13 and 14 for the index-13 halves, 16 for the full field. An empty array gives -1.
	 */
	private int valueForGroup(int kind, int[] group)
	{
		if (countSetBitsInArray(group) == 0)
		{
			return -1;
		}

		switch (kind)
		{
			case 0:
				if ((group[13] & 0xF) == 15)
				{
					return 16;
				}

				return findHighestAtLeast(group, 4);

			case 1:
			case 2:
				return findHighestAtLeast(group, 3);

			case 3:
			case 4:
				if ((group[13] & 0xF) > 0)
				{
					if (((group[13] >> 2) & 3) == 3)
					{
						return 14;
					}

					if ((group[13] & 3) == 3)
					{
						return 13;
					}
				}

				return findHighestAtLeast(group, 2);

			case 5:
			case 6:
				if ((group[13] & 0xF) > 0)
				{
					if (((group[13] >> 2) & 3) > 0)
					{
						return 14;
					}

					if ((group[13] & 3) > 0)
					{
						return 13;
					}
				}

				return findHighestAtLeast(group, 1);

			default:
				return -1;
		}
	}

	/**
	 * Maps a group slot to the kind (0–6) that indexes kindRatings. Returns -1 for an empty
	 * array or a slot outside 0–22.
	 */
	private int groupKind(int slot, int[] group)
	{
		if (countSetBitsInArray(group) == 0)
		{
			return -1;
		}

		switch (slot)
		{
			case 0:
				if ((group[13] & 0xF) == 15)
				{
					return 0;
				}

				return 6;

			case 1:
				switch (countSetBitsInArrayRange(group, 12, 13))
				{
					case 1:
						return 6;

					case 2:
						return 4;

					case 3:
						return 2;

					case 4:
						return 0;

					default:
						return 0;
				}

			case 2:
				return 0;

			case 3:
				return 2;

			case 4:
				return 4;

			case 5:
				return 6;

			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				return 1;

			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				return 3;

			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
				return 5;

			default:
				return -1;
		}
	}

	/**
	 * Slots 2–5 holding more than one set are refused outright. For any seat other than
	 * table.landlord, the group's value must reach table.landlord's rating for that kind. For
	 * table.landlord's own seat, it must reach the ratings of the next three seats. Example: a
	 * pair at index 9 passes against a kind-4 rating of 8 but not against 10.
	 */
	private boolean canLead(int slot, int[] group)
	{
		int kind = 0;
		int value = 0;

		if (countSetBitsInArray(group) == 0)
		{
			return false;
		}

		if (slot >= 2 && slot <= 5)
		{
			if (this.groupTotals[slot] > 1)
			{
				return false;
			}
		}

		kind = groupKind(slot, group);

		value = valueForGroup(kind, group);

		if (table.landlord != seat)
		{
			if (value >= table.seats[table.landlord].kindRatings[kind])
			{
				return true;
			}

			return false;
		}

		if (value >= table.seats[(seat + 2) % table.playerCount].kindRatings[kind])
		{
			if (value < table.seats[(seat + 1) % table.playerCount].kindRatings[kind])
			{
				return false;
			}

			if (value < table.seats[(seat + 3) % table.playerCount].kindRatings[kind])
			{
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Takes one exact set of 6 - slot bits from indices 0–11 (slot 2 gives 4, 3 gives 3, 4 gives 2,
	 * 5 gives 1). direction 0 takes the lowest index; any other value takes the highest.
	 */
	private int[] extractFor(int slot, int[] group, int from, int limit, int direction)
	{
		if (slot < 2 || slot > 5)
		{
			return null;
		}

		int[] set = extractSet(group, 6 - slot, 0, 12, false, direction);

		if (set != null)
		{
			return set;
		}

		return null;
	}

	/**
	 * When this seat is not current and fromSeat equals nextFarmer, it plays only with two groups
	 * or fewer. Otherwise candidate is played if present. Without one, and when seat fromSeat has
	 * few open groups (5, or 100 for seat 0), it tries pickBomb and then a table search built from
	 * the kind, rank + 2 and length fields of combo.
	 */
	private boolean tryPick(int[] candidate, int fromSeat, int nextFarmer, int round, int combo)
	{
		int limit = 0;

		if (seat != table.landlord && fromSeat == nextFarmer)
		{
			if (totalGroups > 2)
			{
				return false;
			}

			if (candidate == null)
			{
				return false;
			}

			played = copy(candidate);
			return true;
		}

		if (candidate != null)
		{
			played = copy(candidate);
			return true;
		}

		int found = 0;
		int[] cards = null;

		limit = seat == 0 ? 100 : 5;

		if (table.seats[fromSeat].openGroups <= limit)
		{
			if (pickBomb(7))
			{
				return true;
			}

			cards = null;

			switch (combo & 15)
			{
				case 3:
					// Example: combo 0x523 asks findTriple for rank 4.
					cards = table.findTriple((byte)seat, ((combo >> 4) & 15) + 2);
					break;

				case 5:
					cards = table.findFullHouse((byte)seat, ((combo >> 4) & 15) + 2);
					break;

				case 6:
					cards = table.findSingleRun((byte)seat, ((combo >> 4) & 15) + 2, (combo >> 8) & 15);
					break;

				case 7:
					cards = table.findPairRun((byte)seat, ((combo >> 4) & 15) + 2, (combo >> 8) & 15);
					break;

				case 8:
					cards = table.findTripleRun((byte)seat, ((combo >> 4) & 15) + 2, (combo >> 8) & 15);
					break;

				case 10:
					cards = table.findTriplesWithPairs((byte)seat, ((combo >> 4) & 15) + 2, (combo >> 8) & 15);
					break;

				default:
					break;
			}

			found = 0;

			if (cards != null)
			{
				played = cards;
				found = 1;
			}

			if (found == 1)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * kinds is a bit mask. Bit 0 tries the lowest index with four or more bits in slot 2,
	 * returning all of its bits; bit 1 tries an index-12 group of four or more; bit 2 tries a full
	 * field. So 7 tries all three in that order, and 4 only the field.
	 */
	private boolean pickBomb(int kinds)
	{
		int[] bomb = null;

		if ((kinds & 1) == 1)
		{
			bomb = extractSet(groups[2], 4, 0, 12, true, 0);

			if (bomb != null)
			{
				played = bomb;
				return true;
			}
		}

		if (((kinds >> 1) & 1) == 1)
		{
			if (countSetBitsInArrayRange(groups[1], 12, 13) >= 4)
			{
				played = copy(groups[1]);
				return true;
			}
		}

		if (((kinds >> 2) & 1) == 1)
		{
			if ((groups[0][13] & 0xF) == 15)
			{
				played = copy(groups[0]);
				return true;
			}
		}

		return false;
	}

	/**
	 * Takes the lowest count bits at one index from lowest to 12. For one bit it falls back to a
	 * partly set index-13 field, taking its lowest set bit. The lower half is skipped when it is
	 * full and the upper half has any bit; when lowest is 14, only the upper half counts.
	 */
	private int[] pickAtOrAbove(int[] bits, int lowest, int count, int c)
	{
		int[] group = null;
		group = extractCount(bits, lowest, 13, count, 0);

		if (group != null)
		{
			return group;
		}

		group = copy(emptyHand);

		if (count == 1 && (groups[0][13] & 0xF) > 0 && (groups[0][13] & 0xF) != 15)
		{
			if (lowest < 14)
			{
				int start = 0;

				// Example: field 0b0111 has a full lower half and an upper bit, so the scan starts
				// at bit 2 and returns 0b0100.
				if ((groups[0][13] & 3) == 3 && ((groups[0][13] >> 2) & 3) > 0)
				{
					start = 2;
				}

				for (int j = start; j < 4; j++)
				{
					if (((groups[0][13] >> j) & 1) > 0)
					{
						group[13] = 1 << j;
						return group;
					}
				}
			}

			if (lowest == 14)
			{
				if (((groups[0][13] >> 2) & 3) != 0)
				{
					for (int j = 2; j < 4; j++)
					{
						if (((groups[0][13] >> j) & 1) > 0)
						{
							group[13] = 1 << j;
							return group;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Plays candidate if present. Otherwise, when fromSeat has at most 3 open groups (100 for seat
	 * 0), it tries pickBomb(7), then the lowest count bits in hand at an index from lowest up,
	 * with index 13 reached through extractCount's wrap.
	 */
	private boolean tryPickFallback(int[] candidate, int lowest, int fromSeat, int count)
	{
		int limit = 0;

		if (candidate != null)
		{
			played = copy(candidate);
			return true;
		}

		limit = seat == 0 ? 100 : 3;

		if (table.seats[fromSeat].openGroups <= limit)
		{
			if (pickBomb(7))
			{
				return true;
			}

			int[] found = extractCount(hand, lowest, 14, count, 0);

			// With lowest 14, extractCount returns null, so the upper half is used; the loop keeps
			// the last set bit, so 0b1100 yields bit 3.
			if (lowest == 14 && count == 1)
			{
				for (int bit = 2; bit < 4; bit++)
				{
					if (((groups[0][13] >> bit) & 1) > 0)
					{
						found = copy(emptyHand);
						found[13] = 1 << bit;
					}
				}
			}

			if (found != null)
			{
				played = found;
				return true;
			}
		}

		return false;
	}

	/**
	 * Takes count bits from one index in [lo, hi), scanning upward for flag 0 and downward for
	 * flag 1, and takes the lowest bits at that index. An hi above 13 is cut to 13; if no index
	 * matched, index 13's field is then tried. lo above 13 gives null. Example: (b, 7, 12, 1, 0)
	 * returns the lowest bit of the first non-empty index 7–11.
	 */
	private int[] extractCount(int[] bits, int lo, int hi, int count, int flag)
	{
		int c = 0;
		boolean wrap = false;

		if (lo > 13)
		{
			return null;
		}

		if (hi > 13)
		{
			wrap = true;
			hi = 13;
		}

		int[] res = copy(emptyHand);

		if (flag == 0)
		{
			for (int i = lo; i < hi; i++)
			{
				// Cleared at each index, because an index with fewer than count bits leaves
				// partial bits behind in res.
				fill(res, 0);
				c = 0;

				if (bits[i] <= 0)
				{
					continue;
				}

				for (int bit = 0; bit < 8; bit++)
				{
					if (((bits[i] >> bit) & 1) > 0)
					{
						c++;
						res[i] |= 1 << bit;

						if (c == count)
						{
							return res;
						}
					}
				}
			}
		}

		if (flag == 1)
		{
			for (int i = hi - 1; i >= lo; i--)
			{
				fill(res, 0);
				c = 0;

				if (bits[i] <= 0)
				{
					continue;
				}

				for (int bit = 0; bit < 8; bit++)
				{
					if (((bits[i] >> bit) & 1) > 0)
					{
						c++;
						res[i] |= 1 << bit;

						if (c == count)
						{
							return res;
						}
					}
				}
			}
		}

		// From index 13: one bit is the lowest set bit for flag 0 and the highest for flag 1; two
		// bits take a full half, the lower half first for flag 0 and the upper half first for flag
		// 1.
		if (wrap)
		{
			for (int i = 0; i < 14; i++)
			{
				res[i] = 0;
			}

			if (flag == 0)
			{
				if (count == 1)
				{
					for (int bit = 0; bit < 4; bit++)
					{
						if (((bits[13] >> bit) & 1) > 0)
						{
							res[13] |= 1 << bit;
							return res;
						}
					}
				}
				else if (count == 2)
				{
					if ((bits[13] & 3) == 3)
					{
						res[13] |= 3;
						return res;
					}
					else if (((bits[13] >> 2) & 3) == 3)
					{
						res[13] |= 3 << 2;
						return res;
					}
				}
			}
			else if (flag == 1)
			{
				if (count == 1)
				{
					for (int bit = 3; bit >= 0; bit--)
					{
						if (((bits[13] >> bit) & 1) > 0)
						{
							res[13] |= 1 << bit;
							return res;
						}
					}
				}
				else if (count == 2)
				{
					if (((bits[13] >> 2) & 3) == 3)
					{
						res[13] |= 3 << 2;
						return res;
					}
					else if ((bits[13] & 3) == 3)
					{
						res[13] |= 3;
						return res;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Plays candidate only when this seat is not current, fromSeat equals nextFarmer, and at most
	 * two groups remain.
	 */
	private boolean tryBeatPartner(int[] candidate, int fromSeat, int nextFarmer)
	{
		if (seat != table.landlord && fromSeat == nextFarmer)
		{
			if (totalGroups <= 2)
			{
				if (candidate != null)
				{
					played = copy(candidate);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns a new array with the same entries, or null for null.
	 */
	public static int[] copy(int[] array)
	{
		if (array == null)
		{
			return array;
		}

		int[] res = new int[array.length];

		for (int i = 0; i < array.length; i++)
		{
			res[i] = array[i];
		}

		return res;
	}
}
