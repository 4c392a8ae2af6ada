package com.dranetor.reports.queryengine;

import java.util.ArrayList;
import java.util.List;

/**
 * A RowsetInfo that splits the children into linked ones (with a parent link, stepped by the
 * lookup order) and unlinked ones, and keeps the stepping state of the current parent row.
 */
class RowsetChildInfo extends RowsetInfo
{
    final List<IRowset> linkedChildren = new ArrayList<IRowset>();
    final List<IRowset> unlinkedChildren = new ArrayList<IRowset>();

    /** Linked children already moved since the last reset (allAtOnce_BackwardCompatible). */
    final List<IRowset> movedChildren = new ArrayList<IRowset>();

    /** Set once a linked child gave a row, until the next reset (allAtOnce_BackwardCompatible). */
    boolean advanced = false;

    /** Index in linkedChildren of the child that gave the current row (oneAtATime); -1 for none. */
    int currentIndex = -1;

    /** Starts a new parent row: no child has moved or advanced yet. */
    void reset()
    {
        movedChildren.clear();
        advanced = false;
    }

    int getLinkedCount()
    {
        return linkedChildren.size();
    }

    int getUnlinkedCount()
    {
        return unlinkedChildren.size();
    }

    boolean hasMoved(IRowset rowset)
    {
        return movedChildren.contains(rowset);
    }
}
