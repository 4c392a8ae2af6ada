package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.collections.RunList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Group node standing for several merged values, held as runs of a start key and a span.
 */
class RunNode extends GroupNode3 {

    private RunList runs;

    RunNode(Value start, Value key, GroupLevel2 level) {
        super(start,key,level);
        runs = new RunList();
    }

    boolean isRun() {
        return true;
    }

    int size() {
        return runs.size();
    }

    int getKey(int index) {
        return runs.getStart(index);
    }

    int getSpan(int index) {
        return runs.getLength(index);
    }

    void insertRun(int index, int key, int length) {
        runs.insert(index, key, length);
    }

    void setRun(int index, int key, int length) {
        runs.set(index, key, length);
    }

    void removeRun(int index) {
        runs.remove(index);
    }

    /**
     * Merges another node into this one: summaries, total length, runs and child levels. The
     * absorbed node must be distinct from this one and must not be null-valued.
     */
    void absorb(GroupNode3 absorbed) throws TotallerException {
        CrystalAssert.check(absorbed != null);
        CrystalAssert.check(absorbed != this);
        CrystalAssert.check(!absorbed.isNull());

        getSummaryRegistry().merge(this, absorbed);

        // increase my length
        length += absorbed.getLength();

        // I must merge the runs if any
        if (absorbed.isRun()) {
            CrystalAssert.check(absorbed instanceof RunNode);
            RunNode array = (RunNode) absorbed;
            int count = array.size();
            for (int i = 0; i < count; i++) {
                addRange(array.getKey(i), array.getSpan(i));
            }
        } else {
            // it's normal node so just add its value as a single run
            addRange(absorbed.getValue(), absorbed.getLength());
        }

        // merge the child levels as well
        if (getChild() != null) {
            CrystalAssert.check(absorbed.getChild() != null);
            getChild().mergeFrom(absorbed.getChild());
        }

    }

    /**
     * Adds a run starting at key with the given span, joining it to a neighbour when the two
     * touch. Runs touch when one ends where the other starts; for example, start 5 with span 3
     * touches a run starting at 8.
     */
    void addRange(int key, int value) {

        // binary search for the insertion point of key
        int lo = 0;
        int hi = size();
        int index = (hi == 0) ? 0 : hi - 1;

        int mid = -1;
        boolean found = false;

        for (; lo < hi; index = (lo + hi) / 2) {
            mid = getKey(index);
            getSpan(index);
            if (mid > key) {
                hi = index;
            } else {
                lo = index + 1;
            }
        }

        if (found) {
            // found is never set, so this branch is not taken
            setRun(index, key, value);
        } else {
            int num = size();
            if (index <= num && index != 0) {
                // run before the insertion point
                int refKey = getKey(index - 1);
                int refLength = getSpan(index - 1);
                if (key == refKey + refLength) { // we can merge with the preceding run
                    setRun(index - 1, refKey, refLength + value);
                    int right = refLength + value;
                    if (index < num) { // we can merge with the following run also
                        int nextKey = getKey(index);
                        int nextLength = getSpan(index);
                        if (nextKey == refKey + right) {
                            setRun(index - 1, refKey, right + nextLength);
                            removeRun(index);
                        }
                    }
                    return;
                }
            }

            // try to merge with the following run
            if (index < num) {
                int refKey = getKey(index);
                int refLength = getSpan(index);
                // we can merge in this range
                if (refKey == key + value) {
                    setRun(index, key, value + refLength);
                    return;
                }
            }
            // otherwise add a separate run
            insertRun(index, key, value);
        }
    }
}
