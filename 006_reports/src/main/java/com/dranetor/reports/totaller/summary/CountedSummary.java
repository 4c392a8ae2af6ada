package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.collections.SortedList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summaries.CountedValue;

import java.util.Iterator;

/**
 * A summary that can keep a sorted list of counted values. prepare() makes
 * the summary keep values of its own, and onStart() marks the values as
 * complete.
 */
abstract class CountedSummary extends Accumulator {

    /**
     * The values held by a summary that keeps track of values.
     */
    protected SortedList values = null;

    /**
     * Summaries that keep track of values need to be told to do so.
     */
    protected boolean keepValues = false;

    /**
     * If this summary has finished it can cache certain information, and can free memory.
     */
    protected boolean finished = false;

    public CountedSummary(SummaryContext context) {
        super(context);
    }


    public void onStart() {
        finished = true;
    }

    public Accumulator accumulate(SummaryContext context,
                                  Value value1,
                                  Value value2) throws TotallerException {

        // A summary sharing a list set through setValues has keepValues false, so it never changes
        // that list here.
        if (keepValues) {
            if (value1 != null) {
                CountedValue cv = CountedValue.create(value1, 1, context.getComparator());
                // A value that cannot be wrapped is an error rather than being skipped.
                if (cv == null) {
                    throw new TotallerException(TotallerResources.getFactory(),
                                                "FailedToCreateCountedValue");
                }
                // Equal values share one entry whose count is raised. For example, adding 5, 5, 7
                // leaves two entries: 5 with count 2 and 7 with count 1.
                int local = values.indexOf(cv);
                if (local != -1) {
                    CountedValue cv2 = (CountedValue) values.get(local);
                    CrystalAssert.check(cv.equals(cv2));
                    cv2.addCount(1);
                } else {
                    values.add(cv);
                }
            }
        }
        return this;
    }

    public Accumulator merge(final Accumulator other) throws TotallerException {

        if (keepValues) {

            // if other is Empty or Zero, it doesn't matter,
            // it doesn't have the values anyway
            if (other instanceof EmptyAccumulator) {
                return this;
            } else if (other instanceof ZeroAccumulator) {
                return this;
            }

            // for each value in the other summary, see if it needs to be added
            CountedSummary cs = (CountedSummary) other;
            // The other summary must keep values too; its list is read, not changed.
            for (Iterator i = cs.values.iterator(); i.hasNext();) {
                CountedValue other_cv = (CountedValue) i.next();
                int internal = values.indexOf(other_cv);
                if (internal != -1) {
                    // a match, in which case we need to add to the counter here
                    CountedValue cv = (CountedValue) values.get(internal);
                    CrystalAssert.check(other_cv.equals(cv));
                    cv.addCount(other_cv.getCount());
                } else {
                    // other_cv is a unique value in this set, so copy it and
                    // add it in, increasing count by the count from the other set
                    CountedValue new_cv = CountedValue.create(other_cv.getValue(), other_cv.getCount(), context.getComparator());
                    values.add(new_cv);
                }
            }
        }

        return this;
    }

    /**
     * Resets the summary
     */
    public Accumulator reset() {
        if (keepValues) {
            // Only a summary that owns its list clears it. A shared list is left alone.
            values.clear();
        }
        return this;
    }

    /**
     * Gets the set of values.
     * @return the values, or null if this summary does not keep values
     */
    public SortedList getValues() {
        if (keepValues) {
            return values;
        } else {
            return null;
        }
    }

    /**
     * Set the collection in use in the accumulator. A null collection makes
     * the summary keep values in a new list of its own.
     */
    public void setValues(final SortedList values) {

        // A null argument means this summary owns a new list. It may only be done while no list is
        // set.
        if (values == null) {
            CrystalAssert.check(this.values == null);
            this.values = new SortedList();
            keepValues = true;
        } else {
            // A summary that owns its own list must not be switched to a shared one.
            CrystalAssert.check(!keepValues);
            this.values = values;
        }
    }

    /**
     * Makes the summary keep values in a list of its own.
     */
    public void prepare() {
        setValues((SortedList) null);
    }
}
