/*
 * Keeps the smallest or largest non-null value seen, chosen by the context's kind and ordered with
 * the context's comparator. A partial summary is merged by accumulating its result as one more
 * value.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Maintains a minimum or maximum summary.
 */
class MinMaxSummary extends Accumulator {

    private Value currentExtreme = null;

    public MinMaxSummary(SummaryContext context) {
        super(context);
    }

    public Accumulator accumulate(SummaryContext context,
                                  Value value1,
                                  Value value2) throws TotallerException {

        if (value1 != null) {
            if (this.currentExtreme == null) {
                this.currentExtreme = value1;
            } else if ((context.getKind() == Comparator2.MINIMUM &&
                        value1.compareTo(this.currentExtreme, context.getComparator()) < 0) ||
                       (context.getKind() == Comparator2.MAXIMUM &&
                        this.currentExtreme.compareTo(value1,context.getComparator()) < 0)) {
                // Only a strictly smaller value for MINIMUM, or a strictly larger one for MAXIMUM,
                // replaces the current extreme, so on ties the first value seen stays. For any
                // other kind, nothing after the first value replaces it.
                this.currentExtreme = value1;
            }
        }

        return this;
    }

    public Accumulator merge(final Accumulator other) throws TotallerException {

        // A null result from the other summary is skipped by accumulate, so merging a summary with
        // no values leaves this one unchanged.
        return (other instanceof EmptyAccumulator)
                ? this
                : accumulate(this.context, other.getResult(), null);
    }

    /**
     * Returns the current max or min.
     */
    public Value getResult() {
        return currentExtreme;
    }

    /**
     * Resets the summary
     */
    public Accumulator reset() {
        this.currentExtreme = null;
        return this;
    }

    public int compareTo(Object o) {

        MinMaxSummary other = (MinMaxSummary) o;
        // a null value always sorts to the beginning of the list
        if (this.currentExtreme == null) {
            return (other.currentExtreme == null) ? 0 : -1;
        } else if (other.currentExtreme == null) {
            return 1;
        }

        // For MINIMUM the operands are swapped, so a smaller minimum compares as greater.
        return (this.context.getKind() == Comparator2.MAXIMUM)
                ? this.currentExtreme.compareTo(other.currentExtreme,this.context.getComparator())
                : other.currentExtreme.compareTo(this.currentExtreme,this.context.getComparator());
    }
}
