package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.ReferenceCounted;
import com.dranetor.reports.common.collections.SortedList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueComparator;
import com.dranetor.reports.totaller.TotallerException;

import java.util.Comparator;

/**
 * Counts the number of distinct values.
 */
class DistinctCountSummary extends Accumulator {

    /**
     * The set of distinct values. It is set to null once the count has been
     * fixed by onStart().
     */
    private RefCountedSet valueSet = null;

    /**
     * This is set when the group ends and before we clear the valueSet
     */
    private int fixedCount = 0;

     /**
      * The new set is retained at once so its reference count is 1. A later release by this
      * summary drops it to 0 and clears it.
      */
     public DistinctCountSummary(SummaryContext context) {
        super(context);

        // create the first value set
        ValueComparator values = context.getValues();
        valueSet = new RefCountedSet(this,values);
        valueSet.retain();
    }

    public Accumulator accumulate(SummaryContext context,
                                  Value value1,
                                  Value value2) throws TotallerException {

        if (value1 != null) {
            this.addValue(value1);
        }
        return this;
    }

    public Accumulator merge(final Accumulator other) throws TotallerException {

        // until the value set is copied, we will simply reference it
        if (other instanceof EmptyAccumulator) {
            return this;
        } else if (other instanceof ZeroAccumulator) {
            return this;
        }

        DistinctCountSummary dt = (DistinctCountSummary) other;
        // An empty set is swapped for a shared reference to the other set instead of copying it.
        // The copy is made later, only if this summary changes it.
        if (valueSet.size() == 0) {
            valueSet.release();
            valueSet = dt.valueSet;
            valueSet.retain();
        } else {
            // Copy before adding, so values merged in here never show up in a set another summary
            // still refers to.
            if (valueSet.getRefCount() > 1) {
                copyToNewSet();
            }

            valueSet.addAll(dt.valueSet);
        }

        return this;
    }

    /**
     * Returns the count of distinct values.
     */
    public Value getResult() {
        // After onStart, valueSet is null and the count frozen in fixedCount is reported. Only
        // compareTo makes the same check; the other methods here use valueSet without it.
        return (valueSet != null)
            ? NumberValue.fromLong((long) valueSet.size())
            : NumberValue.fromLong((long) fixedCount);
    }

    public void onStart() {

        // keep only the number of distinct values

        // first step, ensure that we have the only reference to our values
        if (valueSet.getRefCount() > 1) {
            copyToNewSet();
        }

        // now we can drop the values
        this.fixedCount = valueSet.size();
        valueSet.release();
        valueSet = null;
    }

    /**
     * Resets the summary
     */
    public Accumulator reset() {

        // release old value set
        valueSet.release();

        // and create a new one
        valueSet = new RefCountedSet(this,new ValueComparator(context.getComparator()));
        valueSet.retain();
        return this;
    }

    public int compareTo(Object o) {

        DistinctCountSummary other = (DistinctCountSummary) o;
        // Summaries are ordered by their current number of distinct values.
        int thisCount = (valueSet != null) ? valueSet.size() : fixedCount;
        int otherCount = (other.valueSet != null) ? other.valueSet.size() : other.fixedCount;
        return (thisCount == otherCount)
                ? 0
                : ((thisCount > otherCount) ? 1 : -1);
    }

    /**
     * Copies all values in the current set of values to a new set, so that
     * this summary holds the only reference to the set it changes.
     */
    private void copyToNewSet() {
        // The copy must be filled and retained before the old set is released. If this summary was
        // its only holder, the release clears the old set.
        RefCountedSet set = new RefCountedSet(this,valueSet.getComparator());
        set.addAll(valueSet);
        set.retain();
        valueSet.release();
        valueSet = set;
    }

    //-----------------------------------------------------------------------------------------
    //
    // Adding values
    // 
    //-----------------------------------------------------------------------------------------  
    
    /**
     * Adds a value to the set
     */
    private void addValue(final Value fvh) {

        // add the value only if there is one
        if (fvh == null) {
            return;
        }

        // first ensure that we have our own reference to the set
        if (valueSet.getRefCount() > 1) {
            copyToNewSet();
        }

        valueSet.add(fvh);
    }

    //-----------------------------------------------------------------------------------------
    //
    // Reference counted sets
    // 
    //-----------------------------------------------------------------------------------------

    /**
     * A reference counted set of values. It is shared between summaries until
     * one of them needs to change it, at which point that summary copies it.
     */
    private static class RefCountedSet extends SortedList implements ReferenceCounted {

        /**
         * The current refcount
         */
        private int refCount;

        /**
         * The summary that owns this set.
         */
        private final DistinctCountSummary owner;

        /**
         * Constructor.
         *
         * @param owner
         */
        RefCountedSet(DistinctCountSummary owner) {
            this.owner = owner;
            refCount = 0;
        }

        /**
         * Constructor.
         *
         * @param owner
         * @param comparator orders the distinct values
         */
        RefCountedSet(DistinctCountSummary owner,Comparator comparator) {
            super(comparator);
            this.owner = owner;
            refCount = 0;
        }

        /**
         * Increments the reference count of the values set.
         */
        public void retain() {
            // Every holder retains once, and each retain must be paired with one release.
            refCount++;
        }

        /**
         * Decrements the reference count. If the reference
         * count goes to zero we clear the values set.
         */
        public void release() {
            // Releasing more times than retained fails the assertion. At zero the values are
            // cleared, though the object itself remains usable.
            CrystalAssert.check((refCount > 0)? true : false);
            refCount--;
            if (refCount == 0) {
                clear();
            }
        }

        /**
         * Gets the current refcount of this object.
         * @return the refcount.
         */
        public int getRefCount() {
            return refCount;
        }
    }
}
