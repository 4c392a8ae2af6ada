/*
 * Group subtotaller that reports itself as a run and keeps an ordered list of integer pairs. The
 * merge logic treats each pair as a start and a count, so pair (first, second) covers first
 * through first + second - 1. mergeFrom folds another non-aggregate subtotaller into this one: a
 * plain node adds one pair built from its summary offset and row count, while a run adds each of
 * its pairs. addPairMerged keeps the list sorted by start and joins runs that touch.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.IntegerPairArray;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.totaller.TotallerException;

class RunLengthNode extends GroupSubtotaller {

	private IntegerPairArray pairs = new IntegerPairArray();

	RunLengthNode(CrystalValue key, CrystalValue sortValue, GroupTotaller nextLevel) {
		super(key, sortValue, nextLevel);
	}

	@Override
	boolean isRun() {
		return true;
	}

	int getPairCount() {
		return pairs.length();
	}

	int getFirstValue(int index) {
		return pairs.getFirst(index);
	}

	int getSecondValue(int index) {
		return pairs.getSecond(index);
	}

	void addPair(int index, int first, int second) {
		pairs.set(index, first, second);
	}

	void insertPair(int index, int first, int second) {
		pairs.insert(index, first, second);
	}

	void removePair(int index) {
		pairs.remove(index);
	}

	void mergeFrom(GroupSubtotaller cpy) throws TotallerException {
		CrystalAssert.ASSERT(cpy != null);
		CrystalAssert.ASSERT(cpy != this);
		CrystalAssert.ASSERT(!cpy.isAggregate());
		// merge the summaries first; if that throws, the run lengths stay untouched
		getSummaryManager().mergeSummary(this, cpy);
		// Row counts are added before the pairs change, so a failure while adding pairs still
		// leaves the row count increased.
		rowCount += cpy.getRowCount();
		if (!cpy.isRun()) {
			addPairMerged(cpy.getSummaryOffset(), cpy.getRowCount());
		} else {
			CrystalAssert.ASSERT(cpy instanceof RunLengthNode);
			RunLengthNode src = (RunLengthNode) cpy;
			int count = src.getPairCount();
			for (int n = 0; n < count; ++n) {
				addPairMerged(src.getFirstValue(n), src.getSecondValue(n));
			}
		}
		// merge the next levels as well
		if (getNextLevel() != null) {
			CrystalAssert.ASSERT(cpy.getNextLevel() != null);
			getNextLevel().mergeFrom(cpy.getNextLevel());
		}
	}

	/**
	 * Example: pairs (0,5),(8,2) plus (5,3). The search gives pos 1. The preceding pair ends at 5
	 * and grows to (0,8), which now ends where (8,2) starts, so they join into (0,10) and (8,2) is
	 * removed.
	 */
	void addPairMerged(int first, int second) {
		int startpos = 0;
		int endpos = getPairCount();
		// binary search for the first pair starting after 'first', probing the last pair first
		int pos = endpos == 0 ? 0 : endpos - 1;
		// Ends with pos at the first pair whose start is greater than first, or at the pair count
		// if there is none.
		while (startpos < endpos) {
			int l = getFirstValue(pos);
			getSecondValue(pos);
			if (l > first) {
				endpos = pos;
			} else {
				startpos = pos + 1;
			}
			pos = (startpos + endpos) / 2;
		}
		boolean bPos = true;
		if (bPos) {
			// join with the preceding and/or following run where they touch
			int count = getPairCount();
			// Only when a preceding pair exists, that is pos is greater than 0.
			if (!(pos > count || pos == 0)) {
				int firstS = getFirstValue(pos - 1);
				int secondS = getSecondValue(pos - 1);
				if (first == firstS + secondS) {
					addPair(pos - 1, firstS, secondS + second);
					secondS += second;
					if (pos < count) {
						int firstE = getFirstValue(pos);
						int secondE = getSecondValue(pos);
						if (firstE == firstS + secondS) {
							addPair(pos - 1, firstS, secondS + secondE);
							removePair(pos);
						}
					}
					return;
				}
			}
			if (pos < count) {
				int firstE = getFirstValue(pos);
				int secondE = getSecondValue(pos);
				// With no preceding pair to join, the new run is prefixed to the following pair
				// when it ends exactly where that pair begins.
				if (firstE == first + second) {
					addPair(pos, first, second + secondE);
					return;
				}
			}
			insertPair(pos, first, second);
		} else {
			insertPair(pos, first, second);
		}
	}

}
