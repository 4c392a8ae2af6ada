/*
 * Pairs a value with the number of times it occurred, for summaries that keep distinct values in
 * sorted collections. Equality and hashing use only the value, so a lookup with a fresh count-1
 * entry finds the stored entry for the same value. Ordering uses the value's own compareTo with
 * the comparator given at creation, and null values sort lowest.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;

import java.util.Comparator;

class CountedValue
implements Comparable {
    private CrystalValue value = null;
    private int count = 0;
    private Comparator comparator = null;

    private CountedValue() {
    }

    private CountedValue(CrystalValue crystalValue, int n, Comparator comparator) {
        this.value = crystalValue;
        this.count = n;
        this.comparator = comparator;
    }

    public CrystalValue getValue() {
        return this.value;
    }

    public int getCount() {
        return this.count;
    }

    public void incrementCount(int n) {
        this.count += n;
    }

    @Override
    public boolean equals(Object object) {
        // The count is ignored, so entries for the same value are equal whatever their counts.
        CountedValue countedValue = (CountedValue)object;
        if (this.value == null) {
            return countedValue == null || countedValue.value == null;
        }
        return this.value.equals(countedValue.value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public int compareTo(Object object) {
        CountedValue countedValue = (CountedValue)object;
        if (this.value == null) {
            return countedValue == null || countedValue.value == null ? 0 : -1;
        }
        if (countedValue == null || countedValue.value == null) {
            return 1;
        }
        // The comparator held by this entry, not the other entry's, decides the order.
        return this.value.compareTo(countedValue.value, this.comparator);
    }

    public static CountedValue create(CrystalValue crystalValue, int n, Comparator comparator) {
        // A null value produces no entry, and the caller gets null back.
        if (crystalValue == null) {
            return null;
        }
        return new CountedValue(crystalValue, n, comparator);
    }
}
