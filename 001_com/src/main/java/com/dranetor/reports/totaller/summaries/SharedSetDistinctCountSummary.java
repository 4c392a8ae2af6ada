package com.dranetor.reports.totaller.summaries;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.IndexedSet;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CrystalValueComparator;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.TotallerException;

import java.util.Comparator;

/**
 * Compute the distinct count for hierarchical groups with a shared set.
 */
public class SharedSetDistinctCountSummary extends Summary
{
	/**
	 * A sorted set shared between summaries by reference count. Each summary owns only a prefix of
	 * its entries.
	 */
	static class DistinctValueSet<E> extends IndexedSet<E>
	{
		private int refCount = 0;

		DistinctValueSet(Comparator<? super E> comparator)
		{
			super(comparator);
		}

		public void addRef()
		{
			++refCount;
		}

		/**
		 * Decrease the reference count by 1.
		 */
		public void release()
		{
			CrystalAssert.ASSERT(refCount > 0);
			--refCount;
		}

		/**
		 * Gets the current reference count
		 * @return int refCount
		 */
		public int getRefCount()
		{
			return refCount;
		}
	}

	/**
	 * This summary's values are entries 0 to distinctCount-1 of distinctSet. Other summaries
	 * sharing the set may have added entries beyond that point.
	 */
	private SharedSetDistinctCountSummary.DistinctValueSet distinctSet = null;
	private int distinctCount = 0;

	public
		SharedSetDistinctCountSummary(SummaryInfo aSummary)
	{
		super(aSummary);
	}

	private static SharedSetDistinctCountSummary.DistinctValueSet createSet(SummaryInfo aSummary)
	{
		// Only string fields use the summary's comparator. Other types pass null.
		CrystalValueComparator comparator = aSummary.getSummarizedField().getValueType() == ValueType.string ? aSummary.getCrystalComparator() : null;
		SharedSetDistinctCountSummary.DistinctValueSet result = new SharedSetDistinctCountSummary.DistinctValueSet(comparator);
		// A new set starts with a count of 1, owned by its creator.
		result.addRef();
		return result;
	}

	/**
	 * Add a value to the current total.
	 *
	 * @param aSummary Describes how this summary field is configured.
	 * @param aValue The value to count.
	 * @param aHeaderValue Unused.
	 */
	@Override
	protected Summary createSummary(SummaryInfo aSummary,
		CrystalValue aValue,
		CrystalValue aHeaderValue)
	{
		// Nulls are not counted.
		if (aValue == null)
		{
			return this;
		}

		// Add to our distinct value set.
		if (distinctSet == null)
		{
			CrystalAssert.ASSERT(distinctCount == 0);
			distinctSet = createSet(aSummary);
		}

		// As sole owner the summary adds freely. A negative result from add means the value was a
		// duplicate.
		if (distinctSet.getRefCount() <= 1)
		{
			CrystalAssert.ASSERT(distinctSet.getRefCount() == 1);
			int addedAt = distinctSet.indexOrAdd(aValue);
			// If value was added, increment the distinct count
			if (addedAt >= 0)
			{
				++distinctCount;
			}
			return this;
		}

		// For a shared set, no copy is needed when the value is already in this summary's prefix
		// or sits directly after it.
		int index = distinctSet.indexOf(aValue);
		if (index < 0)
		{
			// value is not found; if this summary covers the whole set
			if (distinctCount == distinctSet.size())
			{
				// Nothing has changed, so we can just add to
				// the end.
				CrystalAssert.ASSERT(distinctSet.indexOrAdd(aValue) == distinctCount);
				++distinctCount;
				return this;
			}
		}
		else if (index < distinctCount)
		{
			// nothing to do, found an existing one in this summary
			return this;
		}
		else if (index == distinctCount)
		{
			// The value directly follows this summary's values,
			// so just extend the count.
			++distinctCount;
			return this;
		}
		// else: the set is shared with other summaries,
		// so we need to make a copy.
		SharedSetDistinctCountSummary.DistinctValueSet newSet = createSet(aSummary);
		// Otherwise the summary copies its own prefix into a private set, adds the value, and
		// drops its reference to the shared one.
		for (int i = 0; i < distinctCount; ++i)
		{
			newSet.indexOrAdd((CrystalValue)distinctSet.get(i));
		}
		newSet.indexOrAdd(aValue);
		// Clear the reference to the old one
		distinctSet.release();
		// Add a reference to the new one.
		distinctSet = newSet;
		distinctCount = distinctSet.size();
		return this;
	}

	/**
	 * This combines two summaries
	 */
	@Override
	protected Summary createMerged(Summary total)
	{
		if (total instanceof ConstantSummary || total instanceof ZeroSummary)
		{
			// Don't worry about those.
			return this;
		}
		SharedSetDistinctCountSummary thatTotal
			= (SharedSetDistinctCountSummary)total;

		// Add in summed values...
		if (thatTotal.distinctCount == 0)
		{
			return this;
		}
		else if (distinctCount == 0)
		{
			// Copy definitions.
			if (distinctSet != null)
			{
				distinctSet.release();
			}
			// Adopts the other summary's set by reference. Later adds that would diverge make a
			// copy instead.
			distinctSet = thatTotal.distinctSet;
			distinctSet.addRef();
			distinctCount = thatTotal.distinctCount;
		}
		else
		{
			int thatCount = thatTotal.distinctCount;
			// When both sides are non-empty, each of the other's values is re-added, so shared
			// values are counted once.
			for (int i = 0; i < thatCount; ++i)
			{
				CrystalValue aValue = (CrystalValue)thatTotal.distinctSet.get(i);
				createSummary(summaryInfo, aValue, null /* unused */);
			}
		}

		return this;
	}

	/**
	 * Compute the final total and return it.
	 */
	@Override
	public CrystalValue getValue()
	{
		return NumberValue.fromLong (distinctCount);
	}

	protected void releaseDistinctSet() throws TotallerException
	{
		if (distinctSet != null)
		{
			distinctSet.release();
			distinctSet = null;
		}
	}

    /**
     * Clears the state and resets the count
     */
    @Override
    protected Summary createReset()
    {
        if(distinctSet!=null)
        {
            distinctSet.release();
            distinctSet = null;
        }
        // clearState zeroes the count as well as releasing the set.
        distinctCount = 0;
        return this;
    }

	/**
	 * Compare this Summary to another Summary based on their distinct counts
	 */
	@Override
	public int compareTo(Object o)
	{
		// Only comparable to another SharedSetDistinctCountSummary, and ordered by distinct count
		// alone.
		SharedSetDistinctCountSummary other = (SharedSetDistinctCountSummary) o;
		if (this.distinctCount == other.distinctCount)
		{
			return 0;
		}
		return (this.distinctCount > other.distinctCount) ? 1 : -1;
	}
}
