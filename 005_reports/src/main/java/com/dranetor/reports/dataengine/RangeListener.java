/*
 * Callback contract for changes to a range of indexes: changes, insertions, removals and moves.
 */
package com.dranetor.reports.dataengine;

public interface RangeListener
{
    public void onRangeChanged (int startIndex, int endIndex, int newEndIndex, boolean headerDefect);

    public void onRangeInserted (int startIndex, int endIndex);

    public void onRangeRemoved (int startIndex, int endIndex);

    public void onRangeMoved (int oldPosition, int newPosition);
}
