/*
 * Holds a pair of int bounds, start and end, fixed at construction.
 */
package com.dranetor.reports.saveddata.batch;

public class IntSpan {
    public final int start;
    public final int end;

    IntSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
