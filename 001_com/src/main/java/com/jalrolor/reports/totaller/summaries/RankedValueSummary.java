/*
 * Picks a value from the collected distinct values by rank of frequency, using the configured
 * position unless a subclass passes its own rank. Rank 1 scans for the highest count. Other ranks
 * sort a copy of the entries with SummaryEntryComparator and take the entry at rank minus one.
 * Once finish has been called, the first value found at rank 2 or more is cached and the
 * collection released, so later calls return that cached value whatever rank they ask for.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.collection.SortedCollection;
import com.jalrolor.reports.common.value.CrystalValue;

class RankedValueSummary
extends CollectingSummary {
    private CrystalValue cachedValue = null;

    public RankedValueSummary(SummaryInfo summaryInfo) {
        super(summaryInfo);
    }

    @Override
    public CrystalValue getValue() {
        return this.valueAt(this.info.getPosition());
    }

    @Override
    public int compareTo(Object object) {
        return this.compareAt(object, this.info.getPosition());
    }

    protected CrystalValue valueAt(int n) {
        return this.getRankedValue(n);
    }

    protected int compareAt(Object object, int n) {
        RankedValueSummary rankedValueSummary = (RankedValueSummary)object;
        CrystalValue crystalValue = this.getRankedValue(n);
        CrystalValue crystalValue2 = rankedValueSummary.getRankedValue(n);
        if (crystalValue == null) {
            return crystalValue2 == null ? 0 : -1;
        }
        if (crystalValue2 == null) {
            return 1;
        }
        return crystalValue.compareTo(crystalValue2, this.info.getComparator());
    }

    CrystalValue getRankedValue(int n) {
        if (this.cachedValue != null) {
            return this.cachedValue;
        }
        // With fewer distinct values than the rank, there is no answer and the result is null.
        if (this.values.size() < n) {
            return null;
        }
        if (n == 1) {
            // the most frequent value
            int n2 = 0;
            CountedValue countedValue = null;
            for (CountedValue countedValue2 : (Iterable<CountedValue>)this.values) {
                int n3 = countedValue2.getCount();
                // Only a strictly greater count replaces the current best, so among ties the
                // earliest entry in collection order wins: counts 2, 3, 3 select the first entry
                // with count 3.
                if (n3 <= n2) continue;
                n2 = n3;
                countedValue = countedValue2;
            }
            return countedValue.getValue();
        }
        // Sorting a copy leaves this.values in its value order for later accumulate and merge
        // calls.
        SummaryEntryComparator summaryEntryComparator = new SummaryEntryComparator();
        SortedCollection sortedCollection = new SortedCollection(summaryEntryComparator);
        sortedCollection.addAll(this.values);
        CountedValue countedValue = (CountedValue)sortedCollection.get(n - 1);
        CrystalValue crystalValue2 = countedValue.getValue();
        sortedCollection.clear();
        // After finish the found value is kept and the collection set to null, so later calls
        // return the cached value without sorting again.
        if (this.finished) {
            this.cachedValue = crystalValue2;
            this.values = null;
        }
        return crystalValue2;
    }
}
