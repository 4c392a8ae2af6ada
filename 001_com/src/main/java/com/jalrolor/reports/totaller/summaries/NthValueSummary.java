/*
 * Finds the value at a configured position in sorted order: ascending for most operations,
 * descending for nthLargest. Values are kept as CountedValue entries, one per distinct value.
 * After every accumulated value and every merged entry, trimValues drops the entries lying wholly
 * past the position, so the collection never grows beyond what is needed to reach it.
 * getPercentileValue walks the running counts to the entry that covers the position. getValue
 * returns null for an empty collection, and compareTo orders by that value with nulls lowest.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.SortedCollection;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.SummaryOperation;
import com.jalrolor.reports.totaller.TotallerException;

import java.util.Iterator;

class NthValueSummary
extends Summary {
    /**
     * Distinct values, ordered so that the wanted one sits where the running count first reaches
     * the position.
     */
    private SortedCollection values = null;

    public NthValueSummary(SummaryInfo summaryInfo) {
        super(summaryInfo);
        // The descending comparator lets the same counting walk find the nth largest value instead
        // of the nth smallest.
        if (this.info.getOperation() == SummaryOperation.nthLargest) {
            CountedValueDescComparator countedValueDescComparator = new CountedValueDescComparator();
            this.values = new SortedCollection(countedValueDescComparator);
        } else {
            this.values = new SortedCollection();
        }
    }

    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue crystalValue, CrystalValue crystalValue2) throws TotallerException {
        if (crystalValue != null) {
            CountedValue countedValue = CountedValue.create(crystalValue, 1, summaryInfo.getComparator());
            // A lookup by equal value finds the entry already holding the value, and that entry's
            // count rises instead of a duplicate being added.
            int n = this.values.indexOf(countedValue);
            if (n != -1) {
                CountedValue countedValue2 = (CountedValue)this.values.get(n);
                CrystalAssert.assertTrue(countedValue.equals(countedValue2));
                countedValue2.incrementCount(1);
            } else {
                this.values.add(countedValue);
            }
            // New values only add counts, so the running count before an entry never falls, and an
            // entry already past the position can never become the answer.
            this.trimValues();
        }
        return this;
    }

    @Override
    public Summary merge(Summary summary) throws TotallerException {
        if (summary instanceof NullSummary || summary instanceof NumericZeroSummary) {
            return this;
        }
        NthValueSummary nthValueSummary = (NthValueSummary)summary;
        Iterator iterator = nthValueSummary.values.iterator();
        while (iterator.hasNext()) {
            CountedValue countedValue = (CountedValue)iterator.next();
            int n = this.values.indexOf(countedValue);
            if (n != -1) {
                CountedValue countedValue2 = (CountedValue)this.values.get(n);
                CrystalAssert.assertTrue(countedValue.equals(countedValue2));
                int n2 = countedValue.getCount();
                countedValue2.incrementCount(n2);
            } else {
                // A new entry with this summary's comparator is stored rather than the other
                // summary's object.
                CountedValue countedValue3 = CountedValue.create(countedValue.getValue(), countedValue.getCount(), this.info.getComparator());
                this.values.add(countedValue3);
            }
            this.trimValues();
        }
        return this;
    }

    @Override
    public CrystalValue getValue() {
        return !this.values.isEmpty() ? this.getPercentileValue() : null;
    }

    @Override
    public Summary reset() {
        this.values.clear();
        return this;
    }

    @Override
    public int compareTo(Object object) {
        NthValueSummary nthValueSummary = (NthValueSummary)object;
        CrystalValue crystalValue = this.getPercentileValue();
        CrystalValue crystalValue2 = nthValueSummary.getPercentileValue();
        if (crystalValue == null) {
            return crystalValue2 == null ? 0 : -1;
        }
        if (crystalValue2 == null) {
            return 1;
        }
        return crystalValue.compareTo(crystalValue2, this.info.getComparator());
    }

    // drops all entries after the one whose cumulative count reaches the requested position
    private void trimValues() {
        if (this.values.isEmpty()) {
            return;
        }
        // The walk leaves n3 at the index of the first entry whose running count reaches the
        // position. For position 3 and counts 2, 1, 4, 1, the running counts are 2 then 3, so n3
        // is 1 and the last two entries are removed.
        int n = this.info.getPosition();
        int n2 = 0;
        int n3 = 0;
        int n4 = this.values.size();
        for (int i = 0; i < n4 && (n2 += ((CountedValue)this.values.get(i)).getCount()) < n; ++i) {
            n3 = i + 1;
        }
        // Removing from the end keeps the lower indices valid while the loop deletes.
        for (int i = n4; i > n3 + 1; --i) {
            this.values.remove(i - 1);
        }
    }

    private CrystalValue getPercentileValue() {
        int n2 = 0;
        int n3 = this.info.getPosition();
        Iterator iterator = this.values.iterator();
        while (iterator.hasNext()) {
            CountedValue countedValue = (CountedValue)iterator.next();
            int n4 = countedValue.getCount();
            // With position 3 and counts 2 and 1, the second entry's value is returned because the
            // running count reaches 3 there; if all counts together stay below the position, the
            // result is null.
            if ((n2 += n4) < n3) continue;
            return countedValue.getValue();
        }
        return null;
    }
}
