/*
 * Base for summaries that need the distinct values of a group rather than a running figure. Each
 * distinct value is kept once in a SortedCollection as a CountedValue that records how often it
 * was seen. accumulate and merge raise an existing entry's count or add a new entry. Nothing is
 * recorded until initCollection(null), which onGroupEnd calls, creates an owned collection and
 * sets collecting. A collection passed in from outside becomes the values without setting
 * collecting, so accumulate, merge and reset leave it untouched and getValues hides it.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.SortedCollection;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;

import java.util.Iterator;

abstract class CollectingSummary
extends Summary {
    /**
     * Distinct values with their counts, ordered by the collection; stays null until
     * initCollection runs.
     */
    protected SortedCollection values = null;
    /**
     * True only when this summary owns a collection it created itself; every change to values, and
     * getValues, checks it.
     */
    protected boolean collecting = false;
    protected boolean finished = false;

    public CollectingSummary(SummaryInfo summaryInfo) {
        super(summaryInfo);
    }

    @Override
    public void finish() {
        this.finished = true;
    }

    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue crystalValue, CrystalValue crystalValue2) throws TotallerException {
        // Null values are not counted, and with no owned collection there is nowhere to put a
        // value.
        if (!this.collecting || crystalValue == null) {
            return this;
        }
        // The comparator from the passed summary info decides how this entry orders against the
        // others in the collection.
        CountedValue countedValue = CountedValue.create(crystalValue, 1, summaryInfo.getComparator());
        if (countedValue == null) {
            throw new TotallerException(TotallerResources.getFactory(), "FailedToCreateCountedValue");
        }
        // A value already present gets its count raised instead of a second entry, so there is one
        // entry per distinct value: accumulating 3, 5, 3 leaves two entries, 3 with count 2 and 5
        // with count 1.
        int n = this.values.indexOf(countedValue);
        if (n != -1) {
            CountedValue countedValue2 = (CountedValue)this.values.get(n);
            CrystalAssert.assertTrue(countedValue.equals(countedValue2));
            countedValue2.incrementCount(1);
        } else {
            this.values.add(countedValue);
        }
        return this;
    }

    @Override
    public Summary merge(Summary summary) throws TotallerException {
        if (!this.collecting) {
            return this;
        }
        if (summary instanceof NullSummary || summary instanceof NumericZeroSummary) {
            return this;
        }
        CollectingSummary collectingSummary = (CollectingSummary)summary;
        Iterator iterator = collectingSummary.values.iterator();
        while (iterator.hasNext()) {
            CountedValue countedValue = (CountedValue)iterator.next();
            int n = this.values.indexOf(countedValue);
            if (n != -1) {
                CountedValue countedValue2 = (CountedValue)this.values.get(n);
                CrystalAssert.assertTrue(countedValue.equals(countedValue2));
                int n2 = countedValue.getCount();
                countedValue2.incrementCount(n2);
                continue;
            }
            // A fresh entry built with this summary's comparator is stored rather than the other
            // summary's object, so later increments here do not change the other summary's
            // collection.
            CountedValue countedValue3 = CountedValue.create(countedValue.getValue(), countedValue.getCount(), this.info.getComparator());
            this.values.add(countedValue3);
        }
        return this;
    }

    @Override
    public Summary reset() {
        if (this.collecting) {
            this.values.clear();
        }
        return this;
    }

    public SortedCollection getValues() {
        return this.collecting ? this.values : null;
    }

    public void initCollection(SortedCollection sortedCollection) {
        // An owned collection may be created only once, and an outside one attached only while not
        // collecting; the assertions check both conditions.
        if (sortedCollection == null) {
            CrystalAssert.assertTrue(this.values == null);
            this.values = new SortedCollection();
            this.collecting = true;
        } else {
            CrystalAssert.assertTrue(!this.collecting);
            this.values = sortedCollection;
        }
    }

    @Override
    public void onGroupEnd() {
        this.initCollection(null);
    }
}
