/*
 * Declares one step along a grid axis that can move to the next step, be re-derived with a new
 * offset or index, and report its position, span and row count.
 */
package com.dranetor.reports.totaller;

import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.GridGroup;

public interface GridAxis {

    GridGroup getColumnInfo(GridObject rgb);

    int getRowCount();

    int getSpan();

    GridAxis getNext();

    GridAxis withOffset(int offset);

    int getIndex();

    GridAxis withIndex(int _index);

    boolean isFirst();

    boolean isLast();

    boolean hasMore();

    boolean sameAs(GridAxis other, GridObject rgb);
}
